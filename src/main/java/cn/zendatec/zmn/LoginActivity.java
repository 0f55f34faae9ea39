/*
 * Runs the launch screen: it stores account details passed in a launch URI, requests base
 * permissions on API 23 and above, then prepares storage paths, a download folder and a device id,
 * and asks the update service about the installed version. The server reply picks the path:
 * responseCode "1" means up to date, and "0" offers an update that is either a full APK
 * (uploadFlag "1") to install or a zip (uploadFlag "2") unpacked into the www folder. Downloads
 * run on a worker thread and report back through messageHandler. Successful paths end in
 * nextScreen, and failures show a dialog whose only button kills the process.
 */
package cn.zendatec.zmn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.zendatec.zmn.bean.CheckDownloadResBean;
import cn.zendatec.zmn.config.Configuration;
import cn.zendatec.zmn.constants.Permissions;
import cn.zendatec.zmn.proxy.FileDownloaderInterface;
import cn.zendatec.zmn.proxy.PermissionInterface;
import cn.zendatec.zmn.proxy.UpdateRequest;
import cn.zendatec.zmn.proxy.UpdateRequetInterface;
import cn.zendatec.zmn.util.FileDownLoader;
import cn.zendatec.zmn.util.FileUtils;
import cn.zendatec.zmn.util.PackageUtil;
import cn.zendatec.zmn.util.Path;
import cn.zendatec.zmn.util.PermissionHelper;
import cn.zendatec.zmn.util.ShareRefrenceUtil;
import cn.zendatec.zmn.util.VersionUtil;
import cn.zendatec.zmn.util.ZipUtil;
import cn.zendatec.zmn.widget.HorizontalProgressBarWithNumber;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.LOG;
import org.json.JSONObject;

/**
 * APP启动，判断是否存在本地文件，如果更新则提示覆盖更新
 */

public  class LoginActivity extends Activity implements PermissionInterface {
    /**
     * Outer-instance reference so the handler, anonymous callbacks and lambdas can pass this
     * Activity as a Context.
     */
    private Activity activity =  LoginActivity.this;
    private ImageView logoView;
    private TextView hintView;
    private TextView versionView;
    private HorizontalProgressBarWithNumber progressBar;//下载进度条
    /**
     * Filled from the server's versionNo in handleCheckDownloadResBean, and persisted as
     * "versionSaved" only when message 1 reports a finished incremental update.
     */
    private String newVersion = "";
    /**
     * Replaced in checkVersion by the installed package's versionName before any message 0 can
     * compare against it.
     */
    private String appVersion = "1.06.008.001";//内置版本，checkVersion 取安装包版本
    private PermissionHelper permissionHelper;
    private RelativeLayout rootView;
    /**
     * 检测版本更新结果处理
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://应用最新版本
                {
                    CheckDownloadResBean info = (CheckDownloadResBean) msg.obj;
                    //如果是全量版本，则显示当前版本
                    if ("1".equals(info.getUploadFlag())) {
                        //显示当前版本,如果已保存版本不比内置版本新则以内置版本为准
                        String version;
                        // A null or empty "versionSaved" (for example, on a first run) falls
                        // through to appVersion. A saved value is kept only when
                        // VersionUtil.isNewer(appVersion, saved) returns true.
                        if ((ShareRefrenceUtil.get(activity, "versionSaved") != null) && !"".equals(ShareRefrenceUtil.get(activity, "versionSaved").toString())) {
                            version = ShareRefrenceUtil.get(activity, "versionSaved").toString();
                            if (!VersionUtil.isNewer(appVersion, version)) {
                                version = appVersion;
                            }
                        } else {
                            version = appVersion;
                        }
                        LOG.d("Test", "version:" + version);
                        //布局发生改变，显示文字
                        showCurrentVersion(version);
                        hintView.setText("已是最新版本，无需升级");
                        nextScreen();
                    } else if ("2".equals(info.getUploadFlag()))//如果是增量版本，则更新应用，但是版本显示不需要随之改变
                    {
                        hintView.setText("已是最新版本，无需升级");
                        nextScreen();
                    }
                }
                break;
                // Reached only after unzipResources returned true on the download thread. Saving
                // newVersion here is what makes checkVersion show the patched version label on the
                // next launch.
                case 1://更新增量包成功,直接跳转跟换跳转页面前面也有个1s的延时
                    LOG.d("Test", "ShareRefrenceUtil.save");
                    ShareRefrenceUtil.save(activity, "versionSaved", newVersion);
                    //点击“忽略”后，如果检测出有版本更新，再次弹出更新提示框的标识位
                    ShareRefrenceUtil.save(activity, "ignorNotification", "0");
                    hintView.setText("更新完成");
                    nextScreen();
                    break;
                case 2:
                    // Deletes the cordova-hot-code-push-plugin folder under internal storage, then
                    // hands the downloaded APK to the system installer. This activity is not
                    // finished, so it stays behind the installer.
                    String hotCodePushDir=getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator+ "cordova-hot-code-push-plugin";
                    LOG.d("Test LoginActivity", "appPath is "+hotCodePushDir);
                    FileUtils.deleteDir(hotCodePushDir);
                    ShareRefrenceUtil.save(activity, "ignorNotification", "0");
                    installApk(Path.getDownloadPath() + "zmn.apk");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 初始化界面，并保存拉起应用时传入的账号信息
     */
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            // initViews runs first because it sets the layout and also starts the permission
            // request, or on pre-M devices the whole version check. The URI is read afterwards.
            super.onCreate(savedInstanceState);
            initViews();
            // The data URI of the launching intent. getQueryParameter returns null for a missing
            // parameter, and that null is passed on to storage and to Configuration unchanged.
            Uri uri = getIntent().getData();
            if (uri != null) {
                //  完整的url信息
                String scheme = uri.getScheme();
                String uriHost = uri.getHost();
                String uriPath = uri.getPath();
                String userName = uri.getQueryParameter("userName");
                String userPassword = uri.getQueryParameter("userPassword");

                LOG.d("Test LoginActivity", "recv app pull , scheme = "+scheme + " , uriHost = " + uriHost + " , uriPath = " + uriPath + " , userName = " + userName);

                ShareRefrenceUtil.save(LoginActivity.this, "userName", userName);
                ShareRefrenceUtil.save(LoginActivity.this, "userPassword", userPassword);
                Configuration.LOGIN_USER_NAME = userName;
                Configuration.LOGIN_USER_PASSWORD = userPassword;
            } else {
                // With no URI, the stored credentials are overwritten with empty strings so values
                // from an earlier deep-link launch are not reused. The Configuration fields are
                // left untouched.
                ShareRefrenceUtil.save(LoginActivity.this, "userName", "");
                ShareRefrenceUtil.save(LoginActivity.this, "userPassword", "");
            }
        }
        /**
         * If the stored privacy flag equals "1", MainActivity opens and this activity finishes.
         * Otherwise WelcomeActivity opens for a result with request code 208, and the early return
         * keeps this activity alive so onActivityResult can finish it.
         */
        private void nextScreen() {
                if (ShareRefrenceUtil.get(getApplicationContext(), "isAgreeWithPrivacy") != null
                        && TextUtils.equals(ShareRefrenceUtil.get(getApplicationContext(), "isAgreeWithPrivacy").toString(), "1")) {
                    startActivity(new Intent(activity,MainActivity.class ));
                } else {
                    startActivityForResult(new Intent(activity,WelcomeActivity.class ), 208);
                    ShareRefrenceUtil.save(getApplicationContext(), "isShowWelcomeView", "1");
                    return;
                }
                finish();
        }
        /**
         * 安装全量安装包
         *
         * @param Apkfile
         */
        private void installApk(String Apkfile) {
            File f = new File(Apkfile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            // 7.0 特殊处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getPackageName()
                        + ".provider";
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(activity, authority, f),
                        "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);
        }
        /*
          view初始化
         */
        private void initViews() {
            // The layout must be set before the findViewById calls below.
            setContentView(R.layout.login);
            //顶部通知栏专用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            }

            logoView = (ImageView) findViewById(R.id.img);
            hintView = (TextView) findViewById(R.id.hint);
            versionView = (TextView) findViewById(R.id.tv_version);
            progressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.progress_horizontal_color);
            rootView = (RelativeLayout) findViewById(R.id.rootView);
            hintView.setText("正在检测版本，请稍等...");
            // On API 23 and above, permissions are requested at runtime with request code 201, and
            // initAppState is deferred until onAfterApplyAllPermission. Below 23, permissions are
            // granted at install time, so startup continues directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //基础权限申请
                permissionHelper = new PermissionHelper();
                permissionHelper.requestPermission(activity, this, Permissions.PERMISSIONS_BASE, 201);
            } else {
                initAppState();
            }
        }
        @Override
        protected void onResume() {
            super.onResume();
        }
        @Override
        protected void onPause() {
            super.onPause();
        }
        /**
         * Order matters here. Path roots are set before the download folder is created and before
         * any download, and the device id is stored before checkVersion, because requestVersion
         * sends the stored "UUID" as deviceId.
         */
        private void initAppState() {
            LOG.setLogLevel(LOG.DEBUG);
            //手机的内部存储路径
            initPaths();
            //文件夹创建
            createApkDir();
            initDeviceId();
            checkVersion();
        }
        /**
         * 初始化路径
         */
    private void initPaths() {
            // Example: a files dir of /data/user/0/pkg/files gives the root path
            // "/data/user/0/pkg/files/" and the h5 path "file:/data/user/0/pkg/files/".
            final String rootPath = getApplicationContext().getFilesDir().getAbsolutePath();
            String h5Path = "file:" + rootPath;

            LOG.d("Test LoginActivity", "rootPath is " + rootPath + " , h5Path is " + h5Path);
            Path.setRootPath(rootPath + File.separator);
            Path.setH5Path(h5Path + File.separator);
        }
        /**
         * 校验版本
         */
        private void checkVersion() {

            // The literal is the fallback used only when PackageUtil returns no package info.
            String version = "1.06.008.001";
            PackageInfo info = PackageUtil.getPackageInfo(activity,activity.getPackageName());
            if(info!=null)
            {
                version = info.versionName;
            }
            // The label may show a saved hot-update version, but the server is always asked about
            // the installed version with updateFlag "1".
            appVersion = version;
            //如果本地持久化文件存在版本号，覆盖显示的版本
            String shownVersion = version;
            if ((ShareRefrenceUtil.get(activity, "versionSaved") != null) && !"".equals(ShareRefrenceUtil.get(activity, "versionSaved").toString()) ) {
                shownVersion = ShareRefrenceUtil.get(activity, "versionSaved").toString();
            }


            LOG.d("Test LoginActivity", "version：" + version);
            //显示当前版本
            showCurrentVersion(shownVersion);
            requestVersion(version, "1");
        }
        /**
         * 向服务端请求版本信息
         *
         * @param version
         */
        private void requestVersion(String version, String update) {
                //运行访问网络
                Map<String, String> params = new HashMap<>();
                //（新增版本，是否要更新，uuid）
                params.put("versionNo", version);
                // The only caller passes "1".
                params.put("updateFlag", update);
                // deviceId is whatever initDeviceId left under "UUID". If the phone-state
                // permission was refused and nothing was saved, this is whatever
                // ShareRefrenceUtil.get returns for a missing key.
                params.put("deviceId", ShareRefrenceUtil.get(activity, "UUID"));
            new UpdateRequest(getApplicationContext()).request(Configuration.UPDATE_URL, new JSONObject(params).toString(), new UpdateRequetInterface() {
                        @Override
                        public void netWorkSuccessCallback(CheckDownloadResBean info) {
                            // With update "1", responseCode "1" goes to the up-to-date handling
                            // and "0" asks the user first. Any other code reaches
                            // handleCheckDownloadResBean, which shows the data error dialog.
                            if ("1".equals(update) && "1".equals(info.getResponseCode())) {
                                handleCheckDownloadResBean(info);
                            } else if ("0".equals(info.getResponseCode())) {
                                showUpdateDialog(info);
                            } else {
                                handleCheckDownloadResBean(info);
                                LOG.d("Test LoginActivity", "无版本更新");
                            }
                        }
                        @Override
                        public void checkVersionFailCallBack(String errorMsq) {
                            // Network failure blocks startup. The only way forward from the dialog
                            // is closing the app.
                            hintView.setText("版本检测失败");
                            showVersionError("版本检测",errorMsq);
                        }
                    });
        }
        /**
         * 显示更新框
         */
    private void showUpdateDialog(final CheckDownloadResBean info) {

        // Each '#' in the server description becomes a line break, so "fix A#fix B" shows as two
        // lines.
        String updateMessage = info.getDescription().replace("#", "\n");
        LOG.d("Test LoginActivity", updateMessage);
        String versionName = info.getVersionNo();
        hintView.setText("");
            //显示更新框
            final AlertDialog mAlertDialog = new AlertDialog.Builder(activity,R.style.mDialog).create();
            // show is skipped when the activity is already finishing. The content view is set
            // regardless.
            if(!activity.isFinishing()){
                mAlertDialog.show();
            }
            // Greys the screen behind the dialog. onConfirmUpdate restores white, and cancelling
            // finishes the activity.
            rootView.setBackgroundColor(Color.parseColor("#7E7E7E"));
            // 在.show()的后面设置弹窗布局
            mAlertDialog.setContentView(R.layout.item_dialog2);
            TextView tv_title = (TextView) mAlertDialog.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) mAlertDialog.findViewById(R.id.tv_content);
            Button bt_cancel = (Button) mAlertDialog.findViewById(R.id.bt_cancel);
            Button bt_update = (Button) mAlertDialog.findViewById(R.id.bt_update);
            tv_title.setText(String.format("发现新版本：%s",versionName));
            tv_content.setText(updateMessage);
            bt_cancel.setOnClickListener((View v)->onCancelUpdate(mAlertDialog,v));
            bt_update.setOnClickListener((View v)->onConfirmUpdate(info,mAlertDialog,v));
            // A non-cancelable dialog cannot be closed with back or an outside tap, so the user
            // must press one of the two buttons.
            mAlertDialog.setCancelable(false);
        }

        private void onCancelUpdate(final AlertDialog mAlertDialog,View v) {
            // Declining an update ends the launch screen without opening the main screen.
            mAlertDialog.dismiss();
            activity.finish();
        }

    private void onConfirmUpdate(final CheckDownloadResBean info,final AlertDialog mAlertDialog,View v) {
        // info still has responseCode "0" here, so handleCheckDownloadResBean goes straight to
        // startUpdate.
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        handleCheckDownloadResBean(info);
        mAlertDialog.dismiss();
    }

    /**
         * 传递更新结果
         * @param info
         */
    private void handleCheckDownloadResBean(final CheckDownloadResBean info){
            // Stored before branching so that message 1 can later persist it.
            newVersion = info.getVersionNo();
            if ("0".equals(info.getResponseCode())) {
                startUpdate(info);
            } else if ("1".equals(info.getResponseCode())) {
                // The up-to-date path waits 1000 ms before message 0 updates the label and leaves
                // the screen.
                Message msg = Message.obtain();
                msg.obj = info;
                msg.what = 0;
                messageHandler.sendMessageDelayed(msg, 1000);
            } else {
                // Response codes other than "0" and "1" end here.
                hintView.setText("版本检测失败");
                showVersionError("版本检测","后台返回数据有误");
            }
        }

    /**
         *
         * 更新应用
         */
    private void startUpdate(CheckDownloadResBean info) {
            Message msg = Message.obtain();
            msg.obj = info.getUrl();
            // The mode passed on is the reverse of uploadFlag: a full APK uses mode 2 and the file
            // name of the APK that installApk later opens, while a zip uses mode 1 and
            // "resource.zip", which unzipResources reads.
            if ("1".equals(info.getUploadFlag()))//如果是全量版本，则直接下载文件，安装
            {
                hintView.setText(String.format("正在进行全量更新:%s",info.getVersionNo()));
                //显示进度条
                progressBar.setVisibility(View.VISIBLE);
                downloadPackage(info.getUrl(), "zmn.apk", 2);
            } else if ("2".equals(info.getUploadFlag()))//如果是增量版本，则下载增量文件zip直接解压到www
            {
                hintView.setText(String.format("正在进行增量更新：%s",info.getVersionNo()));
                progressBar.setVisibility(View.VISIBLE);
                downloadPackage(info.getUrl(), "resource.zip", 1);
            } else {
                Toast.makeText(activity, "返回数据有误,请稍后再试", Toast.LENGTH_LONG).show();
            }
        }

    /**
         * 下载文件
         *
         * @param url
         * @param fileName
         * @param mode
         */
    private void downloadPackage(final String url, final String fileName, final int mode) {
            // Switches the bar to determinate so that the percentages from downloadProcess are
            // drawn.
            progressBar.setIndeterminate(false);

            // The download runs on its own thread. UI updates from its callbacks go through
            // runOnUiThread, while completion is passed to onDownloadComplete, which itself uses
            // the handler or runOnUiThread for UI work.
            new Thread() {
                @Override
                public void run(){
                    FileDownLoader fileDownLoader = new FileDownLoader();
                    fileDownLoader.setContext(activity);
                    fileDownLoader.downloadFileWithGetMethod(url, Path.getDownloadPath(), fileName, new FileDownloaderInterface() {
                        @Override
                        public void downloadProcess(final int progress) {
                            runOnUiThread(() -> updateProgress(progress));
                        }
                        private void updateProgress(final int progress)
                        {
                            // Guards against a null bar before setting the reported progress
                            // value.
                            if(progressBar != null){
                                progressBar.setProgress(progress);
                            }
                        }
                        @Override
                        public void downloadSuccess() {
                            onDownloadComplete(mode);
                        }
                        @Override
                        public void downloadError(final String errorMsq) {
                            runOnUiThread(() -> showDownloadError(errorMsq));
                        }

                        private void showDownloadError(String errorMsq)
                        {
                            // Shows the failure reason in the hint line and in the closing dialog.
                            hintView.setText("新版本下载失败,错误原因:"+errorMsq);
                            showVersionError("新版本下载",errorMsq);
                        }
                    });
                }
            }.start();
        }
        /**
         * 下载文件完成后更新www或安装应用
         *
         * @param mode
         */
    private void onDownloadComplete(final int mode) {
            //增量更新
            if (mode == 1) {
                //解压zip到相应文件夹
                if (unzipResources()) {
                    //解压zip到相应文件夹成功，save当前版本号
                    messageHandler.sendEmptyMessage(1);
                }else {
                    activity.runOnUiThread(() -> showUnzipError());
                }
            } else if (mode == 2)//全量更新
            {
                //授权文件文件夹权限
                Runtime runtime = Runtime.getRuntime();
                // Runtime.exec starts chmod on the files directory without waiting for it to
                // finish. The one-second sleep that follows runs on the calling thread before the
                // APK check.
                String chmodCommand = "chmod -R 755 " + activity.getFilesDir();
                try {
                    runtime.exec(chmodCommand);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                File apkFile = new File(Path.getDownloadPath() + "zmn.apk");
                if (apkFile.exists()) {
                    LOG.d("Test LoginActivity", "android.apk文件存在");
                    messageHandler.sendEmptyMessage(2);
                } else {
                    LOG.e("Test LoginActivity", "下载的全量包文件不存在");
                }
            }
        }

    private void showUnzipError()
    {
        // Runs on the UI thread via runOnUiThread, because Toast needs a looper thread.
        Toast.makeText(activity, "解压缩失败，请稍候重试或联系管理员", Toast.LENGTH_LONG).show();
    }
    /**
         * 解压ZIP
         */
        private boolean unzipResources() {
            int whileCount = 0;
            int maxCount = 3;
            while (whileCount < maxCount) {
                whileCount++;
                try {
                    ZipUtil.unzip(Path.getRootPath() + "download/", Path.getRootPath() + "download/resource.zip", this);
                    //更新www
                    FileUtils.copyDir(Path.getRootPath() + "download/www/", Path.getRootPath() + "www");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return  false;
        }

    /**
     * Same show-then-setContentView pattern as the update dialog, with a non-cancelable dialog.
     */
    private void showVersionError(String triggerTitle, String errorMsq)
    {
        //显示错误框
        final Dialog mAlertDialog = new AlertDialog.Builder(activity,R.style.mDialog).create();
        if(!activity.isFinishing()){
            mAlertDialog.show();
        }
        rootView.setBackgroundColor(Color.parseColor("#7E7E7E"));
        // 在.show()的后面设置弹窗布局
        mAlertDialog.setContentView(R.layout.check_version_error);
        TextView tv_title = (TextView) mAlertDialog.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) mAlertDialog.findViewById(R.id.tv_content);
        Button btn_close = (Button) mAlertDialog.findViewById(R.id.btn_close);
        // The single button is labelled as closing the app, and its handler does exactly that.
        btn_close.setText("关闭应用");
        tv_title.setText(triggerTitle);
        tv_content.setText(errorMsq);
        btn_close.setOnClickListener((View v)->exitApp(mAlertDialog,v));
        mAlertDialog.setCancelable(false);
    }



    /**
     * Killing the own process ends the app without finish or any other activity callback.
     */
    private static void exitApp(Dialog mAlertDialog,View v){
        //关闭应用
        mAlertDialog.dismiss();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

        private void createApkDir() {
            try {
                File file = new File(Path.getDownloadPath());
                // Files are created only when the folder did not exist and mkdirs succeeds. If the
                // folder already exists, the code takes the else branch and only logs.
                if (!(file.exists()) && file.mkdirs()) {
                    // Creates an empty placeholder file named android.apk, then runs the same
                    // chmod that is used after a full download.
                    File apkfile = new File(file.getAbsoluteFile() + "/" + "android.apk");
                    if (!apkfile.exists()) {
                        if (apkfile.createNewFile()) {
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec("chmod -R 755 " + activity.getFilesDir());
                        } else {
                            LOG.d("Test LoginActivity", "1文件夹创建失败");
                        }
                    } else {
                        LOG.d("Test LoginActivity", "已存在");
                    }
                } else {
                    LOG.d("Test LoginActivity", "2文件夹创建失败");
                }
            } catch (IOException e) {
                LOG.d("Test LoginActivity", "IOException", e);
            }
        }
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                // The back key is consumed, so the user cannot leave the launch screen while
                // checking or downloading.
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
        private void initDeviceId() {
            String deviceId;
            // A stored "UUID" is reused. A stored empty string skips the lookup below and gets a
            // random id.
            if (ShareRefrenceUtil.get(getApplicationContext(), "UUID") != null) {
                deviceId = ShareRefrenceUtil.get(getApplicationContext(), "UUID").toString();
            } else {

                TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                //未授予读取手机状态权限时不获取设备号
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (manager.getDeviceId() != null) {
                    deviceId = manager.getDeviceId();
                    LOG.d("Test LoginActivity", " deviceId : " + deviceId);
                } else {
                    // Used when getDeviceId returns null. A non-empty result is saved under "UUID"
                    // below.
                    deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    LOG.d("Test LoginActivity", "androidId:" + (TextUtils.isEmpty(deviceId) ? "" : deviceId));
                }
                if (!(TextUtils.isEmpty(deviceId))) {
                    ShareRefrenceUtil.save(this, "UUID", deviceId);
                }
            }

            if (TextUtils.isEmpty(deviceId)) {

                // Example: "123e4567-e89b-12d3-a456-426614174000" becomes
                // "123e4567e89b12d3a456426614174000", a 32-character lowercase hex string.
                deviceId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                LOG.d("Test LoginActivity", "UUID:" + deviceId);
                ShareRefrenceUtil.save(this, "UUID", deviceId);
            }

            LOG.w("Test LoginActivity", "设备IMEI码为：" + deviceId);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
       }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
           // 207 reruns the device id lookup and 300 retries the APK install. 208 matches the
           // WelcomeActivity launch in nextScreen: with RESULT_OK the main screen opens, and in
           // every case this activity then finishes.
           if (requestCode == 207) {
                initDeviceId();
            } else if (requestCode == 300) {
                installApk(Path.getDownloadPath() + "zmn.apk");
            } else if (requestCode == 208) {
                //引导页同意隐私政策后进入主页，拒绝则退出
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Delegates to PermissionHelper, passing this activity as the PermissionInterface
            // whose onAfterApplyAllPermission continues startup.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this, activity);
        }

        @Override
        public void onAfterApplyAllPermission(int requestCode) {
            // On API 23 and above, this callback is the only route into initAppState.
            initAppState();
        }
        //显示当前版本
        private void showCurrentVersion(final String version)
        {
            // runOnUiThread runs the update at once on the UI thread and posts it from any other
            // thread, so callers on either thread can use this method.
            if(versionView!=null) {
                runOnUiThread(() -> setVersionText(version));
            }
        }

        private void setVersionText(String version)
        {
            versionView.setText(String.format("当前版本为：%s",version));
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }
}
