package cn.zendatec.zmn.proxy;

/**
 * Final outcome of a RequestMessage call: the response text, or a user-facing message.
 */
public interface RequestInterface {
    void callbackSuccess(String result);

    void callbackError(String error);
}
