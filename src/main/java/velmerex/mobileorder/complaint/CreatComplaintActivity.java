/*
 * Runs the screen for creating a complaint: a description capped at 100 characters, a required
 * processing date, four main photo frames, and a list of cards, each tied to a chosen order or
 * product. The screen starts locked, and the tvfEdit toggle sets the static isEdits flag, which
 * gates most click handlers, the back key and submit. Camera and gallery results come back through
 * onActivityResult and are uploaded under upload_ID, which is fetched in onCreate, then shown in a
 * frame or a list row. Order and product picks also arrive there and are applied to the current
 * row in onResume. Views, the card list, the adapter and the row position are static and shared
 * through the CustomUitls image arrays and the "ismain_sp"/"position_sp" preferences, which this
 * class reads but never writes.
 */
package velmerex.mobileorder.complaint;

import Common.AppGlobal;
import Common.ImgHelper;
import Common.UploadUtil;

import Custom.CustomDialog;
import Custom.CustomListView;
import Custom.CustomTimePickerDialog;
import Custom.CustomUitls;

import Entity.ChoisedCp;
import Entity.CpImageInfo;
import Entity.GetCpOrdersItem;
import Entity.GetCpProductInfo;
import Entity.Iteminfo;

import adapter.CpTotalOrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import velmerex.mobileorder.R;

/**
 *  发起投诉界面
 */
@SuppressLint({"ShowToast", "UseSparseArrays"})
public class CreatComplaintActivity extends Activity {
    // Number (1 to 4) of the main frame last tapped, set by the frame click handlers before the
    // dialog opens; onActivityResult switches on it to choose the frame that shows an uploaded
    // photo. It stays -1 until a frame is tapped, and -1 matches no frame.
    private static int selectImgpos = -1; //选择的图片框的ID号
    /**
     * 控件集合
     */
    private Button btnBack, btnfCommitComplaint;//返回上一页，提交投诉按钮
    // Static so the static uploadStatus can enable or disable it; its text, "编辑" or "取消", decides
    // which branch of its click handler runs.
    static TextView tvfEdit;                                //编辑，保存，返回按钮
    private EditText etfTell;//投诉说明
    private TextView tvfCount;//投诉说明字数限制，说明
    private TextView tvfSetProcessTime;//设置要求处理时间
    private TextView tvfShowProcessTime;//显示要求处理时间
    private RelativeLayout rlfSetProcessTime;//设置要求处理时间RelativeLayout
    private LinearLayout llfAddProduct;//添加产品
    // Static together with cpAdapter so the static deleteImg can update rows and refresh the list.
    private static CustomListView lvfComplaints;//添加的listview
    private static CpTotalOrderAdapter cpAdapter;
    /**
     * 拍照后的四张图片--大
     */
    public static ImageView imgfPhotograph1, imgfPhotograph2, imgfPhotograph3, imgfPhotograph4;
    // Hidden in initview; the edit toggle shows an icon only for a frame whose tag is set.
    public static ImageView img_del1, img_del2, img_del3, img_del4;//删除按钮

    /**
     * 共享参数
     */
    private SharedPreferences sp_img, sp_ismain;
    /**
     * 对话框
     */
    ProgressDialog m_pDialog;
    // Set to the newest instance in onCreate; the static methods setCustomPb and deleteImg use it
    // as their Context.
    public static CreatComplaintActivity mContext;
    // Also set to the newest instance in onCreate, so the static Finish can close the screen from
    // outside.
    static CreatComplaintActivity ccActivity;//finish的activity

    /**
     * 相关标志
     */
    static int isEdits = 0;//Listview是否可编辑的状态
    private boolean isMain;//判断是主要图片还是商品图片
    // Index of the list card in use, read from "position_sp" key "imgInItem" before each result is
    // handled; onResume refreshes this row.
    private static int POS = 0;//判断点了哪个ListView的子项
    // One-based form of POS (row 0 gives FSNO 1), passed with every upload and with main-image
    // deletes.
    static int FSNO;//Listview的子项位置
    // Filled only when the getuploadid response arrives, so it stays null after a failed request;
    // every upload and the final commit send it.
    String upload_ID;//上传的接口ID

    /**
     * 相应网络请求
     */
    static String SResult;  //字符串
    // Created with a 60000 ms timeout in onCreate; static so deleteImg can pass it to the delete
    // helpers.
    private static HttpUtils httpUtils;
    ImgHelper imgHelper = new ImgHelper();

    /**
     * 本地存储相关
     */
    public static ArrayList<Iteminfo> list; //投诉listview数据
    // Folder CpImgFormA, which receives the scaled camera images; onDestroy deletes the files
    // inside it.
    File imageFile;                //本地投诉单内第一个listview的图片路径
    // Folder CpImgFormC; the camera result reads its raw capture from here by localTempImageName,
    // and onDestroy empties it.
    File ordImageFile;              //本地投诉单内第一个listview下的第二个listview的图片路径

    // Keyed by the file name CustomUitls.getFilename returns after each upload; a second upload
    // with the same name replaces the entry.
    private Map<String, CpImageInfo> map; //保存图片信息的集合
    // Name of the captured file inside CpImgFormC; it is public and static because this class only
    // reads it.
    public static String localTempImageName; //生成的图片名字
    private static BitmapUtils bitmapUt;

    /**
     * 其他实体类以及集合
     */
    private static GetCpOrdersItem cpOrder;    //订单实体类
    // One ChoisedCp per card; a new pick for a card replaces the entry with the same fsno. The
    // list is handed to the adapter and cleared after submit.
    private ArrayList<ChoisedCp> ccpList;          //已选的订单集合
    // Set by the product-pick result, applied to the row in onResume, and then nulled.
    private GetCpProductInfo cpProduct = null;         //已选产品实体类
    /**
     * 保存信息字符串
     */
    private String needDate;         //需求日期
    String fFgName = "";
    String fCustRmk = "";              //投诉整体描述
    // Latest description text, kept current by textWatcher and sent as the complaint text on
    // submit.
    private String mEditContent;     //投诉说明
    String[] sflags;

    /**
     * oncreat
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // isback 0 allows leaving and editing, and isimgfin 1 lets submit go ahead; both are
        // static and could still hold values from an earlier screen.
        CustomUitls.isback = 0;
        CustomUitls.isimgfin = 1;
        httpUtils = new HttpUtils(60000);
        mContext = this;
        ccActivity = this;
        // Asks the server for an upload ID without blocking. On success the "data" value is used,
        // or a random number as text when it is empty. A failure only shows a toast, and a
        // JSONException leaves upload_ID unchanged.
        String url = CustomUitls.getHttpUrl(mContext) + "?do=getuploadid";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(mContext, "数据请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> resultinfo) {
                String result = resultinfo.result.toString();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code = jsonObj.getString("data");
                    if (!code.equals("") && code != null) {
                        upload_ID = code;
                    } else {
                        Random rand = new Random();
                        upload_ID = Math.abs(rand.nextInt()) + "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // initImages fills the shared image arrays before any handler can read them, and
        // setOnclickEven must run after initview because it registers listeners on the views
        // initview binds.
        map = new HashMap<String, CpImageInfo>();
        imageFile = new File(Environment.getExternalStorageDirectory() + "/CpImgFormA");
        ordImageFile = new File(Environment.getExternalStorageDirectory() + "/CpImgFormC");
        bitmapUt = new BitmapUtils(this);
        list = new ArrayList<Iteminfo>();
        initImages();
        initview();
        setOnclickEven();

    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();  //列表有插值，若加载数据则刷新
        // Runs after onActivityResult has set the chosen order or product (onRestart comes before
        // it). The order and product go in as arguments, so nulling the fields right after does not
        // change this refresh. Nulling them keeps a later resume from applying the same choice
        // again.
        RefreshListviewItem(POS, 1, cpOrder, cpProduct);
        cpOrder = null;
        cpProduct = null;
    }

    /**
     * 初始化图片并声明
     */
    private void initImages() {
        /**
         * 取消时保存的信息
         */
        for (int i = 0; i < 4; i++) {
            //初始化
            CpImageInfo cpItems = new CpImageInfo();
            // Each of the four slots in the four shared arrays gets its own empty "m" record, so a
            // change in one array never shows in another. revokeImgUpdate calls getters on these
            // slots without a null check, so they must be filled first. The loop needs each array
            // to hold at least four slots.
            cpItems.setType("m");
            cpItems.setUpload_id("");
            cpItems.setFimg("");
            cpItems.setFrowno("");
            cpItems.setFsno("");
            CustomUitls.strarr[i] = cpItems;
            //初始化
            CpImageInfo backupItem = new CpImageInfo();
            backupItem.setType("m");
            backupItem.setUpload_id("");
            backupItem.setFimg("");
            backupItem.setFrowno("");
            backupItem.setFsno("");
            CustomUitls.strarr_backups[i] = backupItem;
            //初始化
            CpImageInfo newImgItem = new CpImageInfo();
            newImgItem.setType("m");
            newImgItem.setUpload_id("");
            newImgItem.setFimg("");
            newImgItem.setFrowno("");
            newImgItem.setFsno("");
            CustomUitls.New_img[i] = newImgItem;
            //初始化
            CpImageInfo oldImgItem = new CpImageInfo();
            oldImgItem.setType("m");
            oldImgItem.setUpload_id("");
            oldImgItem.setFimg("");
            oldImgItem.setFrowno("");
            oldImgItem.setFsno("");
            CustomUitls.Old_img[i] = oldImgItem;
        }
    }

    /**
     * 初始化视图
     */
    private void initview() {
        // ccpList is created here, before any order or product result can append to it.
        ccpList = new ArrayList<ChoisedCp>();
        btnBack = (Button) findViewById(R.id.btnBack);
        tvfEdit = (TextView) findViewById(R.id.tvfEdit);
        imgfPhotograph1 = (ImageView) findViewById(R.id.imgfphoto1);
        imgfPhotograph2 = (ImageView) findViewById(R.id.imgfphoto2);
        imgfPhotograph3 = (ImageView) findViewById(R.id.imgfphoto3);
        imgfPhotograph4 = (ImageView) findViewById(R.id.imgfphoto4);
        img_del1 = (ImageView) findViewById(R.id.imgfdel1);
        img_del2 = (ImageView) findViewById(R.id.imgfdel2);
        img_del3 = (ImageView) findViewById(R.id.imgfdel3);
        img_del4 = (ImageView) findViewById(R.id.imgfdel4);
        img_del1.setVisibility(View.GONE);
        img_del2.setVisibility(View.GONE);
        img_del3.setVisibility(View.GONE);
        img_del4.setVisibility(View.GONE);
        etfTell = (EditText) findViewById(R.id.etfTell);
        tvfCount = (TextView) findViewById(R.id.tvfActualNoOfWord);
        tvfSetProcessTime = (TextView) findViewById(R.id.tvfSetProcessTime);
        tvfShowProcessTime = (TextView) findViewById(R.id.tvfShowProcessTime);
        rlfSetProcessTime = (RelativeLayout) findViewById(R.id.rlfSetProcessTime);
        llfAddProduct = (LinearLayout) findViewById(R.id.llfAddProduct);
        lvfComplaints = (CustomListView) findViewById(R.id.lvfComplaintOrder);
        cpAdapter = new CpTotalOrderAdapter(mContext);
        lvfComplaints.setAdapter(cpAdapter);
        btnfCommitComplaint = (Button) findViewById(R.id.btnfCommitComplaint);

        //初始状态均不可点
        etfTell.setEnabled(false);
        imgfPhotograph1.setEnabled(false);
        imgfPhotograph2.setEnabled(false);
        imgfPhotograph3.setEnabled(false);
        imgfPhotograph4.setEnabled(false);
        img_del1.setVisibility(View.GONE);
        img_del2.setVisibility(View.GONE);
        img_del3.setVisibility(View.GONE);
        img_del4.setVisibility(View.GONE);
        rlfSetProcessTime.setEnabled(false);
        llfAddProduct.setEnabled(false);
        btnfCommitComplaint.setEnabled(false);
        btnfCommitComplaint.setBackgroundColor(getResources().getColor(R.color.colorDivider));
        tvfSetProcessTime.setTextColor(getResources().getColor(R.color.colorBackground));
    }

    /**
     * 设置点击事件
     */
    private void setOnclickEven() {
        // One shared listener handles all of these views and picks its action from the view id.
        etfTell.addTextChangedListener(textWatcher);
        btnfCommitComplaint.setOnClickListener(listener);
        imgfPhotograph1.setOnClickListener(listener);
        imgfPhotograph2.setOnClickListener(listener);
        imgfPhotograph3.setOnClickListener(listener);
        imgfPhotograph4.setOnClickListener(listener);
        img_del1.setOnClickListener(listener);
        img_del2.setOnClickListener(listener);
        img_del3.setOnClickListener(listener);
        img_del4.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
        rlfSetProcessTime.setOnClickListener(listener);
        llfAddProduct.setOnClickListener(listener);
        tvfEdit.setOnClickListener(listener);
    }

    /**
     * 拼接批量上传地址
     *
     */
    private void BathUp() {
        String url = CustomUitls.getHttpUrl(mContext) + "?do=SaveClaim&fccode=" + AppGlobal.User;
        url = url + "&fClmDate";
    }

    /**
     * 弹出对话框
     *
     * @param position
     * @param isMainImg
     * @param imgView
     * @param img_del
     */
    private void dialogShow(int position, boolean isMainImg, ImageView imgView, ImageView img_del) {
        // Hands the frame number, the main-image flag and the frame and delete views to
        // CustomDialog. The title feature must be requested before show().
        CustomDialog dialog = new CustomDialog(CreatComplaintActivity.this, position, isMainImg, imgView, img_del);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * 用于点击拍照时状态保存
     *
     * @param isfalse
     */
    public static void uploadStatus(boolean isfalse) {
        // Enables or disables the edit toggle and the four frames together and mirrors the state
        // into isEdits (false gives 0). Submit calls it with false before sending and with true to
        // unlock again when the date is missing. The views must already be bound by initview.
        tvfEdit.setEnabled(isfalse);
        imgfPhotograph1.setEnabled(isfalse);
        imgfPhotograph2.setEnabled(isfalse);
        imgfPhotograph3.setEnabled(isfalse);
        imgfPhotograph4.setEnabled(isfalse);
        if (!isfalse) {
            isEdits = 0;
        } else {
            isEdits = 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File fileM = null;
        // Only RESULT_OK is handled, so cancelled pickers and cameras change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Reads the main or row flag and the card index from preferences each time,
                // because the picker that set them runs outside this screen. For example, card 2
                // gives POS 2 and FSNO 3.
                case CustomUitls.REQUEST_CODE_CAPTURE_CAMEIA: { //裁剪后的结果，根据选择的图片框显示图片：主要图片显示
                    sp_ismain = mContext.getSharedPreferences("ismain_sp", 0);
                    isMain = sp_ismain.getBoolean("ISMAIN", true);
                    sp_img = getSharedPreferences("position_sp", 0);
                    POS = sp_img.getInt("imgInItem", 0);
                    FSNO = POS + 1;
                    //获取ListView的位置传递过来的
                    File tmpFile = new File(Environment.getExternalStorageDirectory() + "/CpImgFormC/" + localTempImageName);

                    // The processed copy takes the same file name in CpImgFormA; the folder and an
                    // empty file are created first so the helpers have a target.
                    fileM = new File(imageFile.getPath() + "/" + localTempImageName);  //自定义文件夹目录
                    String path = fileM.getPath();
                    if (!fileM.getParentFile().exists()) {
                        fileM.getParentFile().mkdirs();
                    }
                    if (!fileM.exists()) {
                        try {
                            fileM.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Scales the raw capture into path, then compresses that file onto itself.
                        // An IOException is only printed and the upload still runs on whatever
                        // file exists.
                        imgHelper.ratioAndGenThumb(tmpFile.getPath(), path, 480, 960, true);
                        imgHelper.compressAndGenImage(path, path, 100, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // These locals shadow the fields and re-read the same preference, so the
                    // branch below uses the stored value.
                    SharedPreferences sp_ismain = getSharedPreferences("ismain_sp", 0);
                    boolean isMain = sp_ismain.getBoolean("ISMAIN", true);

                    // The shared uploader is given this Context before each upload.
                    UploadUtil uploader = UploadUtil.getInstance();    // 初始化图像链路
                    uploader.initSP(mContext);                            //初始化回调方法
                    String result;
                    // "i" marks an image of a list row, "m" one of the four main frames. FSNO goes
                    // with the upload; a row image goes with the row's slot chosen in the adapter.
                    if (!isMain) {
                        // The slot sent with a row image comes from the adapter's own static
                        // selectImgpos, not this class's frame number.
                        result = CustomUitls.UploadImage(mContext, uploader, "i", upload_ID, CpTotalOrderAdapter.selectImgpos, fileM.getPath(), CpTotalOrderAdapter.selectImgpos + "", FSNO);//上传图片并返回结果
                        String fileName = CustomUitls.getFilename(mContext);
                        CpImageInfo cpImageInfo = new CpImageInfo(upload_ID, path, fileName, selectImgpos + "", POS + "", "i");
                        map.put(fileName, cpImageInfo);
                        setCustomPb(result);//提示上传结果
                        // Only a result of "1" shows the photo; any other result returns at once
                        // and skips the break.
                        if (result == "1") {//上传成功显示图片
                            cpAdapter.showItemPhoto(result, bitmapUt, POS, cpImageInfo, lvfComplaints, path);
                            cpAdapter.notifyDataSetChanged();
                        } else {
                            return;
                        }
                    } else if (isMain) {
                        result = CustomUitls.UploadImage(mContext, uploader, "m", upload_ID, selectImgpos, path, selectImgpos + "", FSNO);//上传图片并返回结果
                        String fileName = CustomUitls.getFilename(mContext);
                        CpImageInfo cpImageInfo = new CpImageInfo(upload_ID, path, fileName, selectImgpos + "", POS + "", "m");
                        map.put(fileName, cpImageInfo);
                        if (result == "1") {//上传成功显示图片

                            // The frame number tapped earlier chooses the frame; a value outside 1
                            // to 4 uploads the file but shows it nowhere.
                            switch (selectImgpos) {
                                case 1:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph1, img_del1, fileM.getPath());
                                    break;
                                case 2:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph2, img_del2, fileM.getPath());
                                    break;
                                case 3:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph3, img_del3, fileM.getPath());
                                    break;
                                case 4:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph4, img_del4, fileM.getPath());
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                }
                case CustomUitls.REQUEST_CODE_PICK_IMAGE: { //相册选择后的结果返回，显示图片
                    sp_ismain = mContext.getSharedPreferences("ismain_sp", 0);
                    this.isMain = sp_ismain.getBoolean("ISMAIN", true);
                    sp_img = this.getSharedPreferences("position_sp", 0);
                    POS = sp_img.getInt("imgInItem", 0);
                    FSNO = POS + 1;
                    //获取ListView的位置传递过来的
                    String photoPath;
                    UploadUtil uploader = UploadUtil.getInstance();    // 初始化图像链路
                    uploader.initSP(mContext);                            //初始化回调方法


                    // The gallery screen returns the slot under "SELET" (default 1) and the file
                    // path under "NEWFILE"; data must not be null here.
                    int index = data.getIntExtra("SELET", 1);
                    photoPath = data.getStringExtra("NEWFILE");
                    boolean isMainimage = getSharedPreferences("ismain_sp", 0).getBoolean("ISMAIN", true);
                    String result;
                    if (!isMainimage) { //商品详情图片
                        // The upload is tagged with index from the intent, while the main-image
                        // switch below shows the result in the frame chosen by selectImgpos.
                        result = CustomUitls.UploadImage(mContext, uploader, "i", upload_ID, index, photoPath, index + "", FSNO);//上传图片并返回结果
                        String fileName = CustomUitls.getFilename(mContext);
                        CpImageInfo cpImageInfo = new CpImageInfo(upload_ID, photoPath, fileName, index + "", POS + "", "i");
                        map.put(fileName, cpImageInfo);
                        setCustomPb(result);//提示上传结果
                        if (result == "1") {//上传成功显示图片
                            cpAdapter.showItemPhoto(result, bitmapUt, POS, cpImageInfo, lvfComplaints, photoPath);
                            cpAdapter.notifyDataSetChanged();
                        } else {
                            return;
                        }
                    } else { //主要图片
                        result = CustomUitls.UploadImage(mContext, uploader, "m", upload_ID, index, photoPath, index + "", FSNO);//上传图片并返回结果
                        String fileName = CustomUitls.getFilename(mContext);
                        CpImageInfo cpImageInfo = new CpImageInfo(upload_ID, photoPath, fileName, index + "", POS + "", "m");
                        map.put(fileName, cpImageInfo);
                        setCustomPb(result);//提示上传结果
                        if (result == "1") {//上传成功显示图片
                            switch (selectImgpos) {
                                case 1:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph1, img_del1, photoPath);
                                    break;
                                case 2:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph2, img_del2, photoPath);
                                    break;
                                case 3:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph3, img_del3, photoPath);
                                    break;
                                case 4:
                                    CustomUitls.showImage(mContext, result, bitmapUt, selectImgpos, cpImageInfo, imgfPhotograph4, img_del4, photoPath);
                                    break;
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                }
                case CustomUitls.REQUEST_CODE_CHOISE_ORDER: { //选择订单界面返回后的结果
                    sp_ismain = mContext.getSharedPreferences("ismain_sp", 0);
                    this.isMain = sp_ismain.getBoolean("ISMAIN", true);
                    sp_img = this.getSharedPreferences("position_sp", 0);
                    POS = sp_img.getInt("imgInItem", 0);
                    // The chosen order is kept in cpOrder so onResume writes it into card POS; the
                    // ChoisedCp holds its order number and an empty product field.
                    cpOrder = (GetCpOrdersItem) data.getSerializableExtra("order");
                    ChoisedCp choisedCp = new ChoisedCp(cpOrder.getFordno(), "", POS);
                    // Drops earlier entries with the same fsno so that each card keeps just its
                    // latest choice.
                    for (int i = 0; ccpList != null && i < ccpList.size(); i++) {
                        if (ccpList.get(i).getFsno() == choisedCp.getFsno()) {
                            ccpList.remove(i);
                        }
                    }
                    ccpList.add(choisedCp);
                    cpAdapter.setChoisedCpList(ccpList);
                    break;
                }
                case CustomUitls.REQUEST_CODE_CHOISE_PRODUCT: { //选择产品界面返回后的结果
                    sp_ismain = mContext.getSharedPreferences("ismain_sp", 0);
                    this.isMain = sp_ismain.getBoolean("ISMAIN", true);

                    sp_img = this.getSharedPreferences("position_sp", 0);
                    POS = sp_img.getInt("imgInItem", 0);

                    // The product waits in cpProduct for onResume, while the picker screen
                    // supplies a ready-made ChoisedCp under "CHOISEDCP".
                    cpProduct = (GetCpProductInfo) data.getSerializableExtra("product");
                    ChoisedCp choisedCp = data.getParcelableExtra("CHOISEDCP");
                    for (int i = 0; ccpList != null && i < ccpList.size(); i++) {
                        if (ccpList.get(i).getFsno() == choisedCp.getFsno()) {
                            ccpList.remove(i);
                        }
                    }
                    ccpList.add(choisedCp);
                    cpAdapter.setChoisedCpList(ccpList);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 退出事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is not called for the back key, so the default back handling never runs; the
        // screen closes only through finish() here, and only when not editing. This check ignores
        // isback, unlike the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdits == 1) {
                Toast.makeText(mContext, "界面处于编辑状态，请取消后再退出！", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除投诉单里的图片，请传值过来
     */
    public static void deleteImg(int isEdit, int rowno, boolean isMainImg) {

        // A locked screen (isEdit 0) deletes nothing.
        if (isEdit == 0) {
            return;
        }

        for (int i = 0; i < CustomUitls.strarr.length; i++) {
            //清空内存中保存的记录--数组
            if (CustomUitls.strarr[i] != null) {
                // The empty-image test comes first, so parseInt is reached only for records that
                // hold an image. For example, rowno 2 clears every record whose Frowno is "2".
                if (!CustomUitls.strarr[i].getFimg().equals("")
                        && rowno == Integer.parseInt(CustomUitls.strarr[i].getFrowno())) {
                    CustomUitls.strarr[i].setFimg("");
                    CustomUitls.strarr[i].setFrowno("");
                    CustomUitls.strarr[i].setFsno("");
                    CustomUitls.strarr[i].setFilename("");
                    CustomUitls.strarr[i].setUpload_id("");
                    CustomUitls.strarr[i].setBold(false);
                }
            }
        }
        // For main images rowno must be 1 to 4; other numbers clear the arrays but change no
        // frame. List images are deleted from the row whose picture was tapped.
        if (isMainImg) {
            // Each case hands the frame number and FSNO to deleItem_MI, then resets that frame to
            // the placeholder and hides its delete icon.
            switch (rowno) {
                case 1:
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdit, 1, FSNO, "m", imgfPhotograph1, img_del1, false);
                    imgfPhotograph1.setImageBitmap(null);
                    imgfPhotograph1.setBackgroundResource(R.drawable.up_img_icon);
                    img_del1.setVisibility(View.GONE);
                    break;
                case 2:
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdit, 2, FSNO, "m", imgfPhotograph2, img_del2, false);
                    imgfPhotograph2.setImageBitmap(null);
                    imgfPhotograph2.setBackgroundResource(R.drawable.up_img_icon);
                    img_del2.setVisibility(View.GONE);
                    break;
                case 3:
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdit, 3, FSNO, "m", imgfPhotograph3, img_del3, false);
                    imgfPhotograph3.setImageBitmap(null);
                    imgfPhotograph3.setBackgroundResource(R.drawable.up_img_icon);
                    img_del3.setVisibility(View.GONE);
                    break;
                case 4:
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdit, 4, FSNO, "m", imgfPhotograph4, img_del4, false);
                    imgfPhotograph4.setImageBitmap(null);
                    imgfPhotograph4.setBackgroundResource(R.drawable.up_img_icon);
                    img_del4.setVisibility(View.GONE);
                    break;
            }
        } else {
            //评价图片 ==listview的图片
            POS = mContext.getSharedPreferences("position_sp", 0).getInt("imgInItem", 0);
            CpTotalOrderAdapter.deleteImg(mContext, httpUtils, isEdit, POS, lvfComplaints, rowno);//更新列表
            cpAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出本地清理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All four arrays are cleared by strarr's length, so the other three must be at least as
        // long; the next onCreate refills them through initImages.
        for (int i = 0; i < CustomUitls.strarr.length; i++) {
            //清空内存中保存的记录--数组
            CustomUitls.strarr[i] = null;
            CustomUitls.strarr_backups[i] = null;
            CustomUitls.Old_img[i] = null;
            CustomUitls.New_img[i] = null;
        }

        //清空本地缓存
        if (imageFile.exists()) {
            File[] files = imageFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
        if (ordImageFile.exists()) {
            File[] files = ordImageFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 返回时，不保存切换前的状态，即取消时的状态
     */
    private void revokeImgUpdate() {
        // Rebuilds each strarr slot as a new record copied from its backup, taking only the image,
        // row, number and bold fields, so type and upload ID keep CpImageInfo's defaults. Every
        // backup slot must be non-null.
        for (int i = 0; i < CustomUitls.strarr_backups.length; i++) {
            CpImageInfo cpItems = new CpImageInfo();

            String imgUrl = CustomUitls.strarr_backups[i].getFimg();
            String rowno = CustomUitls.strarr_backups[i].getFrowno();
            String sno = CustomUitls.strarr_backups[i].getFsno();
            boolean isBold = CustomUitls.strarr_backups[i].isBold();

            cpItems.setFimg(imgUrl);
            cpItems.setFrowno(rowno);
            cpItems.setFsno(sno);
            cpItems.setBold(isBold);
            CustomUitls.strarr[i] = cpItems;
        }

        // The new-image and old-image records are blanked in place, and old ones also lose the
        // bold flag.
        for (int i = 0; i < CustomUitls.New_img.length; i++) {
            String imgUrl = "";
            String rowno = "";
            String sno = "";
            CustomUitls.New_img[i].setFimg(imgUrl);
            CustomUitls.New_img[i].setFrowno(rowno);
            CustomUitls.New_img[i].setFsno(sno);
        }
        for (int i = 0; i < CustomUitls.Old_img.length; i++) {
            String imgUrl = "";
            String rowno = "";
            String sno = "";
            CustomUitls.Old_img[i].setFimg(imgUrl);
            CustomUitls.Old_img[i].setFrowno(rowno);
            CustomUitls.Old_img[i].setFsno(sno);
            CustomUitls.Old_img[i].setBold(false);
        }
        // Only the delete icons are hidden here; the frames' bitmaps and tags are not changed.
        resultImg();
        Toast.makeText(mContext, "撤销成功", Toast.LENGTH_SHORT).show();
    }

    private void resultImg() {
        img_del1.setVisibility(View.GONE);
        img_del2.setVisibility(View.GONE);
        img_del3.setVisibility(View.GONE);
        img_del4.setVisibility(View.GONE);
    }

    /*************************************************对ListView的操作*****************************************************/
    /**
     * 点击创建子项,暂时是本地数据
     */
    @SuppressLint("ShowToast")
    private void AddListviewItem(final int isEdit) {
        // Sets the adapter's static edit flag and hands it the whole list again, so a newly added
        // card shows up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CpTotalOrderAdapter.isEdits = isEdit;
                cpAdapter.appendDatas(list, true);
                cpAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 刷新某列表位置
     */
    private void RefreshListviewItem(final int pos, final int isEdit, final GetCpOrdersItem cpOrders, final GetCpProductInfo cpProduct) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An empty list returns early, so onResume before any card exists changes nothing.
                if (list.size() == 0) {
                    return;
                }
                cpAdapter.setEditMode(isEdit);
                cpAdapter.appendDatas(list, true);
                // The adapter builds the row from the view at pos, plus the picked order or
                // product when given, and the result replaces list[pos]; pos must be a valid index
                // of list.
                Iteminfo item = cpAdapter.updateItem(pos, lvfComplaints, cpOrders, cpProduct);
                list.set(pos, item);
            }
        });
    }


    /*****************************************************************************************************************/

    /**
     * 上传结果提示
     *
     * @param result
     */
    public static void setCustomPb(String result) {
        // Only a result of "1" counts as success; anything else, including null, gives the network
        // failure toast.
        if (result == "1") {
            Toast.makeText(mContext, "图片已经成功上传", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "图片上传失败,请检查网络是否连接正常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置页面关闭
     */
    public static void Finish() {
        // The null check covers calls made before any instance was created.
        if (ccActivity != null) {
            ccActivity.finish();
        }
    }

    /**
     * 按钮点击事件Listener
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnfCommitComplaint:  //提交投诉数据（批量）
                    // Without a connection the network settings screen opens and nothing is sent.
                    if (!CustomUitls.isConnectInternet(mContext)) {
                        CustomUitls.IfNetOff_OpenSetUI(mContext);
                        return;
                    }
                    if (isEdits == 0) {
                        return;
                    }
                    // With no order or product chosen, the overall description becomes required.
                    if (ccpList == null || ccpList.size() == 0) {
                        if (etfTell.getText() == null || etfTell.getText().toString().trim().equals("")) {
                            Toast.makeText(mContext, "请输入投诉整体说明！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        String info = "";
                        if (!info.equals("")) {
                            Toast.makeText(mContext, "订单【" + info + "】的产品投诉说明不能为空！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // onClick already runs on the UI thread, so runOnUiThread runs these refreshes at
                    // once, and every row is written back into list before list is serialized below.
                    for (int i = 0; i < list.size(); i++) {
                        RefreshListviewItem(i, isEdits, null, null); //刷新所有列表项
                    }
                    // A value of 0 means images are still loading and submit waits. Any value
                    // other than 0 or 1 skips the submit.
                    if (CustomUitls.isimgfin == 0) {
                        Toast.makeText(mContext, "高清图加载中,请稍后……", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (CustomUitls.isimgfin == 1) {

                        // Images and back are locked before the date check, and the missing-date
                        // branch unlocks both again.
                        uploadStatus(false);                       //锁定图片区域
                        CustomUitls.isback = 1;               //锁定返回功能

                        if (needDate == null || tvfShowProcessTime.getText().toString().equals("")) { //检查需求时间
                            Toast.makeText(mContext, "请设置要求处理的时间！", Toast.LENGTH_SHORT).show();
                            uploadStatus(true);
                            CustomUitls.isback = 0;
                        } else {
                            // Re-reads the shown date because the picker fills the text view only
                            // after dialog.show() has returned, so the value taken when the picker
                            // opened may be out of date.
                            needDate = tvfShowProcessTime.getText().toString();
                            try {
                                // The whole card list goes to the server as JSON through Gson; an
                                // exception is only printed.
                                String jsonArrayByGson = CustomUitls.getJsonArrayByGson(list);
                                CustomUitls.CommintCpOrder(mContext, httpUtils, upload_ID, mEditContent, needDate, jsonArrayByGson);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Chosen orders are cleared only once the complaint is sent.
                            if (ccpList != null) {
                                ccpList.clear();
                            }
                        }
                    }
                    break;
                case R.id.imgfphoto1:  //第一个相片
                    if (isEdits == 0) {
                        return;
                    }
                    // Each frame marks the pick as a main image and records its number before the
                    // dialog, so onActivityResult knows the target frame; taps on a locked screen
                    // are ignored.
                    isMain = true;
                    selectImgpos = 1;
                    dialogShow(selectImgpos, isMain, imgfPhotograph1, img_del1);
                    break;
                case R.id.imgfphoto2:  //第二个相片
                    if (isEdits == 0) {
                        return;
                    }
                    isMain = true;
                    selectImgpos = 2;
                    dialogShow(selectImgpos, isMain, imgfPhotograph2, img_del2);
                    break;
                case R.id.imgfphoto3:  //第三个相片
                    if (isEdits == 0) {
                        return;
                    }
                    isMain = true;
                    selectImgpos = 3;
                    dialogShow(selectImgpos, isMain, imgfPhotograph3, img_del3);
                    break;
                case R.id.imgfphoto4:  //第四个相片
                    if (isEdits == 0) {
                        return;
                    }
                    isMain = true;
                    selectImgpos = 4;
                    dialogShow(selectImgpos, isMain, imgfPhotograph4, img_del4);
                    break;
                case R.id.imgfdel1:   //删除图片1
                    if (isEdits == 0) {
                        return;
                    }
                    // Deletes frame 1's image using the FSNO of the last handled result.
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdits, 1, FSNO, "m", imgfPhotograph1, img_del1, false);
                    break;
                case R.id.imgfdel2:   //删除图片2
                    if (isEdits == 0) {
                        return;
                    }
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdits, 2, FSNO, "m", imgfPhotograph2, img_del2, false);
                    break;
                case R.id.imgfdel3:   //删除图片3
                    if (isEdits == 0) {
                        return;
                    }
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdits, 3, FSNO, "m", imgfPhotograph3, img_del3, false);
                    break;
                case R.id.imgfdel4:    //删除图片4
                    if (isEdits == 0) {
                        return;
                    }
                    CustomUitls.deleItem_MI(mContext, httpUtils, isEdits, 4, FSNO, "m", imgfPhotograph4, img_del4, false);
                    break;
                case R.id.tvfEdit:  //可编辑界面时可为取消，否则为编辑
                    // While isback is 1, editing and cancelling are blocked.
                    if (CustomUitls.isback == 1) {
                        Toast.makeText(mContext, "对不起，定制信息上传中，请稍后", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The label doubles as the state: "编辑" enters edit mode and "取消" rolls images
                    // back and locks the screen.
                    if (tvfEdit.getText().equals("编辑")) {  //编辑（默认状态）
                        isEdits = 1;

                        tvfSetProcessTime.setTextColor(getResources().getColor(R.color.colorTextB));
                        etfTell.setTextColor(getResources().getColor(R.color.colorTextB));
                        tvfShowProcessTime.setTextColor(getResources().getColor(R.color.colorTextB));
                        btnfCommitComplaint.setEnabled(true);
                        btnfCommitComplaint.setBackgroundResource(R.drawable.btn_compliant_commit);

                        CustomUitls.setImgBg(true, img_del1, img_del2, img_del3, img_del4);

                        tvfEdit.setText("取消");//可编辑界面
                        etfTell.setEnabled(true);
                        imgfPhotograph1.setEnabled(true);
                        imgfPhotograph2.setEnabled(true);
                        imgfPhotograph3.setEnabled(true);
                        imgfPhotograph4.setEnabled(true);
                        // A frame's tag being set is what shows its delete icon.
                        if (imgfPhotograph1.getTag() != null) {
                            img_del1.setVisibility(View.VISIBLE);
                        }
                        if (imgfPhotograph2.getTag() != null) {
                            img_del2.setVisibility(View.VISIBLE);
                        }
                        if (imgfPhotograph3.getTag() != null) {
                            img_del3.setVisibility(View.VISIBLE);
                        }
                        if (imgfPhotograph4.getTag() != null) {
                            img_del4.setVisibility(View.VISIBLE);
                        }
                        rlfSetProcessTime.setEnabled(true);
                        llfAddProduct.setEnabled(true);

                        lvfComplaints.setEnabled(true);
                        cpAdapter.setListViewStatus(isEdits, lvfComplaints);
                    } else if (tvfEdit.getText().equals("取消")) {
                        // Image records are restored before the controls are locked again.
                        revokeImgUpdate();//撤销图片上传

                        CustomUitls.setImgBg(false, img_del1, img_del2, img_del3, img_del4);
                        isEdits = 0;

                        tvfSetProcessTime.setTextColor(getResources().getColor(R.color.colorBackground));
                        etfTell.setTextColor(getResources().getColor(R.color.colorBackground));
                        tvfShowProcessTime.setTextColor(getResources().getColor(R.color.colorBackground));
                        btnfCommitComplaint.setEnabled(false);
                        btnfCommitComplaint.setBackgroundColor(getResources().getColor(R.color.colorDivider));

                        tvfEdit.setText("编辑");//不可编辑界面
                        etfTell.setEnabled(false);
                        imgfPhotograph1.setEnabled(false);
                        imgfPhotograph2.setEnabled(false);
                        imgfPhotograph3.setEnabled(false);
                        imgfPhotograph4.setEnabled(false);
                        rlfSetProcessTime.setEnabled(false);
                        llfAddProduct.setEnabled(false);

                        lvfComplaints.setEnabled(false);
                        cpAdapter.setListViewStatus(isEdits, lvfComplaints);
                    }
                    break;
                case R.id.btnBack:
                    //针对编辑状态的界面进行阻拦
                    if (CustomUitls.isback == 0) {
                        if (isEdits == 1) {
                            Toast.makeText(mContext, "界面处于编辑状态，请取消后再退出！", Toast.LENGTH_SHORT).show();
                        } else {
                            finish();
                        }
                    } else {
                        Toast.makeText(mContext, "对不起，定制信息上传中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rlfSetProcessTime:   //选择需求时间

                    if (isEdits == 0) {
                        return;
                    }
                    // The picker writes its result into tvfShowProcessTime; submit reads the date
                    // back from that view.
                    CustomTimePickerDialog dialog = new CustomTimePickerDialog(CreatComplaintActivity.this, R.style.CenterDialogStyle, tvfShowProcessTime);
                    dialog.show();
                    needDate = tvfShowProcessTime.getText().toString();
                    break;
                case R.id.llfAddProduct:    //创建需要生产记录的投诉单
                    //主要功能是产生一条需要选择商品的ListView记录条目
                    if (isEdits == 0) {
                        return;
                    }
                    //所有卡片都已选订单才可新增
                    boolean check = true;
                    // A card that is null or has an empty order number blocks adding another card;
                    // an empty list always allows one.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == null || list.get(i).getfOrdNo().equals("")) {
                            //订单号必选
                            check = false;
                            break;
                        }
                    }
                    if (!check) {
                        Toast.makeText(mContext, "尚有未选订单的卡片，暂不能新增！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        try {
                            // Appends a blank card, redraws the list, then refreshes row POS with
                            // any pending order or product. Exceptions here are silently dropped.
                            Iteminfo item = new Iteminfo();
                            list.add(item);
                            AddListviewItem(1);
                            RefreshListviewItem(POS, 1, cpOrder, cpProduct);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 投诉说明添加字符监听事件，防止文本过长，最多过滤为100字符
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Holds the same CharSequence as s, so its length is the current text length.
        private CharSequence temp;//监听不可见的字符变量
        private int selectionStart;
        private int selectionEnd;
        // Limit of 100 characters used by afterTextChanged.
        private int sum = 100;//字符最大数量

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            /**记录文本框已输入的字数*/
            int number = s.length();
            tvfCount.setText("" + number);
            // 以下两个变量用来记录光标的位置
            selectionStart = etfTell.getSelectionStart();
            selectionEnd = etfTell.getSelectionEnd();

            /**控制字数*/
            if (temp.length() > sum) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                etfTell.setText(s);
                etfTell.setSelection(tempSelection);//恢复光标位置
            }
            // Saved after every change, including trimmed ones, so submit sends the text as shown.
            mEditContent = etfTell.getText().toString(); //保存本地信息
        }
    };
}
