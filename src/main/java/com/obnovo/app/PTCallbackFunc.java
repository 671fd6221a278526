package com.obnovo.app;

import androidx.annotation.NonNull;

/**
 * 性能测试回调函数
 */
public abstract class PTCallbackFunc {
    /**
     * @param result 性能测试结果
     * @return 回调触发是否成功
     */
    public abstract boolean runPTCallback(@NonNull PerfTestResult result);
}
