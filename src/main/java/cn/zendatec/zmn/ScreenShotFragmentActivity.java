/*
 * FragmentActivity base with the same lifecycle hooks as ScreenShotActivity, built on the androidx
 * FragmentActivity. It sends a push-SDK app-start report on create and listens for screenshots
 * from onResume until onPause.
 */
package cn.zendatec.zmn;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.zendatec.zmn.util.ScreenShotManager;

import com.umeng.message.PushAgent;

/**
 * 带截屏监听的 FragmentActivity 基类
 */
public class ScreenShotFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //增加推送统计
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attached on every resume, so the manager refers to the most recently resumed
        // activity.
        ScreenShotManager.getInstance().setAttachActivity(this);
        ScreenShotManager.getInstance().startSnapShotListen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenShotManager.getInstance().stopSnapShotListen();
    }
}
