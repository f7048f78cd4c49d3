/*
 * Builds one POST to the backend and, when execute() is called, sends it over HttpURLConnection
 * and returns the reply body as a UTF-8 string. createPost sends the RequestParams as a
 * URL-encoded form, and createUpload streams them as multipart/form-data. The URL is fixed when
 * the request is built, so a later change of the prefix does not reach an existing request. A
 * status outside 200–299 becomes an IOException, and HttpUtil, which calls execute on a worker
 * thread, turns that into NETWORK_ERROR.
 */
package com.xz.xsd.common.utils.http;

import com.xz.xsd.common.constants.URLConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A POST to a path under URLConstant.getUrlPrefix(): a form (createPost) or a multipart upload
 * (createUpload).
 */
public class HttpRequest {
    /**
     * Prefix plus path, joined with no separator added, so the path must bring its own leading
     * slash if the prefix lacks a trailing one.
     */
    private final String url;
    /**
     * Its map is the LinkedHashMap copy made by RequestParams, so fields go out in that map's
     * iteration order.
     */
    private final RequestParams params;
    /**
     * Picks the body encoding in execute.
     */
    private final boolean multipart;

    private HttpRequest(String path, RequestParams params, boolean multipart) {
        this.url = URLConstant.getUrlPrefix() + path;
        this.params = params;
        this.multipart = multipart;
    }

    public static HttpRequest createPost(String path, RequestParams params) {
        return new HttpRequest(path, params, false);
    }

    public static HttpRequest createUpload(String path, RequestParams params) {
        return new HttpRequest(path, params, true);
    }

    /**
     * Sends the request and returns the reply body; blocks, so it runs off the main thread.
     */
    String execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A connect or read timeout surfaces as an IOException, which HttpUtil reports as a
            // network error.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (multipart) {
                // "xsd" plus the 32 hex digits of a random UUID, so the boundary is unlikely to
                // occur inside a field value or file.
                String boundary = "xsd" + UUID.randomUUID().toString().replace("-", "");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Chunk length 0 selects the default chunk size; the body streams out without a
                // Content-Length, so a file is never held whole in memory.
                conn.setChunkedStreamingMode(0);
                try (OutputStream out = conn.getOutputStream()) {
                    writeMultipart(out, boundary);
                }
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(formBody().getBytes("UTF-8"));
                }
            }
            // Integer division keeps only the hundreds digit: 204 gives 2 and passes, 302 gives 3
            // and throws; an error body is never read.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the throws above.
            conn.disconnect();
        }
    }

    /**
     * Null values are skipped, and '&' goes only between kept pairs: {a=1, b=null, c="x y"} gives
     * "a=1&c=x+y". Any other value, File or List included, is sent as its String.valueOf text.
     */
    private String formBody() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : params.params.entrySet()) {
            if (e.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return body.toString();
    }

    /**
     * Each element of a List becomes its own part under the same field name, so a list of two
     * files sends two parts named alike.
     */
    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, Object> e : params.params.entrySet()) {
            Object value = e.getValue();
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    writePart(out, boundary, e.getKey(), item);
                }
            } else if (value != null) {
                writePart(out, boundary, e.getKey(), value);
            }
        }
        // The closing delimiter has two trailing dashes, which mark the end of the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * A File part carries its filename and a content type guessed from the name, falling back to
     * application/octet-stream when no guess is found. Any other value is written as text right
     * after the blank line. Each part ends with CRLF, before the next boundary.
     */
    private void writePart(OutputStream out, String boundary, String name, Object value) throws IOException {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (value instanceof File) {
            File file = (File) value;
            String type = URLConnection.guessContentTypeFromName(file.getName());
            head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            // A missing file throws FileNotFoundException, an IOException, and aborts the whole
            // request.
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
        } else {
            head.append("\r\n\r\n").append(value);
            out.write(head.toString().getBytes("UTF-8"));
        }
        out.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Neither stream is closed here; the callers
     * close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
