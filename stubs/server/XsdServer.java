// Part of the backend stand-in (the real backend is not available): the HTTP server for the app's API, pages and files.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths under /api/ go to the handler registered for them (a trailing slash is ignored) and are
 * answered {"code":0,"msg":"成功","data":...} or {"code":N,"msg":...,"data":null}, always HTTP 200.
 * "/uploads/x" is served from the uploads folder, "/files/x" and "/x" from stubs/server/files.
 * String values "/files/..." and "/uploads/..." in replies become absolute URLs.
 */
public class XsdServer {
    static final File HOME = new File(System.getProperty("user.dir"), "stubs/server");
    static final File UPLOADS = new File(System.getProperty("user.dir"), "target/server-uploads");

    final HttpServer http;
    private final Map<String, ApiHandler> handlers = new HashMap<>();
    private volatile ServerState state;

    private XsdServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        // Request groups: one line each.
        AccountApi.register(this);
        StarApi.register(this);
        WeChatOAuthApi.register(this);
        MineApi.register(this);
        AgentApi.register(this);
        OrderApi.register(this);
        StarApplyApi.register(this);
        WalletApi.register(this);
        reset();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static XsdServer start(int port) throws IOException {
        XsdServer server = new XsdServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        XsdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getPort() + " (data from " + HOME + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops all changes: the state is read again from data.json; SMS codes are forgotten. */
    public void reset() {
        state = new ServerState(new File(HOME, "data.json"));
    }

    public ServerState state() {
        return state;
    }

    /** The SMS code last sent to the mobile for the type and not used yet, or null. */
    public String smsCode(String mobile, String type) {
        return state.sms.code(mobile, type);
    }

    /** Registers the handler of an API path, e.g. "/api/user/login". */
    public void route(String path, ApiHandler handler) {
        handlers.put(path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(exchange, path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            } else {
                file(exchange, path);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path) throws IOException {
        ApiHandler handler = handlers.get(path);
        JSONObject reply = new JSONObject();
        try {
            if (handler == null) throw new ApiError(404, "接口不存在: " + path);
            Object data = handler.handle(ApiRequest.read(exchange, state));
            reply.put("code", 0);
            reply.put("msg", "成功");
            reply.put("data", data);
        } catch (ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
            reply.put("data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("code", 500);
            reply.put("msg", "服务器内部错误");
            reply.put("data", null);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        Object body = absolute(reply, "http://" + (host != null ? host : "127.0.0.1:" + getPort()));
        send(exchange, 200, "application/json; charset=utf-8",
                JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private static Object absolute(Object value, String root) {
        if (value instanceof String) {
            String s = (String) value;
            return s.startsWith("/files/") || s.startsWith("/uploads/") ? root + s : s;
        } else if (value instanceof Map) {
            JSONObject copy = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put(String.valueOf(e.getKey()), absolute(e.getValue(), root));
            return copy;
        } else if (value instanceof List) {
            JSONArray copy = new JSONArray();
            for (Object item : (List<?>) value) copy.add(absolute(item, root));
            return copy;
        }
        return value;
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        boolean upload = path.startsWith("/uploads/");
        File root = (upload ? UPLOADS : new File(HOME, "files")).getCanonicalFile();
        String name = upload ? path.substring(9) : path.startsWith("/files/") ? path.substring(7) : path.substring(1);
        File file = new File(root, name).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = file.getName().toLowerCase();
        String type = n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
