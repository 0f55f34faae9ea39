// Stand-in for UMeng's share SDK (com.umeng.socialize), which no registry serves: answers from the
// package manager whether a platform's app is installed; sign-in (a UMeng service) is not rebuilt
// and always reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** UMAuthListener's action for getPlatformInfo, as UMeng numbers it. */
    private static final int ACTION_GET_PROFILE = 2;

    public static UMShareAPI get(Context context) {
        // Each call builds a new object, unlike UMeng's get, which returns one shared instance.
        return new UMShareAPI();
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        listener.onError(media, ACTION_GET_PROFILE,
                new UnsupportedOperationException(media.label + "登录暂不可用"));
    }

    public void release() {
        // Nothing is held between calls.
    }
}
