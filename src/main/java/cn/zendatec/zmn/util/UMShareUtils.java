/*
 * Static helpers hand text, images, web pages, videos and music to the Umeng share SDK for WeChat
 * friends, WeChat Moments or WeChat Work. The methods come in two families. The panel variants
 * build a ShareBoardConfig (board at the bottom, circular icons, a cancel button) and call
 * open(config), so the user picks one of the three platforms. The direct variants turn a target
 * string into one platform with getSharePlatform and call share() at once. Every variant attaches
 * a listener that only writes lifecycle events to the log, so callers get no result back; no state
 * is shared between calls besides TAG.
 */
package cn.zendatec.zmn.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;

/**
 * description: 友盟分享工具类
 */
public class UMShareUtils {

    /**
     * Log tag used by every share listener in this class, so all share lifecycle output can be
     * filtered under one name.
     */
    private static final String TAG = "Test UMShareUtils";


    /**
     * 分享文本信息（带分享面板形式）
     *
     * @param context 上下文
     * @param msg     分享的文本信息
     */
    public static void wxShareTextWithPanel(Activity context, String msg) {
        // The board config only shapes the picker UI and takes effect only when passed to
        // open(config); the direct share() methods further down never build one.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        // The chain only describes the share and shows the board; the actual send starts after the
        // user taps one of the three listed platforms, and the listener is then invoked for that
        // platform.
        new ShareAction(context)
                .withText(msg)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WXWORK)
                .setCallback(new UMShareListener() {
                    // The listener only logs; onStart, onResult, onError and onCancel do not
                    // notify the caller, so this method cannot report success or failure.
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // Unlike the media variants, this onError logs without the throwable's
                        // message.
                        Log.d(TAG, " UMShare onError");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                })
                .open(config);
    }


    /**
     * 分享图片信息（带分享面板形式）
     *
     * @param context     上下文
     * @param imagePathUrl 分享的图片网络url/本地path
     */
    public static void wxShareImageWithPanel(Activity context, String imagePathUrl) {
        UMImage umImage;
        UMImage thumbImage;
        if (imagePathUrl.startsWith("https://") || imagePathUrl.startsWith("http://")) {
            // For a network URL the main image and the thumbnail are two separate UMImage objects
            // built from the same URL string.
            umImage = new UMImage(context, imagePathUrl);
            thumbImage = new UMImage(context, imagePathUrl);
        } else {
            // A non-URL string is treated as a filesystem path. If the file exists it is wrapped
            // as a File; otherwise the raw string is passed to the string constructor instead.
            File imageFile = new File(imagePathUrl);
            if (imageFile.exists()) {
                umImage = new UMImage(context, imageFile);//本地文件
            } else {
                umImage = new UMImage(context, imagePathUrl);
            }
            // The thumbnail is always built from the File object here, whether or not the main
            // image took the File or the string constructor.
            thumbImage = new UMImage(context, imageFile);
        }
        // Only the thumbnail's compression settings are changed, to quality-based compression with
        // PNG output; the main image keeps the SDK defaults.
        thumbImage.compressStyle = UMImage.CompressStyle.QUALITY;
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        // Attaching the thumbnail must happen before withMedia is called below, so that the share
        // action carries the image and its preview together.
        umImage.setThumb(thumbImage);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        // Same board setup and display list as the text variant; only the payload passed to
        // withMedia differs.
        new ShareAction(context)
                .withMedia(umImage)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WXWORK)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The error log appends the throwable's message after a comma, so the
                        // failure reason reaches the log.
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).open(config);
    }


    /**
     * 分享网页信息（带分享面板形式）
     *
     * @param context   上下文
     * @param webURL    分享的网页url
     * @param thumbPath 分享的网页缩略图url
     * @param title     分享的网页标题
     * @param desc      分享的网页描述
     */
    public static void wxShareWebURLWithPanel(Activity context, String webURL, String thumbPath, String title, String desc) {
        // The page link, title, description and thumbnail are set on one UMWeb object. The
        // thumbnail string goes straight to UMImage with no http or file check, unlike the image
        // methods above.
        UMWeb web = new UMWeb(webURL);
        web.setDescription(desc);
        web.setThumb(new UMImage(context, thumbPath));
        web.setTitle(title);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        // Opens the same three-platform board as the other panel methods, with the web object as
        // the payload.
        new ShareAction(context)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WXWORK)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).open(config);
    }


    /**
     * 分享视频信息（带分享面板形式）
     *
     * @param context   上下文
     * @param videoURL    分享的视频url
     * @param thumbPath 分享的视频缩略图url
     * @param title     分享的视频标题
     * @param desc      分享的视频描述
     */
    public static void wxShareVideoURLWithPanel(Activity context, String videoURL, String thumbPath, String title, String desc) {
        // The video is shared by URL only. Its title, description and thumbnail travel with the
        // UMVideo object, and nothing is downloaded here.
        UMVideo video = new UMVideo(videoURL);
        //分享视频的缩略图
        UMImage image = new UMImage(context, thumbPath);
        video.setDescription(desc);
        video.setThumb(image);
        video.setTitle(title);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        // Same board and logging listener as the other panel methods; only the UMVideo payload
        // differs.
        new ShareAction(context)
                .withMedia(video)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WXWORK)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).open(config);
    }


    /**
     * 分享音乐信息（带分享面板形式）
     *
     * @param context     上下文
     * @param musicURL    分享的音乐url
     * @param thumbPath   分享的音乐缩略图url
     * @param title       分享的音乐标题
     * @param description 分享的音乐描述
     */
    public static void wxShareMusicURLWithPanel(Activity context, String musicURL, String thumbPath, String title, String description) {
        // The music is shared by URL; UMusic carries the link together with the title, description
        // and a thumbnail built from the thumbPath string.
        UMusic music = new UMusic(musicURL);
        //分享音乐的缩略图
        UMImage image = new UMImage(context, thumbPath);
        music.setDescription(description);
        music.setThumb(image);
        music.setTitle(title);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        // Same board and listener pattern, with the UMusic object as the payload.
        new ShareAction(context)
                .withMedia(music)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WXWORK)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).open(config);
    }


    /**
     * 将目标场景字符串转换为友盟分享平台，未知值默认为微信好友
     *
     * @param target "0" 好友;"1" 朋友圈;"2" 企业微信
     * @return 分享平台
     */
    public static SHARE_MEDIA getSharePlatform(String target) {
        // The switch uses String equality, so a null target throws a NullPointerException before
        // any case is tested. Any string other than "0", "1" or "2" lands on the default. For
        // example, "1" gives WEIXIN_CIRCLE, while "3" or "" gives WEIXIN, the same as "0".
        SHARE_MEDIA share_platform;
        switch (target) {
            case "0":
                share_platform = SHARE_MEDIA.WEIXIN;
                break;
            case "1": //分享到朋友圈
                share_platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "2": //企业微信
                share_platform = SHARE_MEDIA.WXWORK;
                break;
            default:
                share_platform = SHARE_MEDIA.WEIXIN;
                break;
        }
        return share_platform;
    }

    /**
     * 分享文本信息
     *
     * @param context 上下文
     * @param target 分享目标场景："0" 好友;"1" 朋友圈;"2" 企业微信
     * @param msg     分享的文本信息
     */
    public static void wxShareText(Activity context, String target, String msg) {
        // No panel is shown; setPlatform fixes the single destination from getSharePlatform, and
        // share() dispatches at once. Passing target "2" sends straight to WXWORK.
        new ShareAction(context)
                .withText(msg)
                .setPlatform(getSharePlatform(target))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // As in the panel text method, the error callback logs without the
                        // throwable's message.
                        Log.d(TAG, " UMShare onError");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).share();
    }

    /**
     * 分享图片信息
     *
     * @param context     上下文
     * @param target 分享目标场景："0" 好友;"1" 朋友圈;"2" 企业微信
     * @param imagePathUrl 分享的图片网络url/本地path
     */
    public static void wxShareImage(Activity context, String target, String imagePathUrl) {
        // The source resolution repeats wxShareImageWithPanel: an http(s) prefix means a network
        // URL, otherwise a local path that falls back to the string constructor when the file is
        // missing.
        UMImage umImage;
        UMImage thumbImage;
        if (imagePathUrl.startsWith("https://") || imagePathUrl.startsWith("http://")) {
            umImage = new UMImage(context, imagePathUrl);
            thumbImage = new UMImage(context, imagePathUrl);
        } else {
            File imageFile = new File(imagePathUrl);
            if (imageFile.exists()) {
                umImage = new UMImage(context, imageFile);//本地文件
            } else {
                umImage = new UMImage(context, imagePathUrl);
            }
            // The thumbnail again always comes from the File object, even when the main image took
            // the string constructor.
            thumbImage = new UMImage(context, imageFile);
        }
        // Only the thumbnail is switched to quality compression with PNG output before it is
        // attached to the main image.
        thumbImage.compressStyle = UMImage.CompressStyle.QUALITY;
        thumbImage.compressFormat = Bitmap.CompressFormat.PNG;
        umImage.setThumb(thumbImage);

        // The configured image goes to the single platform picked by the target string, with no
        // board.
        new ShareAction(context)
                .withMedia(umImage)
                .setPlatform(getSharePlatform(target))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).share();
    }

    /**
     * 分享网页信息
     *
     * @param context     上下文
     * @param target      分享目标场景："0" 好友;"1" 朋友圈;"2" 企业微信
     * @param webURL      分享的网页url
     * @param thumbPath   分享的网页缩略图url
     * @param title       分享的网页标题
     * @param description 分享的网页描述
     */
    public static void wxShareWebURL(Activity context, String target, String webURL, String thumbPath, String title, String description) {
        // The web fields are filled exactly as in the panel variant, and the thumbnail string is
        // passed on without a URL or file check.
        UMWeb web = new UMWeb(webURL);
        web.setDescription(description);
        web.setThumb(new UMImage(context, thumbPath));
        web.setTitle(title);

        // Sends the page directly to the mapped platform, for example target "1" posts to Moments,
        // and logs the outcome through the shared listener pattern.
        new ShareAction(context)
                .withMedia(web)
                .setPlatform(getSharePlatform(target))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).share();
    }


    /**
     * 分享视频信息
     *
     * @param context     上下文
     * @param target      分享目标场景："0" 好友;"1" 朋友圈;"2" 企业微信
     * @param videoURL    分享的视频url
     * @param thumbPath   分享的视频缩略图url
     * @param title       分享的视频标题
     * @param description 分享的视频描述
     */
    public static void wxShareVideoURL(Activity context, String target, String videoURL, String thumbPath, String title, String description) {
        // The UMVideo object carries the link and its metadata; the thumbnail is handed over as a
        // raw string and is not loaded here.
        UMVideo video = new UMVideo(videoURL);
        //分享视频的缩略图
        UMImage image = new UMImage(context, thumbPath);
        video.setDescription(description);
        video.setThumb(image);
        video.setTitle(title);

        // The video goes straight to the mapped platform, and errors are logged together with the
        // throwable message.
        new ShareAction(context)
                .withMedia(video)
                .setPlatform(getSharePlatform(target))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).share();
    }


    /**
     * 分享音乐信息
     *
     * @param context     上下文
     * @param target      分享目标场景："0" 好友;"1" 朋友圈;"2" 企业微信
     * @param musicURL    分享的音乐url
     * @param thumbPath   分享的音乐缩略图url
     * @param title       分享的音乐标题
     * @param description 分享的音乐描述
     */
    public static void wxShareMusicURL(Activity context, String target, String musicURL, String thumbPath, String title, String description) {
        // The music link, title, description and thumbnail are bundled into UMusic, just as in the
        // panel music method.
        UMusic music = new UMusic(musicURL);
        //分享音乐的缩略图
        UMImage image = new UMImage(context, thumbPath);
        music.setDescription(description);
        music.setThumb(image);
        music.setTitle(title);

        // The music goes straight to the mapped platform through share(), logging each callback
        // without informing the caller.
        new ShareAction(context)
                .withMedia(music)
                .setPlatform(getSharePlatform(target))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, " UMShare onError" + "  , " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, " UMShare onCancel");
                    }
                }).share();
    }

}
