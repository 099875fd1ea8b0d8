/*
 * Main menu shown after login: it resumes JPush if stopped, uploads the push registration ID,
 * shows the user name, company and amount, and fills a grid with menu icons. The icon list arrives
 * through the IMainView callback showButtonByRight and is filtered in place by fitFormerParams
 * using the static role and permission fields. setDingZhiNum then writes counts onto the row 9 and
 * 10 icons and refilters. The static mActivity and static dialog listeners let the settings popup
 * (change password, logout, quit) act on the live instance. A tapped icon either opens a complaint
 * screen or sets AppGlobal.currPage and opens WebActivity.
 */
package velmerex.mobileorder;

import Common.ActionItem;
import Common.AppGlobal;
import Common.Comm;
import Common.PageEnum;

import Custom.CustomUitls;

import Data.CommonData;

import Entity.IconInfo;

import adapter.GridVAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import presenter.IMainView;
import presenter.MainPresenter;

import velmerex.mobileorder.complaint.CreatComplaintActivity;
import velmerex.mobileorder.complaint.MyComplaintListActivity;

/**
 * 主页面
 */
public class MainActivity extends Activity implements IMainView{

    /**
     * Holds the most recently created instance, set in onCreate, so the static PopIntentSta and
     * dialog listeners can start activities from it and finish it.
     */
    static MainActivity mActivity;

    /**
     * Created in onCreate and passed to every presenter request made here: the first rights
     * request, and the count requests after binding and on restart.
     */
    HttpUtils httpUtils;
    ImageView img_setting;
    private MainPresenter presenter;

    private TextView txtfUserName = null;
    private TextView txtfCompany = null;
    private TextView txtfAmt = null;
    private GridView gview;
    private GridVAdapter grAdapter;
    /**
     * Only rows 1 and 2 change this on tap, to 1 and 2; every other row leaves the last value.
     */
    public static int selectid = 0;

    /**
     * Static and assigned straight from showButtonByRight, so fitFormerParams removes entries from
     * the very list the caller handed over.
     */
    private static List<IconInfo> IconLst;

    public static String custFlag = "";//客户标识

    private String fregid;//极光推送注册ID

    /**
     * usrtype, custtype and cstdispstkqry start at -1 and logout puts them back to -1;
     * fitFormerParams hides rows 2, 9 and 10 when usrtype is 0 or custtype is 0, and hides row 5
     * when cstdispstkqry is 0.
     */
    public static  int usrtype = -1;  //员工身份
    public static  int custtype = - 1; //客户身份
    public static int cstdispstkqry = -1;//分公司配货权限

    /**
     * The string "0" hides row 11 in fitFormerParams; any other value keeps it.
     */
    public static String sfIfSuitOrd = "0";//是否允许下套单
    /**
     * The string "0" hides row 8 in fitFormerParams; any other value keeps it.
     */
    public static String sfIfCheckAcc = "0";//是否允许审核
    public static boolean isForeground = false;

    /**
     * popuwindow
     */
    private TitlePopup titlePopup;
    public String[] TaiRights = null;

    /**
     * popuwindow setOnClickListener
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag is cast to Integer as the menu index; its order follows the
            // list built in initView (0 password, 1 logout, 2 quit).
            int position = (Integer) v.getTag();
            PopIntentSta(position);
        }
    };

    /**
     * Static so the popup listener can call it; it works through mActivity, and any index other
     * than 0, 1 or 2 does nothing.
     */
    public static void PopIntentSta(int index){
        if(index == 0){
            Intent intent = new Intent(mActivity,UpdatePwd.class);
            mActivity.startActivity(intent);
        }
        else if(index == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.tip_information);
            builder.setMessage(R.string.tip_zx);
            builder.setPositiveButton(R.string.tip_ok,dialogListener_zx);
            builder.setNegativeButton(R.string.tip_cancel,dialogListener_zx);
            builder.create().show();
        }
        else if(index == 2){
            AlertDialog.Builder builder= new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.tip_information);
            builder.setMessage(R.string.tip_close);
            builder.setPositiveButton(R.string.tip_ok,dialogListener);
            builder.setNegativeButton(R.string.tip_cancel,dialogListener);
            builder.create().show();
        }
    }

    /**
     * Quit confirmation: the positive button finishes the screen, the negative one only closes the
     * dialog.
     */
    static DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if(which==DialogInterface.BUTTON_POSITIVE){
                MainActivity.mActivity.finish();
            }
            else if(which == DialogInterface.BUTTON_NEGATIVE){
                dialogInterface.dismiss();
            }
        }
    };

    static DialogInterface.OnClickListener dialogListener_zx = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if(which==DialogInterface.BUTTON_POSITIVE){
                // On confirm it clears the current page, the saved uid, the password and the
                // auto-login flag before opening LoginActivity, so the login screen does not log
                // straight back in.
                Intent intent = new Intent(MainActivity.mActivity,LoginActivity.class);
                //清除登录缓存
                AppGlobal.currPage = PageEnum.None;
                Comm.setUid(MainActivity.mActivity, "");
                Comm.setPwd(MainActivity.mActivity, "");
                Comm.setAutoLogin(MainActivity.mActivity, "0");

                MainActivity.mActivity.startActivity(intent);
                // Role fields are reset so the next user's menu is not filtered with the previous
                // user's values.
                usrtype = -1;  //员工身份
                custtype = - 1; //客户身份
                cstdispstkqry = -1;//分公司配货权限
                MainActivity.mActivity.finish();
            }else if(which == DialogInterface.BUTTON_NEGATIVE){
                dialogInterface.dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (JPushInterface.isPushStopped(getApplicationContext())){
            JPushInterface.resumePush(getApplicationContext());
        }
        //获取极光Token
        fregid = JPushInterface.getRegistrationID(getApplicationContext());
        // A failed upload is caught and printed so it cannot stop the screen from being built.
        try {
            CustomUitls.uploadJpushData(this, AppGlobal.User, fregid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        // Assigned before the views and presenter are set up so the popup handlers and the
        // presenter both see this instance.
        mActivity = this;
        setContentView(R.layout.activity_main);
        findViews();
        // For an anonymous user init starts LoginActivity and finishes, but onCreate still goes on
        // to build the popup and send the rights request.
        init();
        initView();
        presenter = new MainPresenter(mActivity);

        httpUtils = new HttpUtils();
        // 15000 ms timeout; a cache expiry of 0 keeps responses from being served from cache.
        httpUtils.configTimeout(15000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        // The grid stays empty until showButtonByRight delivers the icon list.
        presenter.getFksbQx(mActivity,httpUtils);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the screen comes back into view, such as from WebActivity, so the row 9
        // and 10 counts are fetched again.
        presenter.getDefineNum(mActivity,httpUtils);
    }

    private void initView(){
        img_setting = (ImageView) findViewById(R.id.imageView_setting);
        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titlePopup != null){
                    titlePopup.show(v);
                }
            }
        });

        // The popup is anchored to the settings icon; the order of the three items added below
        // sets the indexes PopIntentSta expects.
        titlePopup = new TitlePopup(this,img_setting,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setOnClickListener(mOnClick);
        List<ActionItem> list = new ArrayList<ActionItem>();
        list.add(new ActionItem(R.drawable.img_upwd,getResources().getString(R.string.toptitle_password)));
        list.add(new ActionItem(R.drawable.img_zx,getResources().getString(R.string.toptitle_logout)));
        list.add(new ActionItem(R.drawable.img_exit,getResources().getString(R.string.toptitle_quit)));
        titlePopup.addAction(list);
    }


    private void init() {

        //匿名用户，跳转到登录页
        if (TextUtils.isEmpty( AppGlobal.UserName)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            txtfUserName = (TextView) findViewById(R.id.txtfUserName);
            txtfUserName.setText(AppGlobal.UserName.trim());
            txtfCompany = (TextView) findViewById(R.id.txtfCompany);
            txtfCompany.setText(AppGlobal.CompanyName);

            txtfAmt = (TextView) findViewById(R.id.txtfAmt);
            String amt = CommonData.getfCstAmt();

            txtfAmt.setText(amt);
        }
    }


    private void setList() {
        // Each call sets a new listener, replacing the one set before.
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(IconLst.size() >= position){
                    // The grid position indexes IconLst directly because the adapter was built
                    // from this same list.
                    IconInfo iconInfo = IconLst.get(position);
                    //创建投诉（12），我的投诉（13）不走webview，单独弹出页面
                    if(iconInfo.getfRowNo() == 12){
                        Intent intent = new Intent(MainActivity.this,CreatComplaintActivity.class);
                        startActivity(intent);
                    }else if(iconInfo.getfRowNo() == 13){
                        Intent intent = new Intent(MainActivity.this,MyComplaintListActivity.class);
                        startActivity(intent);
                    }else{
                        //判断跳转到不同的页面
                        switch (iconInfo.getfRowNo()){
                            case 1: //下单
                                AppGlobal.currPage = PageEnum.Order;
                                selectid = 1;
                                break;
                            case 2://客户维护
                                AppGlobal.currPage = PageEnum.Cust;
                                selectid = 2;
                                break;
                            case 3: //客户续单
                                AppGlobal.currPage = PageEnum.Follow;
                                break;
                            case 4: //扫一扫
                                AppGlobal.currPage = PageEnum.Scan;
                                break;
                            case 5: //分公司配货
                                AppGlobal.currPage = PageEnum.FgStk;
                                break;
                            case 6: //公司代发
                                AppGlobal.currPage = PageEnum.UnDelivery;
                                break;
                            case 7: //我的交款单
                                AppGlobal.currPage = PageEnum.Pay;
                                break;
                            case 8: //财务审批
                                AppGlobal.currPage = PageEnum.Acc;
                                break;
                            case 9: //店长定制订单
                                AppGlobal.currPage = PageEnum.CustDefine;
                                break;
                            case 10: //客户定制订单
                                AppGlobal.currPage = PageEnum.CustFollow;
                                break;
                            case 11: //套单
                                AppGlobal.currPage = PageEnum.SuitOrd;
                                break;
                        }
                        //传递url 大标题
                        Bundle bundle = new Bundle();
                        // Title and page address go to WebActivity under the keys TITLE and
                        // WEBURL.
                        bundle.putString("TITLE", iconInfo.getfTitle());
                        bundle.putString("WEBURL", iconInfo.getfUrl());
                        //获取新的intent
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        //将bundle放入数据到intent
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void findViews() {
        gview = (GridView) findViewById(R.id.gridV);
        // A transparent selector removes the default highlight drawn on pressed grid cells.
        gview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        img_setting = (ImageView) findViewById(R.id.imageView_setting);
    }


    /**
     * Removes icons from IconLst in place by row number; after each removal i steps back so the
     * element shifted into slot i is checked. Example with rows [2, 9, 5] and usrtype 0: i=0
     * removes 2, back to 0, removes 9, back to 0, keeps 5. Removed rows stay gone, so a second run
     * removes nothing more, which lets setDingZhiNum call it again.
     */
    private void fitFormerParams() {
        //按用户身份及权限隐藏菜单
        if(usrtype != 0){
            if(custtype == 0){
                for (int i = 0; i < IconLst.size(); i++) {
                    IconInfo item = IconLst.get(i);
                    if(item != null){
                        int rownum = item.getfRowNo();
                        if(rownum == 2 || rownum == 9 || rownum == 10){
                            IconLst.remove(item);
                            i--;
                        }
                    }
                }
            }

        }else{
            for (int i = 0; i < IconLst.size(); i++) {
                IconInfo item = IconLst.get(i);
                if(item != null){
                    int rownum = item.getfRowNo();
                    if(rownum == 2 || rownum == 9 || rownum == 10){
                        IconLst.remove(item);
                        i--;
                    }
                }
            }
        }
        if(sfIfSuitOrd.equals("0")){
            for (int i = 0; i < IconLst.size(); i++) {
                IconInfo item = IconLst.get(i);
                if(item != null){
                    int rownum = item.getfRowNo();
                    if(rownum == 11){
                        IconLst.remove(item);
                        i--;
                    }
                }
            }
        }
        if(sfIfCheckAcc.equals("0")){
            for (int i = 0; i < IconLst.size(); i++) {
                IconInfo item = IconLst.get(i);
                if(item != null){
                    int rownum = item.getfRowNo();
                    if(rownum == 8){
                        IconLst.remove(item);
                        i--;
                    }
                }
            }
        }

        if(cstdispstkqry == 0){
            for (int i = 0; i < IconLst.size(); i++) {
                IconInfo item = IconLst.get(i);
                if(item != null){
                    int rownum = item.getfRowNo();
                    if(rownum == 5){
                        IconLst.remove(item);
                        i--;
                    }
                }
            }
        }
        // Reads AppGlobal.custFlag, not this class's custFlag field; "yc" in any letter case drops
        // rows 7 and 8.
        if(AppGlobal.custFlag.equalsIgnoreCase("yc")){
            for (int i = 0; i < IconLst.size(); i++) {
                IconInfo item = IconLst.get(i);
                if(item != null){
                    int rownum = item.getfRowNo();
                    switch (rownum){
                        case 7 : case 8 :
                            IconLst.remove(item);
                            i--;
                            break;
                    }
                }
            }

        }
    }

    /**
     * -1 means no earlier back press has been recorded.
     */
    long lastBackPress = -1;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果是返回键,直接返回到桌面
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            // Example: a press at 1000 ms shows the toast; a second at 2500 ms (gap 1500) goes
            // home; a press at 3500 ms (gap 2500) shows the toast again and restarts the window. A
            // gap of exactly 2000 ms matches neither branch and does nothing.
            if (lastBackPress == -1 || System.currentTimeMillis() - lastBackPress > 2000) {
                // 提示用户再次点击
                Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show();
                lastBackPress = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastBackPress < 2000) {
                // 两次在指定时间内点击按钮跳转到手机的桌面
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The screen is finished and the home screen launched, then System.exit(0) ends
                // the whole process.
                finish();
                startActivity(intent);
                System.exit(0);
            }
            // The back key is always consumed, so the default behavior of closing the activity
            // never runs.
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showButtonByRight(List<IconInfo> datalist) {
        // The received list is kept as-is and filtered in place below.
        IconLst = datalist;
        fitFormerParams();

        grAdapter = new GridVAdapter(IconLst, this);

        // The adapter is built on the calling thread, while binding, the count request and the
        // click listener run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gview.setAdapter(grAdapter);
                // Counts are requested only after the grid is bound, and they come back through
                // setDingZhiNum.
                presenter.getDefineNum(mActivity,httpUtils);//获取定制数量
                setList();
            }
        });
    }

    @Override
    public void setDingZhiNum(String numRow9, String numRow10) {
        // Only icons with row 9 or 10 get a count; null entries and other rows are left untouched.
        if(IconLst != null){
            for (int i = 0; i < IconLst.size(); i++) {
                IconInfo item = IconLst.get(i);
                if(item != null){
                    int rownum = item.getfRowNo();
                    if(rownum == 9){
                        IconLst.get(i).setfNum(numRow9);
                    }else if(rownum == 10){
                        IconLst.get(i).setfNum(numRow10);
                    }
                }
            }
        }
        // Counts that arrive before showButtonByRight has set the list are dropped: it asks for them again.
        if (IconLst == null) {
            return;
        }
        // Filtering again is needed because fitFormerParams may already have removed rows 9 and
        // 10, in which case the counts are never shown.
        fitFormerParams();

        // An existing adapter is handed the updated list through notifyChanged; otherwise one is
        // built and bound here.
        if (grAdapter == null) {
            grAdapter = new GridVAdapter(IconLst, this);
            gview.setAdapter(grAdapter);
        } else {
            grAdapter.notifyChanged(IconLst);
        }
    }
}
