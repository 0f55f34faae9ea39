package cn.zendatec.zmn.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChatShareUtil, a library call with no caller in the app, on the real WeChat open SDK. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareUtilTest {

    @Test
    public void tellsWhetherWeChatIsInstalledBeforeAndAfterTheApiExists() {
        Application app = RuntimeEnvironment.getApplication();
        WeChatShareUtil util = WeChatShareUtil.getWxShareInstance();
        util.setApplicationContext(app);
        assertFalse(util.isWeChatInstalled());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(util.isWeChatInstalled());
    }
}
