/*
 * Checks that the host screen's analytics calls reach the log. With an APK whose signing block
 * carries a channel, the analytics are pre-initialised with that channel, and each event call from
 * Dart yields its own logged line. Without a channel, nothing is initialised. The tests read back
 * what was logged by tag.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Collects only the message texts logged under one tag, in the order ShadowLog returns them,
     * so a test can check them by equality or by count.
     */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void eventsResumePauseAndTheChannelReachTheAnalytics() throws Exception {
        // Pointing the application's sourceDir at the built file, before the host is created,
        // makes the app read its channel from that file instead of from a real APK.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apkWithChannel("{\"channel\":\"store7\"}").getPath();
        Host host = new Host(true);
        assertTrue(logged("UMConfigure").contains("preInit YOUR_UMENG_APP_KEY store7"));
        assertTrue(logged("AppLog").contains("onResume FlutterHostActivity"));

        host.call("eventUserRegist");
        host.call("eventUserPlayPractice");
        host.call("eventUserPlayEval");
        host.call("eventUserPlayEvalGood");
        host.call("eventUserBuy", "product_name", "year", "product_id", "vip-12", "total_fee", 12800);
        // Pausing the activity produces the onPause line that is checked last.
        host.activity.pause();

        List<String> appLog = logged("AppLog");
        // Counting with frequency, rather than contains, proves the register event was logged
        // exactly once.
        assertEquals(1, Collections.frequency(appLog, "onEventRegister phone_num true"));
        assertTrue(appLog.contains("onEventV3 user_play_practice {\"user_play_practice\":\"\"}"));
        assertTrue(appLog.contains("onEventV3 user_play_eval {\"user_play_eval\":\"\"}"));
        assertTrue(appLog.contains("onEventV3 user_play_eval_good {\"user_play_eval_good\":\"\"}"));
        assertEquals(1, Collections.frequency(appLog, "onEventPurchase vip-card year vip-12 1 wechat ¥ true 12800"));
        assertTrue(appLog.contains("onPause FlutterHostActivity"));
    }

    @Test
    public void withoutAChannelTheAnalyticsAreNotInitialised() {
        new Host(false);
        assertTrue(logged("UMConfigure").isEmpty());
        assertEquals(1, logged("AppLog").size());
    }

    /** A zip whose APK Signing Block holds Walle's channel value (id 0x71777777). */
    static File apkWithChannel(String json) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // A small zip with one entry is enough, since only the central directory's offset and
            // the end record matter below.
            out.write(new byte[16]);
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        // With no archive comment, the end-of-central-directory record is the last 22 bytes, and
        // the central directory's offset sits 16 bytes into it.
        int end = bytes.length - 22;
        int centralDirectory = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(end + 16);

        byte[] value = json.getBytes(StandardCharsets.UTF_8);
        // Block size is 8 for the leading size field, 12 for the pair's length and id, the value
        // itself, then 24 for the trailing size and the 16-byte magic; a 20-byte value gives 64.
        ByteBuffer block = ByteBuffer.allocate(8 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields hold the capacity minus the leading 8, as the format counts it. The
        // pair's length counts the 4-byte id plus the value.
        block.putLong(block.capacity() - 8).putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // The block is spliced in just before the central directory, where the signing block
        // format places it.
        apk.write(bytes, 0, centralDirectory);
        apk.write(block.array());
        apk.write(bytes, centralDirectory, bytes.length - centralDirectory);
        byte[] result = apk.toByteArray();
        // The central directory moved forward by the block's size, so its offset in the end record
        // is raised by the same amount; a 64-byte block raises it by 64.
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).putInt(result.length - 22 + 16, centralDirectory + block.capacity());
        // The file is written into the cache dir, so each run reuses the same file name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "channel.apk");
        Files.write(file.toPath(), result);
        return file;
    }
}
