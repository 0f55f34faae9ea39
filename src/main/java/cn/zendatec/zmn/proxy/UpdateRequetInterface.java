/*
 * Receives UpdateRequest's outcome: either a filled update bean or a failure message.
 */
package cn.zendatec.zmn.proxy;

import cn.zendatec.zmn.bean.CheckDownloadResBean;

public interface UpdateRequetInterface {

    void netWorkSuccessCallback(CheckDownloadResBean bean);
    void checkVersionFailCallBack(String msg);
}
