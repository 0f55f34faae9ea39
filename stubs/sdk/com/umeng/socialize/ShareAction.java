// Stand-in for UMeng's share SDK (com.umeng.socialize), which no registry serves: a share is
// handed to the platform's app as a plain ACTION_SEND text intent to its package; the share
// board is a plain AlertDialog list of the display list.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    /** Names the SHARE_MEDIA a share went to (WEIXIN and WEIXIN_CIRCLE are the same app). */
    public static final String EXTRA_PLATFORM = "com.umeng.socialize.PLATFORM";

    private final Activity activity;
    private String text;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA media) {
        this.platform = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            listener.onError(platform, new IllegalStateException(platform.label + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(platform.packageName)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text != null ? text : media.asText())
                .putExtra(EXTRA_PLATFORM, platform.name());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
            return;
        }
        // onResult fires as soon as the intent starts, whereas UMeng's SDK reports a result only
        // once the platform answers.
        listener.onResult(platform);
    }

    public void open(ShareBoardConfig config) {
        String[] labels = new String[displayList.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = displayList[i].label;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> setPlatform(displayList[which]).share());
        if (config.cancelButtonVisible) {
            builder.setNegativeButton("取消", (dialog, which) -> listener.onCancel(null));
        }
        // Page calls arrive on Cordova's bridge thread; a dialog needs the UI thread.
        activity.runOnUiThread(builder::show);
    }
}
