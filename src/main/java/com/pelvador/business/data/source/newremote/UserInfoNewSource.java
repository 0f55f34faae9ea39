/*
 * Fetches and sends user-side data over the network: login goes through UserNetworkRequest,
 * questions and comments go through HttpDataSource.post to named form endpoints, and chat and
 * custom broadcasts go to a caller-supplied URL with a token. Every HttpDataSource handler, and
 * the login success path, re-posts its work to a static main-looper Handler before touching the
 * callback, so those callbacks run on the main thread. Questions and comments succeed only if
 * response.T() is 200 and the returned JSON has code 200; chat and custom broadcasts succeed on
 * response.T() alone. The local-storage and appkey methods are stubs that return null or do
 * nothing.
 */
package com.pelvador.business.data.source.newremote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvador.business.HttpDataSource;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.UserInfo;
import com.pelvador.business.data.UserInfoData;
import com.pelvador.business.data.source.UserInfoDataSource;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.VhssUserInfoData;
import com.pelvador.vhss.network.UserNetworkRequest;

import h.e0;
import h.e_2;
import h.f_2;
import h.s;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoNewSource implements UserInfoDataSource {

    private static UserInfoNewSource INSTANCE;
    /**
     * Created together with INSTANCE in getInstance and shared by all requests; because the
     * constructor is private, any instance already has it.
     */
    private static Handler mDelivery;


    private UserInfoNewSource() {

    }

    /**
     * Lazily creates the instance and the main-looper Handler together on the first call; later
     * calls return the same object.
     */
    public static UserInfoNewSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoNewSource();
            mDelivery = new Handler(Looper.getMainLooper());
        }
        return INSTANCE;
    }

    @Override
    public UserInfo getUserInfoFromLocal(Context context) {
        return null;
    }

    /**
     * Successful login data is handed to dealLoginResponse on the main looper, while a login error
     * calls ErrorCallback directly with 20002 and the message, without going through mDelivery.
     */
    @Override
    public void getUserInfoFromRemote(final String account, String password, final UserInfoCallback callback) {
        String dynamicCode = null;

        // dynamicCode is always null here, so the login request never sends a dynamic code.
        UserNetworkRequest.login(account, password, dynamicCode, new CallBack<VhssUserInfoData>() {
            @Override
            public void onSuccess(final VhssUserInfoData data) {

                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        dealLoginResponse(data, account, callback);
                    }
                });

            }

            @Override
            public void onError(final int errorCode, final String msg) {
                PelvadorCallback.ErrorCallback(callback,20002,msg);
            }
        });
    }

    /**
     * With a null callback it returns before setPelvadorSDK's user info is set, so a login without a
     * callback leaves the SDK's user info untouched.
     */
    private void dealLoginResponse(VhssUserInfoData data, String account, UserInfoCallback callback) {
        if (callback == null) {
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.user_id = data.user_id;
        userInfo.account = account;
        userInfo.avatar = data.avatar;
        userInfo.nick_name = data.nick_name;
        // The id, nick name and avatar are copied from the login data, and the four trailing
        // string constants are passed as they are.
        UserInfoData userInfoData = new UserInfoData(userInfo.user_id, userInfo.nick_name, userInfo.avatar, "2", "1", "1", "0");
        // The SDK's user info is replaced before onSuccess runs, so the callback already sees the
        // new user stored there.
        PelvadorSDK.getInstance().setUserInfo(userInfoData.toJsonString());
        callback.onSuccess(userInfo);
    }

    @Override
    public void sendQuestion(String userId, String webinar_id, String content, final RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The map holds user_id, webinar_id and content; a null value is put as-is, since HashMap
        // accepts null values.
        params.put("user_id", userId);
        params.put("webinar_id", webinar_id);
        params.put("content", content);
        HttpDataSource.post("question/addques", "addques", params, new f_2() {
            @Override
            public void onFailure(e_2 call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(e_2 call, final e0 response) throws IOException {
                // The string is read before the null check, so this call happens even when
                // callback is null; only the posting is skipped.
                final String resultStr = response.a().o0();
                if (callback != null) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // There are two checks: response.T() must be 200 before the JSON is
                            // parsed; otherwise the error carries response.T() and response.p0().
                            if (response.T() == 200) {
                                dealQuestionResult(resultStr,callback);
                            } else {
                                PelvadorCallback.ErrorCallback(callback,response.T(),response.p0());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Missing keys fall back to optInt 0 and optString empty. So {"code":200,"msg":"ok"} calls
     * onSuccess, {"code":401,"msg":"denied"} reports 401 with denied, and {} reports 0 with an
     * empty message.
     */
    private void dealQuestionResult(String resultStr,RequestCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String msg = jsonObject.optString("msg");
            int code = jsonObject.optInt("code");
            if (code == 200) {
                callback.onSuccess();
            } else {
                PelvadorCallback.ErrorCallback(callback,code,msg);
            }
        } catch (JSONException e) {
            // Text that is not a JSON object, such as an HTML page, lands here and is reported
            // with 20002 and the parser's message.
            PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
            e.printStackTrace();
        }catch (Exception e){
            PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void sendComment(String webinar_id, String content, String userId, final RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinar_id);
        params.put("content", content);
        params.put("user_id",userId);
        // This uses the same two-stage check as sendQuestion, but the JSON handling is written
        // inline instead of going through dealQuestionResult.
        HttpDataSource.post("user/send-comment", "send-comment", params, new f_2() {
            @Override
            public void onFailure(e_2 call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(e_2 call, final e0 response) throws IOException {
                final String resultStr = response.a().o0();
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.T() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    callback.onSuccess();
                                } else {
                                    PelvadorCallback.ErrorCallback(callback,code,msg);
                                }
                            } catch (JSONException e) {
                                PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
                                e.printStackTrace();
                            }catch (Exception e){
                                PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            PelvadorCallback.ErrorCallback(callback,response.T(),response.p0());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void sendChat(String url, String token, String content, final RequestCallback callback) {
        // The chat text is wrapped as {"text": content}, which becomes the data value in the body;
        // for example, content hi gives {"text":"hi"}.
        JSONObject json = new JSONObject();
        try {
            json.put("text",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body pairs are token, event set to msg, and data holding the JSON text; the URL is
        // used exactly as the caller supplies it.
        HttpDataSource.post(url, new s.a_2().a("token", token).a("event","msg").a("data",json.toString()).c(), new f_2() {
            @Override
            public void onFailure(e_2 call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(e_2 call, final e0 response) throws IOException {
                // Only response.T() decides the outcome here, so response.a() is closed up front
                // instead of being read.
                response.a().close();
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.T() == 200) {
                            callback.onSuccess();
                        } else {
                            PelvadorCallback.ErrorCallback(callback,response.T(),response.p0());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void sendCustom(String url, String token, JSONObject eventData, final RequestCallback callback) {
        s body = null ;
        // A non-empty eventData is sent unchanged as the data value, so {"k":1} gives data
        // {"k":1}. A null or empty object instead sends {"data":{}}, so the two cases differ in
        // shape.
        if (eventData != null && eventData.length() > 0){
            // Both branches share the fixed app_name, the token and the event custom_broadcast;
            // only the data value differs.
            body = new s.a_2().a("app_name","pelvador").a("token", token).a("event","custom_broadcast").a("data", eventData.toString()).c();
        }else {
            JSONObject json = new JSONObject();
            try {
                json.put("data",new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body =  new s.a_2().a("app_name","pelvador").a("token", token).a("event","custom_broadcast").a("data", json.toString()).c();
        }
        HttpDataSource.post(url, body, new f_2() {
            @Override
            public void onFailure(e_2 call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvadorCallback.ErrorCallback(callback,20002,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(e_2 call, final e0 response) throws IOException {
                // As in sendChat, the outcome depends only on response.T(), with response.p0() as
                // the error message otherwise.
                response.a().close();
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.T() == 200) {
                            callback.onSuccess();
                        } else {
                            PelvadorCallback.ErrorCallback(callback,response.T(),response.p0());
                        }
                    }
                });
            }
        });
    }

    /**
     * This source keeps nothing locally: getAppkey returns null and the save and clear methods
     * below do nothing, matching getUserInfoFromLocal.
     */
    @Override
    public String getAppkey(Context context) {
        return null;
    }

    @Override
    public void saveUserInfo(Context context, UserInfo userInfo) {

    }

    @Override
    public void saveAppkey(Context context, String appkey) {
    }

    @Override
    public void clearUserInfo(Context context) {

    }

}
