/*
 * Builds signed form requests for the backend. getSignParam adds a seconds timestamp. On platform
 * "5" it also merges extra parameters and the sign type. It then hands the map to getParam, which
 * writes two MD5-based signatures, "sign" and "sign_special", into it. getBaseRequest wraps the
 * signed map with headers read from TokenManger and resolves the address through createVssUrl.
 * Callers run getSignParam first and pass its result to getBaseRequest.
 */
package com.pelvador.vhss.network;

import android.text.TextUtils;

import com.pelvador.httpclient.core.IVHRequest;
import com.pelvador.vhss.TokenManger;
import com.pelvador.vhss.api.CoreApiConstant;
import com.pelvador.vhss.api.CoreNetApi;
import com.pelvador.vhss.netutils.EncryptionUtil;
import com.pelvador.vhss.netutils.Md5Encode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class BaseNetwork {
    /**
     * sdk key
     */
    private static final String PKG_KEY = "package_name";
    private static final String SIGNATURE_KEY = "signature";


    /**
     * @param params    加签名的参数
     * @param urlParams 接口路径或完整地址
     * @return IVHRequest
     */
    static IVHRequest getBaseRequest(HashMap<String, String> params, String urlParams) {

        // Headers are read from TokenManger when the request is built, so a token set later is not
        // carried by it. Each call gets a fresh random request-id.
        return new IVHRequest.Builder().setUrl(createVssUrl(urlParams))
                .addHeader("platform", CoreApiConstant.API_PLATFORM)
                .addHeader("token", TokenManger.getToken())
                .addHeader("interact-token", TokenManger.getInteractToken())

                .addHeader("request-id", UUID.randomUUID().toString())
                .addHeader("gray-id",TokenManger.getGrayId())

                .addFormParas(params)
                .build();
    }

    /**
     * Mutates the caller's map and returns the same instance.
     */
    private static HashMap<String, String> getParam(HashMap<String, String> params) {
        String[] keyArray = params.keySet().toArray(new String[0]);
        // Sorting makes the signed string independent of HashMap order; {b=2, a=1} always yields
        // "a1b2".
        Arrays.sort(keyArray);
        // The secret wrap applies only when SECRET_KEY is non-empty and the sign type is "0".
        boolean isSafe = false;
        if (!TextUtils.isEmpty(CoreApiConstant.SECRET_KEY)) {
            if(TextUtils.equals(TokenManger.getSignType(),"0")){
                isSafe = true;
            }
        }
        //package_name 和 signature 只参与 sign，不参与 sign_special

        String sub_val = "", key_val = "";
        for (String key : keyArray) {
            // String concatenation turns a null value into the text "null" inside the signed
            // string.
            sub_val = sub_val + key + params.get(key);
            if (!TextUtils.equals(PKG_KEY, key) && !TextUtils.equals(SIGNATURE_KEY, key)) {
                key_val = key_val + key + params.get(key);
            }
        }
        if (isSafe) {
            // With secret K and sub_val "a1b2", the input to MD5 becomes "Ka1b2K".
            sub_val = String.format("%s%s%s", CoreApiConstant.SECRET_KEY, sub_val, CoreApiConstant.SECRET_KEY);
            key_val = String.format("%s%s%s", CoreApiConstant.SECRET_KEY, key_val, CoreApiConstant.SECRET_KEY);

        }
        String sign="";
        String sign_spcial="";
        //安全秘钥且是h5
        if (TextUtils.equals(TokenManger.getSignType(),"1")&& TextUtils.equals(CoreApiConstant.API_PLATFORM, "5")) {
            //H5 特殊处理
            sign = EncryptionUtil.encrypt(Md5Encode.getMD5(sub_val));
            sign_spcial= EncryptionUtil.encrypt(Md5Encode.getMD5(key_val));

        }else {
            sign = Md5Encode.getMD5(sub_val);
            sign_spcial= Md5Encode.getMD5(key_val);
        }
        // Added after hashing, so these two fields never sign themselves.
        params.put("sign", sign);
        params.put("sign_special",sign_spcial);
        // Removed only after both strings are built, so these keys affect "sign" but are not sent.
        if (params.containsKey(PKG_KEY)) {
            params.remove(PKG_KEY);
        }
        if (params.containsKey(SIGNATURE_KEY)) {
            params.remove(SIGNATURE_KEY);
        }
        return params;
    }

    static HashMap<String, String> getSignParam(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Seconds, not milliseconds: 12345678 ms gives "12345".
        String signed_at = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("signed_at", signed_at);
        //如果是H5,则获取H5参数
        if (TextUtils.equals(CoreApiConstant.API_PLATFORM, "5")) {
            // putAll runs after signed_at is set, so a "signed_at" key in this map would overwrite
            // the timestamp.
            params.putAll(CoreNetApi.getNet().getHashMap());
            params.put("sign_type", TokenManger.getSignType());
        }
        return getParam(params);
    }

    public static String createVssUrl(String urlParams) {
        // Any path containing "http" anywhere is used unchanged. Otherwise host, area and path are
        // joined with no separator added.
        if (urlParams.contains("http")) {
            return urlParams;
        }
        return String.format("%s%s%s", CoreApiConstant.API_HOST, CoreApiConstant.API_AREA, urlParams);
    }

}
