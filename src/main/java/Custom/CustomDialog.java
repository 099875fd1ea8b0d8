/*
 * Shows the action menu for one image slot of the complaint form: preview, take a photo, pick from
 * the album, or delete. The constructors store the slot index, the isMain flag, an optional
 * position and the slot's photo and delete ImageViews; onCreate records isMain in shared
 * preferences and routes every button to one click listener. The slot's current image is read from
 * the photo ImageView's tag as a CpImageInfo, and null there means the slot is empty. The camera
 * and album choices remove any image already in the slot through CustomUitls.deleItem_MI. They
 * then request permissions before launching the camera or the album picker with a CustomUitls
 * request code.
 */
package Custom;

import Common.AppGlobal;
import Common.ImageUtil;

import Entity.CpImageInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import velmerex.mobileorder.ImgActivityItem;
import velmerex.mobileorder.R;
import velmerex.mobileorder.complaint.CreatComplaintActivity;
import velmerex.mobileorder.complaint.SelectCpicFormAlbum;

/**
 * 自定义dialog用于照相机或者本地上传。
 */
public class CustomDialog extends Dialog {

    private CreatComplaintActivity mContext;// 上下文
    /**
     * Slot index handed on to deleItem_MI, deleteImg and the album picker (as SELECTIMGPOS).
     */
    private int selectImgpos;
    /**
     * Saved under ISMAIN in shared preferences and sent to the album picker; when false the picker
     * also gets POSITION.
     */
    private boolean isMain;
    private Button btnfPreview;// 预览图片按钮
    private Button btnfPhotograph;// 拍照公共按钮
    private Button btnfAlbum;// 相册公共按钮
    private Button btnfDelete;// 删除公共按钮

    private RelativeLayout r_img_cal;

    /**
     * Preferences file ismain_sp; onCreate clears it, so right after onCreate ISMAIN is its only
     * key.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private ImageView imgfpht;// 记录当前位置的iamge

    private ImageView imgdell;// 记录当前位置的删除image
    /**
     * Stays -1 unless the six-argument constructor sets it.
     */
    private int position=-1;
    /**
     * HTTP client passed to deleItem_MI when an existing image is removed from the slot.
     */
    private HttpUtils httpUtils;

    /**
     * Leaves position at -1, so an album pick with isMain false sends POSITION as -1.
     */
    public CustomDialog(CreatComplaintActivity context, int selectImgpos,
                        boolean isMain, ImageView imgfpht, ImageView imgdell) {
        super(context);
        this.mContext = context;
        this.selectImgpos = selectImgpos;
        this.isMain = isMain;
        this.imgfpht = imgfpht;
        this.imgdell = imgdell;
        httpUtils = new HttpUtils();
    }
    public CustomDialog(CreatComplaintActivity context, int selectImgpos,int position,
                        boolean isMain, ImageView imgfpht, ImageView imgdell) {
        super(context);
        this.mContext = context;
        this.selectImgpos = selectImgpos;
        this.isMain = isMain;
        this.position=position;
        this.imgfpht = imgfpht;
        this.imgdell = imgdell;
        httpUtils = new HttpUtils();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        // clear() drops every earlier key before ISMAIN is written; commit() writes synchronously
        // and its success flag is not read.
        sp = mContext.getSharedPreferences("ismain_sp", mContext.MODE_PRIVATE);
        editor = sp.edit();
        editor.clear();
        editor.putBoolean("ISMAIN", isMain);
        editor.commit();

        btnfPreview = (Button) findViewById(R.id.btnyls);
        btnfPhotograph = (Button) findViewById(R.id.btnxj);
        btnfAlbum = (Button) findViewById(R.id.btnxc);

        btnfDelete = (Button) findViewById(R.id.btndelete);

        r_img_cal = (RelativeLayout) findViewById(R.id.R_img);


        // One listener serves all five views and tells them apart by view id.
        btnfPreview.setOnClickListener(listener);
        btnfPhotograph.setOnClickListener(listener);
        btnfAlbum.setOnClickListener(listener);
        btnfDelete.setOnClickListener(listener);
        r_img_cal.setOnClickListener(listener);

        // setHeight pins the preview button's minimum and maximum height to 5 pixels.
        btnfPreview.setHeight(5);
        btnfPhotograph.setSingleLine(true);
        btnfAlbum.setSingleLine(true);
        btnfDelete.setSingleLine(true);

    }

    // 监听器
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnyls:

                    // With no image in the slot there is nothing to preview, so the dialog closes
                    // with a hint instead.
                    CpImageInfo info = (CpImageInfo) imgfpht.getTag();
                    if (info == null) {
                        CustomDialog.this.dismiss();
                        Toast.makeText(mContext, "请先从相册或相机选择图片",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Type "m" builds the path from the upload id and file name. Type "i" uses the
                    // folder the upload went to, the card number (fsno, the card index, plus one), so
                    // upload id 5, fsno "3" and a.jpg give /Upload/temp/5/4/a.jpg. Any other type
                    // leaves path null.
                    String path = null;
                    if ("m".equals(info.getType())) {
                         path = "http://" +
                                AppGlobal.HttpUrl + "/Upload/temp/" + info.getUpload_id()
                                + "/" + info.getFilename();
                    } else if ("i".equals(info.getType())) {
                         path = "http://" +
                                AppGlobal.HttpUrl + "/Upload/temp/" + info.getUpload_id()
                                + "/" + (Integer.parseInt(info.getFsno()) + 1) + "/"
                                + info.getFilename();
                    }
                    // The viewer gets its URL through this static field rather than an intent
                    // extra, so it is set before startActivity; a null path is passed on as is.
                    ImgActivityItem.imgPath = path;
                    Intent intent = new Intent(mContext, ImgActivityItem.class);
                    mContext.startActivity(intent);
                    CustomDialog.this.dismiss();
                    break;
                case R.id.R_img:
                    CustomDialog.this.dismiss();
                    break;
                // Dismisses first, then cam() asks for permissions through the activity.
                case R.id.btnxj:
                    CustomDialog.this.dismiss();
                    cam();
                    break;
                case R.id.btnxc:
                    CustomDialog.this.dismiss();
                    // parseInt below throws NumberFormatException when fsno is not a number.
                    CpImageInfo shownInfo = (CpImageInfo) imgfpht.getTag();
                    if (shownInfo!=null){
                        // The old image is removed before the permission prompt, so it is gone
                        // even if permissions are denied; cam() instead removes it only after they
                        // are granted.
                        CustomUitls.deleItem_MI(mContext, httpUtils, 1,
                                selectImgpos, Integer.parseInt(shownInfo.getFsno()),
                                shownInfo.getType(), imgfpht, imgdell, true);
                    }

                    // Asks for read and write storage; the picker is started only from
                    // permissionGranted.
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permissions) {// 允许权限
                                    // POSITION is added only for a non-main slot; otherwise both
                                    // branches send the same extras.
                                    if (!isMain) {
                                        Intent intent = new Intent();
                                        Bundle b = new Bundle();
                                        b.putInt("POSITION", position);
                                        b.putBoolean("ISMAIN", isMain);
                                        b.putInt("SELECTIMGPOS", selectImgpos);
                                        intent.putExtras(b);
                                        intent.setClass(mContext,
                                                SelectCpicFormAlbum.class);
                                        // The picked image comes back to the complaint activity's
                                        // onActivityResult under REQUEST_CODE_PICK_IMAGE.
                                        mContext.startActivityForResult(intent, CustomUitls.REQUEST_CODE_PICK_IMAGE);
                                    } else {
                                        Intent intent = new Intent();
                                        Bundle b = new Bundle();
                                        b.putBoolean("ISMAIN", isMain);
                                        b.putInt("SELECTIMGPOS", selectImgpos);
                                        intent.putExtras(b);
                                        intent.setClass(mContext,
                                                SelectCpicFormAlbum.class);
                                        mContext.startActivityForResult(intent, CustomUitls.REQUEST_CODE_PICK_IMAGE);

                                    }
                                }

                                @Override
                                public void permissionDenied(@NonNull String[] permissions) {
                                    Toast.makeText(mContext,"缺少必要权限，无法使用读取相册",Toast.LENGTH_SHORT).show();
                                }
                            } ,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    break;
                // Deletion goes through the activity's static deleteImg with the slot index and
                // isMain; no image info is read here.
                case R.id.btndelete:
                    CustomDialog.this.dismiss();
                    CreatComplaintActivity.deleteImg(1, selectImgpos, isMain);

                    break;
                case R.id.img_delete:
                    CustomDialog.this.dismiss();

                    break;
                default:
                    break;
            }

        }

    };

    // 照相方法
    @SuppressLint("SimpleDateFormat")
    public void cam() {

        // The tag is read once, before the prompt, and the callback uses this snapshot even if the
        // slot changes while the prompt is shown.
        final CpImageInfo imgInfo = (CpImageInfo) imgfpht.getTag();// 获取当前图片信息

        PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        // An image already in the slot is removed before a new photo replaces it.
                        if (imgInfo != null) {
                            CustomUitls.deleItem_MI(mContext, httpUtils, 1,
                                    selectImgpos, Integer.parseInt(imgInfo.getFsno()),
                                    imgInfo.getType(), imgfpht, imgdell, true);
                        }

                        // Nothing is captured unless external storage is mounted; otherwise a
                        // toast reports that there is no storage card.
                        if (Environment.getExternalStorageState().equals(

                                Environment.MEDIA_MOUNTED)) {
                            try {
                                // Photos go to CpImgFormC at the storage root; mkdir creates only
                                // that last folder.
                                String filePath = Environment.getExternalStorageDirectory() + "/CpImgFormC";
                                File f = new File(filePath);
                                if (!f.exists()) {
                                    f.mkdir();
                                }
                                Date date = new Date();
                                // The name is IMG_, a 14-digit timestamp to the second, the
                                // absolute value of a random int, and .jpg, so two photos in the
                                // same second rarely clash; the static field lets the name outlive
                                // this dialog.
                                CreatComplaintActivity.localTempImageName = "IMG_"
                                        + (new SimpleDateFormat("yyyyMMddHHmmss"))
                                        .format(date)
                                        + Math.abs((new Random()).nextInt())
                                        + ".jpg";
                                File file = new File(f, CreatComplaintActivity.localTempImageName);
                                // Passes REQUEST_CODE_CAPTURE_CAMEIA as the request code for the
                                // capture.
                                ImageUtil.takePicture(mContext, file, CustomUitls.REQUEST_CODE_CAPTURE_CAMEIA);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "没有找到储存目录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "没有储存卡", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        Toast.makeText(mContext,"缺少必要权限，无法使用拍照功能",Toast.LENGTH_SHORT).show();
                    }
                },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
    }

}
