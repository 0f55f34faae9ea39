/*
 * Callback that reports completion as an integer error code and a message.
 */
package com.pelvador.vhallrtc.client;

public interface FinishCallback {
    void onFinish(int err, String msg);
}
