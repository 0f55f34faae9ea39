// Stand-in for UMeng's common SDK (com.umeng.commonsdk), which no registry serves: a push, share
// and sign-in service is not rebuilt here. It only keeps what preInit is given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static String appKey;
    private static String channel;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}
