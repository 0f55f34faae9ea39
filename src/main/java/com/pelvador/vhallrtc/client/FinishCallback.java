package com.pelvador.vhallrtc.client;

import android.support.annotation.g0;

/**
 * Callback reporting the end of an operation as an error code and a message.
 */
public interface FinishCallback {
    void onFinish(int err, @g0 String msg);
}
