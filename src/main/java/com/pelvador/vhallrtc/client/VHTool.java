/*
 * Static helpers for switching debug logging, reading the device model and OS version, and
 * reporting SDK version details as JSON.
 */
package com.pelvador.vhallrtc.client;

import android.os.Build;

import com.pelvador.vhallrtc.common.LogManager;
import com.pelvador.vhallrtc.common.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class VHTool {

    /**
     * 是否打印sdk日志
     * @param isDebug 是否是开发模式
     */
    public static void enableDebugLog(boolean isDebug) {
        // Sets both the SignalingChannel flag and the LogManager flag, so the two log paths switch
        // together.
        SignalingChannel.EnabledebugLog(isDebug);
        LogManager.isDebug = isDebug;
    }

    /**
     * 获取机型信息
     * @return 获取的机型信息
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本号
     * @return 获取的系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String versionInfo() {
        // Returns a JSON object string with version and publish_time; if a put throws, whatever
        // was already added is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", Tool.getSDKVersion());
            jsonObject.put("publish_time", Tool.getPublishTime());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
