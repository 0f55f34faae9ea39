/*
 * Turns NetWorkMessage's five outcomes into a two-way callback: the response text on success, or a
 * fixed user-facing message for everything else. Each request builds a fresh NetWorkInterface that
 * captures the caller's RequestInterface. It passes that listener to NetWorkMessage.getInstance
 * before sending, so the listener replaces any earlier one. The stored Context is passed along,
 * but NetWorkMessage only uses it when it first builds its client.
 */
package cn.zendatec.zmn.proxy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.LOG;

public class RequestMessage {

    private final static String TAG = "Test RequestMessage";

    /**
     * Fixed error texts, one for each non-success outcome, passed unchanged to callbackError.
     */
    private final static String dataAbnormal = "返回数据异常，请稍后再试！";
    private final static String networkCancel = "网络请求取消！";
    private final static String networkFail = "网络请求失败啦，请稍后再试！";
    private final static String networkTimeOut = "网络请求超时，请稍后再试！";
    private final static String callFailure = "网络请求异常，请稍后再试！";

    private static RequestMessage instance;

    /**
     * Replaced on every getInstance call; only the Context in place at the first request reaches
     * NetWorkMessage's certificate loading.
     */
    private static Context mContext;

    private RequestMessage() {

    }

    public static RequestMessage getInstance(Context context) {
        if (instance == null) {
            instance = new RequestMessage();
        }
        mContext = context;
        return instance;
    }

    public final void doPostRequest(String url, String jsonData, RequestInterface callback) {
        NetWorkInterface netWorkInterface = new NetWorkInterface() {
            @Override
            public void netWorkSuccessCallback(Bundle bundle) {
                LOG.d(TAG, "**********************网络请求完成*************************");
                // The success Bundle always holds "callback", since NetWorkMessage sets it before
                // sending the success code.
                LOG.d(TAG, "**********************返回数据 :" + bundle.get("callback").toString() + "*************************");
                String resultData = bundle.get("callback").toString();
                // A 200 response with an empty body, length 0, is reported as dataAbnormal rather
                // than success.
                if (!TextUtils.isEmpty(resultData)) {
                    callback.callbackSuccess(resultData);
                } else {
                    callback.callbackError(dataAbnormal);
                }
            }

            @Override
            public void netWorkFailureCallback() {
                callback.callbackError(networkFail);
                LOG.d(TAG, "********************" + networkFail + "*********************");
            }

            @Override
            public void netWorkTimeOutCallback() {
                callback.callbackError(networkTimeOut);
                LOG.d(TAG, "********************" + networkTimeOut + "*********************");
            }

            @Override
            public void netWorkCancelCallback() {
                callback.callbackError(networkCancel);
                LOG.d(TAG, "********************" + networkCancel + "*********************");
            }

            @Override
            public void callFailureCallback(Bundle bundle) {
                // The Bundle holds the HTTP status code, but it is not read; every non-200 status
                // gets the same text.
                callback.callbackError(callFailure);
                LOG.d(TAG, "********************" + callFailure + "*********************");
            }
        };
        // Installing this listener replaces the shared one, so any earlier request still in flight
        // reports to this caller's callback.
        NetWorkMessage.getInstance(mContext, netWorkInterface).doPostRequest(url, jsonData);
    }

    public final void doGetRequest(String url, RequestInterface callback) {
        NetWorkInterface netWorkInterface = new NetWorkInterface() {
            @Override
            public void netWorkSuccessCallback(Bundle bundle) {
                LOG.d(TAG, "**********************网络请求完成*************************");
                LOG.d(TAG, "**********************返回数据 :" + bundle.get("callback").toString() + "*************************");
                String resultData = bundle.get("callback").toString();
                if (!TextUtils.isEmpty(resultData)) {
                    callback.callbackSuccess(resultData);
                } else {
                    callback.callbackError(dataAbnormal);
                }
            }

            @Override
            public void netWorkFailureCallback() {
                callback.callbackError(networkFail);
                LOG.d(TAG, "********************" + networkFail + "*********************");
            }

            @Override
            public void netWorkTimeOutCallback() {
                callback.callbackError(networkTimeOut);
                LOG.d(TAG, "********************" + networkTimeOut + "*********************");
            }

            @Override
            public void netWorkCancelCallback() {
                callback.callbackError(networkCancel);
                LOG.d(TAG, "********************" + networkCancel + "*********************");
            }

            @Override
            public void callFailureCallback(Bundle bundle) {
                callback.callbackError(callFailure);
                LOG.d(TAG, "********************" + callFailure + "*********************");
            }
        };
        // Same listener mapping as doPostRequest; only the request sent differs.
        NetWorkMessage.getInstance(mContext, netWorkInterface).doGetRequest(url);
    }
}
