/*
 * Process-wide static values shared across the app: the preference file name, a file-fetch path,
 * server and HTML5 addresses, the current page and document, login and device identifiers, and the
 * shared SQLite helper.
 */
package Common;

import Service.DCSqliteHelper;

public class AppGlobal {
	public static final String URL = "MobileServer";
	public static final String Get_Image = "/Web/MOB/GetFileStream_Backup.ashx?url=";
	public static PageEnum currPage;
	public static String ServerUrl;// 服务器地址
	public static String HttpUrl;   //HTML5转向地址
	public static String GthNo = "";// 当前单据
	public static String RegId;// 此设备的注册码
	public static String User;
	public static String autoLogin;
	public static String IMEI; // imei手机唯一标识
	public static  String CompanyName;//公司名称
	public static  String UserName;//用户名
	public static String custFlag="";//区分客户选择框
	// 数据库对象
	public static DCSqliteHelper SqliteHelper;

}
