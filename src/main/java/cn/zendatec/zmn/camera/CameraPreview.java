package cn.zendatec.zmn.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览
 */
public class CameraPreview extends SurfaceView {
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(Camera camera, Camera.PreviewCallback previewCallback) {
    }

    public void stopCameraPreview() {
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }
}
