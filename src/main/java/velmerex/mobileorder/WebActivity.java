/*
 * Hosts one WebView page whose path and title come from the launching intent, and exposes this
 * activity to page JavaScript as "myObject" so the page can open native screens. onCreate wires
 * the views, copies the TITLE and WEBURL extras into static fields and shows the title. onResume
 * then builds the page URL from AppGlobal.HttpUrl, that path and AppGlobal.User, and loads it
 * while ifIfRefresh is 1. Most JavaScript methods clear ifIfRefresh before opening another screen,
 * so coming back does not reload the page. A scan result returns through onActivityResult, which
 * reloads the page with the barcode appended.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.PageEnum;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

@TargetApi(11)
public class WebActivity extends Activity {
    /**
     * Request code that ScanCart passes to startActivityForResult and that onActivityResult
     * matches to recognise a scan result.
     */
    private int REQUESTCODE = 1;
    private WebView webView;
    /**
     * These three fields are static, so every instance and other classes share them; initData
     * overwrites the title and path each time an instance is created.
     */
    public static String sTitle;//标题
    public static String sHttp;//链接网址
    public static String sBarCode;//扫描条码
    private Button btnBack;
    private Button btnScan;
    private Button btnExcept;
    private Button btnPay;
    private TextView tvfTitle;
    private TextView txtfBack;
    private LinearLayout layoutPay;

    /**
     * 1 lets onResume reload the page; 0 stops it. This class only ever sets it to 0, so once
     * cleared, this instance never reloads in onResume again.
     */
    private int ifIfRefresh = 1;    //防止系统跳入时刷新页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        // The order matters: initControl finds tvfTitle and initData sets sTitle, and loadData
        // needs both.
        initControl();
        initData();
        loadData();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    void initControl() {
        layoutPay = (LinearLayout) findViewById(R.id.layoutPay);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(clickListener);
        tvfTitle = (TextView) findViewById(R.id.tvfTitle);
        txtfBack = (TextView) findViewById(R.id.txtfBack);
        txtfBack.setOnClickListener(clickListener);
        webView = (WebView) findViewById(R.id.webView1);
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = webView.getSettings();
        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setLightTouchEnabled(true);
        // 支持通过JS打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientDemo());
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // Page drawing is forced onto the software layer instead of hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持通过JS打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the methods below as window.myObject.ScanCart() and so on; on API 17
        // and later only methods marked @JavascriptInterface can be called.
        webView.addJavascriptInterface(this, "myObject");
        webView.setWebViewClient(new WebViewClientDemo());
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(clickListener);
        btnExcept = (Button) findViewById(R.id.btnExcept);
        btnExcept.setOnClickListener(clickListener);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(clickListener);
        // The pay bar is shown only when the current page is PageEnum.Pay; if currPage is null,
        // the layout's own visibility is kept.
        if (AppGlobal.currPage != null) {
            if (AppGlobal.currPage.equals(PageEnum.Pay)) {
                layoutPay.setVisibility(View.VISIBLE);
            } else {
                layoutPay.setVisibility(View.GONE);
            }
        }
    }

    void initData() {
        // The launching intent must carry extras, because the result is dereferenced without a
        // check.
        Bundle extras = this.getIntent().getExtras();
        sTitle = extras.getString("TITLE");
        sHttp = extras.getString("WEBURL");
    }

    void loadData() {
        tvfTitle.setText(sTitle);
    }

    @Override
    protected void onResume() {
        if (ifIfRefresh == 1) {
            String url = "http://" + AppGlobal.HttpUrl + sHttp + "?arg0=" + AppGlobal.User;
            webView.loadUrl(url);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code leaves the page as it is.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            sBarCode = data.getStringExtra("barcode");
            // Example: barcode "123" turns the URL above into "...?arg0=u1&arg1=123".
            String url = "http://" + AppGlobal.HttpUrl + sHttp + "?arg0=" + AppGlobal.User + "&arg1=" + sBarCode;
            webView.loadUrl(url);
            ifIfRefresh = 0;    // onResume, which follows, must not reload the page without the code
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button and the back text both close the activity; the pay button opens
            // PayActivity.
            switch (v.getId()) {
                case R.id.btnBack:
                case R.id.txtfBack:
                    finish();
                    break;
                case R.id.btnPay:
                    Intent intent = new Intent(WebActivity.this, PayActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 扫描购物车中的商品
     */
    @JavascriptInterface
    public void ScanCart() {
        //直接在js中调用该方法。同时在本类中实现该方法，实现android与js的交互
        Intent intent = new Intent(WebActivity.this, CaptureActivity.class);
        // Started for a result so the scanned code comes back to onActivityResult under
        // REQUESTCODE.
        WebActivity.this.startActivityForResult(intent, REQUESTCODE);
    }

    /*
     * 点击大图；1，户型图，2,楼书，3缩略图
     * */
    @JavascriptInterface
    public void ViewPic(int fsourceid, String furl) {
        ifIfRefresh = 0;
        String url = "";
        Intent intent = new Intent();
        intent.setClass(WebActivity.this, ImageViewPic.class);
        if (fsourceid == 1) {
            url = "http://" + AppGlobal.HttpUrl + "/" + furl;
        } else if (fsourceid == 2) {
            //楼书
            url = furl;
        } else if (fsourceid == 3) {
            //缩略图
            url = "http://" + AppGlobal.HttpUrl + "/Web/MOB/GetFileStream_Backup.ashx?sUrl=" + furl;
        }
        intent.putExtra("imgurl", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void ViewProdProgress(String fordno, String ffgcode) {
        ifIfRefresh = 0;
        //View Product progress
        Intent intent = new Intent();
        intent.setClass(WebActivity.this, ProdprogressActivity.class);
        intent.putExtra("fordno", fordno);
        intent.putExtra("ffgcode", ffgcode);
        startActivity(intent);
    }

    @JavascriptInterface
    public void SelImg() {
        // The image picker opens only if both storage permissions are granted; a denial does
        // nothing.
        PermissionsUtil.requestPermission(this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                Intent intent = new Intent(WebActivity.this, SelectImg.class);
                startActivity(intent);
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @JavascriptInterface
    public void CameraImg() {
        // Unlike ScanCart, this uses startActivity, so no barcode returns through
        // onActivityResult. ifIfRefresh is also left unchanged, so the page can reload on return.
        Intent intent = new Intent(WebActivity.this, CaptureActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void SetCartCust(String msg) {
        ifIfRefresh = 0;
        // Passed through a static field on ImgActivity rather than an intent extra, and set before
        // the activity is started.
        ImgActivity.fSNo = msg;
        Intent intent = new Intent(WebActivity.this, ImgActivity.class);
        startActivity(intent);
    }

    private class WebViewClientDemo extends WebViewClient {
        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView; returning true tells WebView that the app
            // handled the navigation.
            view.loadUrl(url);
            return true;
        }
    }

    private class WebViewChromeClient extends WebChromeClient {
        private Context context;

        public WebViewChromeClient(Context context) {
            this.context = context;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // A script that opens a window gets a fresh WebView with JavaScript enabled and this
            // same chrome client.
            WebView newWebView = new WebView(context);
            WebSettings webSettings = newWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            newWebView.setWebChromeClient(this);

            // The transport in resultMsg.obj receives the new view, and sending the message
            // completes window creation; returning true reports that a window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }
}
