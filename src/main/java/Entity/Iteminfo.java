/*
 * Holds one complaint detail line: the order number and order row, goods ID, complaint text and
 * the line's own row number.
 */
package Entity;

public class Iteminfo {

	private String fOrdNo;//订单编号
	private String fOrdSNo;//订单行号
	private String fGoodsID;//商品编码
	private String fClmDesc;//投诉描述
	private String fSNo;//投诉明细行号
	
	public String getfSNo() {
		return fSNo;
	}
	public void setfSNo(String fSNo) {
		this.fSNo = fSNo;
	}
	/**
	 * Only the getters for fOrdNo and fClmDesc turn null into "". The other three return null when
	 * unset.
	 */
	public String getfOrdNo() {
		return fOrdNo==null?"":fOrdNo;
	}
	public void setfOrdNo(String fOrdNo) {
		this.fOrdNo = fOrdNo;
	}
	public String getfOrdSNo() {
		return fOrdSNo;
	}
	public void setfOrdSNo(String fOrdSNo) {
		this.fOrdSNo = fOrdSNo;
	}
	public String getfGoodsID() {
		return fGoodsID;
	}
	public void setfGoodsID(String fGoodsID) {
		this.fGoodsID = fGoodsID;
	}
	
	public String getfClmDesc() {
		return fClmDesc==null?"":fClmDesc;
	}
	public void setfClmDesc(String fClmDesc) {
		this.fClmDesc = fClmDesc;
	}
	
}
