package Common;

/**
 * 当前打开的网页模块（主界面九宫格 1-11 行），WebActivity 据此决定是否显示付款栏
 */
public enum PageEnum {
	None,		// 未打开模块
	Order,		// 创建订单
	Cust,		// 产品定制
	Follow,		// 跟踪订单
	Scan,		// 收货确认
	FgStk,		// 库存查询
	UnDelivery,	// 欠货查询
	Pay,		// 付款申报
	Acc,		// 对账查询
	CustDefine,	// 定制确认
	CustFollow,	// 定制跟踪
	SuitOrd		// 套餐下单
}
