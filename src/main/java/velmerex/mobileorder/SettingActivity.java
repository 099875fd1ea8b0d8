/*
 * Settings screen for the server value and the web address, with QR scanning by camera either for
 * the address or for a new app entry stored in t_EBSM_MoApp, plus a button that empties that
 * table. One click listener dispatches by view id. Scans launch CaptureActivity with
 * startActivityForResult under request code 1 or 2, and onActivityResult routes the barcode by
 * that code. Saving normalises the address, stores it through Comm.setServer and AppGlobal, and
 * when it differs from AppGlobal.HttpUrl it clears the SAVEHTTPURL preferences, keeps only the new
 * address there and sets the static isChange flag. db is opened at the end of onCreate and used by
 * the clear and app-scan paths.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.Comm;
import Common.DCFun;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

public class SettingActivity extends Activity {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private EditText txtfServer;
	private EditText txtfHttp;
	private TextView txtfVersion;
	private Button btnScan;
	private Button btnSave;
	private Button btnBack;

	private Button btnScanApp;
	private Button btnClearApp;
	private SQLiteDatabase db;

	private Activity myActivity;
	/**
	 * The two request codes let onActivityResult tell an address scan from an app-entry scan.
	 */
	private int REQUEST_SCAN_HTTP = 1;
	private int REQUEST_SCAN_APP = 2;
	/**
	 * Read from the ISFROMLOGIN intent extra. It decides whether saving just closes the screen or
	 * opens StartActivity.
	 */
	private boolean isFromLogin = false;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnScan:
				String[] scanHttpPermissions = { Manifest.permission.CAMERA };
				// The scanner starts only after camera permission is granted. Its result comes
				// back under REQUEST_SCAN_HTTP and fills txtfHttp. On denial only a toast is
				// shown.
				PermissionsUtil.requestPermission(SettingActivity.this, new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permissions) {
						CaptureActivity.isSeetingfinish = 1;
						Intent intent = new Intent(SettingActivity.this, CaptureActivity.class);
						startActivityForResult(intent, REQUEST_SCAN_HTTP);
					}

					@Override
					public void permissionDenied(@NonNull String[] permissions) {
						Toast.makeText(SettingActivity.this, "您关闭了摄像头权限，暂不能进行拍照！", Toast.LENGTH_SHORT).show();
					}
				}, scanHttpPermissions);

				break;

			// 扫描应用
			case R.id.btnScanApp:
				String[] scanAppPermissions = { Manifest.permission.CAMERA };
				// Same flow as the address scan, but the result comes back under REQUEST_SCAN_APP
				// and becomes a table row.
				PermissionsUtil.requestPermission(SettingActivity.this, new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permissions) {
						CaptureActivity.isSeetingfinish = 1;
						Intent intent = new Intent(SettingActivity.this, CaptureActivity.class);
						startActivityForResult(intent, REQUEST_SCAN_APP);
					}

					@Override
					public void permissionDenied(@NonNull String[] permissions) {
						Toast.makeText(SettingActivity.this, "您关闭了摄像头权限，暂不能进行拍照！", Toast.LENGTH_SHORT).show();
					}
				}, scanAppPermissions);
				
				break;

			// 清除应用
			case R.id.btnClearApp:
				// 清空 应用数据
				int rows = db.delete("t_EBSM_MoApp", "", null);
				// The delete call uses an empty where clause, so it removes every row. The toast
				// appears only when at least one row was deleted, so an already empty table gives
				// no feedback.
				if (rows > 0) {
					Toast.makeText(SettingActivity.this, "已清除增加应用",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btnSave:
				// The server value is lower-cased but never validated. Only the web address goes
				// through the checks below.
				String serverUrl = DCFun.getTextByEdit(txtfServer)
						.toLowerCase();
				String httpUrl = DCFun.getTextByEdit(txtfHttp)
						.toLowerCase();
				
				if(httpUrl.equals("")){
					Toast.makeText(SettingActivity.this, "请配置网页地址！",Toast.LENGTH_SHORT)
					.show();
					txtfHttp.setFocusable(true);
					return;
				}else{
					if(httpUrl.startsWith("http://")){
						httpUrl=httpUrl.replace("http://", "");
					}
					while (httpUrl.endsWith("/")) {
						httpUrl=httpUrl.substring(0, httpUrl.length()-1);
					}
					
					// The whole remaining string must match Android's WEB_URL pattern, or saving
					// stops with a toast.
					boolean bHttp= Patterns.WEB_URL.matcher(httpUrl).matches();
				    if(!bHttp){
				    	Toast.makeText(SettingActivity.this.myActivity, "请输入正确的服务器地址",Toast.LENGTH_SHORT).show();
				    	return;
				    }
				}

				// The server and address are stored before the change check, so they are saved
				// even when the address is unchanged.
				Comm.setServer(myActivity, serverUrl, httpUrl);

				AppGlobal.ServerUrl = serverUrl;

				// isChange is public and static. Each save resets it, and it becomes true only
				// when the new address differs from AppGlobal.HttpUrl.
				isChange = false;
				// 判断是否改变了服务器地址
				if (!AppGlobal.HttpUrl
						.equals(httpUrl)) {
					// editor.clear removes every key in the SAVEHTTPURL preferences file, not just
					// the address. The new address is then written and committed synchronously
					// before the global is updated.
					isChange = true;
					// 更改了服务器地址后清除原来的选择和记录
					editor.clear();

					// 保存网页地址
					editor.putString("SAVEHTTPURL", httpUrl + "");
					editor.commit();

					AppGlobal.HttpUrl = httpUrl;
				}
				
				// When opened from login, finishing returns to the caller. Otherwise StartActivity
				// is launched first.
				if(isFromLogin){
					finish();
				}else{
					Intent intent = new Intent(myActivity,
							StartActivity.class);
					startActivity(intent);
					finish();
				}
				
				break;

			case R.id.btnBack:
				// The back button only checks for an empty field here. InFinish repeats the full
				// normalisation and validation.
				if(DCFun.getTextByEdit(txtfHttp).equals("")){
					Toast.makeText(SettingActivity.this, "请配置网页地址！",Toast.LENGTH_SHORT)
					.show();
					txtfHttp.setFocusable(true);
				}else{
					InFinish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Mode 0 is Context.MODE_PRIVATE. The same file name is used as the key inside it.
		sp = getSharedPreferences("SAVEHTTPURL", 0);
		editor = sp.edit();
		
		myActivity = this;
		
		try{
			// A failure while reading the extra falls back to false.
			Intent intent = this.getIntent();
			isFromLogin = intent.getBooleanExtra("ISFROMLOGIN", false);
		}catch(Exception ex){
			isFromLogin = false;
		}
		
		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA };
		// Storage and camera permissions are requested on entry with empty callbacks, so the
		// result does not change this screen.
		PermissionsUtil.requestPermission(this, new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {
			}

			@Override
			public void permissionDenied(@NonNull String[] permissions) {
			}
		}, permissions);
		
		LoginActivity.resureFormSet = true;
		txtfServer = (EditText) findViewById(R.id.txtfServer);
		txtfHttp = (EditText) findViewById(R.id.txtfHttp);
		// A null global is shown as an empty field.
		txtfServer.setText(AppGlobal.ServerUrl == null ? ""
				: AppGlobal.ServerUrl);
		txtfHttp.setText(AppGlobal.HttpUrl == null ? ""
				: AppGlobal.HttpUrl);
		txtfVersion = (TextView) findViewById(R.id.txtfVersion);
		btnScan = (Button) findViewById(R.id.btnScan);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnScanApp = (Button) findViewById(R.id.btnScanApp);
		btnClearApp = (Button) findViewById(R.id.btnClearApp);

		btnScan.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
		btnBack.setOnClickListener(clickListener);
		btnScanApp.setOnClickListener(clickListener);
		btnClearApp.setOnClickListener(clickListener);

		Init();

		// db stays null when AppGlobal.SqliteHelper has not been created.
		if (AppGlobal.SqliteHelper != null) {
			db = AppGlobal.SqliteHelper.getWritableDatabase();
		}
	}

	protected void Init() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		String version = "";
		try {
			// If the package lookup fails, the label reads just "V".
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception ex) {
			version = "";
		}
		txtfVersion.setText("V" + version);
	}

	private void InFinish() {
		String WebHttp = DCFun.getTextByEdit(txtfHttp).toLowerCase();

		if (WebHttp.equals("")) {
			Toast.makeText(myActivity, "服务器地址不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			// 去掉前后/
			if(WebHttp.startsWith("http://")){
				WebHttp=WebHttp.replace("http://", "");
			}
			while (WebHttp.endsWith("/")) {
				WebHttp=WebHttp.substring(0, WebHttp.length()-1);
			}
			boolean bHttp= Patterns.WEB_URL.matcher(WebHttp).matches();
			if(!bHttp){
				Toast.makeText(myActivity, "服务器地址不正确", Toast.LENGTH_SHORT).show();
				return;	
			}
		}

		// Unlike saving, this sets only the in-memory address. Comm, the preferences and ServerUrl
		// are left untouched.
		AppGlobal.HttpUrl = WebHttp;
		
		this.finish();
	}

	public static boolean isChange = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从拍照活动返回，获取到二维码
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_SCAN_HTTP) {
				// 获取二维码中的服务器地址
				String value = data.getStringExtra("barcode");
				// The scanned text goes into the field as is; it is validated only on save or
				// back.
				txtfHttp.setText(value);
			} else if (requestCode == REQUEST_SCAN_APP) {
				String value = data.getStringExtra("barcode");
				// "[ ^ ]" is a character class, so each single space or '^' splits a field, and
				// adjacent separators yield empty fields. For example, "u^<36-char
				// id>^Shop^logo.png^host" gives five parts: 0 is fEBSUrl, 1 is fMSID, 2 is fCName,
				// 3 is fWebLogoPath and 4 is fWebUrl. Any parts past index 4 are ignored.
				String[] arrValue = value.split("[ ^ ]");
				if (arrValue.length > 4) {
					if (arrValue[1].length() == 36) {
						// The logo path must contain a dot after its first character. indexOf
						// returns 0 or -1 otherwise and fails the check.
						if (arrValue[3].indexOf(".") > 0) {
							// 使用replace来保存
							// fCName fWebUrl fEBSUrl fWebLogoPath
							ContentValues cv = new ContentValues();
							cv.put("fMSID", arrValue[1]);
							cv.put("fCName", arrValue[2]);
							cv.put("fWebUrl", arrValue[4]);
							cv.put("fEBSUrl", arrValue[0]);
							cv.put("fWebLogoPath", arrValue[3]);
							// replace inserts the row, or swaps out any row that conflicts with it
							// on a unique constraint of the table.
							db.replace("t_EBSM_MoApp", null, cv);
							Toast.makeText(myActivity, "增加应用成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(myActivity, "不是订单通合法的二维码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(myActivity, "不是订单通合法的二维码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(myActivity, "不是订单通合法的二维码",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
