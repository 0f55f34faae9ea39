/*
 * Sends WeChat shares built from a JSON parameter string through UMShareUtils and reports the
 * outcome to a Cordova callback. The direct path keeps the callback, activity and JSON in fields.
 * On Android 6.0 and later it first requests read/write permissions with request code 221 and
 * continues in startShare when onAfterApplyAllPermission reports that code; older versions share
 * at once. The panel path skips the permission step and parses its JSON directly. Both paths open
 * the market page and fail with "cancel" when WeChat is missing, and both choose the share kind
 * from shareType.
 */
package cn.zendatec.zmn.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.constants.Permissions;
import cn.zendatec.zmn.proxy.MAInterface;
import cn.zendatec.zmn.util.PermissionHelper;
import cn.zendatec.zmn.util.UMShareUtils;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享:voShareData 用于传递分享参数
 *
 * @param shareType : 分享内容类型 0：文本  1：图片  2：音乐  3：视频 4：链接(默认)
 * @param shareTarget : 分享目标。 默认：0
 * @param shareUrl : 音乐、视频、网页的显示地址、数据流地址
 * @param shareThumb : 标题缩略图地址
 * @param shareTitle : 分享标题
 * @param shareDesc : 分享描述
 */
public class MAShare implements MAInterface {
    private static final String TAG = "Test MAShare";
    /**
     * Set by each entry method; startShare reports to whichever callback was stored last.
     */
    private CallbackContext mCallbackContext;
    private MainActivity mainActivity;
    /**
     * Kept in a field because on Android 6.0+ startShare runs later, from the permission callback,
     * and cannot receive the JSON as an argument.
     */
    private String mShareData;
    private PermissionHelper permissionHelper;
    /**
     * shareType codes are compared as strings, so a JSON number such as 1 still matches after
     * getString turns it into "1".
     */
    private static final String SHARE_TYPE_TEXT = "0";
    private static final String SHARE_TYPE_IMG = "1";
    private static final String SHARE_TYPE_MUSIC = "2";
    private static final String SHARE_TYPE_VIDEO = "3";
    private static final String SHARE_TYPE_WEBURL = "4";


    private void androidWXShare(CallbackContext callbackContext, Context context,String voShareData){
        mCallbackContext = callbackContext;
        mainActivity = (MainActivity)context;
        mShareData = voShareData;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            // Registers this object with the activity so the permission result can be routed back
            // to onAfterApplyAllPermission.
            mainActivity.setPermissionHelper(permissionHelper,this);
            // The API 33 branch uses a separate permission set; the code 221 must match the check
            // in onAfterApplyAllPermission, or sharing never starts.
            permissionHelper.requestPermission(mainActivity,this,
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_READ_AND_WRITE_API33:Permissions.PERMISSIONS_READ_AND_WRITE,
                    221);
        }else{
            // Registered even without a permission request, so the activity still holds a
            // reference to this object.
            mainActivity.setMaInterface(this);
            startShare();
        }
    }

    private void startShare() {
        // Checks for WeChat through the share SDK before any JSON parsing, so invalid parameters
        // are not reported when WeChat is absent.
        if (!UMShareAPI.get(mainActivity).isInstall(mainActivity, SHARE_MEDIA.WEIXIN)) {
            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
            mCallbackContext.error("cancel");
            return;
        }
        LOG.d(TAG,mShareData);
        try {
            // getString throws JSONException for a missing key, so all six keys must be present
            // even when the chosen type ignores some of them.
            JSONObject shareParams = new JSONObject(mShareData);
            String shareType = shareParams.getString("shareType");
            String shareTarget = shareParams.getString("shareTarget");
            String shareUrl = shareParams.getString("shareUrl");
            String shareTitle = shareParams.getString("shareTitle");
            String shareDesc = shareParams.getString("shareDesc");
            String shareThumb = shareParams.getString("shareThumb");
            // Example: {"shareType":"","shareTarget":"",...} becomes type "4" and target "0" and
            // goes to wxShareWebURL; an unknown type such as "7" also ends in the web-link branch.
            if(TextUtils.isEmpty(shareType)) shareType = SHARE_TYPE_WEBURL;
            if(TextUtils.isEmpty(shareTarget)) shareTarget = "0";
            if(TextUtils.equals(shareType,SHARE_TYPE_TEXT)){
                UMShareUtils.wxShareText(mainActivity, shareTarget, shareDesc);
            }else if(TextUtils.equals(shareType,SHARE_TYPE_IMG)){
                UMShareUtils.wxShareImage(mainActivity, shareTarget, shareThumb);
            }else if(TextUtils.equals(shareType,SHARE_TYPE_MUSIC)){
                UMShareUtils.wxShareMusicURL(mainActivity, shareTarget, shareUrl, shareThumb, shareTitle, shareDesc);
            }else if(TextUtils.equals(shareType,SHARE_TYPE_VIDEO)){
                UMShareUtils.wxShareVideoURL(mainActivity, shareTarget, shareUrl, shareThumb, shareTitle, shareDesc);
            }else{
                UMShareUtils.wxShareWebURL(mainActivity, shareTarget, shareUrl, shareThumb, shareTitle, shareDesc);
            }
        } catch (JSONException e) {
            mCallbackContext.error("传参有误，" + e.getMessage());
            LOG.e(TAG,e.getMessage());
            return;
        }
        // Success is reported once the UMShareUtils call returns without a JSON error.
        mCallbackContext.success();
    }

    /**
     * Takes no shareTarget and does not store the JSON, so the shareTarget key is not required
     * here.
     */
    private void androidWXShareWithPanel(CallbackContext callbackContext, Context context,String voShareData) {
        mCallbackContext = callbackContext;
        mainActivity = (MainActivity)context;
        if (!UMShareAPI.get(mainActivity).isInstall(mainActivity, SHARE_MEDIA.WEIXIN)) {
            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
            mCallbackContext.error("cancel");
            return;
        }
        LOG.d(TAG,voShareData);
        try {
            JSONObject shareParams = new JSONObject(voShareData);
            String shareType = shareParams.getString("shareType");
            String shareUrl = shareParams.getString("shareUrl");
            String shareTitle = shareParams.getString("shareTitle");
            String shareDesc = shareParams.getString("shareDesc");
            String shareThumb = shareParams.getString("shareThumb");
            if(TextUtils.isEmpty(shareType)) shareType = SHARE_TYPE_WEBURL;
            if(TextUtils.equals(shareType,SHARE_TYPE_TEXT)){
                UMShareUtils.wxShareTextWithPanel(mainActivity, shareDesc);
            }else if(TextUtils.equals(shareType,SHARE_TYPE_IMG)){
                UMShareUtils.wxShareImageWithPanel(mainActivity, shareThumb);
            }else if(TextUtils.equals(shareType,SHARE_TYPE_MUSIC)){
                UMShareUtils.wxShareMusicURLWithPanel(mainActivity, shareUrl, shareThumb, shareTitle, shareDesc);
            }else if(TextUtils.equals(shareType,SHARE_TYPE_VIDEO)){
                UMShareUtils.wxShareVideoURLWithPanel(mainActivity, shareUrl, shareThumb, shareTitle, shareDesc);
            }else{
                UMShareUtils.wxShareWebURLWithPanel(mainActivity, shareUrl, shareThumb, shareTitle, shareDesc);
            }
        } catch (JSONException e) {
            mCallbackContext.error("传参有误，" + e.getMessage());
            LOG.e(TAG,e.getMessage());
            return;
        }
        mCallbackContext.success();
    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Other request codes are ignored, so permission results meant for other requests never
        // start a share.
        if(requestCode == 221)startShare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
