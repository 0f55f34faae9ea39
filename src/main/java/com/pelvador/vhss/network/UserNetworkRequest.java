/*
 * Static calls to the user account endpoints. Each one fills a HashMap of form fields, signs it
 * through getSignParam, builds the request with getBaseRequest and a relative path, and posts it
 * via VHNetApi wrapped in a CoreNetCallback. Both login calls store the returned token in
 * TokenManger before notifying the caller. Logout calls TokenManger.liveOut on success. Since
 * headers are read at build time, only requests built after a successful login carry the new
 * token.
 */
package com.pelvador.vhss.network;

import android.text.TextUtils;

import com.pelvador.httpclient.api.VHNetApi;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.TokenManger;
import com.pelvador.vhss.data.VhssUserInfoData;
import com.pelvador.vhss.netutils.CoreNetCallback;

import java.util.HashMap;
import java.util.Map;

public class UserNetworkRequest extends BaseNetwork {

    /**
     * 登录
     * @param account        账号
     * @param password       密码，可为空
     * @param dynamicCode    动态密码，可为空
     * @param callBack
     */
    public static void login(String account, String password,String dynamicCode, final CallBack<VhssUserInfoData> callBack) {
        // An empty password skips both password and remember. An empty dynamic code is skipped
        // too, and both may be sent together.
        HashMap<String, String> map = new HashMap<>();
        map.put("account", account);
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
            map.put("remember", "1");
        }
        if (!TextUtils.isEmpty(dynamicCode)) {
            map.put("dynamic_code", dynamicCode);
        }
        // The inner callback exists so the token is saved even when the caller passes a null
        // callback.
        VHNetApi.getNetApi().doPost(getBaseRequest(getSignParam(map),
                "users/user/login"), new CoreNetCallback( new CallBack<VhssUserInfoData>() {
            @Override
            public void onError(int errorCode, String msg) {
                if(callBack!=null){
                    callBack.onError(errorCode,msg);
                }
            }

            @Override
            public void onSuccess(VhssUserInfoData response) {
                // The token is saved before the caller's onSuccess runs, so requests built inside
                // it already use the new token.
                TokenManger.setToken(response.token);
                if(callBack!=null){
                    callBack.onSuccess(response);
                }
            }
        }, VhssUserInfoData.class));
    }

    /**
     * 第三方账号登录
     *
     * @param map      登录参数，空值会被忽略
     * @param callBack 返回值
     */

    public static void loginByThirdId(Map<String, String> map, final CallBack<VhssUserInfoData> callBack) {
        // Copying into a new map drops null and empty values and keeps signing from mutating the
        // caller's map. A null map throws when iterated.
        HashMap<String, String> uploadMap = new HashMap<>();
        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(map.get(key))) {
                uploadMap.put(key, map.get(key));
            }
        }
        VHNetApi.getNetApi().doPost(getBaseRequest(getSignParam(uploadMap), "users/open-user/login"),
                new CoreNetCallback( new CallBack<VhssUserInfoData>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        if(callBack!=null){
                            callBack.onError(errorCode,msg);
                        }
                    }

                    @Override
                    public void onSuccess(VhssUserInfoData response) {
                        TokenManger.setToken(response.token);
                        if(callBack!=null){
                            callBack.onSuccess(response);
                        }
                    }
                }, VhssUserInfoData.class));
    }


    /**
     * 发送验证码
     *
     * @param type     验证码类型
     * @param data     邮箱或者手机号码
     * @param callBack 回调
     */
    public static void sendCode(String type, String data, CallBack callBack) {
        // scene_id is fixed at "7" for every code request, whatever the type.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("data", data);
        params.put("scene_id", "7");
        VHNetApi.getNetApi().doPost(getBaseRequest(getSignParam(params),"users/code/send"),
                new CoreNetCallback(callBack));
    }


    /**
     * 注销
     *
     * @param callBack 回调
     */
    public static void logout(final CallBack callBack) {
        // Even with no fields, signing adds signed_at, sign and sign_special.
        HashMap<String, String> map = new HashMap<>();
        VHNetApi.getNetApi().doPost(getBaseRequest(getSignParam(map),"users/user/logout"), new CoreNetCallback(new CallBack() {
            @Override
            public void onError(int errorCode, String msg) {
                if(callBack!=null){
                    callBack.onError(errorCode,msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                // Token state is cleared only when the server reports success; on error it stays.
                // The caller receives an empty string, not the server response.
                TokenManger.liveOut();
                if(callBack!=null){
                    callBack.onSuccess("");
                }
            }
        }));
    }

    /**
     * feedBack
     * @param context    反馈内容
     * @param callback   请求回调
     */
    public static void feedBack(String context, CallBack callback) {
        // The text passed as context is sent under the "content" key, with fixed type "4" and
        // source "2".
        HashMap<String, String> params = new HashMap<>();
        params.put("content", context);
        params.put("type", "4");
        params.put("source", "2");
        VHNetApi.getNetApi().doPost(getBaseRequest(getSignParam(params),"interacts/feedback/user-create-feedback"),
                new CoreNetCallback(callback));
    }

}
