package com.zaltavel.aiplay;

/**
 * These are static final primitives and strings. Classes compiled against the literal ones inline
 * the values and keep the old ones until they are recompiled. The addresses on the two servers
 * are built at run time from server_a and server_b.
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
    /**
     * The two servers' bases, each read once from a system property (aiplay.server_a,
     * aiplay.server_b), so that a run can point them at another server.
     */
    public static final String server_a = System.getProperty("aiplay.server_a", "https://www.host-a.example");
    public static final String server_b = System.getProperty("aiplay.server_b", "https://www.host-b.example");

    public static final String url_get_tts_mp3name = server_a + "/analysis/tts?text=";

    public static final String url_login = server_a + "/test/app/login";
    public static final String url_websocket = "wss://www.host-a.example/test/socket/";
    public static final String url_get_qr_signature = server_a + "/test/app/getQRLoginSignature";
    public static final String url_get_mp3 = "http://www.host-a.example/analysis/media/tts/";
    public static final String url_get_report = server_a + "/analysis/v17_chatwebview/evalresult.html";
    public static final String url_get_image = server_a + "/lib/";
    public static final String url_get_sequences = server_a + "/analysis/recorder/history";
    /**
     * This URL and the two upload URLs point at a different host from the rest.
     */
    public static final String url_get_sequence_tts = server_b + "/analysis/recorder/sequence_tts";
    public static final String url_delete_sequence = server_a + "/analysis/recorder/del_sequence";
    public static final String url_piano_key = server_a + "/test/v17_chatwebview/key-board.html";
    public static final String url_get_music_ts = server_a + "/analysis/music/info";
    public static final String url_submit_audio = server_b + "/analysis/recorder/upload_audio";
    public static final String url_submit_video = server_b + "/analysis/recorder/upload_video";
}
