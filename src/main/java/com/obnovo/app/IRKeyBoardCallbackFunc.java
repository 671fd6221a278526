package com.obnovo.app;

/**
 * 键盘显示信息回调接口，在APP层接收到回调时，执行UI界面更新显示等操作。
 */
public abstract class IRKeyBoardCallbackFunc {
    /**
     * @return 回调触发是否成功
     */
    public abstract boolean runKeyboardCbFunc(boolean keyBoardInfo);
}
