/*
 * Sends two interactive requests to form endpoints through HttpDataSource.post and hands the
 * outcome back to a RequestCallback on the main thread. Each request builds a String map of
 * fields, and both the failure and response handlers re-post their work to a Handler bound to the
 * main looper. A response counts as success only when response.T() is 200 and the JSON string then
 * carries code 200; parseJsonForBase makes that second check. The Handler is static and created
 * along with the single instance, so it exists whenever an instance does.
 */
package com.pelvador.business.data.source.remote;

import android.os.Handler;
import android.os.Looper;

import com.pelvador.business.HttpDataSource;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.source.InteractiveDataSource;

import h.e0;
import h.e_2;
import h.f_2;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveRemoteDataSource implements InteractiveDataSource {
    private static InteractiveRemoteDataSource INSTANCE;
    private static final String TAG = InteractiveRemoteDataSource.class.getName();
    /**
     * This is set only in getInstance. Every instance method relies on it already existing, which
     * holds because the constructor is private.
     */
    private static Handler mDelivery;

    private InteractiveRemoteDataSource() {

    }

    public static InteractiveRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InteractiveRemoteDataSource();
            mDelivery = new Handler(Looper.getMainLooper());
        }
        return INSTANCE;
    }

    @Override
    public void onDownMic(String joinUid, String webinarId, String receive_uid, final RequestCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("join_uid", joinUid);
        map.put("webinar_id", webinarId);
        map.put("receive_uid", receive_uid);
        HttpDataSource.post("interact/not-speak", "not-speak", map, new f_2() {
            @Override
            public void onFailure(e_2 call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvadorCallback.ErrorCallback(callback, 20002, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(e_2 call, final e0 response) throws IOException {
                // The body is read, which also closes it, before returning when there is no
                // callback.
                final String resultStr = response.a().o0();
                if (callback == null) return;
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.T() == 200) {
                            parseJsonForBase(resultStr, callback);
                        } else {
                            PelvadorCallback.ErrorCallback(callback, response.T(), response.p0());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSwitchDevice(String joinUid, String webinarId, int device, int type, String receive_uid, final RequestCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("join_uid", joinUid);
        map.put("webinar_id", webinarId);
        // The map holds only Strings, so device and type are sent as their decimal text; for
        // example, device 1 and type 0 become "1" and "0".
        map.put("device", String.valueOf(device));
        map.put("type", String.valueOf(type));
        map.put("receive_uid", receive_uid);
        HttpDataSource.post("interact/switch-device", "switch-device", map, new f_2() {
            @Override
            public void onFailure(e_2 call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvadorCallback.ErrorCallback(callback, 20002, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(e_2 call, final e0 response) throws IOException {
                // The string is read before the null check, in the same order as onDownMic, so the
                // call on response.a() happens even when no callback is listening.
                final String resultStr = response.a().o0();
                if (callback == null) return;
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.T() == 200) {
                            parseJsonForBase(resultStr, callback);
                        } else {
                            PelvadorCallback.ErrorCallback(callback, response.T(), response.p0());
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the parser in UserInfoNewSource, a non-200 code goes straight to callback.onError,
     * and only JSONException is caught, so an exception thrown from onSuccess or onError escapes
     * the posted Runnable. Missing fields read as optInt 0 and optString empty, so {"msg":"x"}
     * gives onError(0, "x") and {"code":200} gives onSuccess.
     */
    private void parseJsonForBase(String resultStr, RequestCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String msg = jsonObject.optString("msg");
            int code = jsonObject.optInt("code");
            if (code == 200) {
                callback.onSuccess();
            } else {
                callback.onError(code,msg);
            }

        } catch (JSONException e) {
            PelvadorCallback.ErrorCallback(callback, 20002, e.getMessage());
            e.printStackTrace();
        }
    }
}
