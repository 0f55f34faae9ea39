package cn.zendatec.zmn.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.zendatec.zmn.proxy.PermissionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：全部已授权时直接回调，否则向用户申请
 */
public class PermissionHelper {

    /**
     * Only the missing permissions are requested. The same requestCode returns through
     * onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, PermissionInterface callback, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onAfterApplyAllPermission(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 全部授权后回调，有被拒绝的权限时提示用户
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           PermissionInterface callback, Activity activity) {
        // Empty results mean the request was interrupted, so neither the toast nor the callback
        // runs.
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // The first denied permission ends the check. Only that one is named, and the callback
            // is skipped.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "未授予权限：" + permissions[i] + "，该功能暂无法使用", Toast.LENGTH_LONG).show();
                return;
            }
        }
        callback.onAfterApplyAllPermission(requestCode);
    }
}
