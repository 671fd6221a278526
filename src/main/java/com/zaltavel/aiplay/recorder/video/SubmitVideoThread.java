/*
 * Uploads one video as a multipart HTTP POST on its own thread and records whether it failed. The
 * constructor formats the given time into a sequence id and a record time, so getSequenceId is
 * valid before start(). run() builds the form from the file and its metadata, sends it while
 * reporting percentages to the callback, then parses the JSON reply. Only a reply whose message is
 * SUCC leaves the error flag false. The thread itself only ever calls the progress callback; the
 * caller waits for it to die and then reads getIsError and getSequenceId.
 */
package com.zaltavel.aiplay.recorder.video;

import android.util.Log;

import com.zaltavel.aiplay.ATZApplication;
import com.zaltavel.aiplay.ATZConfig;
import com.zaltavel.aiplay.util.AndroidMultiPartEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SubmitVideoThread extends Thread{
    private String TAG = SubmitVideoThread.class.getSimpleName();
    private String sequence_id;
    private String record_time;
    private SubmitVideo.VideoInfo videoInfo;
    private SubmitVideoContract.SubmitVideoCallback callback;
    /**
     * Set by run() on any failure and meant to be read after the thread has ended; nothing sets it
     * back to false.
     */
    private boolean isError = false;
    /**
     * Length of the whole multipart body, stored before the request is sent; the progress listener
     * divides by it.
     */
    long totalSize;

    public SubmitVideoThread(SubmitVideo.VideoInfo videoInfo, Date time, SubmitVideoContract.SubmitVideoCallback callback){
        this.videoInfo = videoInfo;
        this.callback = callback;

        // Create the sequence id and the record time
        SimpleDateFormat sequenceFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // A time of 14:05:09 gives an id ending in -14-05-09. The format uses the default time
        // zone and has one-second resolution, so two uploads stamped within the same second share
        // an id.
        sequence_id = sequenceFormat.format(time);

        SimpleDateFormat recordFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The same instant with spaces and colons plus a fixed ":000" suffix, so 14:05:09 ends in
        // 14:05:09:000.
        record_time = recordFormat.format(time) + ":000";
    }

    public boolean getIsError(){
        return isError;
    }

    public String getSequenceId(){
        return sequence_id;
    }

    @Override
    public void run() {
        // Submit the file
        Log.d(TAG, "Submiting " + videoInfo.filename);

        try {
            File sourceFile = new File(videoInfo.filename);

            // Create the HTTP client
            HttpClient httpClient = new DefaultHttpClient();

            // The scheme registration below adds https on port 443 to this one client only.
            HttpPost httpPost = new HttpPost(ATZConfig.url_submit_video);

            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        // Runs on this upload thread while the body is written; num is set against
                        // the total length, so 512000 of 1024000 reports (int)(0.5 * 100) = 50.
                        @Override
                        public void transferred(long num) {
                            // Notify listener with progress percentage
                            if (null != callback)
                                callback.onSubmitProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });

            // Add the file object
            entity.addPart("file", new FileBody(sourceFile));

            // Add the audio type
            entity.addPart("audio_type", new StringBody("mp4"));

            // Add the user_id
            String userId = ATZApplication.getATZApplication().getUserInfo().getUserId();
            // Any exception while building the form, here or in the parts above, goes to the outer
            // catch, which sets the error flag without logging.
            entity.addPart("user_id", new StringBody(userId));

            // Add the is last
            entity.addPart("is_last", new StringBody("True"));

            // Add the sequence id
            entity.addPart("sequence_id", new StringBody(sequence_id));

            // Add the audio index
            entity.addPart("audio_index", new StringBody("0"));

            // Add the duration
            entity.addPart("duration", new StringBody("" + videoInfo.duration));

            // Add the size
            entity.addPart("size", new StringBody("" + videoInfo.size));

            // Add the width
            entity.addPart("width", new StringBody("" + videoInfo.width));

            // Add the height
            entity.addPart("height", new StringBody("" + videoInfo.height));

            // Add the rotate angle
            entity.addPart("rotate_angle", new StringBody("0"));

            // Add the record time
            entity.addPart("record_time", new StringBody(record_time));

            // Add the mode
            entity.addPart("mode", new StringBody("0"));

            // Add the process type
            entity.addPart("process_type", new StringBody("2"));

            // Set the entity into the post
            httpPost.setEntity(entity);

            // Store the total size for progress reporting
            totalSize = entity.getContentLength();

            // Register through the SSL socket
            httpClient.getConnectionManager()
                    .getSchemeRegistry()
                    .register(
                            new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)
                    );

            // Send the request
            String ret;
            // Starts false so that every path that does not reach the SUCC check, exceptions
            // included, counts as a failure below.
            boolean isSucc = false;
            try {
                // Blocks until the body has been sent and a response has come back; the progress
                // listener fires during this call.
                HttpResponse httpResponse = httpClient.execute(httpPost);

                // Decode the return message
                HttpEntity endData = httpResponse.getEntity();
                ret = EntityUtils.toString(endData);
                // The body is read fully before the connection manager is shut down, because the
                // entity is read from that connection.
                httpClient.getConnectionManager().shutdown();
                Log.d(TAG, ret);

                // Decode the JSON
                JSONObject obj = new JSONObject(ret);
                Log.d(TAG, obj.getString("message"));

                // getString throws if the reply has no message key, which goes to the catch below;
                // any message other than exactly SUCC just leaves isSucc false.
                if (obj.getString("message").equals("SUCC"))
                    isSucc = true;

            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }

            if(!isSucc){
                Log.d(TAG, "Failed");
                isError = true;
            }
        }
        catch(Exception e){
            // Reached only by exceptions thrown while the form is being built, before the send;
            // only the flag is set.
            isError = true;
        }
    }
}
