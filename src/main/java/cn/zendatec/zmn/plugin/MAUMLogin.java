/*
 * Starts a WeChat authorization through the UMeng share SDK and reports its outcome to a Cordova
 * callback. The login method stores the activity and callback in fields, then hands the SDK an
 * anonymous listener. The listener answers the stored callback: the platform info map as a JSON
 * object on completion, the throwable's message on error, and the plain string "cancel" on
 * cancellation. The two interface callbacks have empty bodies.
 */
package cn.zendatec.zmn.plugin;

import android.content.Context;
import android.content.Intent;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.proxy.MAInterface;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class MAUMLogin implements MAInterface {
    private final static String TAG = "Test MAUMLogin";

    private MainActivity mainActivity;

    /**
     * Read by the listener only when the SDK answers, so a second login started before the first
     * returns sends both results to the newer callback.
     */
    private CallbackContext callBack;

    private void androidWeChatLogin(CallbackContext callbackContext, Context context, String param) {
        // The context must be a MainActivity; any other type throws ClassCastException here,
        // before the SDK is called.
        mainActivity = (MainActivity) context;
        callBack = callbackContext;
        UMShareAPI.get(mainActivity).getPlatformInfo(mainActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LOG.d(TAG, "UMAuth onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                LOG.d(TAG, "UMAuth onComplete");
                JSONObject jMap = new JSONObject(map);
                LOG.d(TAG, jMap.toString());
                callBack.success(jMap);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LOG.d(TAG, "UMAuth onError");
                callBack.error(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LOG.d(TAG, "UMAuth onCancel");
                // Cancellation goes through success, so the JavaScript side must compare the value
                // with "cancel" to tell it from a real login.
                callBack.success("cancel");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {

    }
}
