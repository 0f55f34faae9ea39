/*
 * Loads an image file at reduced size, turns it upright by its EXIF orientation, and writes it to
 * a target path as JPEG. compressBitmap drives the flow: getBitmapFromFile does a bounds-only
 * decode, takes a sample size from getRatioSize, decodes, and rotates by readPictureDegree.
 * compressBitmap then encodes at quality 100 and encodes once more at a lower quality when the
 * bytes exceed its limit.
 */
package cn.zendatec.zmn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.LOG;

public class NativeUtil {
    private static final String TAG = "Test NativeUtil";

    /**
     * Returns false when the source cannot be decoded or the target cannot be written, and true
     * after the JPEG is written; missing parent folders of the target are created first.
     */
    public static boolean compressBitmap(String curFilePath, String targetFilePath) {
        LOG.d(TAG,"curFilePath=" + curFilePath + ",targetFilePath=" + targetFilePath);
        Bitmap bitmap = getBitmapFromFile(curFilePath);
        if(bitmap == null) {
            return false;
        }

        int maxQuality = 100;
        int maxSize = 1887436;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, maxQuality, stream);
        byte[] byteArray = stream.toByteArray();

        if (byteArray.length > maxSize) {
            // Quality drops by how many whole multiples of maxSize the first encoding spans:
            // 10,000,000 bytes gives times 5, so quality 95. The second encoding is written
            // without checking its size again.
            int times = byteArray.length / maxSize;
            int quality;
            if(times > 8) {
                quality = (int)(maxQuality * 0.9);
            } else if(times > 3) {
                quality = (int)(maxQuality * 0.95);
            } else {
                quality = 98;
            }
            // Reset clears the first encoding so the stream holds only the new one.
            stream.reset();
            LOG.d(TAG,"compress : times = " + times + " , quality = " + quality);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        File file = new File(targetFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(stream.toByteArray());
            fos.flush();
        } catch (Exception e) {
            LOG.d(TAG,e.getMessage());
            return false;
        }

        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;
    }

    /**
     * Returns the larger of the two floored ratios against 1080 wide and 1920 high, and never less
     * than 1: 4000x3000 gives 3 and 1, so 3. As inSampleSize this shrinks each side by that
     * factor.
     */
    private static int getRatioSize(int bitWidth, int bitHeight) {
        int imageMaxSize = 1080;
        int imageHeightMaxSize = 1920;
        // 缩放比
        int widthRatio = 1;
        int heightRatio = 1;
        if(bitWidth > imageMaxSize) {
            widthRatio = bitWidth / imageMaxSize;
        }
        if(bitHeight > imageHeightMaxSize) {
            heightRatio = bitHeight / imageHeightMaxSize;
        }
        return widthRatio <= heightRatio ? heightRatio : widthRatio;
    }

    private static Bitmap getBitmapFromFile(String curFilePath) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size is known before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(curFilePath, opts);
        opts.inSampleSize = getRatioSize(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inDither = false;

        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];

        Bitmap bitmap = null;
        File file = new File(curFilePath);
        try {
            // A path that is not a regular file leaves bitmap null, which the caller treats as
            // failure.
            if (file.isFile() && file.exists()) {
                bitmap = BitmapFactory.decodeFile(curFilePath, opts);
                if(null == bitmap)
                {
                    return null;
                }

                int angle = readPictureDegree(curFilePath);

                Matrix matrix = new Matrix();
                if (angle != 0) {
                    matrix.postRotate(angle);
                }

                float scaleWidth     = 1280.0f / (float)bitmap.getWidth();
                float scaleHeight    = 960.0f / (float)bitmap.getHeight();
                LOG.d(TAG, "scaleWidth: " + scaleWidth);
                LOG.d(TAG, "scaleHeight: " + scaleHeight);

                // The matrix holds only the EXIF rotation, so this copy is turned upright, with
                // filtering applied to the transformed pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * Maps EXIF orientations for 90, 180 and 270 to those degrees; any other orientation,
     * including mirrored ones, or a read error gives 0.
     */
    private static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

}
