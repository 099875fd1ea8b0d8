/*
 * Holds the header of one complaint: customer code, complaint date, description, customer name and
 * the needed production date, all as text. Every field can still be changed after construction
 * through its setter.
 */
package Entity;

public class Mstinfo {
	private String fCCode;//[CustID] 
	private String fClmDate;//[ClmDate] 
	private String fClmDesc;//[ClmDesc]
	private String fCName;//[CName]
	private String fCustNeedProDate;//[CustNeedProDate]
	
	/**
	 * This is the only constructor, so every instance starts from these five values in this order.
	 * Dates are passed as plain strings with no format check, and null is accepted for any of
	 * them.
	 */
	public Mstinfo(String fCCode, String fClmDate, String fClmDesc,
			String fCName, String fCustNeedProDate) {
		super();
		this.fCCode = fCCode;
		this.fClmDate = fClmDate;
		this.fClmDesc = fClmDesc;
		this.fCName = fCName;
		this.fCustNeedProDate = fCustNeedProDate;
	}
	public String getfCCode() {
		return fCCode;
	}
	public void setfCCode(String fCCode) {
		this.fCCode = fCCode;
	}
	public String getfClmDate() {
		return fClmDate;
	}
	public void setfClmDate(String fClmDate) {
		this.fClmDate = fClmDate;
	}
	public String getfClmDesc() {
		return fClmDesc;
	}
	public void setfClmDesc(String fClmDesc) {
		this.fClmDesc = fClmDesc;
	}
	public String getfCName() {
		return fCName;
	}
	public void setfCName(String fCName) {
		this.fCName = fCName;
	}
	public String getfCustNeedProDate() {
		return fCustNeedProDate;
	}
	public void setfCustNeedProDate(String fCustNeedProDate) {
		this.fCustNeedProDate = fCustNeedProDate;
	}
	
	
	
}
