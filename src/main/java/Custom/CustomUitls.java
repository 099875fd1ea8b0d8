/*
 * Static helpers for the complaint-entry screens. They build server URLs from a stored host,
 * upload, delete and show up to four claim photos whose state is kept in the shared static
 * CpImageInfo arrays, and submit the finished claim as JSON form fields. Network results come back
 * in xUtils callbacks that update the UI and the static state. The file also has small date,
 * connectivity and settings-dialog utilities. Most methods need an Android Context, and
 * CommintCpOrder needs that Context to be an Activity.
 */
package Custom;

import Common.AppGlobal;
import Common.HttpTool;
import Common.MyHandler;
import Common.UploadUtil;

import Entity.CpImageInfo;
import Entity.Iteminfo;
import Entity.Mstinfo;

import adapter.CpTotalOrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import parser.GsonParseUtils;

import velmerex.mobileorder.MainActivity;
import velmerex.mobileorder.R;
import velmerex.mobileorder.complaint.CreatComplaintActivity;

@SuppressLint("SimpleDateFormat")
public class CustomUitls
{
	public static Context mContext;
	/**
	 * Reset to 0 by both callbacks of CommintCpOrder; no other code shown here reads or writes it.
	 */
	public static int isback = 0;
	/***
	 * startActivityForResult 的请求码 0和1 为返回照相机与相册使用
	 ***/
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 0;
	/**
	 * Codes 0 and 1 are taken by the camera and gallery results, so the other request codes start
	 * at 3.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	public static final int REQUEST_CODE_CHOISE_ORDER = 3;
	public static final int REQUEST_CODE_CHOISE_PRODUCT = 4;
	public static int REQUEST_CODE_APPROVE = 90;// 审批

	public static final String SAVEHTTPURL = "SAVEHTTPURL";
	public static final String UPLOADRESULT_SP = "uploadreturn_sp";
	public static final String LOGININFO_SP = "logininfo_sp";
	public static final String MOBILEORDER_SP = "moblieorder_sp";
	public static final String POSITION_SP = "position_sp";
	public static final String ISMAIN_SP = "ismain_sp";
	public static final String CHOISED_SP = "choised_sp";
	public static final String FirstLineSpace = "        ";

	public static int isimgfin = 1;// 判断上面是否完成下个操作标识

	/**
	 * Four slots, one per photo position; clearImg and setImgBg match entries to a position
	 * through their frowno value, not through their array index.
	 */
	public static CpImageInfo[] strarr = {null, null, null, null};
	public static CpImageInfo[] strarr_backups = {null, null, null, null};// 新建备份原始数据用
	public static CpImageInfo[] New_img = {null, null, null, null};
	public static CpImageInfo[] Old_img = {null, null, null, null};

	public static String getHttpUrl(Context context)
	{
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				AppGlobal.URL, Context.MODE_PRIVATE);
		String httpUrl = mSharedPreferences.getString("httpUrl", "");
		return "http://" + httpUrl + "/default_m.aspx";
	}

	/**
	 * Same stored host as getHttpUrl but without the page path, for callers that add their own
	 * path.
	 */
	public static String getServerHttp(Context context)
	{
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				AppGlobal.URL, Context.MODE_PRIVATE);
		String httpUrl = mSharedPreferences.getString("httpUrl", "");
		return "http://" + httpUrl;
	}

	/**
	 * 上传图片
	 *
	 * @param filePath
	 *            文件路径
	 */
	public static String UploadImage(Context context, UploadUtil uploader,
	                                 String type, String uploadid, int rowno, String filePath,
	                                 String frowno, int fsno)
	{
		// The upload target is given by the query string, so type, uploadid, frowno and fsno all
		// travel in the URL. The result is whatever uploader.uploadFile returns, with the file
		// sent under the field name "pic".
		String sfsno = String.valueOf(fsno);

		Map<String, String> params = new HashMap<String, String>();
		params.put("1", "1111");
		String url = getHttpUrl(context) + "?do=UploadClaimPic&type=" + type
				+ "&uploadid=" + uploadid + "&frowno=" + frowno + "&fsno="
				+ sfsno;
		return uploader.uploadFile(filePath, "pic", url, params,
				rowno, rowno, rowno, true);
	}

	/** 删除对应position的Item图片标识 ***/
	public static void deleItem_MI(final Context context, HttpUtils httpUtils,
	                               int isEdit, final int rowno, int itemIndex, final String type,
	                               final ImageView img_fPhtot, final ImageView img_dell,
	                               final boolean isFirst)
	{
		// The tag is set by showImage. With no tag there is nothing on the server to delete, so
		// only the local slot is reset.
		CpImageInfo item = (CpImageInfo) img_fPhtot.getTag();
		if (null == item)
		{
			clearImg(isEdit, rowno, img_fPhtot, img_dell);
			return;
		}
		// Positions on the server are 1-based, so itemIndex 0 is sent as fsno "1".
		deleteImg(context, httpUtils, isEdit, rowno, item.getUpload_id(), item.getFilename(),
				String.valueOf(rowno), String.valueOf(itemIndex + 1), type,
				img_fPhtot, img_dell, isFirst);
	}

	/** 删除图片 **/
	@SuppressLint("ShowToast")
	public static void deleteImg(final Context context, HttpUtils httpUtils,
	                             final int isEdits, final int rowno, String upload_id,
	                             String filename, String frowno, String fsno, String type,
	                             final ImageView imgfPhtot, final ImageView img_dell,
	                             final boolean isFirst)
	{
		String delUrl = getHttpUrl(context) + "?do=DelClaimPic&upload_id="
				+ upload_id + "&filename=" + filename + "&frowno=" + frowno
				+ "&fsno=" + fsno + "&type=" + type;

		// 删除前槽里显示的图片
		final Object shownImg = imgfPhtot.getTag();
		// Sets a 10-second cache expiry on the passed HttpUtils before sending the GET.
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, delUrl, new RequestCallBack<String>()
		{

			@Override

			public void onFailure(HttpException e, String msg)
			{
				// With isFirst set, a failed delete is silent and the slot is left as it is.
				if (isFirst)
				{
					// 第一次显示不需要给提示
					return;
				} else
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// For a silent delete, the slot is cleared only if it still shows the same tagged
				// image; a newer picture set by showImage in the meantime is kept.
				if (isFirst)
				{
					// 第一次显示不需要给提示；槽里已换上新图时不再清空
					if (imgfPhtot.getTag() != shownImg)
						return;
				} else
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				// 按列号操作删除strarr对应列图片
				clearImg(isEdits, rowno, imgfPhtot, img_dell);
				// 设置删除后的*默认图用以标识为UPLOAD保存订单做判断
				imgfPhtot.setTag(null);
			}
		});

	}

	/** 将对应position的strarr值组给清空 ***/
	public static void clearImg(int isEdit, int rowno,
	                              ImageView imgfPhtot, final ImageView img_dell)
	{

		// 不是编辑状态就返回
		if (isEdit == 0)
		{
			// Outside edit mode nothing changes, neither the static data nor the ImageView.
			return;
		}

		int imgRowno = 0;
		for (int i = 0; i < strarr.length; i++)
		{
			// Null entries and entries with an empty fimg are skipped, so only filled slots need a
			// numeric frowno; a non-numeric frowno there throws NumberFormatException. Every entry
			// whose frowno equals rowno is blanked, not just the first.
			if (strarr[i] != null)
			{
				if (strarr[i].getFimg().equals(""))
				{
					continue;
				}

				imgRowno = Integer.parseInt(strarr[i].getFrowno());
				// 数据值清空
				if (rowno == imgRowno)
				{
					strarr[i].setFilename("");
					strarr[i].setFrowno("");
					strarr[i].setFsno("");
					strarr[i].setFimg("");
				}
			} else
			{
				continue;
			}
		}

		// The bitmap is removed and the placeholder background is restored so the slot looks
		// empty, and the delete button is hidden.
		imgfPhtot.setImageBitmap(null);
		imgfPhtot.setBackgroundResource(R.drawable.up_img_icon);
		img_dell.setVisibility(View.GONE);

	}

	/*** 根据true或false显示隐藏Item中相应的*蒙层 **/
	public static void setImgBg(boolean b, ImageView img_fphtot1,
	                            ImageView img_fphtot2, ImageView img_fphtot3, ImageView img_fphtot4)
	{
		int imgRowno = 0;
		// Maps each filled entry's frowno 1 to 4 onto the four overlay views; other values match
		// no case and are ignored. INVISIBLE rather than GONE keeps each overlay's layout space.
		for (int i = 0; i < strarr.length; i++)
		{
			if (strarr[i] != null)
			{
				if (strarr[i].getFimg().equals(""))
				{
					continue;
				}
				imgRowno = Integer.parseInt(strarr[i].getFrowno());
				switch (imgRowno)
				{
					case 1:
						img_fphtot1.setVisibility(b ? View.VISIBLE
								: View.INVISIBLE);
						break;
					case 2:
						img_fphtot2.setVisibility(b ? View.VISIBLE
								: View.INVISIBLE);
						break;
					case 3:
						img_fphtot3.setVisibility(b ? View.VISIBLE
								: View.INVISIBLE);
						break;
					case 4:
						img_fphtot4.setVisibility(b ? View.VISIBLE
								: View.INVISIBLE);
						break;
				}
			}
		}
	}

	// 用 BitmapUtils 在 ImageView 中显示传入路径的图片
	public static void showImage(Context context, String txtMessage,
	                             BitmapUtils bitmapUtils, int position, CpImageInfo item,
	                             ImageView imageView, ImageView img_dell, final String path)
	{

		imageView.setImageBitmap(null);
		// Both the bitmap and the background are reset before loading, because the placeholder
		// background would otherwise stay under the new image.
		imageView.setBackgroundResource(0);//Item显示时清空原掉上次选择的图片，不这样图片会有叠影！ 谨慎！
		if ("".equals(path))
		{
			Toast.makeText(context, "您选择的图片不存在！请重新选择", Toast.LENGTH_SHORT)
					.show();
			// The placeholder is set for an empty path; the tag, display call and delete button
			// below still run.
			imageView.setBackgroundResource(R.drawable.up_img_icon);
		}
		//给imageView打上Tag标签，以便图片删除操作能正确获取到对应position进行相应赋值操作
		imageView.setTag(item);
		// 给过度动画文字赋值
		CreatComplaintActivity.setCustomPb(txtMessage);
		// BitmapUtils loads the path asynchronously, so the image may appear after this method
		// returns.
		bitmapUtils.display(imageView, path);
		img_dell.setVisibility(View.VISIBLE);
	}

	/**** 反序列化获得图片路径 **/
	public static String getFilename(Context context)
	{
		// The stored upload result is JSON kept under the key UPLOADRESULT_SP in a preferences
		// file of the same name. A missing or empty value gives "", otherwise the parsed data
		// field is cast to String.
		SharedPreferences resultSP = context.getSharedPreferences(
				UPLOADRESULT_SP, Context.MODE_PRIVATE);
		String resultStr = resultSP.getString(UPLOADRESULT_SP, "");

		if (resultStr == null || resultStr.equals(""))
		{
			return "";
		} else
		{

			return (String) GsonParseUtils.parseString(resultStr).getData();
		}

	}

	/** 序列化 Object 对象为 Json字符串 **/
	public static String objectToJsonStr(ArrayList<Mstinfo> mstList)
	{
		// A new Gson is built for each call. The list lets the server receive Mstinfo as a
		// one-element JSON array.
		Gson gson = new Gson();
		return gson.toJson(mstList);
	}

	/** 序列化 Iteminfo 列表为 Json字符串 ***/
	public static String getJsonArrayByGson(ArrayList<Iteminfo> olist)
			throws Exception
	{
		return new Gson().toJson(olist);
	}

	/** 收集数据提交到服务器 ***/
	@SuppressLint("SimpleDateFormat")
	public static void CommintCpOrder(final Context context, HttpUtils httpUtils,
	                                  String uploadId, String description, String needDate,
	                                  String Itemjsoninfo) throws Exception
	{
		final MyHandler handler = MyHandler.getMyHandler(context);
		// Message 1 is sent before the request and message 0 after either outcome, so every
		// request that is started is paired.
		handler.sendEmptyMessage(1);
		String url = getHttpUrl(context) + "?do=SaveClaim";

		// 构造当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String clmDate = dateFormat.format(curDate);
		if (description == null || description == "")
		{
			description = "";
		}
		// 构造Master对象
		ArrayList<Mstinfo> olist = new ArrayList<Mstinfo>();
		// The master record comes from the logged-in user in AppGlobal plus the caller's
		// description and needed date.
		Mstinfo mstinfo = new Mstinfo(AppGlobal.User, clmDate, description,
				AppGlobal.UserName, needDate);
		olist.clear();
		olist.add(mstinfo);
		// 序列化的字符串
		String jsonStr = objectToJsonStr(olist);

		RequestParams paramsUpload = new RequestParams("UTF-8");
		paramsUpload.addBodyParameter(
				"Mstinfo", jsonStr);
		// Itemjsoninfo is passed through as given, so it must already be a JSON string such as the
		// output of getJsonArrayByGson.
		paramsUpload.addBodyParameter(
				"Iteminfo", Itemjsoninfo);
		paramsUpload.addBodyParameter("upload_id", uploadId);
		paramsUpload.addBodyParameter("fcname", AppGlobal.UserName);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, paramsUpload,
				new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException e, String msg)
					{
						isback = 0;
						handler.sendEmptyMessage(0);
						Toast.makeText(context,
								"投诉单提交失败！", Toast.LENGTH_SHORT).show();
						CreatComplaintActivity
								.uploadStatus(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						// The cast needs the Context to be an Activity, or the success path throws
						// ClassCastException.
						Intent intentM = new Intent(context,
								MainActivity.class);

						((Activity) context)
								.startActivity(intentM);

						isback = 0;
						handler.sendEmptyMessage(0);
						Toast.makeText(context,
								"投诉单已提交成功！", Toast.LENGTH_SHORT)
								.show();
						// Order on success: open MainActivity, reset state, clear the adapter's
						// edit map, then finish the complaint screen.
						CpTotalOrderAdapter.clearEditorMap();
						CreatComplaintActivity.Finish();

					}
				});

	}

	/**
	 * 同步注册极光推送注册成功后的信息
	 */
	public static void uploadJpushData(Context context, String fccode, String fregid) throws Exception
	{

		// Null values become empty strings so the query never contains the text "null".
		if (fccode == null)
		{
			fccode = "";
		}
		if (fregid == null)
		{
			fregid = "";
		}


		// The host comes from AppGlobal.HttpUrl rather than from the preferences read by
		// getHttpUrl. The call runs synchronously through HttpTool, so it must not be made on the
		// UI thread.
		HttpTool.getUrlContent("http://" + AppGlobal.HttpUrl + "/default_m.aspx"
				+ "?do=updregistrate&fccode=" + fccode + "&fregid=" + fregid);

	}

	/**
	 * 时间格式转换
	 */
	public static void TransFormatTime(String dateText, TextView tv)
	{
		// Takes the digits between the first "(" and the first "+" as epoch milliseconds; in
		// "/Date(1234+0800)/" the value 1234 is parsed. The offset after "+" is ignored, and the
		// date is formatted in the device time zone.
		if (dateText != null && dateText.length() >= 6)
		{
			int start = dateText.indexOf("(");
			int end = dateText.indexOf("+");
			long time = Long.parseLong(dateText.substring(start + 1, end));
			Date date = new Date(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			dateText = format.format(date);
			tv.setText(dateText);
		} else
			tv.setText("未设置时间");
	}

	/**
	 * The result uses the pattern yyyy年MM月dd日HH:mm:ss in the device's local time.
	 */
	public static String getSystime()
	{

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return sdf.format(curDate);

	}

	/***
	 * 传入Context参数
	 *
	 * @return 是否已连接网络
	 */
	public static boolean isConnectInternet(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when there is an active network and it reports itself available.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null)
		{
			if (info.isAvailable())
			{
				return true;
			}
		}

		return false;
	}

	/***
	 * 提醒打开网络设置界面
	 **/
	public static void IfNetOff_OpenSetUI(final Context context)
	{
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("             开启网络服务")
				.setMessage("当前无网络！")
				.setPositiveButton("设置", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (Build.VERSION.SDK_INT > 10)
						{
							intent = new Intent(
									Settings.ACTION_SETTINGS);
						} else
						{
							intent = new Intent();
							intent.setClassName("com.android.settings",
									"com.android.settings.WirelessSettings");
						}
						context.startActivity(intent);
					}
				}).setNegativeButton("知道了", null).show();
	}
}
