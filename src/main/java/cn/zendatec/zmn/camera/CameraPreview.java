/*
 * Shows a camera's live preview on a SurfaceView and starts it only after two things have
 * happened: a camera has been given and the surface exists. setCamera and surfaceCreated each
 * check for the other, so whichever comes last starts the preview. surfaceChanged restarts the
 * preview to pick up the new size, and surfaceDestroyed stops it. The view never opens or releases
 * the camera, so the caller owns its lifecycle. The flashlight methods switch the torch through
 * the camera parameters.
 */
package cn.zendatec.zmn.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.apache.cordova.LOG;

/**
 * 相机预览：setCamera 后在 Surface 上显示相机画面，Surface 尚未创建时等创建后再开始
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Test CameraPreview";
    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * True only between surfaceCreated and surfaceDestroyed. setPreviewDisplay needs a live
     * surface, so no preview starts while this is false.
     */
    private boolean mSurfaceCreated = false;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view for its own surface lifecycle callbacks, which drive when the
        // preview starts and stops.
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera, Camera.PreviewCallback previewCallback) {
        mCamera = camera;
        mPreviewCallback = previewCallback;
        if (mCamera != null && mSurfaceCreated) {
            startCameraPreview();
        }
    }

    private void startCameraPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            // Rotates the displayed preview by 90 degrees. Frames passed to the preview callback
            // are not rotated by this call.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (Exception e) {
            LOG.e(TAG, "开启预览失败，" + e.getMessage());
        }
    }

    public void stopCameraPreview() {
        if (mCamera != null) {
            try {
                // Clears the frame callback before stopping, so no more frames reach the caller.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                LOG.e(TAG, "停止预览失败，" + e.getMessage());
            }
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String flashMode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(flashMode);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            LOG.e(TAG, "闪光灯设置失败，" + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) {
            startCameraPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null && mSurfaceCreated) {
            stopCameraPreview();
            startCameraPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        // Stops the preview while the camera still refers to the surface that is going away.
        stopCameraPreview();
    }
}
