/*
 * Exercises the MATakePhoto page calls. Each test starts MainActivity, grants permissions, makes a
 * call, and reads the intent that was started for a result. The test then does what the other app
 * would do: it writes the camera's file, or it builds ImagePickerActivity from that intent and
 * clicks through it. The result goes back through main.onActivityResult, and only after that is
 * the pending Answer checked. The file and media helpers put files under the external files dir.
 * They also insert media-store rows, which only reach MediaStoreProvider in the tests that
 * register it first.
 */
package cn.zendatec.zmn.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.R;
import cn.zendatec.zmn.TestSupport;
import cn.zendatec.zmn.TestSupport.Answer;
import cn.zendatec.zmn.imagepicker.activity.ImagePickerActivity;
import cn.zendatec.zmn.imagepicker.data.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.MediaStoreProvider;

/** Photos, album and videos: page call, the started screen, its result back through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MATakePhotoTest {

    private static void grant(String... permissions) {
        // Grants to the application as a whole, so it can be called before or after MainActivity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void writePng(OutputStream out) throws Exception {
        // The stream is closed here, so callers pass a new FileOutputStream and never close it
        // themselves.
        try (OutputStream o = out) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }

    /** A file and its media-store row (images or video table). */
    private static File media(Uri table, String name, String mime, long dateModified) throws Exception {
        File f = file(name);
        writePng(new FileOutputStream(f));
        ContentValues values = new ContentValues();
        // Every file holds a 4x4 PNG, even for a video/mp4 row; only the table and the row's
        // mime_type mark it as a video.
        values.put(MediaStore.MediaColumns.DATA, f.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // date_modified is the value the picker is expected to sort on; the tests pass small
        // ascending numbers such as 100, 200 and 300.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
        // Inserted through the content resolver, so the row lands in MediaStoreProvider only after
        // setupContentProvider has registered it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return f;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real JPEG encoder, whose size follows the quality
    public void systemCameraResultIsCompressedAndAnswersPathAndSize() throws Exception {
        MainActivity main = TestSupport.startMain();
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // The Answer stays pending until onActivityResult has run; it is only read after that.
        Answer answer = TestSupport.call(main, "MATakePhoto.androidTakePhoto", "{}");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // the camera app writes a large photo through the FileProvider uri it was given
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Random pixels with a fixed seed give a repeatable image that JPEG compresses poorly, so
        // at quality 100 it comes out at 2 MB or more.
        int[] noise = new Random(1).ints(1080 * 1920).toArray();
        Bitmap shot = Bitmap.createBitmap(noise, 1080, 1920, Bitmap.Config.ARGB_8888);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // No result data is passed, so the plugin has to find the photo through the output uri it
        // handed to the camera.
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, null);

        JSONObject json = new JSONObject(answer.message());
        File photo = new File(json.getString("imgPath"));
        // The answered file carries "_compress" in its name and sits beside the camera's file;
        // removing that text gives the original's name.
        File original = new File(photo.getParentFile(), photo.getName().replace("_compress", ""));
        assertEquals(main.getExternalCacheDir(), photo.getParentFile());
        // over 2 MB it is written at the lower quality worked out for it (98 here), not again at 100
        assertTrue(original.length() >= 2 * 1024 * 1024);
        // Requires at least a 10% saving: for a 3,000,000-byte original, the compressed file must
        // be under 2,700,000 bytes.
        assertTrue(photo.length() < original.length() * 9 / 10);
        // imgSize is the size of the compressed file, not the original's.
        assertEquals(photo.length(), json.getLong("imgSize"));

        // a large photo that can't be decoded fails compression: the call ends with an error
        Answer failed = TestSupport.call(main, "MATakePhoto.androidTakePhoto", "{}");
        started = shadowOf(main).getNextStartedActivityForResult();
        try (OutputStream out = main.getContentResolver().openOutputStream(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // 2 MiB of zero bytes reaches the size checked above but has no image header, so
            // decoding fails.
            out.write(new byte[2 * 1024 * 1024]);
        }
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertFalse(failed.ok());
        assertEquals("照片压缩失败，请重试！", failed.message());
    }

    @Test
    public void albumPickerListsMediaStoreNewestFirstAndAnswersChosenFiles() throws Exception {
        // Registered before MainActivity starts and before any rows are inserted, so all of them
        // go to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The rows are inserted with dates 100, 300 and 200, out of order, so the asserted
        // newest-first listing cannot come from insertion order.
        File older = media(images, "older.png", "image/png", 100);
        File newest = media(images, "newest.png", "image/png", 300);
        File middle = media(images, "middle.png", "image/png", 200);
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        MainActivity main = TestSupport.startMain();
        // selectLimit 2 is what makes the third pick below fail with a toast.
        Answer answer = TestSupport.call(main, "MATakePhoto.androidOpenAlbum", "{\"selectLimit\":2}");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gv_images);
        // The grid fills only after the media load completes, so the test waits for all three rows
        // before reading any.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("选择照片", ((TextView) picker.findViewById(R.id.tv_actionBar_title)).getText().toString());
        assertEquals(newest.getPath(), ((MediaFile) grid.getAdapter().getItem(0)).getPath());
        assertEquals(middle.getPath(), ((MediaFile) grid.getAdapter().getItem(1)).getPath());

        // Picks newest (position 0) and middle (1). Position 2, the oldest, would be a third pick
        // past the limit of 2, so it is refused with a toast.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertEquals("最多只能选择2个文件", ShadowToast.getTextOfLatestToast());
        // Clicking middle again clears it, which leaves room for the oldest; the selection ends as
        // newest and then older.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        // The test waits for the grid to lay out its three item views before reading their check
        // marks.
        TestSupport.idleUntil(() -> grid.getChildCount() == 3);
        assertTrue(grid.getChildAt(0).findViewById(R.id.iv_item_check).isSelected());
        assertFalse(grid.getChildAt(1).findViewById(R.id.iv_item_check).isSelected());
        picker.findViewById(R.id.tv_actionBar_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own result intent is forwarded, just as the system would deliver it to
        // MainActivity.
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        JSONArray chosen = new JSONArray(answer.message());
        assertEquals(2, chosen.length());
        // Items come back in the order they were picked, so the oldest file is second even though
        // it is listed last.
        assertEquals(newest.getPath(), chosen.getJSONObject(0).getString("imgPath"));
        assertEquals(newest.length(), chosen.getJSONObject(0).getLong("imgSize"));
        assertEquals(older.getPath(), chosen.getJSONObject(1).getString("imgPath"));
    }

    @Test
    public void albumResultWithMissingFileIsError() throws Exception {
        MainActivity main = TestSupport.startMain();
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        Answer answer = TestSupport.call(main, "MATakePhoto.androidOpenAlbum", "{\"selectLimit\":2}");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        File existing = file("a.png");
        writePng(new FileOutputStream(existing));
        // The picker is skipped: a result is built by hand with the selectItems extra, naming one
        // existing file and one missing file.
        Intent data = new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(existing.getPath(), file("missing.png").getPath())));
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, data);
        assertFalse(answer.ok());
        // One missing path is enough to fail the whole call, even though the other file exists.
        assertEquals("选取的文件不存在！", answer.message());
    }

    @Test
    public void videoPickerListsVideosAndRefusesOneOverFileSize() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A photo row sits alongside the video; the video picker is expected to list only the
        // video table, so the adapter count is 1.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.png", "image/png", 100);
        File video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "big.mp4", "video/mp4", 50);
        try (RandomAccessFile raf = new RandomAccessFile(video, "rw")) {
            // 1536 KiB is 1536 * 1024 / 1048576 = 1.50 MB, which the message below reports against
            // the 1 MB limit given by fileSize 1.
            raf.setLength(1536 * 1024);
        }
        grant(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        MainActivity main = TestSupport.startMain();
        Answer answer = TestSupport.call(main, "MATakePhoto.androidVideoSelect", "{\"fileSize\":1}");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gv_images);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(video.getPath(), ((MediaFile) grid.getAdapter().getItem(0)).getPath());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tv_actionBar_commit).performClick();
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertFalse(answer.ok());
        assertEquals("选取的视频文件大小1.50MB,超过1M限制，请重新选择！", answer.message());
    }

    @Test
    public void recordedVideoAnswersDurationCoverAndPathAndReleasesThePlayer() throws Exception {
        MainActivity main = TestSupport.startMain();
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the plugin creates, so the end of the test can
        // see the state the first one was left in.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Answer answer = TestSupport.call(main, "MATakePhoto.androidVideoRecord", "{}");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // the camera app recorded a 15.999 s clip
        File video = file("clip.mp4");
        // The clip's bytes are a PNG; its duration and frame come only from the media info and
        // frame registered below.
        writePng(new FileOutputStream(video));
        Uri uri = Uri.fromFile(video);
        // 15999 ms of duration is answered as "15", so the fraction of a second is dropped rather
        // than rounded up to 16.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(15999, 0));
        // Robolectric answers getFrameAtTime() with the frame at 1 µs
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The recorded clip's file uri is returned as the result intent's data.
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(uri));

        JSONObject json = new JSONObject(answer.message());
        assertEquals("15", json.getString("videoDuration"));
        assertEquals(video.getPath(), json.getString("videoPath"));
        assertTrue(new File(json.getString("videoThumb")).length() > 0);
        // END is the state a MediaPlayer reaches after release(), so the plugin has to release the
        // player it used for the duration.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void recordingCarriesSizeAndDurationLimitsAndCancelAnswersCancel() {
        MainActivity main = TestSupport.startMain();
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // Both actions start the same video capture with the same limits, so a single loop checks
        // both of them.
        for (String action : new String[] {"androidVideoRecord", "androidSelectAudio"}) {
            Answer answer = TestSupport.call(main, "MATakePhoto." + action, "{\"fileSize\":4096,\"recordDuration\":10}");
            IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
            // fileSize 4096 becomes 4096 * 1024 * 1024 = 4,294,967,296 bytes, which is more than
            // Integer.MAX_VALUE, so the size limit extra has to be a long.
            assertEquals(4096L * 1024 * 1024, started.intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
            // recordDuration goes through unchanged as the duration limit.
            assertEquals(10, started.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
            // Cancelling with no data makes the call fail with "cancel".
            main.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
            assertFalse(answer.ok());
            assertEquals("cancel", answer.message());
        }
    }
}
