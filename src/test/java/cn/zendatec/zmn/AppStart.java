/*
 * Runs the app end to end under Robolectric with native graphics. It starts local update and
 * storage servers, points Configuration at them and registers calendar and media content
 * providers. It then opens the launcher activity, answers any permission request as Allow, waits
 * for the next screen to be started, and for each screen prints its visible texts and saves a PNG
 * under target/.
 */
package cn.zendatec.zmn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendatec.zmn.config.Configuration;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.CalendarProviderStandIn;
import standin.CosServerStandIn;
import standin.MediaStoreProvider;
import standin.UpdateServer;

/**
 * The start (README: mvn -q test -Dtest=AppStart): the stand-ins on 127.0.0.1, then the app as a
 * phone's launcher starts it, a user tapping Allow, each screen printed and drawn to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        UpdateServer updates = new UpdateServer().start();
        // Offers the app's own version as the latest, so the version check finds nothing newer and
        // launch carries on without an update dialog.
        updates.setLatest(BuildConfig.VERSION_NAME, "1", "", "");
        Configuration.UPDATE_URL = updates.url() + "/app/checkVersion";
        CosServerStandIn bucket = new CosServerStandIn();
        bucket.start();
        Configuration.COS_ENDPOINT = bucket.endpoint();
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = open(launcher);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Null when the screen asked for no permission. Otherwise the grant is recorded on the
        // application before the callback runs, so any check made inside the callback sees every
        // asked permission as held.
        if (request != null) {
            System.out.println("permission asked: " + Arrays.toString(request.requestedPermissions) + " -> Allow");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        ShadowActivity shadow = shadowOf(login);
        // A permission request is recorded as a started activity. Taking it off first leaves the
        // next peek to see the screen the app itself opens.
        shadow.getNextStartedActivity(); // the system's permission screen
        // The version check answers from another thread and through delayed messages, so the
        // looper is driven until a start is recorded.
        run(() -> shadow.peekNextStartedActivity() != null);
        show(login, "launch");
        open(shadow.getNextStartedActivity());
        updates.stop();
        bucket.stop();
    }

    /** Starts the activity the intent names and shows it once its first frame is laid out. */
    private Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must be explicit.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The width stays zero until the first layout pass, and show() needs a non-zero size to
        // create its bitmap.
        run(() -> activity.getWindow().getDecorView().getWidth() > 0);
        // LoginActivity is drawn by start() only after its permission step and version check,
        // under the name launch.
        if (!(activity instanceof LoginActivity)) {
            show(activity, screen.getSimpleName());
        }
        return activity;
    }

    /** Runs the main looper, its clock moving on, until done (the screens answer from other threads). */
    private static void run(BooleanSupplier done) {
        TestSupport.idleUntil(() -> {
            // Each pass moves the looper clock on 100 ms, so delayed messages come due as well as
            // posted ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(decor);
        // The bitmap takes the decor view's size, and the file name comes from the caller, as in
        // target/start-launch.png.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (drawn to " + file + ")");
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so a hidden container skips its whole subtree and only
        // on-screen texts are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
