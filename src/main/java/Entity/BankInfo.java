/*
 * A plain mutable holder of a bank's code, name and account number as strings, with a getter and
 * setter for each and no checks.
 */
package Entity;

//银行资料：代码、名称、账号
public class BankInfo
{
    private String bankCode;
    private String bankName;
    private String bankAcc;

    public String getBankCode()
    {
        return bankCode;
    }

    public void setBankCode(String bankCode)
    {
        this.bankCode = bankCode;
    }

    public String getBankName()
    {
        return bankName;
    }

    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }

    public String getBankAcc()
    {
        return bankAcc;
    }

    public void setBankAcc(String bankAcc)
    {
        this.bankAcc = bankAcc;
    }
}
