/*
 * A lazily created singleton wraps the WeChat OpenSDK and sends text, image, music, video and web
 * page messages, plus an authorization request. The call order matters: setApplicationContext
 * stores a weak context reference, getWxAPI then creates and registers the IWXAPI with that
 * context, and the share methods send through the api field that getWxAPI filled. Most share
 * methods build the message on a new background thread, because they may download or decode
 * images. Failures show a toast and return without sending. Every message thumbnail is scaled to
 * THUMB_SIZE square, and the target string is parsed into the numeric WeChat scene.
 */
package cn.zendatec.zmn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.cordova.LOG;

/**
 * description: 微信开放平台分享辅助类
 */
public class WeChatShareUtil {

    private static final String TAG = "Test WeChatShareUtil";
    /*微信AppID*/
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /*分享到微信的图标的大小*/
    private static final int THUMB_SIZE = 150;
    /**
     * Stays null until getWxAPI runs, and the share methods and getAuthToken read this field
     * directly instead of calling getWxAPI.
     */
    private IWXAPI api;

    /**
     * The field is volatile so that the double-checked locking in getWxShareInstance publishes a
     * fully constructed instance to other threads.
     */
    private static volatile WeChatShareUtil wxShareInstance;

    /**
     * Held weakly, so get() can return null once the context has been garbage collected; callers
     * here pass that result on without a check.
     */
    private WeakReference<Context> appContext;

    /**
     * 获取分享类的实例对象
     *
     * @return WeChatShareUtil
     */
    public static WeChatShareUtil getWxShareInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (wxShareInstance == null) {
            synchronized (WeChatShareUtil.class) {
                if (wxShareInstance == null) {
                    wxShareInstance = new WeChatShareUtil();
                }
            }
        }
        return wxShareInstance;
    }

    /**
     * 获取微信Api
     *
     * @return IWXAPI
     */
    public IWXAPI getWxAPI() {
        // Registration is lazy and happens once; later calls return the cached api.
        if (api == null) {
            regToWx();
        }
        return api;
    }

    /*注册到微信*/
    private void regToWx() {
        // appContext must already be set by setApplicationContext, otherwise dereferencing it here
        // throws a NullPointerException. The same app id is used both to create the API and to
        // register it.
        api = WXAPIFactory.createWXAPI(appContext.get(), WeChatShareUtil.WX_APP_ID, true);
        api.registerApp(WeChatShareUtil.WX_APP_ID);
    }

    public void setApplicationContext(Context context) {
        appContext = new WeakReference<>(context);
    }

    public boolean isWeChatInstalled() {
        if (appContext != null) {
            // Passes the current api field, which is still null if getWxAPI has not run yet.
            // Without a stored context the method returns false.
            return CommonUtil.isWeChatAppInstalled(api, appContext.get());
        }
        return false;
    }

    /**
     * 分享文本信息
     *
     * @param target 分享目标场景，作为微信 scene 值
     * @param msg    分享的文本信息
     */
    public void wxShareText(String target, final String msg) {
        LOG.d(TAG, "wxShareText: target=" + target + ",desc=" + msg);
        // The message is built and sent on a new thread, so this method returns before the request
        // is sent.
        new Thread(() -> {
            WXTextObject textObject = new WXTextObject();
            //设置文本
            textObject.text = msg;
            //用 WXTextObject 对象初始化一个 WXMediaMessage 消息
            WXMediaMessage msgInner = new WXMediaMessage();
            msgInner.mediaObject = textObject;
            //描述
            msgInner.description = msg;
            //构建一个Req
            SendMessageToWX.Req reqObj = new SendMessageToWX.Req();
            // The transaction is the type prefix followed by the current milliseconds; for
            // example, 12345 ms gives "text12345".
            reqObj.transaction = buildTransaction("text");
            reqObj.message = msgInner;
            // The target must be a decimal integer string: "0" gives scene 0. A value like "a"
            // makes Integer.valueOf throw NumberFormatException inside the worker thread, and
            // nothing is sent.
            reqObj.scene = Integer.valueOf(target);
            api.sendReq(reqObj);
        }).start();
    }

    /**
     * 构建请求的唯一标识：类型前缀加当前时间戳
     *
     * @param type 消息类型
     * @return 请求标识
     */
    private String buildTransaction(final String type) {
        // With a null type only the milliseconds are returned. Two requests of the same type made
        // within one millisecond get identical strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享图片信息
     *
     * @param target  分享目标场景，作为微信 scene 值
     * @param imgPath 分享的图片网络URL/本地Path
     */
    public void wxShareImage(String target, final String imgPath) {
        LOG.d(TAG, "wxShareImage: target=" + target + ",imgPath=" + imgPath);
        new Thread(() -> {
            WXImageObject imageObject;
            Bitmap bitmap;
            // For http or https URLs, the file is downloaded and cached first. The image object
            // then refers to it by absolute path, and the decoded bitmap is used only to build the
            // thumbnail.
            if (URLUtil.isHttpsUrl(imgPath) || URLUtil.isHttpUrl(imgPath)) {
                File picFile = CommonUtil.downloadAndCacheFile(appContext.get(), imgPath);
                if (picFile != null) {
                    imageObject = new WXImageObject();
                    imageObject.setImagePath(picFile.getAbsolutePath());
                    bitmap = BitmapUtil.getBitmapFromUri(appContext.get(), Uri.fromFile(picFile));
                    if (bitmap == null) {
                        ToastUtils.showLongToast("分享失败");
                        return;
                    }
                } else {
                    // Any download failure, shown by a null file, ends the thread with a toast
                    // before any message is built.
                    ToastUtils.showLongToast("下载图片资源失败");
                    return;
                }
            } else {
                // Anything else is treated as a local path. getThumbnail decodes it, and the image
                // object then embeds that bitmap rather than a path.
                bitmap = CommonUtil.getThumbnail(appContext.get(), imgPath);
                if (bitmap != null) {
                    imageObject = new WXImageObject(bitmap);
                } else {
                    ToastUtils.showLongToast("分享失败");
                    return;
                }
            }
            WXMediaMessage msgLocal = new WXMediaMessage();
            msgLocal.mediaObject = imageObject;
            // The thumbnail is forced to 150 by 150 without keeping the aspect ratio, so a 600x300
            // picture is squeezed to a square.
            Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msgLocal.thumbData = CommonUtil.bmpToByteArray(resultBitmap, true);
            bitmap.recycle();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msgLocal;
            // The scene is parsed here, after the download and decoding, so a bad target string
            // still costs the full image work.
            req.scene = Integer.valueOf(target);
            api.sendReq(req);
        }).start();
    }

    /**
     * 分享本地图片
     *
     * @param target    分享目标场景，作为微信 scene 值
     * @param localPath 本地图片路径
     */
    private void wxShareLocalImage(String target, String localPath) {
        // Unlike the public methods, this one runs on the caller's thread, so the file decode
        // blocks that thread.
        LOG.d(TAG, "localPath is " + localPath);
        File file = new File(localPath);
        // Missing files stop here with a toast, and so do files that cannot be decoded.
        if (!file.exists()) {
            ToastUtils.showLongToast("文件不存在, path = " + localPath);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        if (bitmap == null) {
            ToastUtils.showLongToast("分享失败");
            return;
        }
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage msgLocal = new WXMediaMessage();
        msgLocal.mediaObject = wxImageObject;
        // The scaled copy is made before the original is recycled, since scaling needs the
        // original's pixels.
        Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        msgLocal.thumbData = CommonUtil.bmpToByteArray(resultBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msgLocal;
        req.scene = Integer.valueOf(target);
        api.sendReq(req);
    }

    /**
     * 分享音乐信息
     *
     * @param target      分享目标场景，作为微信 scene 值
     * @param musicURL    分享的音乐url
     * @param thumbPath   分享的音乐缩略图url
     * @param title       分享的音乐标题
     * @param description 分享的音乐描述
     */
    public void wxShareMusic(final String target, final String musicURL, final String thumbPath, final String title, final String description) {
        LOG.d(TAG, "wxShareMusic: target=" + target + ",musicURL=" + musicURL + ",thumb=" + thumbPath + ",title=" + title + ",desc=" + description);
        new Thread(() -> {
            // The empty checks run on the worker thread, so the caller gets no return value and
            // only sees the toast.
            if (TextUtils.isEmpty(musicURL) || TextUtils.isEmpty(thumbPath)) {
                ToastUtils.showLongToast("分享链接或缩略图不能为空");
                return;
            }
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = musicURL;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = title;
            msg.description = description;
            // If the thumbnail cannot be decoded the music is not shared at all, even though the
            // link itself is valid.
            Bitmap bitmap = CommonUtil.getThumbnail(appContext.get(), thumbPath);
            if (bitmap != null) {
                Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                bitmap.recycle();
                msg.thumbData = CommonUtil.bmpToByteArray(resultBitmap, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("music");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                api.sendReq(req);
            } else {
                ToastUtils.showLongToast("分享失败");
            }
        }).start();
    }

    /**
     * 分享视频信息
     *
     * @param target      分享目标场景，作为微信 scene 值
     * @param videoUrl    分享的视频url
     * @param thumbPath   分享的视频缩略图url
     * @param title       分享的视频标题
     * @param description 分享的视频描述
     */
    public void wxShareVideo(final String target, final String videoUrl, final String thumbPath, final String title, final String description) {
        LOG.d(TAG, "wxShareVideo: target=" + target + ",webURL=" + videoUrl + ",thumb=" + thumbPath + ",title=" + title + ",desc=" + description);
        new Thread(() -> {
            // Only the video URL is checked up front. A missing or undecodable thumbnail is caught
            // later by the null bitmap branch, which shows "分享失败".
            if (TextUtils.isEmpty(videoUrl)) {
                ToastUtils.showLongToast("分享链接或缩略图不能为空");
                return;
            }
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = videoUrl;

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.mediaObject = video;
            msg.title = title;
            msg.description = description;

            Bitmap bitmap = CommonUtil.getThumbnail(appContext.get(), thumbPath);
            if (bitmap != null) {
                Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                bitmap.recycle();
                msg.thumbData = CommonUtil.bmpToByteArray(resultBitmap, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("video");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                // The transaction prefix "video" and the parsed scene follow the same pattern as
                // the other share methods.
                api.sendReq(req);
            } else {
                ToastUtils.showLongToast("分享失败");
            }
        }).start();
    }

    /**
     * 分享网页信息
     *
     * @param target      分享目标场景，作为微信 scene 值
     * @param webURL      分享的网页URL
     * @param thumbPath   分享的网页缩略图URL
     * @param title       分享的网页标题
     * @param description 分享的网页描述
     */
    public void wxShareWeb(final String target, final String webURL, final String thumbPath, final String title, final String description) {
        LOG.d(TAG, "wxShareWeb: target=" + target + ",webURL=" + webURL + ",thumb=" + thumbPath + ",title=" + title + ",desc=" + description);
        new Thread(() -> {
            // Both the page link and the thumbnail path must be non-empty, or the thread shows a
            // toast and stops.
            if (TextUtils.isEmpty(webURL) || TextUtils.isEmpty(thumbPath)) {
                ToastUtils.showLongToast("分享链接或缩略图不能为空");
                return;
            }
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = webURL;
            // This constructor attaches the webpage object as the message's media, so there is no
            // separate mediaObject assignment.
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = title;
            msg.description = description;
            Bitmap bitmap = CommonUtil.getThumbnail(appContext.get(), thumbPath);
            if (bitmap != null) {
                Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                bitmap.recycle();
                msg.thumbData = CommonUtil.bmpToByteArray(resultBitmap, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                api.sendReq(req);
            } else {
                ToastUtils.showLongToast("分享失败");
            }
        }).start();
    }

    /**
     * 微信分享认证
     */
    public void getAuthToken() {
        // Runs on the caller's thread and sends through the api field like the share methods. It
        // requests the four listed scopes with a fixed state of "none", and the authorization
        // result is not returned by this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "none";
        api.sendReq(req);
    }

}
