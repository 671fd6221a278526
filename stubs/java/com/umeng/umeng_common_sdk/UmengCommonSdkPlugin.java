package com.umeng.umeng_common_sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for UMeng's Flutter plugin, which can't be had here: the call is logged under the tag
 * UMConfigure, so a run can see it. See README.md, "Stubs".
 */
public class UmengCommonSdkPlugin {

    public static void setContext(Context context) {
        Log.i("UMConfigure", "setContext " + context.getClass().getSimpleName());
    }
}
