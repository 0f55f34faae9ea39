/*
 * Records the application as a static singleton on create. It then pre-initialises the analytics
 * SDK with the key from CommonUtil and the "UMENG_CHANNEL" channel string, and sets up ToastUtils
 * with the application context.
 */
package cn.zendatec.zmn;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import cn.zendatec.zmn.util.CommonUtil;
import cn.zendatec.zmn.util.ToastUtils;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "Test " + MyApplication.class.getSimpleName();
    private static MyApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(MyApplication.this);
        UMConfigure.preInit(this, CommonUtil.getUmAppKey(), "UMENG_CHANNEL");
        ToastUtils.init(getApplicationContext());
    }

    private static synchronized void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getApplication() {
        return instance;
    }
}
