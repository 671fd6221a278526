package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for UMeng's analytics configuration, which can't be had here: each call is logged under
 * the tag UMConfigure, so a run can see it. See README.md, "Stubs".
 */
public class UMConfigure {
    static final String TAG = "UMConfigure";

    public static void preInit(Context context, String appkey, String channel) {
        Log.i(TAG, "preInit " + appkey + " " + channel);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }
}
