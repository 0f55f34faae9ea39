/*
 * Runs a full-screen still-photo screen on the legacy android.hardware.Camera API, with a live
 * preview, torch and front/back switching, and a review mode that shows the saved JPEG with
 * confirm and delete buttons. showCameraPreview flips the views between live and review mode.
 * startCameraPreview and releaseCamera manage the single mCamera: it is opened in onResume and
 * released in onPause and onStop. The target path comes in as the "filePath" extra and goes back
 * in the same extra with RESULT_OK on confirm. A photo of 2 MB or more is replaced at that path by
 * a compressed copy.
 */
package cn.zendatec.zmn.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.zendatec.zmn.R;
import cn.zendatec.zmn.ScreenShotActivity;
import cn.zendatec.zmn.util.FileUtils;
import cn.zendatec.zmn.util.NativeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.LOG;

public class CameraPreviewActivity extends ScreenShotActivity implements Camera.PreviewCallback {
    private static final String TAG = "Test CameraPreviewActivity";
    private ComposeRecordBtn btnPhoto;
    private ImageView imgTorch, imgSwitchCamera, imgConfirm, imgDelete;
    private CameraPreview cameraPreview;
    private LinearLayout llBack;
    private ImageView imgPreview;
    private String filePath = "";
    private boolean isOpenFlashLight = false;
    /**
     * Read by startCameraPreview to pick which camera facing to open; flipped by the switch
     * button.
     */
    private boolean isSwitchFrontCamera = false;
    /**
     * Time of the last accepted confirm click, used for a 2000 ms guard.
     */
    private long clickTime = 0;
    private long clickTakePhotoTime = 0;//记录点击拍照的时间，避免频繁点击拍照
    /**
     * Cleared just before takePicture and set again at the end of the JPEG callback, so a second
     * capture cannot start while one is being saved.
     */
    private boolean safeToTakePicture = true;
    /**
     * Null whenever no camera is held; only startCameraPreview assigns a non-null camera.
     */
    protected Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so filePath may be null from
            // here on; the capture handler then builds its own name whenever FileUtils.isFileExist
            // rejects the path.
            filePath = intent.getStringExtra("filePath");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_preview);
        // The views start in live mode, but the camera itself is opened later, in onResume.
        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        this.llBack = (LinearLayout) findViewById(R.id.back_ll);
        this.btnPhoto = (ComposeRecordBtn) findViewById(R.id.compose_record_btn);
        this.imgTorch = (ImageView) findViewById(R.id.btn_torch);
        this.imgSwitchCamera = (ImageView) findViewById(R.id.btn_switch_camera);
        this.imgConfirm = (ImageView) findViewById(R.id.btn_confirm);
        this.imgDelete = (ImageView) findViewById(R.id.btn_delete_last_part);
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        imgPreview = (ImageView) findViewById(R.id.image_preview);

        //切换屏幕前后置摄像头按钮点击
        this.imgSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSwitchFrontCamera = !isSwitchFrontCamera;
                // Releases the current camera and opens the first one with the newly chosen
                // facing; the torch state is not reapplied here.
                startCameraPreview();
            }
        });

        //闪光灯按钮点击
        this.imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOpenFlashLight = !isOpenFlashLight;
                imgTorch.setImageResource(isOpenFlashLight ? R.drawable.selector_torch_open : R.drawable.selector_torch_close);
                if (isOpenFlashLight) {
                    cameraPreview.openFlashlight();
                } else {
                    cameraPreview.closeFlashlight();
                }
            }
        });

        //拍摄按钮点击
        this.btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a click accepted at t=10000 ms, a click at t=11500 gives 1500 <
                // 2000 and only shows the toast, while one at t=12000 passes. The timestamp is
                // updated even when mCamera is null.
                if (System.currentTimeMillis() - clickTakePhotoTime < 2000) {
                    Toast.makeText(CameraPreviewActivity.this, "正在处理中，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    clickTakePhotoTime = System.currentTimeMillis();
                    if (mCamera != null && safeToTakePicture) {
                        safeToTakePicture = false;
                        // Only the JPEG callback is given, so bytes holds the encoded image.
                        mCamera.takePicture(null, null, (bytes, camera) -> {
                            cameraPreview.stopCameraPreview();
                            // The shutter button is disabled in review mode, so the next capture
                            // needs the delete button first.
                            showCameraPreview(false);
                            //照片存放目录
                            if (!FileUtils.isFileExist(filePath)) {
                                // Timestamp names use yyyyMMddHHmmssSSS, so two photos get
                                // distinct names unless they fall in the same millisecond.
                                String baseDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                                File saveDir = new File(baseDir);
                                if (!saveDir.exists()) {
                                    saveDir.mkdirs();
                                }
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                                filePath = baseDir + "ax_camera_" + formatter.format(new Date()) + ".jpg";
                            }
                            // Any earlier file at this path, including one supplied by the caller,
                            // is removed before the new photo is written.
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                //保存相片
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    fos.write(bytes);
                                }

                                //如果照片大于2MB，则执行压缩操作；
                                long fileSizeByte = FileUtils.getFileSize(filePath);
                                // The threshold is 2 * 1024 * 1024 = 2097152 bytes; a 2097151-byte
                                // photo is shown without compression.
                                if (fileSizeByte >= 2 * 1024 * 1024) {
                                    //照片压缩处理
                                    String folderName = FileUtils.getFolderName(filePath);
                                    String fileName = FileUtils.getFileNameWithoutExtension(filePath);
                                    // The compressed copy is written beside the original, with
                                    // "_compress" added to its base name.
                                    String newFilePath = folderName + File.separator + fileName + "_compress.jpg";
                                    if (!NativeUtil.compressBitmap(filePath, newFilePath)) {
                                        FileUtils.deleteFile(filePath);//删除原图
                                        FileUtils.deleteFile(newFilePath);//删除压缩失败图
                                        Toast.makeText(CameraPreviewActivity.this, "照片压缩失败，请重试！", Toast.LENGTH_LONG).show();
                                        // On failure both files are gone and the view returns to
                                        // live mode with the preview restarted, but filePath still
                                        // holds the now-missing path.
                                        showCameraPreview(true);
                                        cameraPreview.setCamera(mCamera, CameraPreviewActivity.this);
                                    } else {
                                        LOG.d(TAG, "raw picture file size is " + fileSizeByte + " , compress picture file size is " + FileUtils.getFileSize(newFilePath));
                                        // If compression reports success but no output file
                                        // exists, the original stays and is shown instead.
                                        if (FileUtils.isFileExist(newFilePath)) {
                                            FileUtils.deleteFile(filePath);//删除原图
                                            File newFile = new File(newFilePath);
                                            // Renaming moves the compressed file back to the
                                            // original path, so filePath and the returned extra
                                            // stay the same.
                                            newFile.renameTo(new File(filePath));//更新newpath为filePath
                                            imgPreview.setImageURI(Uri.fromFile(new File(filePath)));
                                        } else {//更新预览
                                            imgPreview.setImageURI(Uri.fromFile(file));
                                        }
                                    }
                                } else {
                                    imgPreview.setImageURI(Uri.fromFile(file));
                                }
                            } catch (Exception e) {
                                // Any failure while writing or compressing ends here, and the view
                                // returns to live mode.
                                LOG.e(TAG, e.getMessage());
                                Toast.makeText(CameraPreviewActivity.this, "保存相片失败，请重新拍照！", Toast.LENGTH_LONG).show();
                                showCameraPreview(true);
                                cameraPreview.setCamera(mCamera, CameraPreviewActivity.this);
                            }
                            // Reached on success, on compression failure and after an exception,
                            // so capture is re-armed in every case.
                            safeToTakePicture = true;
                        });
                    }
                }
            }
        });

        //删除部分按钮点击
        this.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to live mode and reattaches the camera that is already open, rather than
                // reopening it.
                showCameraPreview(true);
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtils.deleteFile(filePath);
                }
                if (mCamera != null) {
                    cameraPreview.setCamera(mCamera, CameraPreviewActivity.this);
                }
            }
        });

        //确认录制按钮点击
        this.imgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same 2000 ms guard as the shutter: a second confirm within that window only
                // shows a toast.
                if (System.currentTimeMillis() - clickTime < 2000) {
                    Toast.makeText(CameraPreviewActivity.this, "操作太快，请稍候重试！", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    clickTime = System.currentTimeMillis();
                }
                Intent data = new Intent();
                // Hands back whatever path the last capture used, which may differ from the
                // incoming extra when a name was generated.
                data.putExtra("filePath", filePath);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        //返回按钮
        this.llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo is deleted and no result is set, so the caller receives Activity's
                // default RESULT_CANCELED.
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtils.deleteFile(filePath);
                }
                finish();
            }
        });
        showCameraPreview(true);
    }

    /**
     * visible=true is live mode: preview, torch and switch are shown and the shutter is enabled.
     * false is review mode: the captured image, confirm and delete are shown and the shutter is
     * disabled. INVISIBLE keeps each view's layout space.
     */
    private void showCameraPreview(boolean visible) {
        imgPreview.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        imgConfirm.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        imgDelete.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        imgTorch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        imgSwitchCamera.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        cameraPreview.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        btnPhoto.setEnabled(visible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause and onStop release it.
        startCameraPreview();
    }

    /**
     * 打开摄像头
     */
    private void startCameraPreview() {
        if (cameraPreview == null) {
            return;
        }
        if (mCamera != null) {
            // Releases the held camera first, so only one Camera is open at a time.
            releaseCamera();
        }
        int targetFacing = isSwitchFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans camera ids in order and stops at the first one with the target facing, whether
        // open succeeds or throws. If no camera has that facing, mCamera stays null and shutter
        // clicks do nothing.
        for (int id = 0; id < Camera.getNumberOfCameras(); ++id) {
            Camera.getCameraInfo(id, info);
            if (info.facing == targetFacing) {
                try {
                    mCamera = Camera.open(id);
                    cameraPreview.setCamera(mCamera, CameraPreviewActivity.this);
                } catch (Exception e) {
                    Toast.makeText(this, "切换相机失败，错误信息：" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // Stops the preview and detaches the camera from CameraPreview before release, so the
            // view is not left holding it.
            cameraPreview.stopCameraPreview();
            cameraPreview.setCamera(null, null);
            // lock() reclaims the camera if it had been unlocked, and release() then frees it for
            // other apps.
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.releaseCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calling it again after onPause does nothing, because mCamera is already null.
        this.releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
    }
}
