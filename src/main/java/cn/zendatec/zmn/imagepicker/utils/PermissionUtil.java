/*
 * Reports whether the picker may both read images and use the camera, choosing the storage
 * permission by API level.
 */
package cn.zendatec.zmn.imagepicker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * 功    能：权限检测帮助类
 */
public class PermissionUtil {

    /**
     * 检测权限
     */
    public static boolean checkPermission(Context ctx) {
        // Starts false, so any branch where a permission is missing returns false.
        boolean bPermissions = false;

        // From API 33 (TIRAMISU), image access is governed by READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE, so checking the old permission there would not reflect image
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //存储读取、相机权限
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                bPermissions = true;
            }
        } else  {
            //存储读取、相机权限
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                bPermissions = true;
            }
        }

        // True only when both permissions for the running API level are granted; this method only
        // checks and never requests.
        return bPermissions;
    }
}
