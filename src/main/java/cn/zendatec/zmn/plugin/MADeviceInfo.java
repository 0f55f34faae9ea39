/*
 * Answers a Cordova request with the device's Umeng push registration ID plus login details.
 * getDeviceNo reads the ID from PushAgent. When it is empty, the method retries once on a new
 * thread after 3000 ms and sends an error if it is still empty. dealDeviceToken builds the JSON
 * reply. When a public class ID is pending, it adds a route and that ID, then clears it, so only
 * one reply carries them.
 */
package cn.zendatec.zmn.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.config.Configuration;
import cn.zendatec.zmn.proxy.MAInterface;
import cn.zendatec.zmn.util.ShareRefrenceUtil;

import com.umeng.message.PushAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONObject;

/**
 * 设备信息功能封装
 */
public class MADeviceInfo implements MAInterface {
	private final static String TAG = "Test MADeviceInfo";
	private MainActivity mainActivity;
	private CallbackContext mCallBackContext;
	
	/**
	 * 获取设备推送token，为空时延时重试一次
	 */
	private void getDeviceNo(CallbackContext call, Context ctx, String json){
		Log.d(TAG, "getDeviceNo");
		mainActivity = (MainActivity) ctx;
		mCallBackContext = call;
		String deviceToken = PushAgent.getInstance(mainActivity.getApplicationContext()).getRegistrationId();
		if(TextUtils.isEmpty(deviceToken)){
			LOG.d(TAG,"deviceToken is empty ,delay 2000ms");
			// The wait runs on a separate thread so the calling thread is not blocked; the success
			// or error reply is then sent from that thread.
			new Thread(() -> {
		    	try {
		    	    Thread.sleep(3000);
		    	    LOG.d(TAG, "deviceToken is empty ,delayed 3000ms");
		    		String retriedToken = PushAgent.getInstance(mainActivity.getApplicationContext()).getRegistrationId();
		    		if(TextUtils.isEmpty(retriedToken)){
		    			mCallBackContext.error("");
		    		}else{
		    			dealDeviceToken(retriedToken);
		    		}
		    	} catch (InterruptedException e) {
		       	  	LOG.e(TAG, e.getLocalizedMessage());
		       	  	// An interrupted wait gives up and answers with an empty error.
		       	  	mCallBackContext.error("");
		    	}
			}).start();
		}else{
			dealDeviceToken(deviceToken);
		}
	}

	/**
	 * 处理获取到的友盟token
	 * @param deviceToken
	 */
	private void dealDeviceToken(String deviceToken){
		try {
			JSONObject json = new JSONObject();
			// Falls back to the UUID saved in preferences when the token is empty.
			json.put("deviceId", TextUtils.isEmpty(deviceToken) ? ShareRefrenceUtil.get(mainActivity, "UUID") : deviceToken);
			json.put("userName", Configuration.LOGIN_USER_NAME);
			json.put("userPassword", Configuration.LOGIN_USER_PASSWORD);
			if(!TextUtils.isEmpty(Configuration.PUBLIC_CLASS_ID)){
				json.put("route", "aixin.publicclass");
				json.put("publicClassID", Configuration.PUBLIC_CLASS_ID);
				// Cleared after use so the route and public class ID go out in only one reply.
				Configuration.PUBLIC_CLASS_ID = "";
			}
			// 日志中不输出密码
			JSONObject logJson = new JSONObject(json.toString());
			logJson.remove("userPassword");
			Log.d(TAG, "dealDeviceToken json text is" + logJson.toString());
			
			mCallBackContext.success(json);
		} catch (Exception e) {
	       	  LOG.e(TAG, e.getMessage());
	       	  mCallBackContext.error(e.getMessage());
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {

    }

}
