/*
 * Drives LoginActivity against a local update server whose version reply each test sets, and
 * checks the texts, dialogs, started screens, files and stored values for each branch. The
 * branches are up to date with the guide on first run, refusing the guide, a zip update into www,
 * an APK handed to the installer, cancelling, and three kinds of failure. setUp points the static
 * Configuration.UPDATE_URL at the server, and tearDown restores it and clears Path's roots so
 * nothing leaks into other tests. Waiting goes through waitFor, which moves the main looper clock
 * so that delayed handler messages run.
 */
package cn.zendatec.zmn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;


import cn.zendatec.zmn.config.Configuration;
import cn.zendatec.zmn.util.Path;
import cn.zendatec.zmn.util.ShareRefrenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.UpdateServer;

/** The launch screen against the update-server stand-in: version check, guide, updates, errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Offered as the latest version to reach the no-update branch, and compared with the version
     * text the screen shows.
     */
    private static final String APP_VERSION = "2.28.001.003"; // the manifest's versionName
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is created, before setUp replaces it, so tearDown can put the static
     * value back.
     */
    private final String savedUpdateUrl = Configuration.UPDATE_URL;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        server = new UpdateServer().start();
        Configuration.UPDATE_URL = server.url() + "/app/checkVersion";
    }

    @After
    public void tearDown() {
        server.stop();
        Configuration.UPDATE_URL = savedUpdateUrl;
        Path.setRootPath(null);
        Path.setH5Path(null);
    }

    /** Runs the main looper, moving its clock on (the handler answers after 1 s), until done. */
    private static void waitFor(BooleanSupplier done) {
        TestSupport.idleUntil(() -> {
            // Steps of 200 ms, so a 1 s delay comes due after five passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    private static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** A later launch: the phone-state permission was granted before and privacy consent stored. */
    private LoginActivity launchAgain() {
        // With the permission already held and consent stored as "1", the screen is expected to
        // skip both the permission request and the guide.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShareRefrenceUtil.save(app, "isAgreeWithPrivacy", "1");
        return launch();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog waitForDialog() {
        // Also requires the dialog to be showing, since the latest dialog may be a dismissed one
        // or one built but not yet shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Intent waitForStart(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent in place, so callers can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.peekNextStartedActivity();
    }

    @Test
    public void latestVersionShowsVersionThenGuideOnFirstRunAndMainAfterwards() {
        server.setLatest(APP_VERSION, "1", "说明", server.url() + "/files/zmn.apk");
        LoginActivity activity = launch();
        // the user taps "Allow" on the phone-state request
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked);
        // The permission request is recorded as a started activity; taking it off first lets
        // waitForStart see the app's own next start.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(asked);
        // The grant is recorded before the callback, so a permission check made inside it sees the
        // permission as held.
        activity.onRequestPermissionsResult(201, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        Intent welcome = waitForStart(activity);
        assertEquals("当前版本为：" + APP_VERSION, text(activity, R.id.tv_version));
        assertEquals("已是最新版本，无需升级", text(activity, R.id.hint));
        assertNotNull(ShareRefrenceUtil.get(app, "UUID"));
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The guide is started for a result with code 208, which receiveResult needs in order to
        // route the answer back. Until that answer arrives the screen stays open.
        assertEquals(208, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        shadowOf(activity).getNextStartedActivity();
        assertFalse(activity.isFinishing());
        // agreeing in the guide opens the main screen
        shadowOf(activity).receiveResult(welcome, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Agreeing starts the main screen and finishes the launch screen.
        assertTrue(activity.isFinishing());

        // The later launch has consent stored, so it goes straight to MainActivity without the
        // guide.
        LoginActivity later = launchAgain();
        assertEquals(MainActivity.class.getName(), waitForStart(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void refusingInTheGuideFinishesWithoutTheMainScreenAndTheNextLaunchShowsItAgain() {
        // The offered version equals the app's own, so no update runs and the guide follows.
        server.setLatest(APP_VERSION, "2", "说明", server.url() + "/files/resource.zip");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Refusing stores no consent, so the second launch shows the guide again and ends the same
        // way.
        for (int launch = 0; launch < 2; launch++) {
            LoginActivity activity = launch();
            Intent welcome = waitForStart(activity);
            assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
            shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(welcome, Activity.RESULT_CANCELED, null);
            // Null here means no activity at all, MainActivity included, was started after
            // refusing.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void incrementalUpdateInstallsWwwSavesVersionAndStartsMainOnce() throws Exception {
        // Builds an in-memory zip holding a www directory entry and www/index.html, which the
        // update is expected to unpack into filesDir.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("www/"));
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write("<html>v4</html>".getBytes(StandardCharsets.UTF_8));
        }
        server.addFile("/files/resource.zip", zip.toByteArray());
        // The '#' in the notes is expected as a line break in the dialog text, as the assertion
        // below checks.
        server.setLatest("2.28.001.004", "2", "修复问题#优化体验", server.url() + "/files/resource.zip");
        LoginActivity activity = launchAgain();

        Dialog dialog = waitForDialog();
        assertEquals("发现新版本：2.28.001.004", text(dialog, R.id.tv_title));
        assertEquals("修复问题\n优化体验", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.bt_update).performClick();

        // The hint changes only after unpacking, so the file, the saved version and the progress
        // of 100 are checked after it.
        waitFor(() -> "更新完成".equals(text(activity, R.id.hint)));
        File index = new File(app.getFilesDir(), "www/index.html");
        assertEquals("<html>v4</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals("2.28.001.004", ShareRefrenceUtil.get(app, "versionSaved"));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_horizontal_color)).getProgress());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Three more seconds of delayed messages must start nothing else, so main is started
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadow.getNextStartedActivity());

        // the next launch shows the saved version; its check is answered before the test ends
        assertEquals("当前版本为：2.28.001.004", text(launchAgain(), R.id.tv_version));
        waitForDialog();
    }

    @Test
    public void fullUpdateDownloadsApkAndStartsInstaller() throws Exception {
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        server.addFile("/files/zmn.apk", apk);
        // An APK URL for the full update: the file is saved under filesDir/download and handed to
        // the installer.
        server.setLatest("2.29.001.001", "1", "全新版本", server.url() + "/files/zmn.apk");
        LoginActivity activity = launchAgain();
        waitForDialog().findViewById(R.id.bt_update).performClick();

        Intent install = waitForStart(activity);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer gets a content URI under the app's provider authority, not a file path,
        // and reads it through the grant flag checked below.
        assertEquals(Uri.parse("content://cn.zendatec.zmn.provider/download/zmn.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "download/zmn.apk").toPath()));
    }

    @Test
    public void cancellingTheUpdateDialogClosesTheScreen() {
        server.setLatest("2.29.001.001", "1", "全新版本", server.url() + "/files/zmn.apk");
        LoginActivity activity = launchAgain();
        // Cancelling finishes the launch screen and starts nothing.
        waitForDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The error dialog after a failure: its title, text, and the button that closes the app. */
    private static void assertErrorDialog(String title, String message) {
        Dialog dialog = waitForDialog();
        assertEquals(title, text(dialog, R.id.tv_title));
        assertEquals(message, text(dialog, R.id.tv_content));
        Button close = dialog.findViewById(R.id.btn_close);
        assertEquals("关闭应用", close.getText().toString());
        // Killed processes are cleared first so wasKilled reflects this click only. The reset
        // afterwards keeps the next waitForDialog from finding this dialog.
        ShadowProcess.clearKilledProcesses();
        close.performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowDialog.reset();
    }

    @Test
    public void checkOrDownloadFailureShowsTheErrorDialog() throws Exception {
        // the server has no version to offer: it answers an error header
        LoginActivity activity = launchAgain();
        assertErrorDialog("版本检测", "暂无版本信息");
        assertEquals("版本检测失败", text(activity, R.id.hint));

        // the package is missing on the server
        server.setLatest("2.29.001.001", "1", "全新版本", server.url() + "/files/missing.apk");
        launchAgain();
        // Accepting the update starts the download. The reset drops the update dialog so the next
        // wait finds the error dialog.
        waitForDialog().findViewById(R.id.bt_update).performClick();
        ShadowDialog.reset();
        // The HTTP status of the failed download appears in the message.
        assertErrorDialog("新版本下载", "网络链接错误，错误码：404");

        // the server cannot be reached
        UpdateServer gone = new UpdateServer().start();
        Configuration.UPDATE_URL = gone.url() + "/app/checkVersion";
        gone.stop();
        launchAgain();
        assertErrorDialog("版本检测", "网络请求失败啦，请稍后再试！");
    }
}
