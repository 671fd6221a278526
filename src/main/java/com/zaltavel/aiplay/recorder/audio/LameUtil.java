package com.zaltavel.aiplay.recorder.audio;

public class LameUtil {

    //初始化音频编码器，必须先于其他方法调用
    //inSamplerate 输入(录音)的采样率
    //inChannel 输入(录音)的声道数
    //outSamplerate 输出(编码成mp3文件)采样率
    //outBitrate 输出(编码成mp3文件)码率
    //quality 录音的质量(取值0-9: 0:最好,非常慢,9:最差)
    public static native void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality);
    /**
     * Overload that fixes quality at 9, the fastest and lowest setting.
     */
    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate){
        //quality = 0:最好,非常慢,9:最差(0-9)
        init(inSamplerate, inChannel, outSamplerate, outBitrate, 9);
    }

    //返回编码后数据的大小
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    /**
     * Writes the encoder's remaining output into mp3buf; call before close.
     */
    public static native int flush(byte[] mp3buf);

    public static native void close();
}
