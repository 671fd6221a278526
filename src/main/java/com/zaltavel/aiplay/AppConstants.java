/*
 * Holds app-wide constants. The first three are final drawing settings, while the status,
 * error-code, mode and sample-rate values are non-final statics that any code can reassign and
 * that are read at run time.
 */
package com.zaltavel.aiplay;

public class AppConstants {

    public static final int VISUALIZATION_INTERVAL = 40; // 主线程队列可视化执行频率
    public static final int SHORT_RECORD_DP_PER_SECOND = 25; //1秒占25个点
    public static final int GRID_LINES_COUNT = 16; // 线条数量

    ///// 分析状态 /////
    public static int STATUS_RECORDING = 0;
    public static int STATUS_ANALYSISING = 1;
    public static int STATUS_FREE = 2;
    ///// 分析错误码 /////
    public static int ANALYSIS_ERRCODE_NONE = 0;
    ///// 录音生成的错误码 /////
    public static int RECORDING_ERRCODE_NONE = 0;
    public static int RECORDING_ERRCODE_NETWORK = 1;
    ///// 模式 /////
    public static int RECORDING_MODE_PRACTICE = 1;
    public static int RECORDING_MODE_EVALUATION = 0;
    ///// 采样率 /////
    public static int RECORDING_SAMPLERATE = 16000;

    /**
     * Private, so the class cannot be instantiated from outside.
     */
    private AppConstants() {}
}
