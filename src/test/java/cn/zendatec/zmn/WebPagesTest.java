/*
 * Opens each web page activity with webURL and webTitle extras, then checks the header title, the
 * URL the web view loaded, and that the back button finishes the page. The X5 page and the plain
 * page share the same open helper.
 */
package cn.zendatec.zmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app (X5) and plain web pages: title, page, back. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The extras are in the starting intent, so onCreate reads them during setup. The header title
     * is asserted before the activity is handed back.
     */
    private static Activity open(Class<? extends Activity> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra("webURL", "http://127.0.0.1/privacy.html")
                .putExtra("webTitle", "隐私政策");
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.txt_head)).getText().toString());
        return activity;
    }

    @Test
    public void inAppPageShowsTitleLoadsUrlAndGoesBack() {
        Activity activity = open(TencentWebViewActivity.class);
        // The X5 view is not a platform WebView, so its URL is read directly and not through a
        // Robolectric shadow.
        com.tencent.smtt.sdk.WebView web = activity.findViewById(R.id.content_webview);
        assertEquals("http://127.0.0.1/privacy.html", web.getUrl());
        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainPageShowsTitleLoadsUrlAndGoesBack() {
        Activity activity = open(WebViewActivity.class);
        WebView web = activity.findViewById(R.id.content_webview);
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(web).getLastLoadedUrl());
        // The plain page must also turn JavaScript on.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
