/*
 * Drives the MAShare and MAUMLogin page calls on a freshly started MainActivity and checks the
 * Answer each call returns, along with the intents Robolectric records as started. setUp grants
 * the permissions before every test. share builds the request JSON. installWeChat adds a WeChat
 * package to the shadow package manager, which lets a share go to WeChat instead of its store
 * page. sentToWeChat then takes the next recorded intent, checks it, and returns the platform it
 * names.
 */
package cn.zendatec.zmn.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.TestSupport;
import cn.zendatec.zmn.TestSupport.Answer;
import cn.zendatec.zmn.constants.Permissions;

import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** WeChat share (androidWXShare, androidWXShareWithPanel) and WeChat login through page calls. */
@RunWith(RobolectricTestRunner.class)
public class MAShareTest {
    /**
     * A new MainActivity for each test, created in setUp; every call and every recorded intent in
     * a test goes through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startMain();
        // Granted on the application after the activity has started, so the calls below find these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PERMISSIONS_READ_AND_WRITE_API33);
    }

    /**
     * All six keys are present and only shareDesc has content, so sentToWeChat can match "hello"
     * against EXTRA_TEXT; in these tests target "0" gives WEIXIN and "1" gives WEIXIN_CIRCLE.
     */
    private static String share(String type, String target) throws Exception {
        return new JSONObject().put("shareType", type).put("shareTarget", target).put("shareUrl", "")
                .put("shareTitle", "").put("shareDesc", "hello").put("shareThumb", "").toString();
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // ApplicationInfo carries the same package name, so the shadow package manager holds a
        // complete entry for com.tencent.mm.
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** The ACTION_SEND handed to WeChat; returns the platform it names. */
    private String sentToWeChat() {
        // Each call takes and removes the oldest recorded intent, so two shares in one test are
        // checked in the order they were sent.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        return sent.getStringExtra(ShareAction.EXTRA_PLATFORM);
    }

    @Test
    public void withoutWeChatShareOpensItsStorePageAndCancels() throws Exception {
        // WeChat is not installed here, so the call fails with "cancel" and the one started intent
        // is the market page.
        Answer answer = TestSupport.call(activity, "MAShare.androidWXShare", share("0", "0"));
        assertFalse(answer.ok());
        assertEquals("cancel", answer.message());
        assertEquals("market://details?id=com.tencent.mm",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void textShareGoesToWeChatOrMoments() throws Exception {
        installWeChat();
        assertTrue(TestSupport.call(activity, "MAShare.androidWXShare", share("0", "0")).ok());
        assertEquals("WEIXIN", sentToWeChat());
        assertTrue(TestSupport.call(activity, "MAShare.androidWXShare", share("0", "1")).ok());
        assertEquals("WEIXIN_CIRCLE", sentToWeChat());
    }

    @Test
    public void missingKeyIsAnError() throws Exception {
        installWeChat();
        // Only shareType is sent, so the missing keys make the call fail; the message starts with
        // the fixed error prefix.
        Answer answer = TestSupport.call(activity, "MAShare.androidWXShare", "{\"shareType\":\"0\"}");
        assertFalse(answer.ok());
        assertTrue(answer.message(), answer.message().startsWith("传参有误，"));
    }

    @Test
    public void panelShareGoesToThePickedPlatform() throws Exception {
        installWeChat();
        // The call returns ok before any platform has been picked; the share only happens once an
        // item in the dialog is clicked.
        assertTrue(TestSupport.call(activity, "MAShare.androidWXShareWithPanel", share("0", "")).ok());
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the panel leads to WEIXIN_CIRCLE, which is the same result as target "1"
        // above.
        shadowOf(panel).clickOnItem(1);
        assertEquals("WEIXIN_CIRCLE", sentToWeChat());
    }

    @Test
    public void weChatLoginAnswersTheError() {
        // The login call gets an empty JSON object and is expected to fail with an
        // unavailable-login message.
        Answer answer = TestSupport.call(activity, "MAUMLogin.androidWeChatLogin", "{}");
        assertFalse(answer.ok());
        assertTrue(answer.message(), answer.message().contains("登录暂不可用"));
    }
}
