/*
 * Posts JSON to a URL through the shared RequestMessage, decrypts the 3DES-encrypted reply with a
 * fixed key, and turns it into a CheckDownloadResBean for an update-check callback. The reply is
 * read as packages.header.responseCode. When that code is "0", fields from
 * packages.response.responseData fill the bean passed to netWorkSuccessCallback. Any other code, a
 * decryption or parse exception, or a transport error each end in checkVersionFailCallBack with a
 * message.
 */
package cn.zendatec.zmn.proxy;

import android.content.Context;
import android.text.TextUtils;

import cn.zendatec.zmn.bean.CheckDownloadResBean;
import cn.zendatec.zmn.cryption.ThreeDES;

import org.apache.cordova.LOG;
import org.json.JSONObject;

public class UpdateRequest {

    /**
     * Kept only to obtain the RequestMessage instance each time request runs.
     */
    private Context mContext;
    private static final String TAG = "Test UpdateRequest";
    public UpdateRequest(Context context){
        mContext = context;
    }



    /**
     * Returns at once, and callback runs later when RequestMessage reports success or error.
     */
    public void request(String url, String jsonData, final UpdateRequetInterface callback){

        RequestMessage requestMessage = RequestMessage.getInstance(mContext);
        requestMessage.doPostRequest(url, jsonData, new RequestInterface() {
            @Override
            public void callbackSuccess(String result) {
                try {
                    // The response body is 3DES-encrypted
                    String decodeString = ThreeDES.decode(result, "YOUR_3DES_KEY_PLACEHOLDER");
                    LOG.d(TAG, "解密结果："+ "decode "+decodeString);
                    // getJSONObject and getString throw JSONException for a missing key, so any
                    // absent field sends control to the catch block.
                    JSONObject root = new JSONObject(decodeString);
                    JSONObject packages = root.getJSONObject("packages");
                    JSONObject header = packages.getJSONObject("header");
                    String responseCode = header.getString("responseCode");

                    // Only the exact string "0" counts as success, and a differing code makes the
                    // error path read header.errorMessage.
                    if (TextUtils.equals(responseCode, "0")){
                        JSONObject response = packages.getJSONObject("response");
                        JSONObject responseData = response.getJSONObject("responseData");
                        String fileRemoteUrl = responseData.getString("fileRemoteUrl");
                        String uploadFlag = responseData.getString("uploadFlag");
                        String versionNo = responseData.getString("versionNo");
                        String description = responseData.getString("description");
                        // responseMsg is read from response, one level above responseData.
                        String responseMsg = response.getString("responseMsg");
                        if (callback != null){
                            CheckDownloadResBean checkDownloadResBean = new CheckDownloadResBean();
                            checkDownloadResBean.setErrorMessage(responseMsg);
                            // The bean's response code comes from responseData.code, not from
                            // header.responseCode.
                            checkDownloadResBean.setResponseCode(responseData.getString("code"));
                            checkDownloadResBean.setUploadFlag(uploadFlag);
                            checkDownloadResBean.setUrl(fileRemoteUrl);
                            // downFlag, openId and versionType are fixed values and are not taken
                            // from the reply.
                            checkDownloadResBean.setDownFlag("1");
                            checkDownloadResBean.setOpenId("");
                            checkDownloadResBean.setVersionNo(versionNo);
                            checkDownloadResBean.setVersionType("1");
                            checkDownloadResBean.setDescription(description);

                            callback.netWorkSuccessCallback(checkDownloadResBean);
                        }
                    }else {
                        String errorMessage = header.getString("errorMessage");
                        callback.checkVersionFailCallBack(errorMessage);
                    }
                } catch (Exception e){
                    e.printStackTrace();

                    LOG.e(TAG, e.getMessage());
                    // The failure message is the exception text with a fixed prefix.
                    callback.checkVersionFailCallBack("异常，" + e.getMessage());
                }
            }

            @Override
            public void callbackError(String result) {
                LOG.e(TAG, "callbackError : "+result);
                // Transport error text is passed on unchanged.
                callback.checkVersionFailCallBack(result);
            }
        });
    }
}
