/*
 * Adds or removes a course event in the system calendar from a JSON request, gated on calendar
 * permission. Each entry point stores the callback, activity and JSON in fields. On Android 6.0
 * and later it then asks PermissionHelper for permission with request code 218 for add or 219 for
 * remove, and onAfterApplyAllPermission later resumes the matching work. Below 6.0 it proceeds
 * directly. Both operations parse the JSON into LiveCalendarReminderBean, convert the start and
 * end strings to timestamps, and report the outcome through the Cordova callback. One instance
 * holds a single set of fields, so a new request overwrites the pending one's callback and JSON.
 */
package cn.zendatec.zmn.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.zendatec.zmn.Interface.CalendarEventInterface;
import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.bean.LiveCalendarReminderBean;
import cn.zendatec.zmn.constants.Permissions;
import cn.zendatec.zmn.proxy.MAInterface;
import cn.zendatec.zmn.util.CalendarReminderUtils;
import cn.zendatec.zmn.util.DateUtils;
import cn.zendatec.zmn.util.PermissionHelper;

import com.alibaba.fastjson.JSON;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;

/**
 * 设置/取消课程日历提醒
 */
public class MACalendarReminder implements MAInterface {
	private final static String TAG = "Test MACalendarReminder";
	/**
	 * Reused by whichever operation finishes last; each request replaces it.
	 */
	private CallbackContext mCallbackContext;//传递方法执行结果，传递给h5
	private String jsonText;
	private LiveCalendarReminderBean reminderBean;
	/**
	 * Cast from the incoming Context, so the caller must pass a MainActivity; any other Context
	 * throws ClassCastException after the callback is already stored.
	 */
	private MainActivity mainActivity;
    private PermissionHelper permissionHelper;

	/**
	 * 动态检测权限后设置课程提醒
	 */
	private void androidSetCalendarReminder(CallbackContext callbackContext, Context ctx, String json){
		mCallbackContext = callbackContext;
		mainActivity = (MainActivity)ctx;
		jsonText = json;
		// Runtime permission prompts exist only from API 23; below that, calendar permission is
		// settled at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionHelper = new PermissionHelper();
			mainActivity.setPermissionHelper(permissionHelper,this);
			// Request code 218 is what onAfterApplyAllPermission matches to run
			// setCalendarReminder once all calendar permissions are granted.
			permissionHelper.requestPermission(mainActivity,this, Permissions.PERMISSIONS_CALENDAR,218);
		} else {
            // No prompt is needed here, so the plugin is registered with the activity and the
            // event is added immediately.
            mainActivity.setMaInterface(this);
            setCalendarReminder();
		}
	}

    /**
	 * 设置课程提醒到系统日历中
	 */
	private void setCalendarReminder(){
		//解析json，获取课程信息
        try {
            // Any failure from parsing, reading the bean or converting times lands in the catch
            // below and is reported as an error.
            reminderBean = JSON.parseObject(jsonText, LiveCalendarReminderBean.class);
            String courseName = reminderBean.getCourseName(); //系统日历title
            String courseDesc = reminderBean.getCourseDesc(); //系统日历desc
            String startTimeStr = reminderBean.getStartTime(); //系统日历start_time
            String endTimeStr = reminderBean.getEndTime(); //系统日历end_time
            LOG.d(TAG, "LiveCalendarReminderBean , courseName = " + courseName + " , courseDesc = "
                    + courseDesc + " , courseStartTime = " + startTimeStr + " , courseEndTime = " + endTimeStr);
            // Both strings must use the pattern yyyy-MM-dd HH:mm:ss for the conversion to
            // DateUtils timestamps.
            long startTime = DateUtils.date2TimeStamp(startTimeStr, "yyyy-MM-dd HH:mm:ss");
            long endTime = DateUtils.date2TimeStamp(endTimeStr, "yyyy-MM-dd HH:mm:ss");
            // The result comes back through CalendarEventInterface: success forwards the message
            // to the page, and fail forwards it as an error.
            CalendarReminderUtils.addCalendarEvent(mainActivity, courseName, courseDesc, startTime, endTime, new CalendarEventInterface() {
                @Override
                public void success(String message) {
                    mCallbackContext.success(message);
                }
                @Override
                public void fail(String message) {
                    mCallbackContext.error(message);
                }
            });
        }catch (Exception e){
            LOG.e(TAG, e.getMessage());
            // Answers the page with the exception message, so the request still gets a reply.
            mCallbackContext.error(e.getMessage());
        }


	}

    /**
     * 动态检测权限后删除课程提醒
     */
    private void androidCancelCalendarReminder(CallbackContext callbackContext, Context ctx, String json){
        mCallbackContext = callbackContext;
        mainActivity = (MainActivity)ctx;
        jsonText = json;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper,this);
            // Request code 219 is what onAfterApplyAllPermission matches to run
            // cancelCalendarReminder.
            permissionHelper.requestPermission(mainActivity,this, Permissions.PERMISSIONS_CALENDAR,219);
        } else {
            // Without runtime permissions the removal runs immediately.
            mainActivity.setMaInterface(this);
            cancelCalendarReminder();
        }
    }

    /**
     * 删除课程提醒
     */
    private void cancelCalendarReminder(){
        //解析json，获取课程信息
        try {
            reminderBean = JSON.parseObject(jsonText, LiveCalendarReminderBean.class);
            String courseName = reminderBean.getCourseName(); //系统日历title
            String courseDesc = reminderBean.getCourseDesc(); //系统日历desc
            String startTimeStr = reminderBean.getStartTime(); //系统日历start_time
            String endTimeStr = reminderBean.getEndTime(); //系统日历end_time
            LOG.d(TAG, "LiveCalendarReminderBean , courseName = " + courseName + " , courseDesc = "
                    + courseDesc + " , courseStartTime = " + startTimeStr + " , courseEndTime = " + endTimeStr);
            long startTime = DateUtils.date2TimeStamp(startTimeStr, "yyyy-MM-dd HH:mm:ss");
            long endTime = DateUtils.date2TimeStamp(endTimeStr, "yyyy-MM-dd HH:mm:ss");
            // Removal is given the same title, description and times as the add, so the payload
            // must repeat the values used when the event was created.
            CalendarReminderUtils.deleteCalendarEvent(mainActivity, courseName, courseDesc, startTime, endTime, new CalendarEventInterface() {
                @Override
                public void success(String message) {
                    mCallbackContext.success(message);
                }
                @Override
                public void fail(String message) {
                    mCallbackContext.error(message);
                }
            });
        }catch (Exception e){
            LOG.e(TAG, e.getMessage());
            mCallbackContext.error(e.getMessage());
        }
    }

    /**
     * No activity results are used by this plugin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Only 218 and 219 resume work; any other request code is ignored and leaves the callback
        // unanswered.
        if(requestCode == 218) {
            setCalendarReminder();
        } else if(requestCode == 219) {
            cancelCalendarReminder();
        }
    }
}
