/*
 * Turns raw HTTP outcomes into CallBack calls. A transport failure becomes an ApiException, whose
 * code and message go to onError. A finished reply is parsed into a ResponseJe and must carry
 * status 200 before onSuccess fires. Built with a data class, it delivers the parsed data object;
 * built without one, it passes on the unparsed result string.
 */
package com.pelvador.vhss.netutils;

import com.pelvador.httpclient.core.IVHNetCallback;
import com.pelvador.httpclient.core.VHNetResponse;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.TokenManger;
import com.pelvador.vhss.data.ResponseJe;
import com.pelvador.vhss.exception.ApiException;
import com.pelvador.vhss.exception.CustomException;

/**
 * 请求结果处理
 *
 * @param <T> 数据实体
 */
public class CoreNetCallback<T> implements IVHNetCallback {
    private CallBack callback;
    /**
     * Optional; when null, a successful reply reaches onSuccess as the raw result string instead
     * of a parsed object.
     */
    private Class<T> dataClass;

    public CoreNetCallback(CallBack callback, Class<T> dataClass) {
        this.callback = callback;
        this.dataClass = dataClass;
    }

    public CoreNetCallback(CallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(VHNetResponse response, Exception e) {
        if (callback != null) {
            ApiException handleException = CustomException.handleException(response.getResponseCode(), e);
            callback.onError(handleException.getCode(), handleException.getMessage());
        }
    }

    @Override
    public void response(VHNetResponse response) {
        if (callback == null || response == null) {
            return;
        }
        ResponseJe resData = new ResponseJe<>(response.getResult(), dataClass);
        if (resData.getCode() != 200) {
            // Status 511006 first calls TokenManger.liveOut() and then still reports the error to
            // the callback like any other non-200 code.
            if (resData.getCode() == 511006) {
                TokenManger.liveOut();
            }
            callback.onError(resData.getCode(), resData.getMsg());
            return;
        }
        if (dataClass != null) {
            callback.onSuccess(resData.getData());
        } else {
            callback.onSuccess(response.getResult());
        }
    }
}
