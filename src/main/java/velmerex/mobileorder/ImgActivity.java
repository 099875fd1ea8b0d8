/*
 * Shows up to three customization pictures and a text note for one order (the static fSNo), and
 * lets the user edit and resubmit them. Loading runs as a chain of AsyncTasks. getcustmst supplies
 * the product name and note, and getcustpic supplies the picture rows; the thumbnails are then
 * shown and the loaded slots are copied into a backup used by cancel. In edit mode each slot can
 * be previewed, replaced by camera or album, or cleared; replacements go into New_img, and the
 * server pictures they displace are recorded in Old_img. Upload saves the picture count, clears
 * displaced server pictures, uploads new files and finally saves the note, stopping at the first
 * failing step. The slot arrays and several views are static, shared with the static updateImg
 * path, refilled in onCreate and nulled in onDestroy.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.DeleteUtil;
import Common.HttpTool;
import Common.ImageUtil;
import Common.ImgHelper;
import Common.UploadUtil;

import Custom.ActivityUtils;

import Entity.ImgInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Slot state lives in parallel arrays indexed by row minus one (rows 1 to 3). Three int flags gate
 * every click: edits proceed only while isEdits is 1, dialog actions and upload only once isimgfin
 * is 1, and leaving the page only while isback is 0.
 */
@SuppressLint({ "SimpleDateFormat", "ShowToast" })
public class ImgActivity extends Activity implements UploadUtil.OnUploadProcessListener,DeleteUtil.OnDeleteProcessListener{

	// Current content of each slot; after loading, index i holds row i+1, and an empty Fimg means
	// the slot is empty. Edits, deletes, the upload count and the redraw in resultImg all read
	// this array.
	public static ImgInfo[] strarr = {null,null,null};//访问网络的图片信息
	// Full-size entries from the server; asyGetCustPic stores the same objects it puts into
	// strarr.
	static ImgInfo[] strImgTemp = {null,null,null};
	// Thumbnail URLs per row, which asyImgTemp draws into the slots.
	static ImgInfo[] strImgTemp_Temp = {null,null,null};
	
	// An empty Fimg means nothing to upload for that index; BathUp uploads each non-empty one
	// using its row number.
	static ImgInfo[] New_img = {null,null,null};//存放 上传时候新  图片的信息
	// OldImg fills an index only while its current entry is not bold, and BathUp clears an entry
	// on the server only when its bold flag is set and its path is non-empty.
	static ImgInfo[] Old_img = {null,null,null};// 存放 上传后 要删除的  图片的 地址  我们需要拿到fsno  frowno  进行 服务器端操作
	
	// Field-by-field copy of strarr made by asyOutImg once loading ends; revokeImgUpdate copies it
	// back when editing is cancelled, so these objects must stay separate from strarr.
	public static ImgInfo[] strarr_backups = {null,null,null};//图片信息备份

	
	Button btn_up;//按钮
	private ProgressBar pb1;//显示上传进度
	private ProgressBar pb2;//显示上传进度
	private ProgressBar pb3;//显示上传进度
	
	
	// Order key sent as fsno in every request and used in the picture folder URL; this class reads
	// it but does not assign it.
	public static  String fSNo;
	
	
	private TextView tvfCount;//字符长度
	private TextView txt_1;
	private TextView txt_2;
	private TextView txt_3;
	private EditText edt_info;
	// uploadSize and fileSize are written by the upload callbacks and read again by
	// uploadProgressHandler when it runs, so the bar shows the ratio current at handling time, not
	// at send time.
	private static int uploadSize;
	private static int fileSize;
	// Set to 1 just before the album picker starts and back to 0 in onDestroy.
	public static int img_num5;
	// Slot targeted by the dialog actions and by camera or album results, 1 to 3; reset to -1
	// after a new picture is placed.
	private static int selectImgpos = -1;
	// Static so that the static asy_updateImg task can draw into the slots.
	static ImageView img1;
	static ImageView img2;
	static ImageView img3;
	private TextView txt_proname;
	private ImageView img_back;
	TextView txt_edits;
	String fFgName="";
	String fCustRmk="";
	
	// -1 until the picture chain reaches asyImgTemp, 0 while thumbnails load, 1 after the backup
	// copy is made; dialog actions and upload proceed only at 1.
	private int isimgfin=-1;//判断图片是否加载完毕
	
	// 1 from the start of an upload until a step fails or the note save returns; the back arrow
	// and back key are refused meanwhile.
	private int isback=0;//判断返回键
	
	
	static BitmapUtils bitmapUt;
	ImgHelper imgHelper = new ImgHelper(); 

	// CustImg receives the compressed copies that are uploaded, and OrderImg the camera originals;
	// the files directly inside both are deleted in onDestroy.
	File imageFile;//获取临时加载的图片 的文件夹路径
	File ordImageFile;//获取临时加载的图片 的文件夹路径
	
	ProgressDialog m_pDialog;//加载中
	
	
	static Context cx;
	// 1 while edit mode is on; slot, delete and upload clicks return early at 0.
	private int isEdits=0;
	
	private RelativeLayout lyout_cankao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateimgactivity);
		// The directories are only named here; cam creates OrderImg and onActivityResult creates
		// CustImg when needed.
		imageFile = new File(Environment.getExternalStorageDirectory()+"/CustImg");
		ordImageFile = new File(Environment.getExternalStorageDirectory()+"/OrderImg");
		cx = this;
		bitmapUt = new BitmapUtils(ImgActivity.this);
		// Views must be bound before setList attaches listeners, and imgInit must fill the slot
		// arrays before init starts the network tasks that write into them.
		findViews();
		setList();
		imgInit();
		init();
	}

	
	/**
	 * 初始化  图片 加载系数  
	 */
	private void imgInit(){
		// Each index of the four arrays gets a fresh entry with empty strings, so later code can
		// call getFimg().equals on any index without a null check.
		for (int i = 0; i < strarr.length; i++) {
			ImgInfo img = new ImgInfo();
			img.setFimg("");
			img.setFrowno("");
			img.setFsno("");
			strarr[i] = img;
			
		}
		
		for (int i = 0; i < strarr_backups.length; i++) {
			ImgInfo img = new ImgInfo();
			img.setFimg("");
			img.setFrowno("");
			img.setFsno("");
			strarr_backups[i] = img;
			
		}
		
		for (int i = 0; i < New_img.length; i++) {
			ImgInfo img = new ImgInfo();
			img.setFimg("");
			img.setFrowno("");
			img.setFsno("");
			New_img[i] = img;
			
		}
		
		for (int i = 0; i < Old_img.length; i++) {
			ImgInfo img = new ImgInfo();
			img.setFimg("");
			img.setFrowno("");
			img.setFsno("");
			Old_img[i] = img;
		}
	}

	/**
	 *用户进来的初始化信息 
	 */
	private void init(){
		// Bars count whole percent, 0 to 100, matching the truncated values computed in
		// uploadProgressHandler.
		pb1.setMax(100);
		pb2.setMax(100);
		pb3.setMax(100);
		img_del1.setVisibility(View.GONE);
		img_del2.setVisibility(View.GONE);
		img_del3.setVisibility(View.GONE);
		
		 // 加载中
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("定制信息加载中，请稍后……");
		m_pDialog.setIndeterminate(false);//不明确
		m_pDialog.setCancelable(false);//不响应物理键
		m_pDialog.setCanceledOnTouchOutside(false);//不可未加载完毕就点击
		m_pDialog.show();
		
		// Fallback: after 100 seconds (100 * 1000 ms) the spinner is closed even if loading never
		// finished, but only while ActivityUtils reports this activity as running.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				//判断当前activity是否被销毁
			    if(ActivityUtils.isRunning(ImgActivity.this)&&m_pDialog!=null&&m_pDialog.isShowing()){
			    	m_pDialog.dismiss();
			    }
			}
		}, 100*1000);
		
		
		// The two requests run independently; only the picture task continues into the thumbnail
		// and backup steps that set isimgfin to 1.
		new asyGetCustMst().execute("");//产品信息
		new asyGetCustPic().execute("");//图片信息
	}
	
	

	
	/**
	 * 相关事件处理
	 */
	private void setList() {
		
		// The button stays off until edit mode is turned on.
		btn_up.setEnabled(false);
		btn_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (isEdits == 0) {
					return;
				}
				
				if (edt_info.getText().toString().equals("")) {
					Toast.makeText(ImgActivity.this, "请输入产品定制信息", Toast.LENGTH_SHORT).show();
					return;
				}
				// i becomes the index of the first filled slot, or stays -1 when all three slots
				// are empty.
				int i=-1;
				for (int j = 0; j < strarr.length; j++) {
					if (!strarr[j].getFimg().equals("")) {
						i=j;
						break;
					}
				}
				
				// When isimgfin is -1, a filled slot leads to no action and no message.
				if (isimgfin == 0) {
					Toast.makeText(ImgActivity.this, "高清图加载中,请稍后……", Toast.LENGTH_SHORT).show();			
				}else if (i != -1){//if判断定制图片
					if (isimgfin==1) {
						// Progress rows are reset, slots locked and isback set before the
						// background task starts, so the back key is refused for the whole run.
						resultInit();//恢复进度条页面状态
						uploadStatus(false);//禁用其他选择按钮
						isback=1;//标记当前正在上传中
						btn_up.setEnabled(false);
						new  asy_UpImg().execute("");
					}
				}else {
					Toast.makeText(ImgActivity.this, "请选择商品定制图片", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
		img1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
				// selectImgpos is set after show(); this works because the dialog reads it only on
				// a later button click.
				dialogShow();
				selectImgpos = 1;
			}
		});
		
		img2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
				dialogShow();
				selectImgpos = 2;
			}
		});
		
		img3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
				dialogShow();
				selectImgpos = 3;
			}
		});
		
		img_del1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
				deleteImg(1);
			}
		});
		
		img_del2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
				deleteImg(2);
			}
		});
		
		img_del3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
				deleteImg(3);
			}
		});

		
		lyout_cankao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEdits==0) {
					return;
				}
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isback==0) {
					finish();
				}else {
					Toast.makeText(ImgActivity.this, "对不起，定制信息上传中，请稍后", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		txt_edits.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isback==1) {
					Toast.makeText(ImgActivity.this, "对不起，定制信息上传中，请稍后", Toast.LENGTH_SHORT).show();
					return;
				}
				// The label text doubles as the mode: "编辑" enters edit mode and "取消" rolls back to
				// the loaded state; any other text does nothing.
				if (txt_edits.getText().equals("编辑")) {
					isEdits=1;
					btn_up.setEnabled(true);
					setImgBg(true);
					txt_edits.setText("取消");
					edt_info.setEnabled(true);
					
				}else if (txt_edits.getText().equals("取消")) {
					
					//数据还原到初始值
					revokeImgUpdate();//继续后退初始状态
					setImgBg(false);
					isEdits=0;
					btn_up.setEnabled(false);
					txt_edits.setText("编辑");
					edt_info.setEnabled(false);
				}
				
			}
		});
	}
	
	// Dialog2 reads selectImgpos when its buttons are clicked, so the slot listeners set it while
	// the dialog is open.
	private void dialogShow(){
		Dialog2 dialog2 = new Dialog2(ImgActivity.this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.show();
	}


	private void findViews() {
		btn_up = (Button) findViewById(R.id.btnup);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		txt_1 = (TextView) findViewById(R.id.tx1);
		txt_2 = (TextView) findViewById(R.id.tx2);
		txt_3 = (TextView) findViewById(R.id.tx3);
		edt_info = (EditText) findViewById(R.id.edt_info);
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		pb2 = (ProgressBar) findViewById(R.id.pb2);
		pb3 = (ProgressBar) findViewById(R.id.pb3);	
		img_del1 = (ImageView) findViewById(R.id.img_del1);
		img_del2 = (ImageView) findViewById(R.id.img_del2);
		img_del3 = (ImageView) findViewById(R.id.img_del3);
		lyout_cankao = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		txt_proname=(TextView) findViewById(R.id.txt_proname);
		img_back=(ImageView) findViewById(R.id.img_back);
		txt_edits=(TextView) findViewById(R.id.TextView01);
		tvfCount = (TextView)findViewById(R.id.tvfActualNoOfWord);
		
		// Caps the note at sum characters and shows the current length in tvfCount.
		edt_info.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int sum=100;  //控制字数
		    private int selectionStart;    
		    private int selectionEnd;    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				tvfCount.setText(""+number);
				selectionStart = edt_info.getSelectionStart();  
		        selectionEnd = edt_info.getSelectionEnd();  
		          
		        // Over the limit, the text from one character before the selection start to the
		        // selection end is removed; e.g. typing a 101st character at the end gives start =
		        // end = 101 and deletes index 100, leaving 100 characters.
		        if (temp.length() > sum) {  
		            s.delete(selectionStart-1, selectionEnd);  
		            int tempSelection = selectionEnd;
		            edt_info.setText(s);
		            edt_info.setSelection(tempSelection);
		        }  
				
				
			}
		});
	}
	
	/**
	 * 保存图片数量，清除被替换的旧图片，上传新图片，最后保存定制信息
	 */
	private void BathUp() {
		// Runs on the asy_UpImg worker thread, so each HTTP call here blocks. Each failure path
		// sets isback to 0 and isEdits to 1 and returns, and asy_UpImg.onPostExecute reads isback
		// to restore edit mode.
		int row = 0;
		// row counts the filled slots; e.g. rows 1 and 3 filled sends fpicnum=2.
		for (int i = 0; i < strarr.length; i++) {
			if (!(strarr[i].getFimg().equals(""))) {//判断strarr是否有图片
				row++;//图片数量
			}
		}
		
		String result = HttpTool.getUrlContent("http://"+AppGlobal.HttpUrl+WebActivity.sHttp+"?do=savepicnum&fusrid="+AppGlobal.User+"&fsno="+fSNo+"&fpicnum="+row);
		// A reply of "0" stops the run before any picture is cleared or uploaded.
		if (result.equals("0")) {
			isback=0;
			isEdits=1;
			return;
		}
		
		// sflags records a result per index: a successful clear leaves its entry null, a failed
		// clear sets "0", and any non-null value other than "1" stops the run below.
		sflags = new String[Old_img.length];
		for (int i = 0; i < Old_img.length; i++) {//旧图片
			// Only entries whose bold flag is set and whose path is non-empty are cleared on the
			// server, addressed by row number.
			if (Old_img[i].isBold()) {
				if (!(Old_img[i].getFimg().equals(""))) {
					String rlt = HttpTool.getUrlContent("http://"+AppGlobal.HttpUrl+WebActivity.sHttp+"?do=clearcustpic&fusrid="+AppGlobal.User+"&fsno="+fSNo+"&frowno="+Old_img[i].getFrowno());
					if(rlt!=null && "1".equals(rlt.toString())){//删除成功
						System.out.println("清除成功!!!!");
					} else {//失败
						// On a failed clear the row number goes to DeleteUtil with this activity
						// as listener; onDeleteDone is the callback that marks a row with the
						// delete-failure text.
						DeleteUtil deleteUtil = DeleteUtil.getInstance();
						deleteUtil.setOnDeleteProcessListener(this);
						deleteUtil.SendMessage(Integer.parseInt(Old_img[i].getFrowno()));
						sflags[i] = "0";
					}
				}	
			}
		}
		
		for (int i = 0; i < sflags.length; i++) {
			if (sflags[i]!=null && !sflags[i].equals("1")) {
				isback=0;
				isEdits=1;
				return;
			}
		}
		
		// sflags is recreated for uploads: each filled New_img index stores the string returned by
		// toUploadFile, and anything other than "1" stops the run before the note is saved.
		sflags = new String[New_img.length];
		for (int i = 0; i < New_img.length; i++) {//新图片
			if (!New_img[i].getFimg().equals("")) {
				UploadUtil uploadUtil = UploadUtil.getInstance();  
				uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态  
				int frowno = Integer.parseInt(New_img[i].getFrowno());
				// Passes the slot count (3), the 1-based position i+1, and the row number both as
				// an int and as the frowno query value.
				String flags = toUploadFile(New_img[i].getFimg(),New_img.length,(i+1),frowno,String.valueOf(frowno));
				sflags[i] = flags;
			}
		}

		for (int i = 0; i < sflags.length; i++) {
			if (sflags[i]!=null && !sflags[i].equals("1")) {
				isback=0;
				isEdits=1;
				return;
			}
		}
		// Reached only when the count, the clears and the uploads all passed; isback stays 1 until
		// asySaveCust finishes.
		new asySaveCust().execute("");//保存产品 定制信息
		
	}
	
	
	// Sends one file under the form field "pic" to the upload endpoint for this order and row,
	// with one constant extra parameter, and returns UploadUtil's result string unchanged.
	private String toUploadFile(String filePath,int len,int p,int frowno,String strrow) {
		String fileKey = "pic";  
		UploadUtil uploadUtil = UploadUtil.getInstance();  
		HashMap<String, String> params = new HashMap<String, String>();  
		params.put("1", "1111");  
		return uploadUtil.uploadFile(filePath, fileKey, "http://"+AppGlobal.HttpUrl+WebActivity.sHttp+"?do=upload&fusrid="+AppGlobal.User+"&fsno="+fSNo+"&frowno="+strrow, params,len,p,frowno,false);
	}
	
	// Static entry point that places a picture path into the slot in selectImgpos; the task only
	// hands the path through, so the slot update runs in onPostExecute on the main thread.
	public static void updateImg(String path) {
		new asy_updateImg().execute(path);
	}
	private static class asy_updateImg extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			return params[0].toString();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			String path = result.toString();
			// Failed loads show the imgbgf_s drawable.
			bitmapUt.configDefaultLoadFailedImage(R.drawable.imgbgf_s);
        	bitmapUt.configDefaultShowOriginal(false);
			if (selectImgpos == 1) {
				// The displaced server picture is recorded before the slot entries are
				// overwritten; the same steps repeat for rows 2 and 3, each at index row - 1.
				OldImg(1);
				New_img[0].setFimg(path);
				New_img[0].setFrowno(String.valueOf(1));
				New_img[0].setFsno(fSNo);
				strarr[0].setFimg(path);
				strarr[0].setFrowno(String.valueOf(1));
				strarr[0].setFsno(fSNo);
				img1.setImageBitmap(null);
				img1.setBackgroundResource(0);
				bitmapUt.display(img1, path);
				selectImgpos = -1;
				img_del1.setVisibility(View.VISIBLE);
			} else if (selectImgpos == 2){
				OldImg(2);
				New_img[1].setFimg(path);
				New_img[1].setFrowno(String.valueOf(2));
				New_img[1].setFsno(fSNo);
				strarr[1].setFimg(path);
				strarr[1].setFrowno(String.valueOf(2));
				strarr[1].setFsno(fSNo);
				img2.setImageBitmap(null);
				img2.setBackgroundResource(0);
				bitmapUt.display(img2, path);
				selectImgpos = -1;
				img_del2.setVisibility(View.VISIBLE);
			}else if (selectImgpos == 3){
				OldImg(3);
				New_img[2].setFimg(path);
				New_img[2].setFrowno(String.valueOf(3));
				New_img[2].setFsno(fSNo);
				strarr[2].setFimg(path);
				strarr[2].setFrowno(String.valueOf(3));
				strarr[2].setFsno(fSNo);
				img3.setImageBitmap(null);
				img3.setBackgroundResource(0);
				bitmapUt.display(img3, path);
				selectImgpos = -1;
				img_del3.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Upload-done messages carry the response code in arg1 and the row in arg2; only code 3 is
	// acted on, which ends the busy state and marks that row as failed.
	private Handler uploadhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1==3) {
				isback=0;
				failUploadFile(msg.arg2,1);
			}
		};
	};
	
	// Status 1 labels the slot "上传失败" and status 2 "删除失败"; positions outside 1 to 3 change
	// nothing.
	private void failUploadFile(int position,int status) {
		String text = "";
		if (status == 1) {
			text = "上传";
		} else if (status == 2){
			text = "删除";
		}
		switch (position) {
		case 1:
			pb1.setVisibility(View.INVISIBLE);
			txt_1.setVisibility(View.VISIBLE);
			txt_1.setText(text+"失败");
			break;
		case 2:
			pb2.setVisibility(View.INVISIBLE);
			txt_2.setVisibility(View.VISIBLE);
			txt_2.setText(text+"失败");
			break;
		case 3:
			pb3.setVisibility(View.INVISIBLE);
			txt_3.setVisibility(View.VISIBLE);
			txt_3.setText(text+"失败");
			break;
		default:
			break;
		}
	}
	
	// Recomputes the percent from the shared uploadSize and fileSize, truncates the fraction (e.g.
	// 512 of 2048 bytes gives "25"), and updates the bar for the row in msg.obj; at exactly "100"
	// the bar is hidden and "完成" is shown.
	private Handler uploadProgressHandler = new Handler(){   
		public void handleMessage(android.os.Message msg) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(2);
			String result = numberFormat.format((float) uploadSize/ (float) fileSize * 100);
			if(result!=null){
				// Cutting at the decimal point keeps only whole percent, because Integer.parseInt
				// below needs an integer string.
				int index = result.indexOf(".");
				if(index>0){
					result = result.substring(0,index);	
				}
			}
			int row = Integer.parseInt(msg.obj.toString());
			
			if (row == 1) {
				pb1.setProgress(Integer.parseInt(result));
				if (result.equals("100")) {
					txt_1.setText(result+"%");
					pb1.setVisibility(View.INVISIBLE);
					txt_1.setVisibility(View.VISIBLE);
					txt_1.setText("完成");
				}
			}else if (row == 2) {
				pb2.setProgress(Integer.parseInt(result));
				if (result.equals("100")) {
					pb2.setVisibility(View.INVISIBLE);
					txt_2.setVisibility(View.VISIBLE);
					txt_2.setText("完成");
				}
			}else if (row == 3) {
				pb3.setProgress(Integer.parseInt(result));
				if (result.equals("100")) {
					pb3.setVisibility(View.INVISIBLE);
					txt_3.setVisibility(View.VISIBLE);
					txt_3.setText("完成");
				}
			}
		
			super.handleMessage(msg);
		};  
	};

	@Override
	public void onUploadProcess(int uploadSize,int rowno) {
		this.uploadSize = uploadSize;
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		String result = numberFormat.format((float) this.uploadSize/ (float) fileSize * 100);
		if(result!=null){
			int index = result.indexOf(".");
			if(index>0){
				result = result.substring(0,index);	
			}
		}
		int i = Integer.parseInt(result);
		if (i > 80) {
			Message message = new Message();
			message.obj = rowno;
			uploadProgressHandler.sendMessage(message);
		} else if (i > 70 && i < 75) {
			Message message = new Message();
			message.obj = rowno;
			uploadProgressHandler.sendMessage(message);
		} else if (i > 50 && i < 60) {
			Message message = new Message();
			message.obj = rowno;
			uploadProgressHandler.sendMessage(message);
		} else if (i > 30 && i < 40) {
			Message message = new Message();
			message.obj = rowno;
			uploadProgressHandler.sendMessage(message);
		} else if (i > 2 && i < 20) {
			Message message = new Message();
			message.obj = rowno;
			uploadProgressHandler.sendMessage(message);
		}
	}

	@Override
	public void initUpload(int fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public void onUploadDone(int responseCode, String message,int rowno) {
		// what is set to 2, but uploadhandler tests only arg1.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1=responseCode;
		msg.arg2=rowno;
		msg.obj = message;
		uploadhandler.sendMessage(msg);
	}
	
	// For each row that has a new picture, shows a zeroed progress bar and hides the status text;
	// rows without a new upload keep their current look.
	public void resultInit() {
		for (int i = 0; i < New_img.length; i++) {
			if (New_img[i] != null) {
				if (!New_img[i].getFimg().equals("")) {
					int row = Integer.parseInt(New_img[i].getFrowno());
					switch (row) {
					case 1:
						pb1.setProgress(0);
						pb1.setVisibility(View.VISIBLE);
						txt_1.setVisibility(View.INVISIBLE);
						break;
					case 2:
						pb2.setProgress(0);
						pb2.setVisibility(View.VISIBLE);
						txt_2.setVisibility(View.INVISIBLE);
						break;
					case 3:
						pb3.setProgress(0);
						pb3.setVisibility(View.VISIBLE);
						txt_3.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	// Leaving isEdits at 0 also blocks slot and delete clicks in their listeners, beyond disabling
	// the views.
	private void uploadStatus(boolean statu) {
		isEdits=0;
		txt_edits.setEnabled(statu);
		img1.setEnabled(statu);
		img2.setEnabled(statu);
		img3.setEnabled(statu);
	
		if (!statu) {
			img_del1.setVisibility(View.INVISIBLE);
			img_del2.setVisibility(View.INVISIBLE);
			img_del3.setVisibility(View.INVISIBLE);
			
		} else {
			img_del1.setVisibility(View.VISIBLE);
			img_del2.setVisibility(View.VISIBLE);
			img_del3.setVisibility(View.VISIBLE);
			
		}
	}
	private boolean ifimg3(){
		boolean hasEmpty=false;
		for (int i = 0; i < strarr.length; i++) {
			if (strarr[i].getFimg()=="") {
				hasEmpty=true;
				
				break;
			}
		}
		return hasEmpty;
	}
	
	
	/**
	 * 选中需要更改的 旧图片路径
	 */
	private static void  OldImg(int num){
		
		// Matches by row number, not index, and copies into Old_img at the matched index. Once an
		// entry with bold set is recorded there, later calls for the same row keep it, so repeated
		// replacements still clear the original server picture.
		if (strarr!=null&&strarr.length>0) {
			for (int i = 0; i < strarr.length; i++) {
				
				if (strarr[i]!=null&&!strarr[i].getFimg().equals("")) {//判断是否为空
					if (num==Integer.parseInt(strarr[i].getFrowno())) {//找到当前选中项目的 与服务器请求的项一致
						if (!Old_img[i].isBold()) {//判断是否已经被赋值了
							Old_img[i].setFsno(strarr[i].getFsno());
							Old_img[i].setFrowno(strarr[i].getFrowno());
							Old_img[i].setFimg(strarr[i].getFimg());
							Old_img[i].setBold(strarr[i].isBold());
						}
					}
				}
			}
		}
		
	}
	
	// Records the displaced picture, then empties the strarr and New_img entries for that row, so
	// neither the upload count nor the upload loop includes it; the slot shows the jiahao
	// background again.
	private void deleteImg(int position) {
		if (isEdits == 0) {
			return;
		}
		OldImg(position);
		for (int i = 0; i < strarr.length; i++) {
			if (strarr[i] != null && !strarr[i].getFimg().equals("")) {//判断是否为空
				if (position== Integer.parseInt(strarr[i].getFrowno())) {//找到当前选中项目的 与服务器请求的项一致
					strarr[i].setFimg("");//删除某个图片
					New_img[i].setFimg("");
					strarr[i].setFrowno("");
					strarr[i].setFsno("");
				}
			}
		}
		switch (position) {
		case 1:
			img1.setImageBitmap(null);
			img1.setBackgroundResource(R.drawable.jiahao);
			txt_1.setVisibility(View.INVISIBLE);
			pb1.setVisibility(View.INVISIBLE);
			img_del1.setVisibility(View.GONE);
			break;
		case 2:
			img2.setImageBitmap(null);
			img2.setBackgroundResource(R.drawable.jiahao);
			txt_2.setVisibility(View.INVISIBLE);
			pb2.setVisibility(View.INVISIBLE);
			img_del2.setVisibility(View.GONE);
			break;
		case 3:
			img3.setImageBitmap(null);
			img3.setBackgroundResource(R.drawable.jiahao);
			txt_3.setVisibility(View.INVISIBLE);
			pb3.setVisibility(View.INVISIBLE);
			img_del3.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	// Fetches the product name and saved note. When "table" has several rows, the last row's
	// values win; parse errors are printed and leave the previous values in place.
	public class asyGetCustMst extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			String result = HttpTool.getUrlContent("http://"+AppGlobal.HttpUrl+WebActivity.sHttp+"?do=getcustmst&fusrid="+AppGlobal.User+"&fsno="+fSNo);

			JSONObject demoJson;
			if (result!=null) {
				try {
					 if(!result.equals("")){  
				            demoJson = new JSONObject(result);
							JSONArray table = new JSONObject(result).optJSONArray("table");
							if (table != null) {
								for (int i = 0; i < table.length(); i++) {  
					                JSONObject row = (JSONObject) table.get(i);  
					                fFgName = row.getString("fFgName");
					                fCustRmk = row.getString("fCustRmk");
					               
								}
							}
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Empty values leave the views as they are.
			if (fFgName!=null&&!"".equals(fFgName)) {
				txt_proname.setText(fFgName);
			}
			if (fCustRmk!=null&&!"".equals(fCustRmk)) {
				edt_info.setText(fCustRmk);
			}
		}
	}
	
	// Each row is stored by its fRowNo (1 to 3) at index fRowNo - 1; an exception raised during
	// parsing is caught and printed, and rows already stored stay in place.
	public class asyGetCustPic extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			String result = HttpTool.getUrlContent("http://"+AppGlobal.HttpUrl+WebActivity.sHttp+"?do=getcustpic&fusrid="+AppGlobal.User+"&fsno="+fSNo);

			JSONObject demoJson;
			if (result!=null) {
				try {
					 if(!result.equals("")){
						
				            demoJson = new JSONObject(result);
							JSONArray table = new JSONObject(result).optJSONArray("table");
							// Pictures for this order live under /custpic/<user>_<fSNo>/ on the
							// same host.
							String picturePath="http://"+AppGlobal.HttpUrl+"/custpic/"+AppGlobal.User+"_"+fSNo+"/";
							
							if (table != null) {
								for (int i = 0; i < table.length(); i++) {  
					                JSONObject row = (JSONObject) table.get(i);  
					                ImgInfo listAdd = new ImgInfo();
					                
					                listAdd.setFrowno(row.getString("fRowNo"));
					                listAdd.setFimg(row.getString("fSimplePic"));
					                listAdd.setFsno(row.getString("fSNo"));
					                // bold marks the entry as a server picture; OldImg and BathUp
					                // use it to decide what to clear.
					                listAdd.setBold(true);
					                
					                int frowno = Integer.parseInt(row.getString("fRowNo"));//frowno (1,2,3)
					                strarr[frowno-1] = listAdd;
					                // listAdd is the same object already stored in strarr, so
					                // strarr also gets the full URL.
					                listAdd.setFimg(picturePath+row.getString("fSimplePic"));
					                strImgTemp[frowno-1] = listAdd;	
					                // The thumbnail gets its own entry: strarr keeps the full picture.
					                listAdd = new ImgInfo();
					                listAdd.setFrowno(row.getString("fRowNo"));
					                listAdd.setFimg(picturePath+"small_"+row.getString("fSimplePic"));
					                strImgTemp_Temp[frowno-1] = listAdd;				
								}
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(Object result) {

			if(strImgTemp_Temp!=null && strImgTemp_Temp.length >0){
				// Marks high-resolution loading as in progress before the thumbnail step starts.
				isimgfin=0;
				new asyImgTemp().execute("");
				
			}else{
				new asyOutImg().execute("");
			}
		}
	}
	
	
	// Does no background work; onPostExecute closes the spinner, draws each thumbnail into the
	// slot named by its row, then starts asyOutImg.
	public class asyImgTemp extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object... params) {
			
			return "";
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (m_pDialog.isShowing()) {
				m_pDialog.dismiss();
			}
			if (strImgTemp_Temp!=null&&strImgTemp_Temp.length>0) {
				for (int i = 0; i < strImgTemp_Temp.length; i++) {
					if (strImgTemp_Temp[i]!=null&&!strImgTemp_Temp[i].getFimg().equals("")) {
						int row = Integer.parseInt(strImgTemp_Temp[i].getFrowno());
						switch (row) {
						case 1:
							bitmapUt.display(img1, strImgTemp_Temp[i].getFimg());
							break;
						case 2:
							bitmapUt.display(img2, strImgTemp_Temp[i].getFimg());
							break;
						case 3:
							bitmapUt.display(img3, strImgTemp_Temp[i].getFimg());
							break;
						default:
							break;
						}
					
					}
				}
			}
			
			if(strImgTemp != null && strImgTemp.length >0){
				new asyOutImg().execute("");
			}
			super.onPostExecute(result);
		}
		
	}
	
	//获取到strImgTemp 高清图 加载完毕
	public class asyOutImg extends AsyncTask {

		/**
		 * Copies each filled strarr entry field by field into strarr_backups, so later changes to
		 * strarr objects do not reach the backup; empty slots keep the blank entries from imgInit.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			for (int i = 0; i < strarr.length; i++) {
				
				if (strarr[i]!=null&&!strarr[i].getFimg().equals("")) {
					
					ImgInfo listAdd = new ImgInfo();
					listAdd.setFimg(strarr[i].getFimg());
					listAdd.setFrowno(strarr[i].getFrowno());
					listAdd.setFsno(strarr[i].getFsno());
					listAdd.setBold(strarr[i].isBold());
					strarr_backups[i] = listAdd;
					
				}
				
				
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// From here on, dialog actions and the upload button proceed.
			isimgfin=1;
			m_pDialog.dismiss();
		
			
			super.onPostExecute(result);
		}
		
	}
	
	// Delete icons over each slot, static for the same reason as img1 to img3.
	static ImageView img_del1;
	static ImageView img_del2;
	static ImageView img_del3;
	
	private void showTip() {//请选择图片
		Toast.makeText(this, "请先从相册或相机选择图片", Toast.LENGTH_SHORT).show();
	}
	
	// Shows or hides delete icons only for filled slots; icons of empty slots are left unchanged.
	private void setImgBg(boolean statu) {
		for (int i = 0; i < strarr.length; i++) {
			if (strarr[i]!=null&&!strarr[i].getFimg().equals("")) {
				int row = Integer.parseInt(strarr[i].getFrowno());
				switch (row) {
				case 1:
					img_del1.setVisibility(statu==true?View.VISIBLE:View.INVISIBLE);
					break;
				case 2:
					img_del2.setVisibility(statu==true?View.VISIBLE:View.INVISIBLE);
					break;
				case 3:
					img_del3.setVisibility(statu==true?View.VISIBLE:View.INVISIBLE);
					break;

				default:
					break;
				}
			
			}
		}
	}
	
	
	// Action sheet for the slot in selectImgpos: preview, camera, album and delete, plus two ways
	// to close it. Each action is refused with a toast while isimgfin is 0.
	class Dialog2 extends Dialog {

		public Dialog2(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.custom_dialog);
			
			Button btnPreview = (Button) findViewById(R.id.btnyls);
			btnPreview.setHeight(5);
			btnPreview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (isimgfin == 0) {
						Toast.makeText(ImgActivity.this, "高清图加载中,请稍后……", Toast.LENGTH_SHORT).show();
						return;
					} else if (isimgfin == 1) {
						// Preview opens ImgActivityItem with the path passed through its static
						// imgPath; if the selected row has no picture, showTip asks the user to
						// pick one.
						boolean shown=false;
						for (int i = 0; i < strarr.length; i++) {
							if (strarr[i]!=null&&!strarr[i].getFimg().equals("")) {
								if (Integer.parseInt(strarr[i].getFrowno()) == selectImgpos) {
									
									ImgActivityItem.imgPath = strarr[i].getFimg();
									
									Intent intent = new Intent(ImgActivity.this,ImgActivityItem.class);
									startActivity(intent);
									dismiss();
									shown=true;
								}
							}
						}
						if (shown==false) {
							showTip();
						}
					}
				}
			});
			
			Button btnCamera = (Button) findViewById(R.id.btnxj);
			btnCamera.setSingleLine(true);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isimgfin == 0) {
						Toast.makeText(ImgActivity.this, "高清图加载中,请稍后……", Toast.LENGTH_SHORT).show();
						return;
					} else if (isimgfin == 1) {
						dismiss();
						cam();
					}
				}
			});
			
			Button btnAlbum = (Button) findViewById(R.id.btnxc);
			btnAlbum.setSingleLine(true);
			btnAlbum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isimgfin == 0) {
						Toast.makeText(ImgActivity.this, "高清图加载中,请稍后……", Toast.LENGTH_SHORT).show();
						return;
					} else if (isimgfin == 1) {
						dismiss();
						// The album itself is SelectImg; img_num5 is set first, and SelectImg
						// starts only after the storage and camera permissions are granted.
						img_num5 = 1;
						PermissionsUtil.requestPermission(ImgActivity.this, new PermissionListener() {
							@Override
							public void permissionGranted(@NonNull String[] permissions) {
								Intent intent = new Intent(ImgActivity.this,SelectImg.class);
								startActivity(intent);

							}
							@Override
							public void permissionDenied(@NonNull String[] permissions) {

							}
						},Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA);
					}
				}
			});
			
			Button btnDelete = (Button) findViewById(R.id.btndelete);
			btnDelete.setSingleLine(true);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isimgfin == 0) {
						Toast.makeText(ImgActivity.this, "高清图加载中,请稍后……", Toast.LENGTH_SHORT).show();
						return;
					} else if (isimgfin == 1) {
						dismiss();
						deleteImg(selectImgpos);
					}
				}
			});
			
			RelativeLayout rlt_dialog = (RelativeLayout) findViewById(R.id.R_img);
			rlt_dialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			ImageView img_delete = (ImageView) findViewById(R.id.img_delete);
			img_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
				
		}
		
		@Override
		protected void onStop() {
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		img_num5 = 0;
		
		// Nulls each static slot entry so the next instance starts from imgInit, then deletes the
		// files directly inside CustImg and OrderImg.
		for (int i = 0; i < strarr.length; i++) {
			strarr[i] = null;
			strarr_backups[i] = null;
			strImgTemp[i] = null;
			strImgTemp_Temp[i] = null;
			Old_img[i] = null;
			New_img[i] = null;
		}
		
		if (imageFile.exists()) {
			File[] files = imageFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		
		if (ordImageFile.exists()) {
			File[] ordFiles = ordImageFile.listFiles();
			for (int i = 0; i < ordFiles.length; i++) {
				ordFiles[i].delete();
			}
		}
	}
	
		
// -----------------------------------选择图片-------------------------------
	static String localTempImageName;
	// After the camera and storage permissions are granted and external storage is mounted, builds
	// a file name in OrderImg and starts capture with request code 0, which onActivityResult
	// handles. The name is kept in the static localTempImageName because that callback needs it to
	// find the file.
	private void cam() {


		PermissionsUtil.requestPermission(this, new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try{
						String pathStr = Environment.getExternalStorageDirectory()+"/OrderImg";
						File path = new File(pathStr);
						if (!path.exists()) {
							path.mkdir();
						}
						Date now = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						String timestamp = sdf.format(now);
						// The name is "IMG_", a yyyyMMddHHmmss stamp, the absolute value of a
						// random int, and ".jpg".
						localTempImageName = "IMG_" + timestamp + Math.abs(new Random().nextInt()) + ".jpg";
						File output = new File(path, localTempImageName);
						ImageUtil.takePicture(ImgActivity.this, output, 0);
					} catch(ActivityNotFoundException e){
						e.printStackTrace();
						Toast.makeText(ImgActivity.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
					}
				} else{
					Toast.makeText(ImgActivity.this, "没有储存卡", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void permissionDenied(@NonNull String[] permissions) {
				Toast.makeText(ImgActivity.this, "您关闭了摄像头权限，暂不能进行拍照！", Toast.LENGTH_SHORT).show();
			}
		}, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);



	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK does work: the picture being displaced is recorded,
		// the camera original is processed into CustImg under the same name, and the result is
		// placed in selectImgpos.
		if (resultCode == Activity.RESULT_OK) {
			File path;
			String newImg = "";
			switch (requestCode) {
			case 0:
				path = new File(Environment.getExternalStorageDirectory()+"/OrderImg/"+localTempImageName);//此地址为原图
				

				// Must run before strarr is overwritten below, or the server picture for this row
				// would not reach Old_img.
				OldImg(selectImgpos);
				
				newImg = imageFile.getPath()+"/"+localTempImageName;//保存后的结果
				File newImgPath = new File(newImg);
				// The parent folder and an empty target file are created before ImgHelper writes
				// newImg.
				if(!newImgPath.getParentFile().exists()){
					newImgPath.getParentFile().mkdirs();
				}
				if(!newImgPath.exists()){
					try {
						newImgPath.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					// ratioAndGenThumb writes from the original into newImg, then
					// compressAndGenImage rewrites newImg in place; an IOException is only
					// printed, and the slot still gets newImg.
					imgHelper.ratioAndGenThumb(path.getPath(), newImg, 480, 960, true); //压缩图片
					 
					imgHelper.compressAndGenImage (newImg, newImg, 100, false);//压缩图片

				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// If a new image already occupies this row, it is replaced in place. Otherwise the
				// row's own New_img and strarr entries (index = row - 1) take it.
				boolean isOld = false;
				for (int i = 0; i < New_img.length; i++) {
					if (New_img[i]!=null && !New_img[i].getFimg().equals("")) {
						int frowno = Integer.parseInt(New_img[i].getFrowno());
						if (selectImgpos == frowno) {
							New_img[i].setFsno(fSNo);
							New_img[i].setFrowno(String.valueOf(selectImgpos));
							New_img[i].setFimg(newImg);
							strarr[i].setFsno(fSNo);
							strarr[i].setFrowno(String.valueOf(selectImgpos));
							strarr[i].setFimg(newImg);
							isOld = true;
						}
					}
				}
				if (isOld == false) {
					for (int i = 0; i < New_img.length; i++) {
						if(i == selectImgpos - 1){
							New_img[i].setFsno(fSNo);
							New_img[i].setFrowno(String.valueOf(selectImgpos));
							New_img[i].setFimg(newImg);
							strarr[i].setFsno(fSNo);
							strarr[i].setFrowno(String.valueOf(selectImgpos));
							strarr[i].setFimg(newImg);
							break;
						}
					}
				}
				// Shows the compressed file and clears selectImgpos; a value outside 1 to 3 leaves
				// the views and selectImgpos unchanged.
				switch (selectImgpos) {
				case 1:
					img1.setBackgroundResource(0);
					bitmapUt.display(img1, newImgPath.getPath());
					selectImgpos = -1;
					img_del1.setVisibility(View.VISIBLE);
					break;
				case 2:
					img2.setBackgroundResource(0);
					bitmapUt.display(img2, newImgPath.getPath());
					selectImgpos = -1;
					img_del2.setVisibility(View.VISIBLE);
					break;
				case 3:
					img3.setBackgroundResource(0);
					bitmapUt.display(img3, newImgPath.getPath());
					selectImgpos = -1;
					img_del3.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				break;
			case 1:
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    // Only the first back press (no repeat) is handled here; it closes the page when idle and
	    // is consumed either way.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {       	
        	
	        	if (isback==0) {
					finish();
				}else {
					Toast.makeText(ImgActivity.this, "对不起，定制信息上传中，请稍后", Toast.LENGTH_SHORT).show();
				}
	        return true;   
	        
	    }   
	    return super.onKeyDown(keyCode, event);   
	} 
	
	
	
	/**
	 * 图片回退操作
	 */
	private void revokeImgUpdate(){
		
		// Fresh copies are made so strarr never shares objects with strarr_backups, keeping the
		// backup usable for later cancels.
		for (int i = 0; i < strarr_backups.length; i++) {
			ImgInfo listAdd = new ImgInfo();
			listAdd.setFimg(strarr_backups[i].getFimg());
			listAdd.setFrowno(strarr_backups[i].getFrowno());
			listAdd.setFsno(strarr_backups[i].getFsno());
			listAdd.setBold(strarr_backups[i].isBold());
			strarr[i] = listAdd;
		}
		
		
		
		// New and displaced records are emptied, and bold is reset, so a later upload clears and
		// sends nothing from the abandoned edit.
		for (int i = 0; i < New_img.length; i++) {
			New_img[i].setFimg("");
			New_img[i].setFrowno("");
			New_img[i].setFsno("");
		}
		
		for (int i = 0; i < Old_img.length; i++) {
			Old_img[i].setFimg("");
			Old_img[i].setFrowno("");
			Old_img[i].setFsno("");
			Old_img[i].setBold(false);
		}
		// Redraws the slots from the restored strarr and puts back the note as loaded by
		// asyGetCustMst.
		resultImg();
		edt_info.setText(fCustRmk);
		Toast.makeText(ImgActivity.this, "撤销成功",  Toast.LENGTH_SHORT).show();
	}
	
	// Resets all three slots to the empty look first, then redraws each filled strarr entry in the
	// slot given by its row number.
	private void resultImg(){
		img_del1.setVisibility(View.GONE);
		img1.setImageBitmap(null);
		img1.setBackgroundResource(R.drawable.jiahao);
		img_del2.setVisibility(View.GONE);
		img2.setImageBitmap(null);
		img2.setBackgroundResource(R.drawable.jiahao);
		img_del3.setVisibility(View.GONE);
		img3.setImageBitmap(null);
		img3.setBackgroundResource(R.drawable.jiahao);
		
		for (int i = 0; i < strarr.length; i++) {
			if (strarr[i] != null && !strarr[i].getFimg().equals("")) {
				int key = Integer.parseInt(strarr[i].getFrowno());
				switch (key) {
				case 1:
					img1.setBackgroundResource(0);
					img_del1.setVisibility(View.VISIBLE);
					bitmapUt.display(img1, strarr[i].getFimg());
					break;
				case 2:
					img2.setBackgroundResource(0);
					img_del2.setVisibility(View.VISIBLE);
					bitmapUt.display(img2, strarr[i].getFimg());
					break;
				case 3:
					img3.setBackgroundResource(0);
					img_del3.setVisibility(View.VISIBLE);
					bitmapUt.display(img3, strarr[i].getFimg());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 保存剩余的顶制图片
	 */
	
	public class asySaveCust extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Sends the note text with the user and the order through HttpTool.GetMapLst;
			// onPostExecute treats the reply "1" as success.
			return HttpTool.GetMapLst("savecust", AppGlobal.User, fSNo,edt_info.getText().toString());
		}
		
		/**
		 * On "1" the page closes after 700 ms. The timer thread posts to mHandler so finish() runs
		 * on the main thread. The upload button is re-enabled in both branches; on a failure the slots
		 * and the edit toggle come back too, in edit mode.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (result!=null&&result.equals("1")) {
				Toast.makeText(ImgActivity.this, "定制信息上传成功", Toast.LENGTH_SHORT).show();//上传成功
				
				final Timer t = new Timer();
				
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						new Thread(mRunnable).start();
					}
				}, 700);// 延时700ms后关闭页面
				
				isback=0;
				
			}else {
				isback=0;
				Toast.makeText(ImgActivity.this, "上传失败 "+result, Toast.LENGTH_SHORT).show();
				editAgain();
			}
			btn_up.setEnabled(true);
		}
	}

	// After a failed upload run the slots and the edit toggle come back, in edit mode.
	private void editAgain() {
		txt_edits.setEnabled(true);
		img1.setEnabled(true);
		img2.setEnabled(true);
		img3.setEnabled(true);
		// Delete icons come back only for slots that still hold a picture.
		setImgBg(true);
		isEdits=1;
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
 
				mHandler.sendEmptyMessage(1);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				finish();
			}
		}
	};
	
	
	// Delete-failure counterpart of uploadhandler: arg1 equal to 3 ends the busy state and marks
	// the row with the delete text.
	private Handler deletehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 3) {
				isback=0;
				failUploadFile(msg.arg2,2);
			}
		}
	};
	// Per-index step results for BathUp, recreated for the clear step and again for the upload
	// step.
	String []sflags;
	public class asy_UpImg extends AsyncTask{
		
		@Override
		protected Object doInBackground(Object... params) {
			
			BathUp();
			
			return null;
		}
		// BathUp stopped at a failed step when isback is 0 (else asySaveCust clears it later): the slots, the
		// edit toggle and the upload button come back, in edit mode, so the user can retry or cancel.
		@Override
		protected void onPostExecute(Object result) {
			if (isback == 0) {
				editAgain();
				btn_up.setEnabled(true);
			}
			super.onPostExecute(result);
		}
	}
	
	//清除服务器上指定行号的定制图片
	public class asyClearCustPic extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the row number sent as frowno; a reply of "1" counts as success, and
			// anything else, including null, shows a toast.
			return HttpTool.getUrlContent("http://"+AppGlobal.HttpUrl+WebActivity.sHttp+"?do=clearcustpic&fusrid="+AppGlobal.User+"&fsno="+fSNo+"&frowno="+params[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if(result!=null && "1".equals(result.toString())){//删除成功
				System.out.println("清除成功!!!!");
			} else{
				Toast.makeText(ImgActivity.this, "图片删除失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	@Override
	public void onDeleteDone(int rowno) {
		// arg1 = 3 is the value deletehandler checks; arg2 carries the row to mark.
		Message msg = new Message();
		msg.arg1=3;
		msg.arg2=rowno;
		deletehandler.sendMessage(msg);
	}
}
