/*
 * A Serializable holder pairing a row number with an image file name and a third string, claim.
 * None of the three values is checked or defaulted, so unset ones read as null.
 */
package Entity;

import java.io.Serializable;

public class CpDetailImgInfo implements Serializable{

    //行号
    private String frowno;
    //图片文件名称
    private String fpicname;
    private String claim;

    public String getFrowno() {
        return frowno;
    }

    public void setFrowno(String frowno) {
        this.frowno = frowno;
    }

    public String getFpicname() {
        return fpicname;
    }

    public void setFpicname(String fpicname) {
        this.fpicname = fpicname;
    }

    public String getClaim() {
        return claim;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }
}
