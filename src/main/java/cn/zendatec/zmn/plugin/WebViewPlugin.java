/*
 * Opens pages for the Cordova side. One method starts the in-app TencentWebViewActivity with a URL
 * and title read from JSON. The other hands a URL to whichever app handles ACTION_VIEW and ignores
 * calls that come too close together. Both take the activity from the context argument and report
 * success after startActivity returns, or the exception message.
 */
package cn.zendatec.zmn.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.TencentWebViewActivity;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class WebViewPlugin {

    private MainActivity mainActivity;

    /**
     * Time in milliseconds of the last accepted browser open; starting at 0 lets the first call
     * through.
     */
    private long clickTime = 0;

    /**
     * The param must be JSON holding "webURL" and "webTitle"; a missing key throws JSONException,
     * and the callback gets its message.
     */
    private void skipToPrivacy(CallbackContext callbackContext, Context context, String param) {
        mainActivity = (MainActivity) context;
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.getString("webURL");
            String title = jsonObject.getString("webTitle");
            skipToWebView(title, url);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void skipToWebView(String title, String url) {
        Intent intent = new Intent(mainActivity, TencentWebViewActivity.class);
        intent.putExtra("webURL", url);
        intent.putExtra("webTitle", title);
        mainActivity.startActivity(intent);
    }

    /**
     * Reads the key "WebURL" with a capital W, unlike skipToPrivacy. If the last accepted call was
     * at 5000 ms and this one comes at 6500 ms, then 1500 < 2000, and it returns without answering
     * the callback.
     */
    private void androidBrowserLoad(CallbackContext callbackContext, Context context, String param) {
        // ignore repeated clicks within two seconds
        if (System.currentTimeMillis() - clickTime < 2000)
            return;
        // Stamped before parsing, so a call whose JSON fails still blocks the next two seconds.
        clickTime = System.currentTimeMillis();
        mainActivity = (MainActivity) context;
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.getString("WebURL");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mainActivity.startActivity(intent);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }
}
