/*
 * Shows one page in the com.tencent.smtt WebView under a title bar with a back button. The URL and
 * title come from the webURL and webTitle intent extras, read before the layout is inflated. The
 * views are then looked up, the back button is set to finish, zoom and JavaScript settings are
 * applied, and finally the title is set and the page loaded.
 */
package cn.zendatec.zmn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class TencentWebViewActivity extends Activity {
    private static final String TAG = "Test " + TencentWebViewActivity.class.getSimpleName();

    private WebView tencentWebview;//显示webView的控件

    private String url;
    private String webTitle;
    private TextView txtTitle;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Order matters: initWebView fills the view fields that the later init steps dereference,
        // so it must run first among them.
        parseIntent();
        setContentView(R.layout.tencent_webview_activity);
        initWebView();
        initClickListener();
        initSettings();
        initData();
    }


    private void initWebView() {
        llBack = (LinearLayout)findViewById(R.id.ll_back);
        txtTitle = (TextView)findViewById(R.id.txt_head);
        tencentWebview = (WebView)findViewById(R.id.content_webview);
    }


    private void initClickListener(){
        llBack.setOnClickListener(v -> {
            finish();
        });
    }

    private void initSettings(){
        WebSettings webSettings = tencentWebview.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript is turned on, and zoom is enabled with built-in and on-screen controls. Wide
        // viewport with overview mode fits the page to the screen width at load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        WebSettings.ZoomDensity zoom = WebSettings.ZoomDensity.MEDIUM;
        final int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // 按屏幕密度选择默认缩放
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zoom = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoom = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoom = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                break;
        }
        webSettings.setDefaultZoom(zoom);
    }


    private void initData(){
        txtTitle.setText(webTitle);
        tencentWebview.loadUrl(url);
    }




    /**
     * 获取传递进来的url
     */
    private void parseIntent() {
        Intent intent = getIntent();
        // A missing extra leaves its field null, and initData then passes that value on as it is.
        if (intent != null) {
            if (intent.hasExtra("webURL")) {
                url = intent.getStringExtra("webURL");
            }
            if(intent.hasExtra("webTitle")) {
                webTitle = intent.getStringExtra("webTitle");
            }
        }
    }

}
