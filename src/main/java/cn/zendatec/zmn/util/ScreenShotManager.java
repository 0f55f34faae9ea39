package cn.zendatec.zmn.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import org.apache.cordova.LOG;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 截屏监听
 */
public class ScreenShotManager {
    private static final String TAG = "Test " + ScreenShotManager.class.getSimpleName();
    /**
     * One shared instance. The activity is held weakly so it can still be collected.
     */
    private static final ScreenShotManager INSTANCE = new ScreenShotManager();

    /** 名称或路径中含有这些词的新图片视为截屏 */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};
    /** 只处理最近添加的图片（秒） */
    private static final long MAX_AGE_SECONDS = 10;
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    private WeakReference<Activity> attachActivity = new WeakReference<>(null);
    private ContentResolver resolver;
    private ContentObserver observer;
    private String lastPath;

    public static ScreenShotManager getInstance() {
        return INSTANCE;
    }

    public void setAttachActivity(Activity activity) {
        attachActivity = new WeakReference<>(activity);
    }

    /**
     * Does nothing until setAttachActivity has been given an activity that is still alive.
     */
    public void startSnapShotListen() {
        Activity activity = attachActivity.get();
        if (activity == null) {
            return;
        }
        // 重新注册，保证只有一个监听
        stopSnapShotListen();
        // The application context's resolver outlives the activity, so unregistering still works
        // later.
        resolver = activity.getApplicationContext().getContentResolver();
        // The main-looper handler makes onChange and the toast run on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewestImage();
            }
        };
        // With notifyForDescendants true, changes to single image rows are also delivered.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopSnapShotListen() {
        // Does nothing when not listening.
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void checkNewestImage() {
        Activity activity = attachActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Newest first, and _ID breaks ties between images added in the same second.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            String key = path + "/" + name;
            // 同一张截屏会触发多次变化，只提示一次
            if (key.equals(lastPath) || System.currentTimeMillis() / 1000 - dateAdded > MAX_AGE_SECONDS
                    || !isScreenShot(key)) {
                return;
            }
            // Only the last key is kept, so a different new screenshot is still reported.
            // DATE_ADDED is in seconds; an image added 11 s ago is ignored.
            lastPath = key;
            LOG.d(TAG, "screenshot " + key);
            Toast.makeText(activity, "检测到截屏，请注意保护个人信息安全", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // 未获得读取相册权限时无法查询
            LOG.e(TAG, "query newest image failed: " + e.getMessage());
        }
    }

    private static boolean isScreenShot(String text) {
        // Locale.ROOT avoids locale-specific case rules. The Chinese keywords are unaffected.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
