/*
 * Outcomes of a NetWorkMessage request; success and HTTP-error calls carry a Bundle, the others
 * none.
 */
package cn.zendatec.zmn.proxy;

import android.os.Bundle;

public interface NetWorkInterface {
    void netWorkSuccessCallback(Bundle bundle);

    void netWorkFailureCallback();

    void netWorkTimeOutCallback();

    void netWorkCancelCallback();

    void callFailureCallback(Bundle bundle);
}
