package com.obnovo.app;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * 等待信息回调接口，在APP层接收到回调时，执行UI界面更新显示等操作。
 */
public abstract class IRWaitingCallbackFunc {
    /**
     * @param noteInfos 等待音符信息
     * @return 回调触发是否成功
     */
    public abstract boolean runWaitingCbFunc(@NonNull ArrayList<NoteInfo> noteInfos);
}
