/*
 * Shows the same screen as the Tencent variant, but built on the platform android.webkit.WebView.
 * The webURL and webTitle intent extras are read first. Then the layout is inflated, the views
 * found, the back button set to finish, the settings applied, and the page loaded under its title.
 */
package cn.zendatec.zmn;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    private static final String TAG = "Test " + WebViewActivity.class.getSimpleName();

    private WebView webView;//显示webView的控件

    private String url;
    private String webTitle;
    private TextView txtTitle;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // parseIntent runs before the view setup. initWebView runs before the other init steps
        // because they dereference the fields it fills.
        parseIntent();
        setContentView(R.layout.webview_activity);
        initWebView();
        initClickListener();
        initSettings();
        initData();
    }


    private void initWebView() {
        llBack = (LinearLayout)findViewById(R.id.ll_back);
        txtTitle = (TextView)findViewById(R.id.txt_head);
        webView = (WebView)findViewById(R.id.content_webview);
    }


    private void initClickListener(){
        llBack.setOnClickListener(v -> {
            finish();
        });
    }

    private void initSettings(){
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode makes the page start zoomed out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        // Each block runs only from the API level in its check; at HONEYCOMB or above, all of them
        // run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(true);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            webSettings.setBuiltInZoomControls(true);
        }
        // Below DONUT, density stays 0, which matches no case and so leaves the zoom at MEDIUM.
        int density = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            density = getResources().getDisplayMetrics().densityDpi;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // 按屏幕密度选择默认缩放
            webSettings.setLoadWithOverviewMode(true);
            WebSettings.ZoomDensity zoom = WebSettings.ZoomDensity.MEDIUM;
            // E.g. 160 dpi (DENSITY_MEDIUM) keeps MEDIUM, 240 dpi gets FAR and 120 dpi gets CLOSE.
            // 320 or 480 dpi fall to default and stay MEDIUM.
            switch (density) {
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
    }


    private void initData(){
        txtTitle.setText(webTitle);
        webView.loadUrl(url);
    }




    /**
     * 获取传递进来的url
     */
    private void parseIntent() {
        Intent intent = getIntent();
        // Extras are read only when present, so an absent webURL or webTitle leaves its field null
        // for initData.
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
