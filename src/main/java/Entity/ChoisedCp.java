/*
 * Holds one chosen order line (order number, goods ID, row number) with no setters, and lets it
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the three fields in the same order, the two strings and then the int. Otherwise the
 * values come back shifted or mistyped.
 */
package Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChoisedCp implements Parcelable
{
    //订单编号
    private String fordNo;
    //产品编号
    private String fgoodsID;
    //行号
    private int fsno;

    public ChoisedCp(String fordNo, String fgoodsID, int fsno)
    {
        this.fordNo = fordNo;
        this.fgoodsID = fgoodsID;
        this.fsno = fsno;
    }

    public String getFordNo()
    {
        return fordNo;
    }

    public String getFgoodsID()
    {
        return fgoodsID;
    }

    public int getFsno()
    {
        return fsno;
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling, and it delegates to
     * the Parcel constructor below.
     */
    public static final Creator<ChoisedCp> CREATOR = new Creator<ChoisedCp>()
    {
        @Override
        public ChoisedCp[] newArray(int size)
        {
            return new ChoisedCp[size];
        }

        @Override
        public ChoisedCp createFromParcel(Parcel source)
        {
            return new ChoisedCp(source);
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(fordNo);
        dest.writeString(fgoodsID);
        dest.writeInt(fsno);
    }

    public ChoisedCp(Parcel source)
    {
        fordNo = source.readString();
        fgoodsID = source.readString();
        fsno = source.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
