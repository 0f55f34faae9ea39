/*
 * Tests WeChatShareUtil through its shared instance, which is given the application context before
 * use. The install check is expected to flip from false to true once a WeChat package is added to
 * the shadow package manager. Sharing an image from a local UpdateServer whose bytes are not an
 * image is expected to end in a failure toast.
 */
package cn.zendatec.zmn.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.zendatec.zmn.TestSupport;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateServer;

/** WeChatShareUtil, a library call with no caller in the app, on the real WeChat open SDK. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareUtilTest {

    @Test
    public void tellsWhetherWeChatIsInstalledBeforeAndAfterTheApiExists() {
        Application app = RuntimeEnvironment.getApplication();
        WeChatShareUtil util = WeChatShareUtil.getWxShareInstance();
        // The context has to be set before isWeChatInstalled or wxShareImage is called.
        util.setApplicationContext(app);
        assertFalse(util.isWeChatInstalled());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(util.isWeChatInstalled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which refuses bytes that are no image
    public void remoteImageThatCannotBeDecodedTellsTheUserTheShareFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateServer server = new UpdateServer().start();
        // The served file is plain text, which the native decoder refuses.
        server.addFile("/files/broken.jpg", "no image".getBytes(StandardCharsets.UTF_8));
        WeChatShareUtil util = WeChatShareUtil.getWxShareInstance();
        util.setApplicationContext(app);
        util.wxShareImage("0", server.url() + "/files/broken.jpg");
        // The toast comes after the download completes, so the test waits for that rather than
        // checking straight away.
        TestSupport.idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
    }
}
