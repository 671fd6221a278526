package com.obnovo.app;

/**
 * AI乐谱生成完成回调函数接口，AI生成正常完成后会调用这个回调函数
 */
public abstract class AICallbackFunc {
    /**
     * @param result AI乐谱生成结果信息
     * @return 回调触发是否成功
     */
    public abstract boolean runAICallback(AIResult result);
}
