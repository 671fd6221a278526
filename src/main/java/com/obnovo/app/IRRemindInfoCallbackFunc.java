package com.obnovo.app;

import androidx.annotation.NonNull;

/**
 * 提醒信息回调接口，在APP层接收到回调时，执行UI界面更新显示等操作。
 */
public abstract class IRRemindInfoCallbackFunc {
    /**
     * @return 回调触发是否成功
     */
    public abstract boolean runRemindInfoCbFunc(@NonNull RemindInfo result);
}
