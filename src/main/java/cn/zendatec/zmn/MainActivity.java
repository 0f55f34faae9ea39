/*
 * Hosts the Cordova web app and bridges native UI to it. On create it loads an updated page from
 * the files directory when one exists, or else the default launch URL. It then tries a pending
 * public-class route kept in Configuration.PUBLIC_CLASS_ID, and tries it again on each new intent.
 * Activity and permission results go to the MAInterface and PermissionHelper that callers
 * register. A fragment progress dialog tracks uploads and downloads, and a plain ProgressDialog
 * covers indeterminate waits.
 */
package cn.zendatec.zmn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import cn.zendatec.zmn.config.Configuration;
import cn.zendatec.zmn.fragment.AppUpdateDescFragment;
import cn.zendatec.zmn.fragment.VideoWorkProgressFragment;
import cn.zendatec.zmn.plugin.MAHandlerMessagePlugin;
import cn.zendatec.zmn.proxy.MAInterface;
import cn.zendatec.zmn.util.Path;
import cn.zendatec.zmn.util.PermissionHelper;
import cn.zendatec.zmn.util.ScreenShotManager;

import com.umeng.message.PushAgent;

import java.io.File;
import com.umeng.socialize.UMShareAPI;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
	private final static String TAG = "Test " + MainActivity.class.getSimpleName();

	//常规提示弹框
	private ProgressDialog mProgressDialog;

	//权限辅助类
	private PermissionHelper permissionHelper;

	//整个APP与H5交互的入口对象
	private MAInterface maInterface;

	/* 工作进度loading提示*/
	private VideoWorkProgressFragment mWorkLoadingProgress;

    private CordovaActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//增加推送统计
		PushAgent.getInstance(this).onAppStart();

		//配置透明背景参数
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		Bundle bundle = getIntent().getExtras();
		// When the launching intent carries cdvStartInBackground set to true, the activity still
		// loads the page below but moves its whole task to the background at once.
		if(bundle!= null && bundle.getBoolean("cdvStartInBackground", false)){
			moveTaskToBack(true);
		}

		mActivity = this;

        //增量更新后的页面存在时加载 files/www/index.html
        if (new File(getFilesDir(), "www/index.html").exists()) {
            // When a downloaded page exists at files/www/index.html, launchUrl becomes the
            // Path.getH5Path() prefix plus that relative path. Otherwise the launchUrl already
            // held by CordovaActivity is used unchanged.
            launchUrl = Path.getH5Path() + "www/index.html";
        }
        loadUrl(launchUrl);

        LOG.d(TAG, "url is " + launchUrl);
		routePublicClass();
	}

	@Override
	protected void onNewIntent(Intent intent) {//需要重写上面的接收方法，否则可能接收不到新的Intent
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see the newest launch data
        // rather than the intent from onCreate.
        setIntent(intent);
		LOG.d(TAG, "onNewIntent");
		routePublicClass();
	}

	//有公开课ID时路由到公开课页面，路由成功后清空ID
	private void routePublicClass(){
		// An empty or null ID means no route is pending. The ID is cleared only when
		// handlerMessageRoute returns true, so a failed route stays pending and is tried again on
		// the next onCreate or onNewIntent.
		if(!TextUtils.isEmpty(Configuration.PUBLIC_CLASS_ID)) {
			try {
				String publicClassId = Configuration.PUBLIC_CLASS_ID;
				// Builds {"route":"aixin.publicclass","publicClassID":id} and hands its string
				// form to the plugin's route handler.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("route", "aixin.publicclass");
				jsonObject.put("publicClassID", publicClassId);
				if(MAHandlerMessagePlugin.handlerMessageRoute(jsonObject.toString())) {
					Configuration.PUBLIC_CLASS_ID = "";
				}
			}catch (Exception e) {
				LOG.e(TAG, e.getMessage());
			}
		}
	}

	/* 设置权限辅助类 */
	public void setPermissionHelper(PermissionHelper permissionHelper, MAInterface maInterface){
		// Both objects must be set for permission results to be forwarded. If either is null,
		// onRequestPermissionsResult drops them after the base class runs.
		this.permissionHelper = permissionHelper;
		this.maInterface = maInterface;
	}


	public void setMaInterface(MAInterface maInterface){
		this.maInterface = maInterface;
	}

	/**
	 * 需要分发到对应的子插件处理
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LOG.d(TAG, "Incoming Result. Request code = " + requestCode);

		if(maInterface != null) {
			// Cordova's own handling runs first, and the registered interface then receives every
			// result whatever its request code. Until a setter has been called, results reach only
			// the base class.
			maInterface.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * 将权限申请结果交给权限辅助类处理
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(permissionHelper!=null && maInterface != null) {
			permissionHelper.onRequestPermissionsResult(
					requestCode,
					permissions,
					grantResults,
					maInterface,
					this
			);
		}
	}

	/**
	 * 显示App版本的更新说明dialog
	 */
	public void showAppVersionDesc(String name, String desc){
		AppUpdateDescFragment.newInstance(name, desc).show(getFragmentManager(), AppUpdateDescFragment.class.getSimpleName());
	}


	/**
	 * 显示定位服务关闭提示
	 */
	public void showLocationServiceDialog(){
		new AlertDialog.Builder(this)
				.setTitle("\u624b\u673a\u672a\u5f00\u542f\u4f4d\u7f6e\u670d\u52a1")
				.setMessage("\u8bf7\u5728 \u8bbe\u7f6e-\u4f4d\u7f6e\u4fe1\u606f/\u5b9a\u4f4d\u670d\u52a1,\u5c06\u4f4d\u7f6e\u670d\u52a1\u6253\u5f00")
				.setPositiveButton("\u524d\u5f80\u8bbe\u7f6e", (dialog, which) -> {
					// Opens the location-source settings in a new task. If no activity handles
					// that action, the same intent is retried with the general settings action,
					// and a second failure is only printed. The dialog is dismissed in every case.
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						intent.setAction(Settings.ACTION_SETTINGS);
						try {
							startActivity(intent);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					dialog.dismiss();
				})
				.setNegativeButton("\u53d6\u6d88", (dialog, which) -> {
					dialog.dismiss();
				})
				.show();
	}

	/**
	 * init 加载前的加载提示
	 * @param title
	 */
	public void initWorkLoadingProgress(String title) {
		// The fragment is created and shown only when none exists, so title is used only on the
		// first call. Later calls leave the existing dialog as it is until dismissProgressDialog
		// clears the field. The user cannot cancel it, and it starts at 0 percent.
		if(mWorkLoadingProgress == null) {
			mWorkLoadingProgress = VideoWorkProgressFragment.newInstance(title);
			mWorkLoadingProgress.setCanCancel(false);
			mWorkLoadingProgress.setProgress(0);
			mWorkLoadingProgress.show(getFragmentManager(), "progress_dialog");
		}
	}

    /**
     * uploadProgressDialog
     * @param now
     * @param total
     * @param isUpload
     */
    public void showuploadProgressDialog(long now,long total, boolean isUpload) {
		String tips = isUpload ? "\u6b63\u5728\u4e0a\u4f20\u6587\u4ef6\u8bf7\u8010\u5fc3\u7b49\u5f85..." : "\u6b63\u5728\u4e0b\u8f7d\u6587\u4ef6\u8bf7\u8010\u5fc3\u7b49\u5f85...";
		initWorkLoadingProgress(tips);
		// The percentage is computed in long arithmetic before the int cast, e.g. now 300 of total
		// 1200 gives 30000 / 1200 = 25. A total of 0 shows 0 instead of dividing.
		mWorkLoadingProgress.setProgress(total == 0 ? 0 : (int)(now * 100 / total));
		// Reaching now == total closes the dialog. With both values at 0, the dialog is created
		// and closed in the same call.
		if(now == total) {
			dismissProgressDialog();
		}
    }

	/**
	 * progress dismiss 加载前的dimiss提示
	 */
	public void dismissProgressDialog() {
		if(mWorkLoadingProgress != null) {
			mWorkLoadingProgress.dismiss();
			mWorkLoadingProgress = null;
		}
	}

	/**
	 * 更新progress title
	 */
	public void setProgressTitle(String text) {
		if(mWorkLoadingProgress!= null && !TextUtils.isEmpty(text)) {
			mWorkLoadingProgress.setTitle(text);
        }
    }

    /**
     * 下载文件进度
     */
    public void showDownloadMultiFilesDialog(String index,String total,long now ,long totalFileSize) {
        // Only the first call's title reaches init. The setTitle below refreshes the text with the
        // current index and total on every call.
        initWorkLoadingProgress(String.format("\u603b\u5171\u6709%s\u4e2a\u6587\u4ef6\uff0c\u6b63\u5728\u4e0b\u8f7d\u7b2c%s\u4e2a\u6587\u4ef6", total, index));
        if(mWorkLoadingProgress != null) {
			mWorkLoadingProgress.setTitle(String.format("\u603b\u5171\u6709%s\u4e2a\u6587\u4ef6\uff0c\u6b63\u5728\u4e0b\u8f7d\u7b2c%s\u4e2a\u6587\u4ef6", total, index));
			// A zero size or zero bytes shows 0; otherwise, e.g. now 512 of 2048 gives 25 percent.
			if(totalFileSize == 0 || now == 0) {
				mWorkLoadingProgress.setProgress(0);
			}else{
				int totalProgress = (int)(now * 100 / totalFileSize);
				mWorkLoadingProgress.setProgress(totalProgress);
            }
        }
    }

    /**
     * 上传文件进度
     */
    public void showUploadMultiFilesDialog(String index,String total,long now ,long totalFileSize) {
        initWorkLoadingProgress(String.format("\u603b\u5171\u6709%s\u4e2a\u6587\u4ef6\uff0c\u6b63\u5728\u4e0a\u4f20\u7b2c%s\u4e2a\u6587\u4ef6", total, index));
        if(mWorkLoadingProgress != null) {
			mWorkLoadingProgress.setTitle(String.format("\u603b\u5171\u6709%s\u4e2a\u6587\u4ef6\uff0c\u6b63\u5728\u4e0a\u4f20\u7b2c%s\u4e2a\u6587\u4ef6", total, index));
			if(totalFileSize == 0 || now == 0) {
				mWorkLoadingProgress.setProgress(0);
			}else{
				int totalProgress = (int)(now * 100 / totalFileSize);
				mWorkLoadingProgress.setProgress(totalProgress);
            }
        }
    }

	/**
	 * 显示耗时的dismiss
	 */
	public void showDialogDismiss() {
		// Posted to the UI thread so it can be called from any thread. One ProgressDialog is
		// created lazily and reused for later shows.
		runOnUiThread(() -> {
			if(mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(MainActivity.this);
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.show();
		});
	}

	/**
	 * progress dimiss
	 */
	public void progressDialogDismiss() {
		runOnUiThread(() -> {
			if(mProgressDialog != null) {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screenshot manager is attached to this activity and listens only while it is in the
		// foreground; onPause stops the listener.
		ScreenShotManager.getInstance().setAttachActivity(this);
		ScreenShotManager.getInstance().startSnapShotListen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScreenShotManager.getInstance().stopSnapShotListen();
	}
}
