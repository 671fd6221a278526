/*
 * getChannelInfo reads the APK at sourceDir and keeps every JSON key except channel as an extra
 * value. readChannelValue scans back from the file's end for the end-of-central-directory record
 * and reads the central directory's offset 16 bytes into it. It checks the 24-byte size-and-magic
 * footer just before that offset, then walks the block's little-endian, length-prefixed id-value
 * pairs.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Replacement for Walle's channel reader (Walle is not served). Walle writes the channel as JSON,
 * {"channel": "...", other extra values}, under the id 0x71777777 in the APK Signing Block, which
 * stands just before the zip's central directory; this reads it from the app's APK. An APK without
 * it, or no APK, gives null. See README.md, "Stubs".
 */
public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    public static ChannelInfo getChannelInfo(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            JSONObject json = new JSONObject(new String(readChannelValue(apk), StandardCharsets.UTF_8));
            Map<String, String> extraInfo = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extraInfo.put(key, json.getString(key));
            }
            String channel = extraInfo.remove("channel");
            return channel == null ? null : new ChannelInfo(channel, extraInfo);
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readChannelValue(RandomAccessFile apk) throws IOException {
        long centralDirectory = read(apk, findEndOfCentralDirectory(apk) + 16, 4).getInt() & 0xFFFFFFFFL;
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            throw new IOException("no APK Signing Block");
        }
        ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            int length = (int) pairs.getLong();
            int id = pairs.getInt();
            byte[] value = new byte[length - 4];
            pairs.get(value);
            if (id == CHANNEL_ID) {
                return value;
            }
        }
        throw new IOException("no channel");
    }

    private static long findEndOfCentralDirectory(RandomAccessFile apk) throws IOException {
        for (long at = apk.length() - 22; at >= Math.max(0, apk.length() - 22 - 0xFFFF); at--) {
            if (read(apk, at, 4).getInt() == 0x06054b50) {
                return at;
            }
        }
        throw new IOException("not a zip");
    }

    private static ByteBuffer read(RandomAccessFile apk, long at, int length) throws IOException {
        byte[] bytes = new byte[length];
        apk.seek(at);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
