package com.zaltavel.aiplay;

/**
 * These are static final primitives and strings. Classes compiled against them inline the values
 * and keep the old ones until they are recompiled.
 */
public class ATZConfig {

    /////////////////////////////////////微信
    public static final String APP_ID_WECHAT = "WECHAT_APP_ID_PLACEHOLDER"; // 微信分配的appId

    public static final int seconds_min = 5;
    public static final int seconds_max_evaluation = 600;
    /**
     * 2*60*60 evaluates to 7200.
     */
    public static final int getSeconds_max_practice = 2*60*60;
    /**
     * Limit expressed in megabytes, per the note.
     */
    public static final int megasize_max_submitedvideo = 100; // 最多100M

    //////////////////////////////////网络
    public static final String url_get_tts_mp3name = "https://www.host-a.example/analysis/tts?text=";

    public static final String url_login = "https://www.host-a.example/test/app/login";
    public static final String url_websocket = "wss://www.host-a.example/test/socket/";
    public static final String url_get_qr_signature = "https://www.host-a.example/test/app/getQRLoginSignature";
    public static final String url_get_mp3 = "http://www.host-a.example/analysis/media/tts/";
    public static final String url_get_report = "https://www.host-a.example/analysis/v17_chatwebview/evalresult.html";
    public static final String url_get_image = "https://www.host-a.example/lib/";
    public static final String url_get_sequences = "https://www.host-a.example/analysis/recorder/history";
    /**
     * This URL and the two upload URLs point at a different host from the rest.
     */
    public static final String url_get_sequence_tts = "https://www.host-b.example/analysis/recorder/sequence_tts";
    public static final String url_delete_sequence = "https://www.host-a.example/analysis/recorder/del_sequence";
    public static final String url_piano_key = "https://www.host-a.example/test/v17_chatwebview/key-board.html";
    public static final String url_get_music_ts = "https://www.host-a.example/analysis/music/info";
    public static final String url_submit_audio = "https://www.host-b.example/analysis/recorder/upload_audio";
    public static final String url_submit_video = "https://www.host-b.example/analysis/recorder/upload_video";
}
