/*
 * Answers the app's HTTP calls from memory on the loopback address. handle records each path,
 * serves files sitting directly in images under /lib/, and hands every other path to answer, where
 * null means 404 and a JSON or runtime failure becomes a 400 carrying the exception text. answer
 * runs under the object's lock, the same one addUser takes, so users and sequences are touched by
 * one request at a time. Uploads arrive as multipart/form-data and are kept per user in upload
 * order; history reverses that order and numbers pages from 1, so page 2 with paginate_by 10 gives
 * the eleventh to twentieth newest.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's backend server, which can't be had here: one small HTTP server on
 * 127.0.0.1 serving what the app calls on both of its servers (ATZConfig's server_a and server_b
 * point at url()), keeping its data in memory and computing each answer from the request.
 * See README.md, "Stubs".
 */
public class BackendServer {
    private final HttpServer server;
    private final File images;
    private final Map<String, JSONObject> users = new HashMap<>();
    /** Each user's sequences by id, in upload order. */
    private final Map<String, Map<String, JSONObject>> sequences = new HashMap<>();
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    /** A server on the given port of 127.0.0.1 (0: a free one) serving lib/ from images. */
    public BackendServer(int port, File images) throws IOException {
        this.images = images;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths requested so far, in order. */
    public List<String> requested() {
        synchronized (requested) {
            return new ArrayList<>(requested);
        }
    }

    /** Lets WeChat's authorisation code sign in the given user. */
    public synchronized void addUser(String code, String wechatId, String phoneNum, String avatarUrl, String nickname) {
        try {
            users.put(code, new JSONObject().put("wechat_id", wechatId).put("phone_num", phoneNum)
                    .put("avatar_url", avatarUrl).put("nickname", nickname));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The signature of a QR sign-in: SHA-1, in hex, of "noncestr=...&timestamp=...". */
    public static String signature(String noncestr, String timestamp) {
        try {
            StringBuilder hex = new StringBuilder();
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(("noncestr=" + noncestr + "&timestamp=" + timestamp).getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requested.add(path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/lib/")) {
                File image = new File(images, path.substring("/lib/".length()));
                if (image.isFile() && image.getParentFile().equals(images)) {
                    reply(exchange, 200, Files.readAllBytes(image.toPath()));
                } else {
                    reply(exchange, 404, new byte[0]);
                }
                return;
            }
            String answer;
            synchronized (this) {
                answer = answer(path, exchange, body);
            }
            if (answer == null) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, HttpExchange exchange, byte[] body) throws JSONException {
        switch (path) {
            case "/test/app/getQRLoginSignature": {
                JSONObject request = json(body);
                String noncestr = request.getString("noncestr");
                String timestamp = request.getString("timestamp");
                return new JSONObject().put("noncestr", noncestr).put("timestamp", timestamp)
                        .put("signature", signature(noncestr, timestamp)).toString();
            }
            case "/test/app/login": {
                // an unknown code is refused (404)
                JSONObject user = users.get(query(exchange).getOrDefault("code", ""));
                return user == null ? null : new JSONObject().put("user", user).toString();
            }
            case "/analysis/recorder/upload_video":
                return upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "/analysis/recorder/history": {
                JSONObject request = json(body);
                List<JSONObject> newestFirst = new ArrayList<>(userSequences(request.getString("user_id")).values());
                Collections.reverse(newestFirst);
                int size = request.getInt("paginate_by");
                int from = (request.getInt("page") - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = Math.max(0, from); i < Math.min(newestFirst.size(), from + size); i++) {
                    page.put(newestFirst.get(i));
                }
                return new JSONObject().put("message", "SUCC").put("sequences", page).toString();
            }
            case "/analysis/recorder/sequence_tts": {
                // this reply is URL-encoded: the app decodes it before reading the JSON
                JSONObject request = json(body);
                JSONObject sequence = userSequences(request.getString("user_id")).get(request.getString("sequence_id"));
                JSONObject reply = sequence == null ? new JSONObject().put("code", 1).put("message", "no such sequence yet")
                        : new JSONObject(sequence.toString()).put("code", 0);
                return URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8);
            }
            case "/analysis/recorder/del_sequence": {
                JSONObject request = json(body);
                boolean deleted = userSequences(request.getString("user_id")).remove(request.getString("sequence_id")) != null;
                return new JSONObject().put("message", deleted ? "SUCC" : "no such sequence").toString();
            }
            default:
                return null;
        }
    }

    /** Stores the uploaded sequence: every field sent, and the file's size. */
    private String upload(String contentType, byte[] body) throws JSONException {
        Map<String, byte[]> parts = multipart(contentType, body);
        JSONObject sequence = new JSONObject();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (!part.getKey().equals("file")) {
                sequence.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
        }
        String userId = sequence.optString("user_id");
        if (!parts.containsKey("file") || userId.isEmpty() || !sequence.has("sequence_id")) {
            return new JSONObject().put("message", "file, user_id and sequence_id are needed").toString();
        }
        sequence.put("file_size", parts.get("file").length);
        userSequences(userId).put(sequence.getString("sequence_id"), sequence);
        return new JSONObject().put("message", "SUCC").toString();
    }

    private Map<String, JSONObject> userSequences(String userId) {
        return sequences.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(at + "boundary=".length()).split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // a line break before the body makes the first delimiter like the others
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int content = indexOf(data, headersEnd, headers);
            int end = indexOf(data, delimiter, headers);
            if (content < 0 || end < 0 || content > end) {
                break;
            }
            String header = new String(data, headers, content - headers, StandardCharsets.UTF_8);
            int name = header.indexOf("name=\"");
            if (name >= 0) {
                parts.put(header.substring(name + 6, header.indexOf('"', name + 6)), Arrays.copyOfRange(data, content + 4, end));
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        search:
        for (int i = from; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue search;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
