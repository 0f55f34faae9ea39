package cn.zendatec.zmn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

/** Shared steps of the tests: the main screen, page calls through the bridge, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the paused main looper until done holds (work that answers from other threads). */
    public static void idleUntil(BooleanSupplier done) {
        // Gives up after 20 s, so a result that never comes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Gives other threads time to post their answers before the looper runs again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A fresh main screen, created, started and resumed, with FileProvider's cached roots
     * forgotten first.
     */
    public static MainActivity startMain() {
        forgetFileProviderRoots();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's WebView never finishes loading the start page: clear Cordova's load
        // timeout as a finished load does, so its error dialog doesn't show in a later test
        appView(activity).stopLoading();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * androidx's FileProvider keeps, for the process, the roots it resolved first; each Robolectric
     * test has its own directories, so a test that shares files forgets those of the tests before.
     */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is a private androidx field; if it is renamed, this lookup fails the test at
            // once.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        try {
            // appView is not public in CordovaActivity, so it is read by reflection.
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A page call: cordova.exec(..., "MABridge", action, [json]) reaches the bridge plugin that
     * res/xml/config.xml registers; the answer keeps what the plugin sends back.
     */
    public static Answer call(MainActivity activity, String action, String json) {
        CordovaWebView appView = appView(activity);
        Answer answer = new Answer(appView);
        try {
            // The JSON text is wrapped as the single argument, as a page passes it; false means
            // the action is unknown.
            answer.handled = appView.getPluginManager().getPlugin("MABridge")
                    .execute(action, new JSONArray().put(json), answer);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return answer;
    }

    /** The callback a page call hands to the plugin, keeping every result sent to it. */
    public static class Answer extends CallbackContext {
        /**
         * Copy-on-write, because plugins may answer from other threads while idleUntil reads the
         * list.
         */
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        public boolean handled;

        Answer(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Kept here and never handed to the web view, so no page sees the result.
            results.add(pluginResult);
        }

        /** The first result, waiting for it while the main looper runs. */
        public PluginResult first() {
            idleUntil(() -> !results.isEmpty());
            return results.get(0);
        }

        public boolean ok() {
            // getStatus holds the Status's ordinal, so OK is compared by ordinal.
            return first().getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The first result's message as the page receives it (JSON text, or the plain string). */
        public String message() {
            PluginResult result = first();
            // getMessage gives a string result quoted as JSON, so the plain string is read for
            // those.
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING
                    ? result.getStrMessage() : result.getMessage();
        }
    }
}
