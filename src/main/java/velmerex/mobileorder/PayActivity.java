/*
 * Records a payment on one screen: a pay date chosen in a picker dialog, an amount, a remark, a
 * bank from a spinner and a picture taken by the camera or chosen on the SelectImg screen. Save
 * checks the inputs, uploads the picture in the background through UploadUtil and keeps the
 * server's reply in AppGlobal.GthNo. If that reply is usable, MyAsyncTask sends the form fields
 * and the reply to PayService.Save, and a result of "1" opens a success dialog that resets the
 * form and closes the screen. The static imgView, selImgPath and bitmapUt let other screens set
 * the picture through updateImg.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.DCFun;
import Common.UploadUtil;

import Data.BankData;

import Entity.BankInfo;

import Service.PayService;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * It implements the upload listener to receive upload progress and completion callbacks, and the
 * touch listener to open the date picker from the pay date field.
 */
public class PayActivity extends Activity implements UploadUtil.OnUploadProcessListener, View.OnTouchListener {

	/**
	 * These request codes are matched in onActivityResult to tell a camera result (1) from a
	 * gallery pick (2).
	 */
	private int CAMERA = 1;
	private int PICTURE = 2;
	private Button btnSel,btnPat;
	private Button btnBack,btnSave;
	private EditText txtfPayDate;
	private EditText txtfPayAmt;
	private EditText txtfRemark;
	private TextView txtfAccount,txtfBankCode;
	private Spinner spBank;
	private TextView tvfNoBank;
	private Bitmap bitmap;
	private String picPath;
	private List<BankInfo> bankLst = null;
	boolean isNullForBank=false;

	private ProgressDialog progressDialog;
	private ProgressDialog pdSave;
	private static ImageView imgView;
	/**
	 * These are message codes for uploadhandler; handleMessage acts only on TO_UPLOAD_FILE and
	 * UPLOAD_FILE_DONE, and the other codes reach only super.handleMessage.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;  //上传文件完成
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	/**
	 * This holds the picture's file name: a timestamp name from the camera, the picked file's
	 * name, or the whole selImgPath during Save; the success dialog clears it.
	 */
	private static String sFileImage;
	/**
	 * This holds the path of the picture Save will upload; Save refuses to start while it is null
	 * or empty, and a successful submit sets it to empty.
	 */
	static String selImgPath;
	static BitmapUtils bitmapUt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		// The BitmapUtils instance is replaced on each onCreate and kept static so that the static
		// updateImg can draw into imgView.
		bitmapUt = new BitmapUtils(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPat = (Button) findViewById(R.id.btnPat);
		btnSel = (Button) findViewById(R.id.btnSel);
		btnSave = (Button) findViewById(R.id.btnSave);
		imgView = (ImageView) findViewById(R.id.imgPicture);
		
		btnBack.setOnClickListener(clickListener);
		btnPat.setOnClickListener(clickListener);
		btnSel.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
		
		txtfPayDate = (EditText) findViewById(R.id.txtfPayDate);
		txtfPayAmt = (EditText) findViewById(R.id.txtfPayAmt);
		txtfRemark = (EditText)findViewById(R.id.txtfRemark);
		txtfAccount = (TextView) findViewById(R.id.txtfAccount);
		txtfBankCode = (TextView) findViewById(R.id.txtfBankCode);
		spBank = (Spinner) findViewById(R.id.spfBank);
		tvfNoBank = (TextView) findViewById(R.id.tvfNoBank);
		
		// Touching the date field opens a DatePicker dialog, so the date always has the yyyy-MM-dd
		// form built in onTouch.
		txtfPayDate.setOnTouchListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
		pdSave = new ProgressDialog(this,R.style.dialog);
		pdSave.setMessage("数据提交中，请稍后...");
		pdSave.setCancelable(false);
		pdSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Bank data is loaded only when AppGlobal.User is not empty; otherwise the spinner and the
		// no-bank label keep the visibility set in the layout.
		if(!AppGlobal.User.equals("")){
			bankLst = BankData.getBankInfo();
			// With no banks, the spinner is hidden and tapping the label only shows a toast, so
			// the bank code and account views stay blank when the form is sent.
			if(bankLst == null || bankLst.size() == 0){//没有拉到银行资料
				spBank.setVisibility(View.GONE);
				tvfNoBank.setVisibility(View.VISIBLE);
				tvfNoBank.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PayActivity.this, "暂无银行资料", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				tvfNoBank.setVisibility(View.GONE);
				spBank.setVisibility(View.VISIBLE);
				MyAdapter adapter = new MyAdapter(this, bankLst);
				spBank.setAdapter(adapter);
				spBank.setPrompt("请选择银行：");
				spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Selecting a row copies its bank code and account into the two text views
						// that the save step reads. Android also fires this once for position 0
						// after the adapter is set, so the first bank's values appear without a
						// touch.
						if(bankLst != null){
							BankInfo info = (BankInfo)parent.getItemAtPosition(position);
							String code = info.getBankCode();
							txtfBankCode.setText(code);
							String acc = info.getBankAcc();
							txtfAccount.setText(acc);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}
	}

	public static void updateImg(String selImgPath) {
		PayActivity.selImgPath = selImgPath;
		// A module page's SelImg can hand a picture over before any PayActivity ran: onResume shows it then.
		if (imgView != null) {
			bitmapUt.display(imgView, selImgPath);
		}
	}

	@Override
	protected void onResume() {
		// This redraws the picture that the SelectImg screen may have set through selImgPath while
		// this screen was in the background.
		updateImg(selImgPath);
		super.onResume();
	}

	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPat:
				// Taking a photo needs the storage and camera permissions; if they are denied,
				// nothing happens.
				PermissionsUtil.requestPermission(PayActivity.this, new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permissions) {
						// No output Uri is given, so the camera returns only a small bitmap in the
						// "data" extra, which onActivityResult reads.
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); 
						startActivityForResult(intent, CAMERA);
					}

					@Override
					public void permissionDenied(@NonNull String[] permissions) {

					}
				}, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
				break;
			case R.id.btnSel:
				showImg();
				break;
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSave:
				// Save checks the date, then the amount, then the picture path, then whether the
				// picture decodes; the first failed check shows a toast and stops the save.
				String saveDate = txtfPayDate.getText().toString();
				if(saveDate == null || saveDate.equals("")) {
					Toast.makeText(PayActivity.this, "没有选择付款日期！", Toast.LENGTH_LONG).show();
					return;
				}
				String sAmt = txtfPayAmt.getText().toString();
				if(sAmt == null || sAmt.equals("")) {
					Toast.makeText(PayActivity.this, "没有输入付款金额！", Toast.LENGTH_LONG).show();
					return;
				}
				if(selImgPath == null || selImgPath.equals("")) {
					Toast.makeText(PayActivity.this, "请选择图片", Toast.LENGTH_LONG).show();
					return;
				}
				// The picture is decoded at 200x250 only as a check; a null result stops the save,
				// and the upload sends the file at selImgPath.
				bitmap = DCFun.convertToBitmap(selImgPath, 200, 250);
				sFileImage = selImgPath;
				if(bitmap == null) { //找不到照片
					Toast.makeText(PayActivity.this, "没有图片，上传失败！", Toast.LENGTH_LONG).show();
					return;
				}
				if(sFileImage.equals("") || sFileImage.isEmpty()) { 
					Toast.makeText(PayActivity.this, "图片无命名，上传失败！" + "\r\n" + "请联系Acme服务人员！", Toast.LENGTH_LONG).show();
					return;
				}
				// The upload waits for the server: it runs in the background, its result is handled on the UI thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... none) {
						// The reply from toUploadFile is stored in AppGlobal.GthNo: if it is
						// empty, onPostExecute does nothing; "error" shows a failure toast; any
						// other value is sent as gthno with the form.
						AppGlobal.GthNo = toUploadFile();//先传图片再上传上面资料
						return null;
					}

					@Override
					protected void onPostExecute(Void none) {
						if (!TextUtils.isEmpty(AppGlobal.GthNo)){
							// The fields are read on the UI thread after the upload finishes, so
							// edits made while the upload runs are included.
							String paydate = DCFun.getTextByEdit(txtfPayDate);
							String payamt = DCFun.getTextByEdit(txtfPayAmt);
							String bank = DCFun.getTextByView(txtfBankCode);
							String account = DCFun.getTextByView(txtfAccount).replace(" ", "");
							String remark = DCFun.getTextByEdit(txtfRemark);
							if (AppGlobal.GthNo.equals("error")) {//服务器没有存下图片
								Toast.makeText(PayActivity.this, "图片上传失败！", Toast.LENGTH_LONG).show();
								return;
							}
							new MyAsyncTask().execute(paydate, payamt, bank, account, remark, AppGlobal.GthNo);
						}
					}
				}.execute();
				break;
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN on the date field opens the picker; returning false lets the EditText
		// handle the touch as usual.
		if(v.getId() == R.id.txtfPayDate && event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.pay_pickdate, null);
			final DatePicker dp = (DatePicker)view.findViewById(R.id.dpDate);
			build.setView(view);
			//设置对话框按钮
			build.setPositiveButton(R.string.tip_ok, new DialogInterface.OnClickListener() {
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int year = dp.getYear();
					// DatePicker months start at 0, so index 2 becomes 3, and "%02d" pads it,
					// giving for example Y-03-05 for day 5.
					int month = dp.getMonth()+1;
					int day = dp.getDayOfMonth();
					String strDate = String.format(Locale.CHINESE, "%d-%02d-%02d", year,month,day);
					txtfPayDate.setText(""+strDate);
					dialog.dismiss();
				}
			});
			AlertDialog dialog = build.create();
			dialog.show();
		}
		return false;
	}
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		// For a camera result, the thumbnail is compressed, written as a JPEG under a timestamp
		// name into a photo folder on external storage, and shown in the preview.
		if(requestCode == CAMERA && resultCode == RESULT_OK && data!=null){  
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			DateFormat df = new DateFormat();
			sFileImage = df.format("yyyyMMdd_hhmmss",  Calendar.getInstance(Locale.CHINA)) + ".jpg";
			
			Bundle extras = data.getExtras();  
			// The thumbnail is read from the "data" extra that the camera intent started by btnPat
			// returns.
			bitmap = (Bitmap) extras.get("data"); 

			FileOutputStream fos = null; 
			bitmap = DCFun.CompressBitmap(bitmap);
			try {
				String photoDir = Environment.getExternalStorageDirectory()+"/acme_photos";
				File fFolder = new File(photoDir);
				if(!fFolder.exists()){//创建文件夹
					fFolder.mkdir();
				}

				File fFile = new File(photoDir, sFileImage);

				fos = new FileOutputStream(fFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
				// Once the file is written, its path goes into picPath and selImgPath, so Save
				// uploads this file and onResume shows it again.
				picPath = fFile.getPath();
				selImgPath = picPath;
				imgView.setImageBitmap(bitmap);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				try {  
					if (fos != null){
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  

		} else if(requestCode == PICTURE && resultCode == RESULT_OK && data != null){  
			// For a gallery result, the file path comes from the MediaStore DATA column of the
			// first row for the returned Uri; a null cursor shows a toast instead.
			Uri uri = data.getData();  
			byte[] mContent = MediaStore.Images.Media.DATA.getBytes();
			String[] pro = {MediaStore.Images.Media.DATA};
			ContentResolver cr = this.getContentResolver();  
			
			Cursor cursor = cr.query(uri, pro, null, null, null);  
			if(cursor!=null){
				cursor.moveToFirst();
				picPath = cursor.getString(cursor.getColumnIndex(pro[0]));
				cursor.close();
				sFileImage = DCFun.getFileName(picPath);

				bitmap = DCFun.convertToBitmap(picPath, 200, 250);
				bitmap = DCFun.CompressBitmap(bitmap);
				imgView.setImageBitmap(bitmap);
			}else{
				Toast.makeText(this, "所选图片太大", Toast.LENGTH_LONG).show();
			}
		}  
	}

	/**
	 * The SelectImg screen is started with startActivity, so no result comes back here; the chosen
	 * picture arrives through selImgPath and appears in onResume.
	 */
	private void showImg(){
		PermissionsUtil.requestPermission(PayActivity.this, new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {
				Intent intent = new Intent(PayActivity.this, SelectImg.class);
				startActivity(intent);
			}
			
			@Override
			public void permissionDenied(@NonNull String[] permissions) {
				
			}
		}, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});

	}
	//调用传图片
	private String toUploadFile()
	{
		runOnUiThread(new Runnable() {//btnSave calls this in the background
			@Override
			public void run() {
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
			}
		});
		// The user goes in the query string as arg0, the file is sent under the form key "pic",
		// and the host comes from AppGlobal.HttpUrl.
		String picOrd = "&arg0="+AppGlobal.User;
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance(); 
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("1", "1111");
		// picPath is overwritten with selImgPath so that the uploaded file is the one Save
		// checked.
		picPath = selImgPath;
		return uploadUtil.uploadFile(picPath, fileKey, "http://"+AppGlobal.HttpUrl+"/web/mob/gthmst.aspx?do=upload"+picOrd,params
				,1, 1, 1,false
				);
	}

	@Override
	public void onUploadDone(int responseCode, String message, int rowno) {
		// This closes the upload dialog and passes the response code and message to uploadhandler,
		// which shows the message as a toast.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;  //UPLOAD_FILE_DONE;上传结束
		msg.arg1 = responseCode;
		msg.obj = message;
		uploadhandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize, int rowno) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;  // 正在上传
		msg.arg1 = uploadSize;

		uploadhandler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		uploadhandler.sendMessage(msg);
	}
	@SuppressLint("HandlerLeak")
	private Handler uploadhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				Toast.makeText(PayActivity.this, DCFun.getStringByObject(msg.obj), Toast.LENGTH_SHORT).show();

				break;
			}
			super.handleMessage(msg);
		}

	};	

	/**
	 * This saves the form after the upload. The parameters arrive in the order date, amount, bank
	 * code, account, remark and upload reply, and PayService.Save returns "1" on success.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			pdSave.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Each value is passed through Uri.encode so that characters such as & do not split
			// the query; for example, a remark "a&b" is sent as "a%26b".
			String strUrl =
					"&paydate="+Uri.encode(params[0])+
					"&payamt="+Uri.encode(params[1])+"&bank="+Uri.encode(params[2])+
					"&account="+Uri.encode(params[3])+
					"&remark="+Uri.encode(params[4])+
					"&gthno="+Uri.encode(params[5]);
			String strXml = "";
			
			return PayService.Save(strUrl, strXml,params[5]);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			pdSave.dismiss();
			// On success, GthNo, selImgPath and the preview are cleared so that a later save
			// cannot reuse this upload; the OK button runs dialogClickListener.
			if(result.equals("1")){
				AppGlobal.GthNo = "";
				AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
				builder.setTitle(R.string.tip_information);
				builder.setMessage(R.string.tip_submit_success);
				builder.setPositiveButton(R.string.tip_ok,dialogClickListener);
				builder.create().show();

				//清空选中的图片地址
				selImgPath = "";
				imgView.setImageBitmap(null);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
				builder.setTitle(R.string.tip_information);
				builder.setMessage(R.string.tip_submit_fail);
				builder.setPositiveButton(R.string.tip_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			super.onPostExecute(result);
		}
	}
	
	//保存成功的提示
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The OK button resets every field and puts the spinner back on its first bank before
			// closing the screen.
			if(which == DialogInterface.BUTTON_POSITIVE){
				imgView.setImageBitmap(null);
				sFileImage = "";
				txtfPayDate.setText(null);
				txtfPayAmt.setText(null);
				txtfBankCode.setText(null);
				txtfAccount.setText(null);
				txtfRemark.setText(null);
				if(bankLst != null && bankLst.size() > 0){
					spBank.setSelection(0);
					txtfAccount.setText(bankLst.get(0).getBankAcc());
				}
				finish();
				dialog.dismiss();
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
				finish();
			}
		}
	};
	
	/**
	 * This spinner adapter shows each bank's name and account; getItem returns the BankInfo
	 * itself, so onItemSelected can cast the selected item.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder{
			TextView tvfBankAcc;
			TextView tvfBankName;
		}
		private Context ctx;
		private List<BankInfo> bankLst;
		public MyAdapter(Context ctx,List<BankInfo> bankLst){
			this.ctx = ctx;
			this.bankLst = bankLst;
		}
		@Override
		public int getCount() {
			return bankLst.size();
		}
		@Override
		public BankInfo getItem(int position) {
			return bankLst.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater flater = LayoutInflater.from(ctx);
			View view ;
			// A newly inflated row gets a new holder, and a recycled row reads its holder back
			// from the tag that setTag stores on every call.
			if(convertView == null){
				holder = new ViewHolder();
				view = flater.inflate(R.layout.bankinfo_item, null);
				holder.tvfBankAcc = (TextView)view.findViewById(R.id.tvBankAcc);
				holder.tvfBankName = (TextView)view.findViewById(R.id.tvBankName);
			}else{
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}

			if(bankLst != null && bankLst.size() > 0){
				BankInfo info = bankLst.get(position);
				holder.tvfBankName.setText(info.getBankName()+" "+info.getBankAcc());
			}
			view.setTag(holder);
			return view;
		}
	}

}
