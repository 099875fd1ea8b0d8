/*
 * Splash screen that loads the server addresses and the local SQLite table, then decides which
 * screen comes next. onCreate copies the stored server and HTTP addresses into the shared
 * AppGlobal fields. If no HTTP address is stored, it opens SettingActivity at once. Otherwise it
 * registers a push receiver, and onResume starts a thread that fetches a welcome image; that
 * thread posts loginRunnable, which runs checkAutoLogin on the main thread through loginHandler.
 * checkAutoLogin opens SelAppActivity, opens LoginActivity, or runs MyAsyncTask and then
 * MyAsyncInfo to log in and load user info before opening MainActivity.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.Comm;

import Custom.ActivityUtils;
import Custom.ExampleUtil;

import Service.DCSqliteHelper;
import Service.LoginService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
    private ImageView imgVelmerex;
    private String newSplashVersion;
    /**
     * Holds the stored uid read in checkAutoLogin and stays empty when none is stored. MyAsyncTask
     * copies it to AppGlobal.User, and MyAsyncInfo saves it through Comm.setUser.
     */
    private String sfUser = "";
    /**
     * Filled only when both the remember flag and the stored password are non-empty; otherwise it
     * stays empty and is passed that way to MyAsyncInfo.
     */
    private String sfPwd = "";
    /**
     * Set true only on the branch that redirects to SettingActivity, so onResume skips the image
     * fetch and push resume for that pass.
     */
    private boolean isLoadPic = false;

    ApplicationInfo appi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        setContentView(R.layout.activity_start);
        JPushInterface.init(getApplicationContext());

        // AppGlobal holds static fields, so the addresses set here are what the image fetch and
        // later screens read.
        AppGlobal.ServerUrl = Comm.getServer(this);
        AppGlobal.HttpUrl = Comm.getHttp(this);
        findViews();

        isLoadPic = false;
        // The table is created before the branch below so that getAllData in checkAutoLogin can
        // always query it.
        SqliteInit();

        // A null or empty HTTP address skips receiver registration, which is why onDestroy has to
        // tolerate unregisterReceiver failing.
        if (AppGlobal.HttpUrl == null || AppGlobal.HttpUrl.equals("")){
            isLoadPic = true;
            Intent intent = new Intent(this, SettingActivity.class);
            this.startActivity(intent);
            this.finish();
        }else{
            registerMessageReceiver();
        }
    }

    private void findViews() {
        imgVelmerex = (ImageView) findViewById(R.id.imgVelmerex);
    }

    /**
     * The request runs on its own thread because Android forbids network calls on the main thread;
     * only the Glide load is posted back to the UI thread.
     */
    private void loadWelcomePic() {
        //加载图片api
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = getResultByUrl("http://" + AppGlobal.HttpUrl + "/default_m.aspx?do=getwelcome");
                // getResultByUrl returns "0" on any exception, so in that case the layout's image
                // is left as it is.
                if (!result.equals("0")) {
                    final String picPath = "http://" + AppGlobal.HttpUrl + result;
                    StartActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The request can finish after the activity has closed, and Glide
                            // refuses to start a load for a destroyed activity, so the load is
                            // skipped then.
                            if (ActivityUtils.isRunning(StartActivity.this)) {
                                Glide.with(StartActivity.this).load(picPath).placeholder(R.drawable.sfwelcome)
                                        .error(R.drawable.sfwelcome).into(imgVelmerex);
                            }
                        }
                    });
                }

                //跳转到登录界面
                loginHandler.postDelayed(loginRunnable, 0);
            }
        }).start();
    }

    /**
     * Posted with zero delay from the fetch thread whether or not an image was found, so the next
     * screen never waits for the image to load.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            loginHandler.sendMessage(msg);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the no-arg Handler binds to
     * the main looper. The value of what is never checked, so any message runs checkAutoLogin.
     */
    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //加载主界面
            checkAutoLogin();
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the helper in AppGlobal so that other code shares the same database; "if not exists"
     * makes the statement harmless on every later launch.
     */
    private void SqliteInit(){
        AppGlobal.SqliteHelper = new DCSqliteHelper(this, "MobileOrder.db");
        //构造数据库连接对象
        SQLiteDatabase db = AppGlobal.SqliteHelper.getWritableDatabase();
        //创建表
        String sql = "create table if not exists t_EBSM_MoApp (fMSID varchar(50) primary key,"
                + "fWebUrl VARCHAR(200),"
                + "fEBSUrl VARCHAR(200) ,"
                + "fWebLogoPath varchar(200),"
                + "fCName varchar(10))";
        db.execSQL(sql);
    }

    /**
     * Returns an empty list instead of null when no helper exists, so checkAutoLogin can call
     * size() without a null check.
     */
    private List<Map<String, Object>> getAllData(){
        if(AppGlobal.SqliteHelper == null){
            return new ArrayList<Map<String, Object>>();
        }
        SQLiteDatabase db = AppGlobal.SqliteHelper.getReadableDatabase();
        String sql = "select * from t_EBSM_MoApp";
        return AppGlobal.SqliteHelper.getAllData(db,sql,null);
    }

    /**
     * 获得图片路径
     */
    public String getResultByUrl(String url) {
        // "0" is the fallback that the caller reads as "no image". A failed connect, a 10-second
        // connect timeout or an HTTP error throws, so the method returns "0".
        String result = "0";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream in = conn.getInputStream();
            // readLine drops line breaks and the lines are appended with no separator, so a body
            // of several lines comes back as one string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            if(result.equals("")){
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the exception path, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private void checkAutoLogin(){
        List<Map<String, Object>> maps = getAllData();
        // Any saved row in t_EBSM_MoApp sends the user to SelAppActivity, and the stored
        // credentials are never read on that path.
        if(maps.size()>0){
            Intent intent = new Intent(this, SelAppActivity.class);
            this.startActivity(intent);
            this.finish();
        }else{
            if (!Comm.getUid(this).equals("")) {
                this.sfUser = Comm.getUid(this);
            }
            // The password is kept in sfPwd only when the remember flag is set; the login call
            // below still reads Comm.getPwd directly.
            if (!Comm.getRemember(this).equals("")) {
                if (!Comm.getPwd(this).equals("")) {
                    this.sfPwd = Comm.getPwd(this);
                }
            }

            AppGlobal.autoLogin = Comm.getAutoLogin(this);
            // Auto-login runs only when the stored flag is exactly "1"; any other value opens the
            // manual LoginActivity.
            if(AppGlobal.autoLogin.equals("1")){
                new MyAsyncTask().execute(Comm.getUid(this), Comm.getPwd(this));
            }else{
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivity(intent);
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // A true flag means onCreate has already redirected to SettingActivity. It is cleared
        // right after, so every later resume fetches again.
        if (!isLoadPic){
            loadWelcomePic();

            JPushInterface.onResume(this);
        }

        isLoadPic = false;
        super.onResume();
    }

    /**
     * doInBackground returns "2" when there is no response, "1" on success, the server's msg when
     * success is "false", and "" for JSON errors or any other success value.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = LoginService.Login(params[0], params[1], "");
            if (result == null || result.equals("")) {
                return "2";
            }

            try {
                JSONObject object = new JSONObject(result);
                if (object != null) {
                    String logintype = object.getString("success");
                    if (logintype.equals("false")) {
                        return object.getString("msg");
                    }

                    // On success, the fields of the data object are copied into static fields of
                    // MainActivity and AppGlobal before MainActivity starts. A missing key throws
                    // JSONException, and the task then returns "".
                    JSONObject data = object.getJSONObject("data");
                    String usrtype = data.getString("usrtype");
                    AppGlobal.custFlag = data.getString("custflag");
                    String custtype = data.getString("param_ifnormalcust");
                    String fIfSuitOrd = data.getString("fIfSuitOrd");
                    String fIfCheckAcc = data.getString("fIfCheckAcc");
                    String cstdispstkqry = data.getString("param_cstdispstkqry");
                    // Only "0" and "1" are written; any other value leaves
                    // MainActivity.cstdispstkqry as it was.
                    if (cstdispstkqry != null && cstdispstkqry.equals("0")) {
                        MainActivity.cstdispstkqry = 0;
                    }
                    if (cstdispstkqry != null && cstdispstkqry.equals("1")) {
                        MainActivity.cstdispstkqry = 1;
                    }

                    // Only "0" is written for usrtype and custtype; other values leave the
                    // existing static values in MainActivity unchanged.
                    if (usrtype.equals("0")) {
                        MainActivity.usrtype = 0;
                    }
                    if (custtype.equals("0")) {
                        MainActivity.custtype = 0;
                    }
                    if (!fIfSuitOrd.equals("")) {
                        MainActivity.sfIfSuitOrd = fIfSuitOrd;
                    }
                    if (!fIfCheckAcc.equals("")) {
                        MainActivity.sfIfCheckAcc = fIfCheckAcc;
                    }
                    if (logintype.equals("true")) {
                        return "1";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // With no response at all, the user is sent to SettingActivity rather than the login
            // screen.
            if(result.equals("2")){
                Intent intent = new Intent(StartActivity.this, SettingActivity.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
                return;
            }
            // Every result other than "1", including a message from the server, shows the same
            // generic failure dialog; confirming it opens LoginActivity.
            if (!result.equals("1")) {

                AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(StartActivity.this);
                alertbBuilder.setTitle(R.string.tip_information);
                alertbBuilder.setMessage(R.string.login_failmsg);
                alertbBuilder.setPositiveButton(R.string.tip_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(StartActivity.this, "自动登录失败", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                        StartActivity.this.startActivity(intent);
                        StartActivity.this.finish();
                    }
                });
                alertbBuilder.create().show();
            } else {
                // sfUser may be empty here, because it is filled only when a uid is stored, while
                // the login itself used Comm.getUid.
                AppGlobal.User = sfUser;
                new MyAsyncInfo().execute(sfUser, sfPwd);
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Expects "name$company" and splits it at the first $. For example, "abc$x$y" gives UserName
     * "abc" and CompanyName "x$y".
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
            // A null result or one without $ counts as a failed login and falls back to
            // LoginActivity.
            if (null != result && result.contains("$")) {
                int x = result.indexOf("$");
                AppGlobal.UserName = result.substring(0, x);
                AppGlobal.CompanyName = result.substring(x + 1, result.length());
            } else {
                Toast.makeText(StartActivity.this, "自动登录失败", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
                return;
            }
            // The user name is saved and MainActivity opened only after the split has succeeded.
            Comm.setUser(StartActivity.this, sfUser);
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            StartActivity.this.startActivity(intent);
            StartActivity.this.finish();
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is not registered when onCreate redirects to SettingActivity, and
        // unregistering it then throws, so the exception is swallowed.
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();

            if ("velmerex.mobileorder.MESSAGE_RECEIVED_ACTION".equals(action)) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts, where it makes this receiver run ahead of
        // lower-priority receivers for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("velmerex.mobileorder.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

}
