/*
 * Static helpers that save a bitmap to a file as JPEG and decode an image from a content Uri. On
 * failure they log and return false or null instead of throwing.
 */
package cn.zendatec.zmn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.cordova.LOG;

/**
 * 位图读写
 */
public class BitmapUtil {
    private static final String TAG = "Test BitmapUtil";

    /** 以 JPEG 保存到 path，返回是否成功 */
    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // The path must include a directory part. Any missing directories are created before
        // writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting, and the result of compress becomes the
            // return value.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            return false;
        }
    }

    /** 解码 Uri 指向的图片，失败返回 null */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            return null;
        }
    }
}
