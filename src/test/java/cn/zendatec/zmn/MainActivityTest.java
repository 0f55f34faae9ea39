/*
 * Robolectric tests of the main Cordova screen drive page calls through TestSupport.call into the
 * MABridge plugin. They check the intents started, the JSON answered, the dialogs and fragments
 * shown, and the static fields in Configuration. setUp resets those static fields and the plugin's
 * static callback before it starts a fresh activity, because that state outlives a single test in
 * the same JVM. Much of the work lands on the paused main looper, so tests call idle() before they
 * assert on fragments, dialogs or an empty result list.
 */
package cn.zendatec.zmn;

import static cn.zendatec.zmn.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendatec.zmn.TestSupport.Answer;
import cn.zendatec.zmn.config.Configuration;
import cn.zendatec.zmn.fragment.AppUpdateDescFragment;
import cn.zendatec.zmn.fragment.VideoWorkProgressFragment;
import cn.zendatec.zmn.plugin.MAHandlerMessagePlugin;
import cn.zendatec.zmn.util.ShareRefrenceUtil;

import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh MainActivity for each test, built by setUp after the static state is reset.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static state other tests in this JVM may have left behind.
        Configuration.PUBLIC_CLASS_ID = "";
        Configuration.LOGIN_USER_NAME = "";
        // The plugin keeps the page's callback in a static field, and getMessageRoute sets it. A
        // callback left by an earlier test would change what onNewIntent does with
        // PUBLIC_CLASS_ID, so it is set back to null by reflection.
        Field callback = MAHandlerMessagePlugin.class.getDeclaredField("mCallbackContext");
        callback.setAccessible(true);
        callback.set(null, null);
        // startMain forgets FileProvider roots, builds the activity through setup, stops the page
        // load and idles the looper.
        activity = TestSupport.startMain();
    }

    /**
     * Runs every task already due on the paused main looper: fragment transactions, dismissals and
     * posted callbacks. Results that come from other threads need TestSupport.idleUntil instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgeCallsTheNamedMethodWithItsJsonAndRefusesUnknownOnes() {
        // The action is "Plugin.method", and call wraps the JSON text as the single argument.
        // handled is the value that execute returned, and ok() waits for the first result and
        // checks for OK status.
        Answer answer = call(activity, "WebViewPlugin.skipToPrivacy",
                "{\"webURL\":\"http://127.0.0.1/privacy.html\",\"webTitle\":\"隐私政策\"}");
        assertTrue(answer.handled);
        assertTrue(answer.ok());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TencentWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/privacy.html", page.getStringExtra("webURL"));
        assertEquals("隐私政策", page.getStringExtra("webTitle"));

        // With webTitle absent, the call answers an error and starts no page.
        Answer missing = call(activity, "WebViewPlugin.skipToPrivacy", "{\"webURL\":\"http://127.0.0.1/\"}");
        assertFalse(missing.ok());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown method, an unknown plugin, or an action with no plugin part makes execute
        // return false. Only handled is read here, because ok() would wait 20 s for a result and
        // then fail.
        assertFalse(call(activity, "WebViewPlugin.noSuchMethod", "{}").handled);
        assertFalse(call(activity, "NoSuchPlugin.skipToPrivacy", "{}").handled);
        assertFalse(call(activity, "skipToPrivacy", "{}").handled);
    }

    @Test
    public void getDeviceNoSendsTokenUserAndPublicClassOnce() throws Exception {
        // Both values are set before the call, because the answer reads them from Configuration.
        Configuration.LOGIN_USER_NAME = "user1";
        Configuration.PUBLIC_CLASS_ID = "pc1";
        JSONObject json = new JSONObject(call(activity, "MADeviceInfo.getDeviceNo", "").message());
        // deviceId is the Umeng push registration id of this context.
        assertEquals(PushAgent.getInstance(activity).getRegistrationId(), json.getString("deviceId"));
        assertEquals("user1", json.getString("userName"));
        assertEquals("pc1", json.getString("publicClassID"));
        // The call consumes the public class id by resetting it to "", so one id is sent once.
        assertEquals("", Configuration.PUBLIC_CLASS_ID);
    }

    @Test
    public void launchHandleMessageStartSendsStoredMessageAndEndClearsIt() {
        // messageInfo is kept in shared preferences, and launchHandleMessageStart answers the
        // stored text unchanged.
        ShareRefrenceUtil.save(activity, "messageInfo", "{\"route\":\"aixin.msg\"}");
        assertEquals("{\"route\":\"aixin.msg\"}",
                call(activity, "MAHandlerMessagePlugin.launchHandleMessageStart", "").message());

        // A value saved just before launchHandleMessageEnd is still cleared: End answers "" and
        // empties messageInfo.
        ShareRefrenceUtil.save(activity, "messageInfo", "{\"route\":\"aixin.later\"}");
        assertEquals("", call(activity, "MAHandlerMessagePlugin.launchHandleMessageEnd", "").message());
        assertEquals("", ShareRefrenceUtil.get(activity, "messageInfo"));
    }

    @Test
    public void pendingPublicClassIsRoutedOnceAPageHasRegistered() throws Exception {
        Configuration.PUBLIC_CLASS_ID = "pc2";
        // No page has registered yet, so onNewIntent leaves the id pending in Configuration.
        activity.onNewIntent(new Intent(activity, MainActivity.class));
        assertEquals("pc2", Configuration.PUBLIC_CLASS_ID);

        // getMessageRoute registers the page's callback without answering at once; after idle the
        // result list is still empty.
        Answer page = call(activity, "MAHandlerMessagePlugin.getMessageRoute", "");
        idle();
        assertTrue(page.results.isEmpty());
        // Now a page is registered, so this intent routes the pending id. The answer is a route of
        // aixin.publicclass carrying publicClassID pc2, and the field is cleared.
        activity.onNewIntent(new Intent(activity, MainActivity.class));
        JSONObject route = new JSONObject(page.message());
        assertEquals("aixin.publicclass", route.getString("route"));
        assertEquals("pc2", route.getString("publicClassID"));
        assertEquals("", Configuration.PUBLIC_CLASS_ID);

        // that callback is answered: a later id waits for the page to register again
        Configuration.PUBLIC_CLASS_ID = "pc3";
        // The one registered callback has been answered, so pc3 stays pending until the page calls
        // getMessageRoute again.
        activity.onNewIntent(new Intent(activity, MainActivity.class));
        assertEquals("pc3", Configuration.PUBLIC_CLASS_ID);
    }

    @Test
    public void loadsTheBundledPageOrTheUpdatedWwwWhenOneIsInstalled() throws Exception {
        // appView is read by reflection, and under Robolectric its view is a platform WebView
        // whose shadow records the last URL loaded.
        WebView web = (WebView) TestSupport.appView(activity).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());

        // The www folder is written before a new activity starts, because the start page is chosen
        // at startup. Once files/www/index.html exists, the activity loads it as a file: URL
        // instead of the bundled asset.
        File page = new File(activity.getFilesDir(), "www/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html></html>".getBytes());
        MainActivity updated = TestSupport.startMain();
        WebView updatedWeb = (WebView) TestSupport.appView(updated).getView();
        assertEquals("file:" + page.getPath(), shadowOf(updatedWeb).getLastLoadedUrl());
    }

    @Test
    public void versionDescriptionAndLocationServiceDialogs() {
        // The fragment is looked up by its simple class name as the tag, and idle is needed first
        // to commit the transaction.
        activity.showAppVersionDesc("2.28.001.003", "修复已知问题");
        idle();
        DialogFragment desc = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(AppUpdateDescFragment.class.getSimpleName());
        assertEquals("2.28.001.003", ((TextView) desc.getView().findViewById(R.id.txt_name)).getText().toString());
        assertEquals("修复已知问题", ((TextView) desc.getView().findViewById(R.id.txt_desc)).getText().toString());
        // Close dismisses the fragment; after idle it is gone from the manager.
        desc.getView().findViewById(R.id.btn_close).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(AppUpdateDescFragment.class.getSimpleName()));

        // The positive button of the location dialog opens the location source settings and
        // dismisses the dialog.
        activity.showLocationServiceDialog();
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(location.isShowing());
    }

    @Test
    public void uploadProgressShowsPercentageAndClosesAtTotal() {
        // Progress is sent as a percentage: 512 of 2048 gives 512*100/2048 = 25. With the flag
        // true, the title shows the upload text.
        activity.showuploadProgressDialog(512, 2048, true);
        idle();
        VideoWorkProgressFragment progress = (VideoWorkProgressFragment)
                activity.getFragmentManager().findFragmentByTag("progress_dialog");
        assertTrue(progress.getDialog().isShowing());
        assertEquals(25, ((ProgressBar) progress.getView().findViewById(R.id.progress_bar)).getProgress());
        assertEquals("正在上传文件请耐心等待...",
                ((TextView) progress.getView().findViewById(R.id.txt_title)).getText().toString());

        // Reaching the total (2048 of 2048) removes the fragment tagged progress_dialog. getDialog
        // may be null once it is dismissed, hence the null check.
        activity.showuploadProgressDialog(2048, 2048, true);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("progress_dialog"));
        assertFalse(progress.getDialog() != null && progress.getDialog().isShowing());
    }

    @Test
    public void androidBrowserLoadOpensBrowserAndIgnoresASecondCallWithin2s() {
        // This action reads the key "WebURL" with a capital W, unlike skipToPrivacy's "webURL". It
        // opens an ACTION_VIEW intent with the URL as data.
        assertTrue(call(activity, "WebViewPlugin.androidBrowserLoad", "{\"WebURL\":\"http://127.0.0.1/a\"}").ok());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/a"), browser.getData());

        // The clock does not move between the two calls, so the second falls inside the 2 s
        // window. It counts as handled, but no result is sent and no browser opens. results is
        // read directly, because first() would time out.
        Answer again = call(activity, "WebViewPlugin.androidBrowserLoad", "{\"WebURL\":\"http://127.0.0.1/a\"}");
        idle();
        assertTrue(again.handled);
        assertTrue(again.results.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A new image in the media store, which tells its observers of the insert. */
    private static void insertImage(ContentResolver resolver, String dir, String name) {
        // DATA places the image under the given folder of external storage. DATE_ADDED is in
        // seconds, hence the division of milliseconds by 1000.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, "/storage/emulated/0/" + dir + "/" + name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The insert notifies content observers, and idle delivers that change to the activity's
        // observer on the main looper.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        idle();
    }

    @Test
    public void userIsToldOnlyOfANewImageNamedAsAScreenGrab() {
        // The images go through the application's resolver, where the activity's observer is
        // listening.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY); // as the start registers it
        // A camera photo in DCIM/Camera raises no toast.
        insertImage(resolver, "DCIM/Camera", "IMG_0001.png");
        assertNull(ShadowToast.getLatestToast());
        // This image differs from the first in both folder and name, and it brings a toast that
        // mentions a screenshot.
        insertImage(resolver, "Pictures/Screenshots", "Screenshot_20240101.png");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("截屏"));
    }
}
