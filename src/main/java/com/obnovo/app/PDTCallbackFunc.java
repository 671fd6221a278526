package com.obnovo.app;

import androidx.annotation.NonNull;

/**
 * 频率检测结果回调函数
 */
public abstract class PDTCallbackFunc {
    /**
     * @param result 频率检测结果
     * @return 回调触发是否成功
     */
    public abstract boolean runPDTCallback(@NonNull FrequencyResult result);
}
