/*
 * Robolectric tests of the camera screen. They set up camera infos in ShadowCamera and start
 * CameraPreviewActivity. They fire surfaceCreated by hand so the preview starts, toggle the torch,
 * advance the system clock past the 2 s tap guard and press the shutter. The first test follows a
 * saved photo through confirm to a RESULT_OK carrying its path. The second blocks the save folder
 * with a plain file and checks that the screen recovers for another shot.
 */
package cn.zendatec.zmn.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;

import cn.zendatec.zmn.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The camera screen: preview, torch, shutter, confirm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ShadowCamera's picture is empty: decode it as a device would
public class CameraPreviewActivityTest {

    @Test
    public void shutterTakesPictureAndConfirmReturnsFilePath() throws Exception {
        // a phone whose camera 0 faces front: the back camera is opened by its own id, 1
        Camera.CameraInfo front = new Camera.CameraInfo();
        // Camera 0 faces front and camera 1 faces back, so the opened id shows that the screen
        // chose the back camera by its facing and not by index 0.
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        // The target file exists and is empty before the screen opens, and its path is passed in
        // the filePath extra.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "zmn_camera_1.jpg");
        assertTrue(photo.createNewFile()); // as MATakePhoto.openCamera prepares it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)
                .putExtra("filePath", photo.getPath());
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // mCamera is read straight from the activity, because this test is in the same package.
        Camera camera = activity.mCamera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraPreview preview = activity.findViewById(R.id.camera_preview);

        // the camera was set before the surface existed: the preview starts once it is created
        assertFalse(shadowOf(camera).isPreviewing());
        // Robolectric gives the SurfaceView a fake holder with no real surface, so each callback
        // registered on it is sent surfaceCreated by hand.
        ShadowSurfaceView surface = Shadow.extract(preview);
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(camera).isPreviewing());

        // The torch button toggles the flash mode between torch and off on each click.
        activity.findViewById(R.id.btn_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        activity.findViewById(R.id.btn_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // the shutter and confirm ignore taps within 2 s of time 0; Robolectric's clock starts there
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // After the shutter, the picture is in the file and the still image is shown. The preview
        // stops, the shutter is disabled so it can't be tapped again, and confirm appears.
        activity.findViewById(R.id.compose_record_btn).performClick();
        assertTrue(photo.isFile());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_preview).getVisibility());
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(activity.findViewById(R.id.compose_record_btn).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_confirm).getVisibility());

        // Confirm returns RESULT_OK, and the filePath extra is the same path that came in.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo.getPath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void shotThatCannotBeSavedRestartsThePreviewForTheNextShot() throws Exception {
        // a plain file stands where DCIM/Camera should be, so the shot can't be written
        File cameraDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        cameraDir.getParentFile().mkdirs();
        assertTrue(cameraDir.createNewFile());
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so camera 0 here is a
        // back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // No filePath extra is given, so the shot is saved under DCIM/Camera, where the plain file
        // makes the write fail.
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        CameraPreview preview = activity.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }

        // Three seconds puts the tap past the 2 s guard that starts from time 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        activity.findViewById(R.id.compose_record_btn).performClick();
        // On a failed save, the screen shows this toast, enables the shutter again and restarts
        // the preview.
        assertEquals("保存相片失败，请重新拍照！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.compose_record_btn).isEnabled());
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
    }
}
