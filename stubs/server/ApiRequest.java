// Part of the backend stand-in (the real backend is not available): the fields and files of one API request.
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an application/x-www-form-urlencoded or multipart/form-data body. Uploaded files are
 * stored in the uploads folder and known by their path "/uploads/<name>".
 */
public class ApiRequest {
    private final ServerState state;
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, List<String>> files = new HashMap<>();

    private ApiRequest(ServerState state) {
        this.state = state;
    }

    static ApiRequest read(HttpExchange exchange, ServerState state) throws IOException {
        ApiRequest req = new ApiRequest(state);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            req.readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return req;
    }

    private void readMultipart(byte[] body, String boundary) throws IOException {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= data.length && data[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                fields.put(name, new String(data, headEnd + 4, next - headEnd - 4, StandardCharsets.UTF_8));
            } else {
                String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
                String stored = UUID.randomUUID().toString().replace("-", "") + ext;
                XsdServer.UPLOADS.mkdirs();
                Files.write(new File(XsdServer.UPLOADS, stored).toPath(), Arrays.copyOfRange(data, headEnd + 4, next));
                files.computeIfAbsent(name, k -> new ArrayList<>()).add("/uploads/" + stored);
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public ServerState state() {
        return state;
    }

    /** The field's text, or null when it was not sent. */
    public String get(String name) {
        return fields.get(name);
    }

    /** The field as a number, or null when absent or not a number. */
    public Long getLong(String name) {
        try {
            return Long.valueOf(fields.get(name).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The stored path ("/uploads/...") of the first file sent under the name, or null. */
    public String file(String name) {
        List<String> list = files(name);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<String> files(String name) {
        return files.getOrDefault(name, Collections.emptyList());
    }

    /** The user whose id is the field userId, when the field token is the token issued to it; -99 otherwise. */
    public JSONObject requireUser() throws ApiError {
        JSONObject user = state.find("users", "id", get("userId"));
        String token = get("token");
        if (user == null || token == null || token.isEmpty() || !token.equals(user.getString("token"))) {
            throw new ApiError(-99, "您的登录已失效，请重新登录");
        }
        return user;
    }

    /**
     * The applicant has seen the decision on its application (the field id, in the given table): marked read
     * once the state field no longer holds the pending value.
     */
    public Object markRead(String table, String stateField, int pending) throws ApiError {
        JSONObject user = requireUser();
        JSONObject application = state.find(table, "id", getLong("id"));
        if (application == null || !ServerState.same(application.get("userId"), user.get("id"))) throw new ApiError(1, "申请不存在");
        if (application.getIntValue(stateField) != pending) application.put("readState", 1);
        return null;
    }
}
