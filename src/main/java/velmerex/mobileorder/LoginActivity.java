/*
 * Login screen for the order app: it restores saved credentials from Comm, logs in in the
 * background, saves the user's choices and opens MainActivity. A tap on the login button, or
 * auto-login during init, starts MyAsyncTask. That task calls LoginService, turns the JSON reply
 * into static flags on AppGlobal and MainActivity, and on success chains to MyAsyncInfo, which
 * loads the user and company names and then replaces this screen with MainActivity. Alongside
 * login, a self-update check runs on its own thread, and two AsyncTasks load the logo and banner
 * images from the configured server. The static loginActivity reference lets other screens close
 * this one through FinishLoginActivity.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.Comm;
import Common.DCFun;
import Common.UpdateManager;

import Custom.ActivityUtils;
import Custom.CustomUitls;

import Entity.SoftwareUpdateInfo;

import Service.LoginService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.tencent.external.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.external.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.external.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText txtfUser, txtfPassword;
	private TextView btnSetting, btnLogin;
	private CheckBox chk_savePwd, chk_autoLogin;
	private ImageView img_logo, img_adv;	

	/**
	 * Credentials of the current attempt. Login() fills them from the text fields, and init fills
	 * them from stored values. MyAsyncTask.onPostExecute and MyAsyncInfo read these fields, not
	 * the task parameters, when they save or reuse the credentials.
	 */
	private String sfUser, sfPwd;


	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private UpdateManager updateManager;

	public static boolean resureFormSet = false;
	/**
	 * Set to the newest instance in onCreate and read only by FinishLoginActivity.
	 */
	private static LoginActivity loginActivity;

	private TMSelfUpdateManager tmSelfUpdateSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		loginActivity = this;

		bitmapu = new BitmapUtils(LoginActivity.this);

		// Private preference file. After each successful login MyAsyncTask clears it completely
		// and writes only LoginAccount back.
		sp = getSharedPreferences("logininfo_sp", Context.MODE_PRIVATE);
		editor = sp.edit();

		// penaltyLog only records disk or network access on the main thread and lets it run; it
		// does not throw.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		txtfUser = (EditText) findViewById(R.id.txtfUser);
		txtfPassword = (EditText) findViewById(R.id.txtfPassword);
		btnSetting = (TextView) findViewById(R.id.btnSetting);
		btnLogin = (TextView) findViewById(R.id.btnLogin);

		btnSetting.setOnClickListener(clickListener);
		btnLogin.setOnClickListener(clickListener);

		// One dialog serves the whole login chain: MyAsyncTask shows it, and it is dismissed
		// either on failure or when MyAsyncInfo finishes.
		progressDialog = new ProgressDialog(LoginActivity.this, R.style.dialog);
		progressDialog.setMessage("登录中，请稍后...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Order matters: findViews must bind the checkboxes and images before setlis and init use
		// them, and init may already start an auto-login.
		findViews();
		setlis();
		init();
		checkUpdate();// 检测升級。
		initlogoadv();// 檢測網絡圖標與廣告。
	}

	/**
	 * Gets both update singletons and runs the check off the UI thread. Any result arrives later
	 * through itmSelfUpdateSDKListener. onRestart calls this again, so each return to the screen
	 * checks once more.
	 */
	private void checkUpdate() {
		try {
			tmSelfUpdateSDK = TMSelfUpdateManager.getInstance();
			updateManager = UpdateManager.getInstance();
			Thread checkSelfUpdateThread = new Thread(checkSelfUpdateRunnable);
			checkSelfUpdateThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SettingActivity raises this flag when settings change. Resetting it here means the
		// images reload only once per change.
		if (SettingActivity.isChange) {
			initlogoadv();
			SettingActivity.isChange = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tmSelfUpdateSDK != null) {
			tmSelfUpdateSDK.destroy();
		}
	}

	private void findViews() {
		chk_savePwd = (CheckBox) findViewById(R.id.chk_savepwd);
		chk_autoLogin = (CheckBox) findViewById(R.id.chk_autologins);

		img_logo = (ImageView) findViewById(R.id.imgLogo);
		img_adv = (ImageView) findViewById(R.id.img_adv);
	}

	private void setlis() {
		// Auto-login needs a saved password, so checking auto-login also checks save-password.
		// Unchecking auto-login does not uncheck save-password.
		chk_autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chk_savePwd.setChecked(true);
				}
			}
		});

		chk_savePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				chk_savePwd.setChecked(isChecked);
			}
		});

	}

	/**
	 * Shows the bundled asset image in both views first, so something is visible before the
	 * network images arrive.
	 */
	private void init() {
		bitmapu.display(img_logo, "assets/" + "velmerex.png");
		bitmapu.display(img_adv, "assets/" + "velmerex.png");

		AppGlobal.ServerUrl = Comm.getServer(LoginActivity.this);
		AppGlobal.HttpUrl = Comm.getHttp(LoginActivity.this);

		// With no HTTP address configured, the settings screen opens and no stored credentials are
		// restored.
		if (AppGlobal.HttpUrl.equals("")) {
			Intent intent = new Intent(LoginActivity.this,
					SettingActivity.class);
			intent.putExtra("ISFROMLOGIN", true);
			startActivity(intent);

		} else {
			if (!Comm.getUid(LoginActivity.this).equals("")) {
				sfUser = Comm.getUid(LoginActivity.this);
				txtfUser.setText(sfUser);
			}

			// A non-empty remember flag checks save-password only if a stored password exists.
			// With an empty stored password the box is unchecked again.
			if (!Comm.getRemember(LoginActivity.this).equals("")) {
				chk_savePwd.setChecked(true);
				if (!Comm.getPwd(LoginActivity.this).equals("")) {
					sfPwd = Comm.getPwd(LoginActivity.this);
					chk_savePwd.setChecked(true);
					txtfPassword.setText(Comm.getPwd(LoginActivity.this));
				} else {
					chk_savePwd.setChecked(false);
				}
			}

			AppGlobal.autoLogin = Comm.getAutoLogin(LoginActivity.this);
			// Auto-login runs only when the flag is exactly "1" and both the stored user and the
			// stored password are non-empty. It also forces both checkboxes on.
			if (AppGlobal.autoLogin.equals("1")) {
				chk_savePwd.setChecked(true);

				chk_autoLogin.setChecked(true);
				if (!Comm.getUid(LoginActivity.this).equals("")
						&& !Comm.getPwd(LoginActivity.this).equals("")) {
					new MyAsyncTask().execute(Comm.getUid(LoginActivity.this),
							Comm.getPwd(LoginActivity.this));
				}
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSetting:
				Intent intent = new Intent(LoginActivity.this,
						SettingActivity.class);
				intent.putExtra("ISFROMLOGIN", true);
				startActivity(intent);
				break;

			case R.id.btnLogin:
				Login();
				break;
			}
		}
	};

	ITMSelfUpdateListener itmSelfUpdateSDKListener = new ITMSelfUpdateListener() {

		@Override
		public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo paramTMSUUpdateInfo) {
			SoftwareUpdateInfo softwareInfo = new SoftwareUpdateInfo();
			if (paramTMSUUpdateInfo != null) {
				if (paramTMSUUpdateInfo.getStatus() == 0) {
					if(paramTMSUUpdateInfo.getNewApkSize()>0){
						String updateDownloadUrl = paramTMSUUpdateInfo.getUpdateDownloadUrl();
						String newVersion = "";
						if (updateDownloadUrl != null && updateDownloadUrl.length() > 0) {
							String[] split = updateDownloadUrl.split("_");
							if (split.length > 2) {
								newVersion = split[1];
							}
						}
						softwareInfo.hasNewVersion = true;
						softwareInfo.newVersion = newVersion;
						softwareInfo.updateContent = paramTMSUUpdateInfo.getNewFeature();
						softwareInfo.updateSize = paramTMSUUpdateInfo.getNewApkSize();
						softwareInfo.patchSize = paramTMSUUpdateInfo.getPatchSize();
					}
				}
			}
			
			// The no-argument Handler binds to the looper of the thread running this callback, and
			// post runs the dialog on that thread.
			Handler mHandler = new Handler();
			mHandler.getLooper();
			if (softwareInfo.hasNewVersion) {
				final String newVersion = softwareInfo.newVersion;
				mHandler.post(new Runnable() {
					public void run() {
						final String mSavePath = "http://"+ AppGlobal.HttpUrl +"/update/"+ "MobileOrder.apk";
						updateManager.showNoticeDialog(LoginActivity.this, mSavePath);
					}
				});
			}
		}
		
		@Override
		public void onDownloadAppProgressChanged(long total, long current) {
		}
		
		@Override
		public void onDownloadAppStateChanged(int state, int errType,
				String msg) {
		}
	};
	
	/**
	 * Every callback is empty. This instance only fills the download-listener argument of init.
	 */
	private YYBDownloadListener yybDownloadListener = new YYBDownloadListener(){
		@Override
		public void onCheckDownloadYYBState(String packageName, int state,
				long total, long current) {
		}
		@Override
		public void onDownloadYYBProgressChanged(String packageName, long total,
				long current) {
		}
		@Override
		public void onDownloadYYBStateChanged(String packageName, int state,
				int errType, String msg) {
		}
	};

	/**
	 * checkSelfUpdate sits outside the try block, so it is called whether init succeeds or throws.
	 */
	Runnable checkSelfUpdateRunnable = new Runnable() {
		public void run() {
			try {
				getApplication();
				tmSelfUpdateSDK.init(getApplication(),itmSelfUpdateSDKListener,yybDownloadListener,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tmSelfUpdateSDK.checkSelfUpdate();
		}
	};

	/**
	 * Two independent tasks. Each one falls back to the bundled asset image when its request
	 * fails.
	 */
	private void initlogoadv() {
		new asy_getlogo().execute("");
		new asy_getadv().execute("");
	}

	@SuppressLint("DefaultLocale")
	void Login() {

		// When offline, the helper opens the system settings UI and no login task starts.
		if (!CustomUitls.isConnectInternet(this)) {
			CustomUitls.IfNetOff_OpenSetUI(this);
			return;
		}

		sfUser = DCFun.getTextByEdit(txtfUser);
		sfPwd = DCFun.getTextByEdit(txtfPassword);

		if (sfPwd != null && !sfPwd.equals(""))
		{
			sfPwd.replace("or", "");
		}

		// Only an empty user name is rejected. An empty password is sent to the server as is.
		if (sfUser.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					LoginActivity.this);
			builder.setTitle(R.string.tip_information);
			builder.setMessage(R.string.login_username);
			builder.setPositiveButton(R.string.tip_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							txtfUser.selectAll();
							txtfUser.setFocusable(true);
							txtfUser.requestFocus();
						}
					});
			builder.create().show();
			return;
		}

		new MyAsyncTask().execute(sfUser, sfPwd);
	}

	BitmapUtils bitmapu;

	/**
	 * Returns the response body with line breaks removed. Returns "0" when connecting or reading
	 * throws, and an empty string when the body is empty. The 6-second limit covers only
	 * connecting; no read timeout is set.
	 */
	public String getpic(String geturl) {
		HttpURLConnection conn = null;
		String result = "0";
		try {
			URL url = new URL(geturl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();

			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer tempbuf = new StringBuffer();
			String read = null;
			while ((read = reader.readLine()) != null) {
				tempbuf.append(read);
			}
			result =tempbuf.toString();
			
			if(!result.equals("")){
				return result;
			}

		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	public class asy_getlogo extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String url ="http://"+ AppGlobal.HttpUrl+"/default_m.aspx?do=getlogo";
			String path = getpic(url);
			return path.equals("0") ? "assets/" + "velmerex.png" : "http://"+ AppGlobal.HttpUrl+path;
			 
		}

		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the UI thread, where the ImageView can be updated.
			bitmapu.display(img_logo, result.toString());
			super.onPostExecute(result);
		}
	}

	public class asy_getadv extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String url ="http://"+ AppGlobal.HttpUrl+"/default_m.aspx?do=getadv";
			String path = getpic(url);
			return path.equals("0") ? "assets/" + "velmerex.png" : "http://"+ AppGlobal.HttpUrl+path;
		}

		@Override
		protected void onPostExecute(Object result) {
			bitmapu.display(img_adv, result.toString());
			super.onPostExecute(result);
		}
	}

	/**
	 * Performs the login call. The result string tells onPostExecute the outcome: "1" means
	 * success, the server's msg means refusal, and "" means an unreadable reply or a missing key,
	 * since getString throws JSONException for an absent field.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = LoginService.Login(params[0], params[1], "");
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if(jsonObject!=null){
					String success = jsonObject.getString("success");
					if (success.equals("false")) {
						return jsonObject.getString("msg");
					} else {
						JSONObject jsonObjdata = jsonObject.getJSONObject("data");
						String usrtype = jsonObjdata.getString("usrtype");
						AppGlobal.custFlag = jsonObjdata.getString("custflag");//客户账号 本地缓存
						// clear removes every entry in logininfo_sp, including anything stored
						// earlier, before LoginAccount is written.
						editor.clear();
						editor.putString("LoginAccount",AppGlobal.custFlag);
						editor.commit();
						String custtype = jsonObjdata.getString("param_ifnormalcust");
						String sfIfSuitOrd = jsonObjdata.getString("fIfSuitOrd");
						String fIfCheckAcc = jsonObjdata.getString("fIfCheckAcc");
						String param_cstdispstkqry = jsonObjdata.getString("param_cstdispstkqry");
						// Only "0" and "1" change cstdispstkqry; any other value leaves the
						// previous static value in place.
						if (param_cstdispstkqry != null) {
							if (param_cstdispstkqry.equals("0")) {
								MainActivity.cstdispstkqry = 0;
							} else if (param_cstdispstkqry.equals("1")) {
								MainActivity.cstdispstkqry = 1;
							}
						}

						// Any usrtype other than "0", including an empty string, becomes 1. The
						// same rule applies to custtype below.
						if (usrtype.equals("0")) {
							MainActivity.usrtype = 0;
						} else {
							MainActivity.usrtype = 1;
						}

						if (custtype.equals("0")) {
							MainActivity.custtype = 0;
						} else {
							MainActivity.custtype = 1;
						}
						
						// Empty values keep whatever MainActivity already held from an earlier
						// login.
						if (!sfIfSuitOrd.equals("")) {
							MainActivity.sfIfSuitOrd = sfIfSuitOrd;
						}
						if (!fIfCheckAcc.equals("")) {
							MainActivity.sfIfCheckAcc = fIfCheckAcc;
						}
					}

					// A success value that is neither "false" nor "true" still applies the data
					// above, but returns "" and so counts as a failure.
					if (success.equals("true")) {
						return "1";
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			super.onProgressUpdate(progresses);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog shows a fixed failure text, and the toast shows the returned string. That
			// string is the server message after a refusal, and empty after a parse error.
			if (!result.equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder( LoginActivity.this);
				builder.setTitle(R.string.tip_information);
				builder.setMessage(R.string.login_failmsg);
				builder.setPositiveButton(R.string.tip_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								txtfPassword.selectAll();
								txtfPassword.setFocusable(true);
								txtfPassword.requestFocus();
							}
				});
				
				builder.create().show();
				Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();

				progressDialog.dismiss();
				return;
			}

			// The dialog stays open here, because MyAsyncInfo dismisses it after the user info
			// arrives.
			Comm.setUpdateSavePwd(LoginActivity.this, sfPwd);
			Comm.setUpdateSaveUser(LoginActivity.this, sfUser);
			Comm.setUid(LoginActivity.this, sfUser);
			// When save-password is unchecked, the stored password is blanked and the remember
			// flag becomes "0", so init will not refill the field.
			if (chk_savePwd.isChecked()) // 保存密码
			{
				Comm.setPwd(LoginActivity.this, sfPwd);
				Comm.setRemember(LoginActivity.this, "1");
			} else {
				Comm.setPwd(LoginActivity.this, "");
				Comm.setRemember(LoginActivity.this, "0");
			}

			if (chk_autoLogin.isChecked()) // 自动登录
			{
				Comm.setAutoLogin(LoginActivity.this, "1");
			} else {
				Comm.setAutoLogin(LoginActivity.this, "0");
			}
			AppGlobal.User = sfUser;
			new MyAsyncInfo().execute(sfUser, sfPwd);// 获得用户名
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads display names after a successful login. GetInfo returns "name$company", and an empty
	 * reply stops the flow on this screen.
	 */
	class MyAsyncInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return LoginService.GetInfo(params[0], params[1], "");
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.equals("")) {
				Toast.makeText(LoginActivity.this, "对不起，未获取到用户信息，请联系管理员",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}
			// Only the first "$" splits the reply: "a$b$c" gives UserName "a" and CompanyName
			// "b$c". A null reply skips the names but still opens MainActivity.
			if (result != null && result.contains("$")) {
				AppGlobal.UserName = result.substring(0, result.indexOf("$"));
				AppGlobal.CompanyName = result.substring(
						result.indexOf("$") + 1, result.length());
			}
			Comm.setUser(LoginActivity.this, sfUser);

			// Dismiss only while the activity is running, so the dialog is never closed for a
			// window that is already gone.
			if (progressDialog != null && ActivityUtils.isRunning(LoginActivity.this)) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);// 进入主页面
			startActivity(intent);
			// Finishing removes the login screen from the back stack, so Back from MainActivity
			// does not return here.
			LoginActivity.this.finish();
			super.onPostExecute(result);
		}
	}

	/**
	 * 若登录页仍在运行则关闭此页面
	 */
	public static void FinishLoginActivity() {
		// The null check covers a call before any instance was created. isRunning avoids finishing
		// an instance that is no longer running.
		if (loginActivity != null && ActivityUtils.isRunning(loginActivity)) {
			loginActivity.finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();// 返回事件
		finish();
	}
}
