/*
 * Base Activity that reports app starts to the push SDK on create, and keeps ScreenShotManager
 * attached and listening only while it is resumed.
 */
package cn.zendatec.zmn;

import android.app.Activity;
import android.os.Bundle;

import cn.zendatec.zmn.util.ScreenShotManager;

import com.umeng.message.PushAgent;

/**
 * 带截屏监听的 Activity 基类
 */
public class ScreenShotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //增加推送统计
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attached on every resume, so the manager refers to whichever subclass instance was
        // most recently resumed.
        ScreenShotManager.getInstance().setAttachActivity(this);
        ScreenShotManager.getInstance().startSnapShotListen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenShotManager.getInstance().stopSnapShotListen();
    }
}
