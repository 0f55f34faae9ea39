package cn.zendatec.zmn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.cordova.LOG;

/**
 * 通用工具
 */
public class CommonUtil {
    private static final String TAG = "Test CommonUtil";

    /** 友盟AppKey */
    private static final String UM_APP_KEY = "YOUR_UM_APP_KEY";

    /** 腾讯云COS存储桶中本应用的文件夹 */
    private static final String COS_BUCKET_FOLDER = "zmn";

    public static String getUmAppKey() {
        return UM_APP_KEY;
    }

    public static String getCosBucketFolderName() {
        return COS_BUCKET_FOLDER;
    }

    /** 32位小写MD5 */
    public static String md5Decode32(String source) {
        try {
            // The text is hashed as UTF-8 bytes, so the same text gives the same hash on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            return "";
        }
    }

    /** 微信是否已安装：先问微信 SDK，api 尚未创建或 SDK 答否时再查包管理器 */
    public static boolean isWeChatAppInstalled(IWXAPI api, Context context) {
        // api is null before the SDK is set up. The package lookup covers that case and a negative
        // SDK answer.
        if (api != null && api.isWXAppInstalled()) {
            return true;
        }
        return PackageUtil.getPackageInfo(context, "com.tencent.mm") != null;
    }

    /** 下载网络文件到应用缓存目录，失败返回 null */
    public static File downloadAndCacheFile(Context context, String fileUrl) {
        // The name comes from the URL hash, so the same URL always maps to the same cache file and
        // a later download overwrites it.
        File file = new File(context.getCacheDir(), "share_" + md5Decode32(fileUrl));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            // Any status other than 200 returns null before the file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                FileUtils.copy(in, out);
            }
            return file;
        } catch (Exception e) {
            LOG.e(TAG, "download " + fileUrl + " failed: " + e.getMessage());
            // A partly written file is removed so no broken file stays under the cached name.
            file.delete();
            return null;
        }
    }

    /** 网络或本地图片的位图，失败返回 null */
    public static Bitmap getThumbnail(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            File file = downloadAndCacheFile(context, path);
            // decodeFile also returns null when the data is not an image.
            return file == null ? null : BitmapFactory.decodeFile(file.getPath());
        }
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // After recycle, the caller must not use the bitmap again.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
