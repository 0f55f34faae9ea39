package cn.zendatec.zmn.plugin;

import android.content.Context;
import android.text.TextUtils;

import cn.zendatec.zmn.util.ShareRefrenceUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;

/**
 * 推送消息处理插件
 */
public class MAHandlerMessagePlugin {
	private final static String TAG = "Test MAHandlerMessagePlugin";
	/**
	 * These static fields hold the latest callback for the app's lifetime and are shared by all
	 * instances.
	 */
	private static Context mContext;
	private static CallbackContext mCallbackContext;
	
	/**
	 * 获取当前类中响应JS的callback
	 * @param call
	 */
	private void getMessageRoute(CallbackContext call, Context ctx, String json){
		// This only registers the callback; no result is sent until handlerMessageRoute is called.
		setContext(ctx);
		setCallbackContext(call);
	}
	private static synchronized  void setContext(Context context) {
		mContext = context;
    }
	private static synchronized void setCallbackContext(CallbackContext call) {
        mCallbackContext = call;
    }
	
	/**
	 * 页面准备完毕，开始处理消息
	 * @param callbackContext
	 */
	private void launchHandleMessageStart(CallbackContext callbackContext, Context ctx, String json){
		LOG.d(TAG, "launchHandleMessageStart");
		setContext(ctx);
		setCallbackContext(callbackContext);
		String messageInfo = ShareRefrenceUtil.get(ctx, "messageInfo");
		// Both branches report to the page, and an empty string means there is no pending message.
		if(!TextUtils.isEmpty(messageInfo)){
			handlerMessageRoute(messageInfo);
		}else{
			handlerMessageRoute("");
		}
	}
	
	/**
	 * 页面处理完毕，不再处理消息
	 * @param callbackContext
	 */
	private void launchHandleMessageEnd(CallbackContext callbackContext, Context ctx, String json){
		LOG.d(TAG, "launchHandleMessageEnd");
		setContext(ctx);
		setCallbackContext(callbackContext);
		// Clearing happens before the empty route is sent, so a message that arrives later is not
		// resent.
		ShareRefrenceUtil.save(ctx, "messageInfo", "");//清空消息
		handlerMessageRoute("");
	}
	
	/**
	 * 统一处理route，回传给页面
	 * @param route
	 */
	public static boolean handlerMessageRoute(String route){
    	LOG.d(TAG, "handlerMessageRoute , route is " + route); 
		// When this returns false, no page is waiting (none has registered, or its callback was
		// already answered), and the caller must keep the message until one does.
		if(mCallbackContext != null){
			//取完要清空
			ShareRefrenceUtil.save(mContext, "messageInfo", "");
			mCallbackContext.success(route);
			//回传后callback已结束，等页面重新注册
			setCallbackContext(null);
			return true;
		}else{
			return false;
		}
	}
	
}
