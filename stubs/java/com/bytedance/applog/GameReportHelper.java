package com.bytedance.applog;

import android.util.Log;

/**
 * Stand-in for ByteDance's GameReportHelper, which can't be had here: each call is logged under
 * the tag AppLog, so a run can see it. See README.md, "Stubs".
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        Log.i(AppLog.TAG, "onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + isSuccess + " " + amount);
    }
}
