package com.meituan.android.walle;

import java.util.Map;

/**
 * Replacement for Walle's ChannelInfo (Walle is not served): the channel written into the APK and
 * the extra values beside it. See README.md, "Stubs".
 */
public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
