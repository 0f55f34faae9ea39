package cn.zendatec.zmn.util;

import android.app.Activity;

/**
 * 截屏监听
 */
public class ScreenShotManager {
    private static final ScreenShotManager INSTANCE = new ScreenShotManager();

    public static ScreenShotManager getInstance() {
        return INSTANCE;
    }

    public void setAttachActivity(Activity activity) {
    }

    public void startSnapShotListen() {
    }

    public void stopSnapShotListen() {
    }
}
