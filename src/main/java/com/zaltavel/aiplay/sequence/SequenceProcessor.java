/*
 * Talks to the server's sequence endpoints: it deletes a sequence, polls for one sequence's result
 * and fetches a page of a user's sequences. Each public call starts a new thread that posts a JSON
 * body over HTTP and hands the parsed reply to the callback given in the constructor. The
 * callbacks therefore run on those worker threads, not the UI thread. Calls neither wait for nor
 * cancel earlier ones; each thread field holds only the latest thread of its kind.
 */
package com.zaltavel.aiplay.sequence;

import android.util.Log;

import com.zaltavel.aiplay.ATZConfig;

import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SequenceProcessor implements SequenceContract.SequenceProcessor{
    private String TAG = SequenceProcessor.class.getSimpleName();
    private SequenceContract.SequenceCallback callback;
    /**
     * Overwritten at each call; an earlier thread of the same kind keeps running and still reports
     * to the callback.
     */
    private Thread threadDelete;
    private Thread threadGetInfo;
    private Thread threadGetSequences;

    public SequenceProcessor(SequenceContract.SequenceCallback callback){
        this.callback = callback;
    }

    @Override
    public void deleteSequence(final String user_id, final String sequence_id) {
        threadDelete = new Thread(new Runnable() {
            @Override
            public void run() {
                processDeleteSequence(user_id, sequence_id);
            }
        }, "deleteSequence Thread");
        threadDelete.start();
    }

    @Override
    public void getSequenceInfo(final String user_id, final String sequence_id) {
        threadGetInfo = new Thread(new Runnable() {
            @Override
            public void run() {
                processGetInfo(user_id, sequence_id);
            }
        }, "getSequenceInfo Thread");
        threadGetInfo.start();
    }

    @Override
    public void getSequences(final String user_id) {
        threadGetSequences = new Thread(new Runnable() {
            @Override
            public void run() {
                processGetSequences(user_id);
            }
        }, "getSequences Thread");
        threadGetSequences.start();
    }

    /**
     * Posts user_id and sequence_id to the delete endpoint and reports true only when the reply's
     * message is exactly SUCC; any other message, an unparsable reply or a network failure reports
     * false.
     */
    private void processDeleteSequence(final String user_id, final String sequence_id){
        try{
            // Create the JSON object
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("user_id", user_id);
            jsonParam.put("sequence_id", sequence_id);

            // Post it
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost request = new HttpPost(ATZConfig.url_delete_sequence);
            request.addHeader("Content-Type", "application/json");

            // Set the entity
            StringEntity se = new StringEntity(jsonParam.toString());
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(se);

            // Register through the SSL socket
            httpClient.getConnectionManager()
                    .getSchemeRegistry()
                    .register(
                            new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)
                    );

            HttpResponse httpResponse = httpClient.execute(request);

            // Decode the return message
            HttpEntity endData = httpResponse.getEntity();
            String ret = EntityUtils.toString(endData);
            // The body is read fully before the connection manager is shut down, because the
            // entity is read from that connection.
            httpClient.getConnectionManager().shutdown();
            Log.d(TAG, ret);

            // Decode the JSON
            JSONObject obj = new JSONObject(ret);
            Log.d(TAG, obj.getString("message"));

            if (obj.getString("message").equals("SUCC")){
                if (null != callback)
                    callback.onDeleteReturn(true);
            }
            else{
                if (null != callback)
                    callback.onDeleteReturn(false);
            }
        }
        catch(Exception e){
            if (null != callback)
                callback.onDeleteReturn(false);
        }
    }

    /**
     * Polls the result endpoint until the reply's code is 0 and then passes that whole JSON object
     * to the callback; if ten attempts pass without one, it reports null instead.
     */
    private void processGetInfo(final String user_id, final String sequence_id){

        String ret;

        // A non-zero code waits 3 s before the next attempt, so ten not-ready replies take about
        // 30 s of sleep plus request time before null is reported; an exception skips the wait and
        // goes straight to the next attempt.
        int retryCount = 10;

        while(retryCount > 0) {
            try {
                // Create the JSON object
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("user_id", user_id);
                jsonParam.put("sequence_id", sequence_id);

                // Post it
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost request = new HttpPost(ATZConfig.url_get_sequence_tts);

                request.addHeader("Content-Type", "application/json");

                // Set the entity
                StringEntity se = new StringEntity(jsonParam.toString());
                se.setContentType("text/json");
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(se);

                // Register through the SSL socket
                httpClient.getConnectionManager()
                        .getSchemeRegistry()
                        .register(
                                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)
                        );

                HttpResponse httpResponse = httpClient.execute(request);

                // Decode the return message
                HttpEntity endData = httpResponse.getEntity();
                ret = EntityUtils.toString(endData);
                httpClient.getConnectionManager().shutdown();
                // The body is URL-decoded as UTF-8 before JSON parsing, so %xx escapes become
                // characters and each + becomes a space.
                String decoded = URLDecoder.decode(ret, "utf-8");
                Log.d(TAG, decoded);

                JSONObject obj = new JSONObject(decoded);

                // getInt throws if code is missing or is not a number, which counts as one used
                // attempt.
                int ret_code = obj.getInt("code");

                if (ret_code == 0){
                    if (null != callback)
                        callback.onGetInfoReturn(obj);
                    return;
                }
                else {
                    // Result not ready yet; wait before retrying
                    Thread.sleep(3000);
                }
            } catch (Exception e) {
                // A failed attempt is not reported: polling goes on, and only the end of it
                // reports null.
                e.printStackTrace();
            }

            // Counts down after every attempt that did not return, whether it failed or was not
            // ready.
            retryCount = retryCount - 1;
        }

        // Reached only after all ten attempts are used.
        Log.d(TAG, "No result");

        if (null != callback)
            callback.onGetInfoReturn(null);
    }

    /**
     * Requests the user's sequences with page 1 and paginate_by 4, and passes the whole reply to
     * the callback when its message is SUCC; otherwise, or on any exception, it passes null.
     */
    private void processGetSequences(final String user_id){
        Log.d(TAG, "Get sequences " + user_id);

        try{
            // Create the JSON object
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("user_id", user_id);
            jsonParam.put("page", 1);
            jsonParam.put("paginate_by", 4);

            // Post it
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost request = new HttpPost(ATZConfig.url_get_sequences);
            request.addHeader("Content-Type", "application/json");

            // Set the entity
            StringEntity se = new StringEntity(jsonParam.toString());
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(se);

            // Register through the SSL socket
            httpClient.getConnectionManager()
                    .getSchemeRegistry()
                    .register(
                            new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)
                    );

            HttpResponse httpResponse = httpClient.execute(request);

            // Decode the return message
            HttpEntity endData = httpResponse.getEntity();
            String ret = EntityUtils.toString(endData);
            httpClient.getConnectionManager().shutdown();
            Log.d(TAG, ret);

            // Decode the JSON
            JSONObject obj = new JSONObject(ret);
            Log.d(TAG, obj.getString("message"));

            // The callback gets the full reply object; nothing here takes the list out of it.
            if (obj.getString("message").equals("SUCC")){
                if (null != callback)
                    callback.onGetSequencesReturn(obj);
            }
            else{
                if (null != callback)
                    callback.onGetSequencesReturn(null);
            }
        }
        catch(Exception e){
            // Network, parse and missing-key failures all end here and reach the caller as the
            // same null as a reply that is not SUCC.
            if (null != callback)
                callback.onGetSequencesReturn(null);
        }
    }
}
