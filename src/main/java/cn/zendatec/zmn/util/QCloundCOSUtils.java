package cn.zendatec.zmn.util;

import android.content.Context;

import cn.zendatec.zmn.Interface.COSDownloadInterface;
import cn.zendatec.zmn.Interface.COSUploadInterface;

/**
 * 腾讯云COS上传下载
 */
public class QCloundCOSUtils {
    public static void syncUploadFile(Context context, String localPath, String objectKey, boolean isImage, COSUploadInterface callback) {
    }

    public static void asyncUploadFile(Context context, String localPath, String objectKey, boolean isImage, COSUploadInterface callback) {
    }

    public static void syncDownloadFile(Context context, String objectKey, String folder, COSDownloadInterface callback) {
    }

    public static void asynDownloadFile(Context context, String objectKey, String folder, COSDownloadInterface callback) {
    }
}
