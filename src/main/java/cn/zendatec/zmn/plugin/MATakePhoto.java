/*
 * Bridges calls from the web layer to the Android camera, a custom camera screen, a gallery picker
 * and the system video recorder, and returns file paths and sizes as JSON. Each entry method
 * stores the callback context and the activity, reads options such as selectLimit, recordDuration
 * and fileSize from the JSON arguments into fields, and then either asks PermissionHelper for
 * runtime permissions under a request code (202, 203, 204, 205 or 217) or, below Android M,
 * launches the action at once. onAfterApplyAllPermission maps a granted request code to the
 * matching launcher, which starts an activity for a result. onActivityResult dispatches on the
 * activity request code, compresses large photos, checks video sizes, builds the JSON reply and
 * resolves the stored callback. The fields are shared across calls, so a new entry call replaces
 * the callback, options and camera output path that a pending result will use.
 */
package cn.zendatec.zmn.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.bean.PelvadorLiveParamBean;
import cn.zendatec.zmn.camera.CameraPreviewActivity;
import cn.zendatec.zmn.constants.Permissions;
import cn.zendatec.zmn.imagepicker.ImagePicker;
import cn.zendatec.zmn.proxy.MAInterface;
import cn.zendatec.zmn.util.BitmapUtil;
import cn.zendatec.zmn.util.CommonUtil;
import cn.zendatec.zmn.util.FileUtils;
import cn.zendatec.zmn.util.GlideLoader;
import cn.zendatec.zmn.util.NativeUtil;
import cn.zendatec.zmn.util.PermissionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MATakePhoto implements MAInterface {

    /**
     * Callback for the current request; each entry method replaces it, and the result paths in
     * onActivityResult resolve it through success or error.
     */
    public CallbackContext mCallbackContext;

    //相机请求码
    public static final int ACTIVITY_RESULT_TAKE_PHOTO_REQUESTCODE = 1010;

    //系统相机请求码
    public static final int ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE = 1011;

    //开启相册请求码
    public static final int SELECT_ALBUM_REQUEST_CODE = 1050;

    //选择视频请求码
    public static final int ACTIVITY_RESULT_SELECT_VIDEO_REQUESTCODE = 1030;

    //录制视频请求码
    public static final int ACTIVITY_RESULT_RECORD_VIDEO_REQUESTCODE = 1020;

    //选择相册请求码
    public static final int ACTIVITY_RESULT_SELECT_PHOTO_REQUESTCODE = 1040;


    private static final String TAG = "Test MATakePhoto";
    private MainActivity mainActivity;

    private PermissionHelper permissionHelper;
    /**
     * Absolute path of the empty file created in openSystemCamera; the system camera writes into
     * it through EXTRA_OUTPUT, so onActivityResult reads the path from here rather than from the
     * returned Intent.
     */
    private String outputImage;
    /**
     * Uri handed to the camera app for the output file: a file Uri below Android N, a FileProvider
     * content Uri from N on; also broadcast to the media scanner after the photo is taken.
     */
    private Uri imageUri;
    /**
     * Paths from the picker's "selectItems" extra, overwritten by each album or video selection
     * result.
     */
    private ArrayList<String> mImagePaths;
    private String pelvadorParam = "";

    private PelvadorLiveParamBean pelvadorBean;
    public static final int CREATE_LIVE_CODE = 1;       /*发起视频*/
    public static final int WATCH_LIVE_CODE = 2;        /*观看视频*/
    public static final int WATCH_RECORD_CODE = 3;      /*观看视频回放*/

    /**
     * Maximum number of items the picker allows; set from "selectLimit" by the album and
     * video-select entries, with 1 when the key is missing.
     */
    private int selectLimit = 1;

    /**
     * Recording limit in seconds, passed as EXTRA_DURATION_LIMIT.
     */
    private int recordDuration = 15;

    /**
     * Size limit in megabytes: converted to bytes for recording, and compared against the size of
     * each selected video in onActivityResult.
     */
    private int fileSize = 50;

    /**
     * Creates an empty JPEG in DCIM/Camera named with a yyyyMMddHHmmssSSS timestamp and returns
     * its path, or null if creation throws. If the file already exists, createNewFile returns
     * false, and the existing path is still returned.
     */
    private String productVideoFramePath() {
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = new File(dirPath);
        // The result of mkdirs is not checked; a folder that cannot be created shows up as an
        // exception in createNewFile, which yields null.
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String filePath = dirPath + "zmn_video_frame_" + format.format(new Date()) + ".jpg";
        File testFile = new File(filePath);
        LOG.d(TAG, testFile.getAbsolutePath());
        try {
            testFile.createNewFile();
            return filePath;
        } catch (Exception e) {
            return null;
        }
    }

    /* 调用Android系统相机 */
    private void androidTakePhoto(CallbackContext callbackContext, Context cordovaActivity, String strArgs) {
        // Entry point for taking a photo with the system camera; strArgs is not read here.
        mCallbackContext = callbackContext;
        // The cast requires the Cordova activity to be MainActivity; any other Context throws
        // ClassCastException.
        this.mainActivity = (MainActivity) cordovaActivity;

        // Runtime permissions exist from API 23; request code 202 sends the grant back to
        // openSystemCamera through onAfterApplyAllPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper, this); // give MainActivity a reference to the permissionHelper
            // From API 33 a separate permission set is requested, since the older storage
            // permissions no longer apply there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_CAMERA_API33, 202);
            } else {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_CAMERA, 202);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the camera is opened
            // directly after this object is registered with MainActivity.
            this.mainActivity.setMaInterface(this);
            openSystemCamera();
        }
    }

    private void openSystemCamera() {
        // Any exception in this block, for example a null external cache directory when storage is
        // unavailable, ends the call with an error instead of launching the camera.
        try {
            Intent intentAction = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentAction.addCategory(Intent.CATEGORY_DEFAULT);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            outputImage = mainActivity.getExternalCacheDir().getPath() + File.separator + "photo_" + simpleDateFormat.format(new Date()) + ".jpg";
            File file = new File(outputImage);
            file.createNewFile();
            imageUri = Uri.fromFile(file);
            // From Android N, passing a file Uri to another app throws FileUriExposedException, so
            // a FileProvider Uri with authority "<package>.provider" replaces it; the manifest
            // must declare a provider with that authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".provider", file);
            }
            intentAction.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result comes back to onActivityResult under 1011, where outputImage is read.
            mainActivity.startActivityForResult(intentAction, ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE);
        } catch (Exception e) {
            mCallbackContext.error("出现异常，" + e.getMessage());
        }
    }

    /*调用新增的照片拍摄页面*/
    private void openCamera() {
        // Prepares an empty file in DCIM/Camera and passes its path to CameraPreviewActivity in
        // the "filePath" extra; onActivityResult expects the same key back under request code
        // 1010.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String filePath = dirPath + "zmn_camera_" + format.format(new Date()) + ".jpg";
        File testFile = new File(filePath);
        LOG.d(TAG, testFile.getAbsolutePath());
        try {
            // createNewFile returns false when the name already exists; in that case the call ends
            // with an error and no activity is started.
            boolean isNew = testFile.createNewFile();
            if (isNew) {
                LOG.d(TAG, "file.createNewFile() 成功,fileName=" + filePath);
                Intent intent = new Intent(mainActivity, CameraPreviewActivity.class);
                intent.putExtra("filePath", filePath);
                mainActivity.startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO_REQUESTCODE);
            } else {
                mCallbackContext.error("文件创建失败！");
            }
        } catch (Exception e) {
            //出现IO异常
            mCallbackContext.error("出现IO异常，" + e.getMessage());
        }
    }


    private void androidOpenAlbum(CallbackContext callbackContext, Context cordovaActivity, String strArgs) {
        // Reads selectLimit from the arguments, for example "{}" gives 1 and {"selectLimit":9}
        // gives 9. Invalid JSON ends the call with an error before any permission prompt.
        mCallbackContext = callbackContext;
        LOG.d(TAG, strArgs);
        try {
            JSONObject jsonObject = new JSONObject(strArgs);
            selectLimit = jsonObject.optInt("selectLimit", 1);
        } catch (JSONException e) {
            LOG.d(TAG, "选取相册照片传参有误");
            mCallbackContext.error("选取相册照片传参有误," + e.getMessage());
            return;
        }
        this.mainActivity = (MainActivity) cordovaActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper, this); // give MainActivity a reference to the permissionHelper
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Request code 203 routes the grant to openAlbum.
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_READ_AND_WRITE_API33, 203);
            } else {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_READ_AND_WRITE, 203);
            }
        } else {
            this.mainActivity.setMaInterface(this);
            openAlbum();
        }
    }

    private void openAlbum() {
        // Opens the picker with images only and the current selectLimit; the chosen paths come
        // back in onActivityResult under 1050 in the "selectItems" extra.
        ImagePicker.getInstance()
                .setTitle("选择照片") //设置标题
                .showCamera(false)  // 是否显示拍照按钮
                .showImage(true)   //是否展示图片
                .showVideo(false)   //是否展示视频
                .setMaxCount(selectLimit)  //最大选择图片数量
                .setSingleType(true)  //图片视频不能同时选择
                .setImagePaths(null)  //不保留上一次选择图片的状态
                .setImageLoader(new GlideLoader()) //设置自定义图片加载器
                .start(mainActivity, SELECT_ALBUM_REQUEST_CODE); //SELECT_ALBUM_REQUEST_CODE为Intent调用的requestCode
    }

    private void androidVideoRecord(CallbackContext callbackContext, Context cordovaActivity, String strArgs) {
        // Same flow as the album entry, but it reads the recording limits and uses request code
        // 204, which leads to videoRecord.
        mCallbackContext = callbackContext;
        LOG.d(TAG, strArgs);
        try {
            JSONObject jsonObject = new JSONObject(strArgs);
            // Missing keys default to 15 and 50.
            recordDuration = jsonObject.optInt("recordDuration", 15);
            fileSize = jsonObject.optInt("fileSize", 50);
        } catch (JSONException e) {
            LOG.d(TAG, "录制视频传参有误");
            mCallbackContext.error("录制视频传参有误," + e.getMessage());
            return;
        }
        this.mainActivity = (MainActivity) cordovaActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper, this); // give MainActivity a reference to the permissionHelper
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_RECORD_API33, 204);
            } else {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_RECORD, 204);
            }
        } else {
            this.mainActivity.setMaInterface(this);
            videoRecord();
        }
    }

    /**
     * Starts the system recorder with size and duration caps. For fileSize 50, the int product
     * 50*1024 = 51200 is widened by the 1024L factor to the long 52,428,800 bytes.
     */
    private void videoRecord() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, fileSize * 1024 * 1024L);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordDuration);
        mainActivity.startActivityForResult(intent, ACTIVITY_RESULT_RECORD_VIDEO_REQUESTCODE);
    }

    private void androidVideoSelect(CallbackContext callbackContext, Context cordovaActivity, String strArgs) {
        // Reads selectLimit and fileSize, leaving recordDuration as it was; request code 205 leads
        // to videoSelect.
        mCallbackContext = callbackContext;
        LOG.d(TAG, strArgs);
        try {
            JSONObject jsonObject = new JSONObject(strArgs);
            selectLimit = jsonObject.optInt("selectLimit", 1);
            fileSize = jsonObject.optInt("fileSize", 50);
        } catch (JSONException e) {
            LOG.d(TAG, "录制视频传参有误");
            mCallbackContext.error("录制视频传参有误," + e.getMessage());
            return;
        }
        this.mainActivity = (MainActivity) cordovaActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper, this); // give MainActivity a reference to the permissionHelper
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_LOGIN_API33, 205);
            } else {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_LOGIN, 205);
            }
        } else {
            this.mainActivity.setMaInterface(this);
            videoSelect();
        }
    }

    private void videoSelect() {
        // Opens the picker with videos only; the picker does not apply fileSize, which is checked
        // per file in onActivityResult under 1030.
        ImagePicker.getInstance()
                .setTitle("选择视频") //设置标题
                .showCamera(false)  // 是否显示拍照按钮
                .showImage(false)   //是否展示图片
                .showVideo(true)   //是否展示视频
                .setMaxCount(selectLimit)  //最大选择图片数量
                .setSingleType(true)  //图片视频不能同时选择
                .setImagePaths(null)  //不保留上一次选择图片的状态
                .setImageLoader(new GlideLoader()) //设置自定义图片加载器
                .start(mainActivity, ACTIVITY_RESULT_SELECT_VIDEO_REQUESTCODE); //ACTIVITY_RESULT_SELECT_VIDEO_REQUESTCODE为Intent调用的requestCode
    }

    private void androidSelectAudio(CallbackContext callbackContext, Context cordovaActivity, String strArgs) {
        // Parses the same options as androidVideoRecord and uses request code 217, which leads to
        // selectAudioRecord.
        mCallbackContext = callbackContext;
        LOG.d(TAG, strArgs);
        try {
            JSONObject jsonObject = new JSONObject(strArgs);
            recordDuration = jsonObject.optInt("recordDuration", 15);
            fileSize = jsonObject.optInt("fileSize", 50);
        } catch (JSONException e) {
            LOG.d(TAG, "录制视频传参有误");
            mCallbackContext.error("录制视频传参有误," + e.getMessage());
            return;
        }
        this.mainActivity = (MainActivity) cordovaActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(this.permissionHelper, this); // give MainActivity a reference to the permissionHelper
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_RECORD_API33, 217);
            } else {
                permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_RECORD, 217);
            }
        } else {
            this.mainActivity.setMaInterface(this);
            selectAudioRecord();
        }
    }

    private void selectAudioRecord() {
        // Starts the system video recorder with the same limits as videoRecord plus a quality
        // extra stored as a double; it reuses request code 1020, so the recording branch of
        // onActivityResult handles its result.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, fileSize * 1024 * 1024L);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordDuration);
        mainActivity.startActivityForResult(intent, ACTIVITY_RESULT_RECORD_VIDEO_REQUESTCODE);
    }

    /**
     * 视频直播/视频回放页面error msg处理
     */
    private void dealPelvadorLiveErrorMsg(int errorCode, String errorCodeMsg) {
        // Builds {"status": errorCode, "errorMessage": errorCodeMsg} and sends it through success,
        // so the caller receives the error on its success path; with no stored callback nothing is
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", errorCode);
            jsonObject.put("errorMessage", errorCodeMsg);
            if (mCallbackContext != null) {
                mCallbackContext.success(jsonObject);
            }
        } catch (JSONException e) {
            LOG.e(TAG, e.getMessage());
        }
    }

    /**
     * 构建视频直播/视频回放参数
     *
     * @param paramData JS传参信息
     * @return 直播参数
     */
    private PelvadorLiveParamBean convertToPelvadorLiveParamBean(String paramData) {
        // optString yields "" for missing keys; a parse failure is logged, and a bean is still
        // returned with no fields set.
        PelvadorLiveParamBean liveParamBean = new PelvadorLiveParamBean();
        try {
            JSONObject jsonObject = new JSONObject(paramData);
            liveParamBean.setProa_user_id(jsonObject.optString("proa_user_id"));
            liveParamBean.setProa_user_password(jsonObject.optString("proa_user_password"));
            liveParamBean.setAuth_type(jsonObject.optString("auth_type"));
            liveParamBean.setRoom_id(jsonObject.optString("room_id"));
            liveParamBean.setPelvador_account(jsonObject.optString("pelvador_account"));
            liveParamBean.setPelvador_password(jsonObject.optString("pelvador_password"));
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }
        return liveParamBean;
    }

    /**
     * 将map中的key值按照a-z进行排序，并依次拼接key和value
     */
    private String mapSortedByKey(Map<String, Object> map) {
        // Concatenates key and value in ascending String order, case-sensitive, so uppercase keys
        // sort first: {b:2, a:1} gives "a1b2". An empty map gives "", and a null value appends
        // "null".
        StringBuilder stringBuilder = new StringBuilder();
        List<String> list = new ArrayList<String>(map.keySet());
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            stringBuilder.append(key).append(map.get(key));
        }
        return stringBuilder.toString();
    }


    /**
     * 拼接业务参数并生成MD5签名
     */
    private String generateSign(Map<String, Object> businessParameters, String proaPassword) {
        // Wraps the sorted parameters in the password on both sides before hashing: password "p"
        // and {a:1} give "pa1p", which is passed to CommonUtil.md5Decode32.
        StringBuilder source = new StringBuilder();
        String sortedMap = mapSortedByKey(businessParameters);
        source.append(proaPassword).append(sortedMap).append(proaPassword);
        return CommonUtil.md5Decode32(source.toString());
    }


    /**
     * Called with the request code once the requested permissions are granted; it starts the
     * action that the code stands for. A code not listed here does nothing and leaves the callback
     * unresolved.
     */
    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Codes 213, 214 and 215 end the call with an error saying the feature is not supported.
        if (requestCode == 213) {
            mCallbackContext.error("功能受限，暂不支持");
        } else if (requestCode == 214) {
            mCallbackContext.error("功能受限，暂不支持");
        } else if (requestCode == 215) {
            mCallbackContext.error("功能受限，暂不支持");
        } else if (requestCode == 202) {
            openSystemCamera();
        } else if (requestCode == 203) {
            openAlbum();
        } else if (requestCode == 204) {
            videoRecord();
        } else if (requestCode == 205) {
            videoSelect();
        } else if (requestCode == 217) {
            selectAudioRecord();
        }
    }

    /**
     * Dispatches on the request code used when the activity was started; the stored mainActivity
     * and mCallbackContext must already be set by an entry method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode + " , resultCode = " + resultCode);
        // Any result other than RESULT_OK, including a cancel, shows a toast and resolves "cancel"
        // before the request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            // Toast must be shown on the UI thread, so it is posted through runOnUiThread.
            mainActivity.runOnUiThread(() -> {
                Toast.makeText(mainActivity, "取消操作", Toast.LENGTH_LONG).show();
            });
            mCallbackContext.error("cancel");
            return;
        }

        if (requestCode == ACTIVITY_RESULT_TAKE_PHOTO_REQUESTCODE) {
            // The custom camera screen returns the file path under the same "filePath" key used to
            // launch it.
            String filePath = data.getStringExtra("filePath");
            dealCameraResultCallback(filePath);
        } else if (requestCode == ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE) {
            // 发送广播到媒体库，刷新媒体库
            galleryAddPic(imageUri);
            // The system camera gives no path back, so the path stored before launch is used.
            dealCameraResultCallback(outputImage);
        } else if (requestCode == SELECT_ALBUM_REQUEST_CODE) {
            //调取相册照片回调
            mImagePaths = data.getStringArrayListExtra("selectItems");
            // An empty or missing selection ends the call with an error.
            if (mImagePaths == null || mImagePaths.size() <= 0) {
                mCallbackContext.error("未选择照片");
                return;
            }
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mImagePaths.size(); i++) {
                String filePath = mImagePaths.get(i);
                // The first missing file aborts the whole result, and entries already added are
                // discarded.
                if (!FileUtils.isFileExist(filePath)) {
                    mainActivity.runOnUiThread(() -> {
                        Toast.makeText(mainActivity, "选取的文件不存在！", Toast.LENGTH_LONG).show();
                    });
                    mCallbackContext.error("选取的文件不存在！");
                    return;
                }
                jsonArray.put(formatReturnImageJsonObject(filePath));
            }
            mCallbackContext.success(jsonArray);
        } else if (requestCode == ACTIVITY_RESULT_RECORD_VIDEO_REQUESTCODE) {
            //视频录制回调
            if (data == null) {
                // Without a result Intent there is no Uri to read, so the call ends here.
                mCallbackContext.error("文件路径为空");
                return;
            }
            try {
                // MediaPlayer reports the duration in milliseconds; integer division truncates it,
                // so 15,900 ms becomes 15 seconds.
                Uri uri = data.getData();
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(mainActivity, uri);
                mp.prepare();
                int duration = mp.getDuration();
                mp.release();
                int durationSeconds = duration / 1000;
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                // The content Uri is turned into a file path, which the frame extractor, the size
                // lookup and the reply all use.
                String path = FileUtils.videoUri2File(mainActivity, uri);
                media.setDataSource(path);
                // getFrameAtTime with no arguments returns a representative frame, which is saved
                // as the cover image.
                Bitmap firstVideoBitmap = media.getFrameAtTime();
                media.release();

                String framePath = productVideoFramePath();
                if (TextUtils.isEmpty(framePath)) {
                    mCallbackContext.error("视频封面生成失败");
                    return;
                }
                BitmapUtil.saveBitmapFile(firstVideoBitmap, framePath);
                JSONObject jsonObject = new JSONObject();
                // Duration goes out as a string, and the size as the formatted text from
                // convertSize rather than raw bytes.
                jsonObject.put("videoDuration", String.valueOf(durationSeconds));
                jsonObject.put("videoThumb", framePath);
                jsonObject.put("videoPath", path);
                long videoSize = FileUtils.getFileSize(path);
                jsonObject.put("videoSize", FileUtils.convertSize(videoSize));

                mCallbackContext.success(jsonObject);
            } catch (Exception e) {
                // Any failure while reading or saving the video ends the call with the exception
                // message.
                LOG.d(TAG, e.getMessage());
                mCallbackContext.error(e.getMessage());
            }
        } else if (requestCode == ACTIVITY_RESULT_SELECT_VIDEO_REQUESTCODE) {
            //选择视频回调
            mImagePaths = data.getStringArrayListExtra("selectItems");
            // Unlike the photo picker, an empty video selection resolves success with an empty
            // string.
            if (mImagePaths == null || mImagePaths.size() <= 0) {
                mCallbackContext.success("");
                return;
            }
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mImagePaths.size(); i++) {
                String videoPath = mImagePaths.get(i);
                LOG.d(TAG, "videoPath is " + videoPath);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("videoPath", videoPath);
                    if (!FileUtils.isFileExist(videoPath)) {
                        mainActivity.runOnUiThread(() -> {
                            Toast.makeText(mainActivity, "选取的视频文件不存在！", Toast.LENGTH_LONG).show();
                        });
                        mCallbackContext.error("选取的视频文件不存在！");
                        return;
                    }
                    long videoSize = FileUtils.getFileSize(videoPath);
                    LOG.d(TAG, "videoSize is " + videoSize);
                    double convertSizeInMB = FileUtils.convertSizeInMB(videoSize);
                    // The 0.001 MB tolerance absorbs rounding: with fileSize 50, a file of 50.0005
                    // MB passes, while 50.2 MB is rejected with a toast and an error.
                    if (convertSizeInMB - fileSize > 0.001) {
                        String msg = String.format("选取的视频文件大小%s,超过%sM限制，请重新选择！", FileUtils.convertSize(videoSize), fileSize);
                        mainActivity.runOnUiThread(() -> {
                            Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG).show();
                        });
                        mCallbackContext.error(msg);
                        return;
                    }
                    jsonObject.put("videoSize", FileUtils.convertSize(videoSize));
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    LOG.e(TAG, e.getMessage());
                    mCallbackContext.error(e.getMessage());
                }
            }
            // Resolves an array of {videoPath, videoSize} objects in selection order.
            mCallbackContext.success(jsonArray);
        }
    }

    /**
     * 图片文件发送广播至图库
     */
    private void galleryAddPic(Uri photoUri) {
        // 通知相册更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the new photo so it appears in the gallery.
        mediaScanIntent.setData(photoUri);
        mainActivity.sendBroadcast(mediaScanIntent);
    }


    /***
     * 图片文件处理，回调promise
     */
    private void dealCameraResultCallback(String filePath) {
        // An empty path ends the call with an error before any file access.
        if (TextUtils.isEmpty(filePath)) {
            mCallbackContext.error("文件路径为空");
            return;
        }
        //系统拍照 & 自定义拍照公共处理逻辑
        long orgFileSize = FileUtils.getFileSize(filePath);
        //进行压缩图片处理  照片大于2M 则进行压缩处理
        if (orgFileSize >= 2097152L) {
            // Photos of 2097152 bytes (2 × 1024 × 1024) or more are compressed into
            // "<name>_compress.jpg" in the same folder: a 3,000,000-byte photo is replaced by its
            // compressed copy, while a 2,000,000-byte one is returned as is.
            String folder = FileUtils.getFolderName(filePath);
            String fileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(filePath);
            String filePathDes = folder + File.separator + fileNameWithoutExtension + "_compress.jpg";
            boolean compressResult = NativeUtil.compressBitmap(filePath, filePathDes);
            // When compression fails, both the original and any partial output are deleted, a
            // toast is shown and the pending call ends with the same message as an error.
            if (!compressResult) {
                FileUtils.deleteFile(filePath);
                FileUtils.deleteFile(filePathDes);
                mainActivity.runOnUiThread(() -> {
                    Toast.makeText(mainActivity, "照片压缩失败，请重试！", Toast.LENGTH_LONG).show();
                });
                mCallbackContext.error("照片压缩失败，请重试！");
                return;
            }
            // Compressed size is only logged; it does not affect which file is returned.
            long zipFileSize = FileUtils.getFileSize(filePathDes);
            LOG.d(TAG, "raw picture file size is " + orgFileSize + " , compress picture file size is " + zipFileSize);
            // If compression reports success but the output file is absent, the original path is
            // kept.
            if (FileUtils.isFileExist(filePathDes)) {
                //存在 则将文件路径替换为压缩的文件路径
                filePath = filePathDes;
            }
        }
        // Resolves {imgPath, imgSize}, where imgSize is a byte count.
        mCallbackContext.success(formatReturnImageJsonObject(filePath));
    }

    private void dealCameraResultCallbackWithoutCompress(String filePath) {
        // Same reply as dealCameraResultCallback, but the original file is returned at any size.
        if (TextUtils.isEmpty(filePath)) {
            mCallbackContext.error("文件路径为空");
            return;
        }
        mCallbackContext.success(formatReturnImageJsonObject(filePath));
    }

    /***
     * 图片文件压缩处理，返回处理后的文件路径
     */
    private String compressImageFile(String filePath) {
        // Same 2097152-byte threshold as dealCameraResultCallback, but the path is returned. It
        // returns null either after sending an error for an empty path, or on compression failure,
        // where only a toast is shown and the callback is left unresolved.
        if (TextUtils.isEmpty(filePath)) {
            mCallbackContext.error("文件路径为空");
            return null;
        }
        //系统拍照 & 自定义拍照公共处理逻辑
        long orgFileSize = FileUtils.getFileSize(filePath);
        //进行压缩图片处理  照片大于2M 则进行压缩处理
        if (orgFileSize >= 2097152L) {
            String folder = FileUtils.getFolderName(filePath);
            String fileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(filePath);
            String filePathDes = folder + File.separator + fileNameWithoutExtension + "_compress.jpg";
            boolean compressResult = NativeUtil.compressBitmap(filePath, filePathDes);
            if (!compressResult) {
                FileUtils.deleteFile(filePath);
                FileUtils.deleteFile(filePathDes);
                mainActivity.runOnUiThread(() -> {
                    Toast.makeText(mainActivity, "照片压缩失败，请重试！", Toast.LENGTH_LONG).show();
                });
                return null;
            }
            long zipFileSize = FileUtils.getFileSize(filePathDes);
            LOG.d(TAG, "raw picture file size is " + orgFileSize + " , compress picture file size is " + zipFileSize);
            if (FileUtils.isFileExist(filePathDes)) {
                //存在 则将文件路径替换为压缩的文件路径
                filePath = filePathDes;
            }
        }
        return filePath;
    }

    private JSONObject formatReturnImageJsonObject(String imgPath) {
        // imgSize is the raw byte count from FileUtils.getFileSize, unlike the video replies,
        // which use the formatted string from convertSize.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imgPath", imgPath);
            jsonObject.put("imgSize", FileUtils.getFileSize(imgPath));
        } catch (JSONException e) {
            LOG.e(TAG, e.getMessage());
        }
        return jsonObject;
    }
}
