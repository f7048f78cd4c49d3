// Part of the backend stand-in (the real backend is not available): its data, in memory, seeded from data.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tables are JSON arrays of JSON records under db: "stars", "banners", "notices", "notifications"
 * and "categories" from data.json, "users" and any table a request group adds with table(name).
 * File paths in records are kept relative ("/files/...", "/uploads/..."); replies make them absolute.
 */
public class ServerState {
    public final JSONObject db;
    public final SmsGateway sms = new SmsGateway();
    private long lastId = 10000;

    ServerState(File dataFile) {
        try {
            db = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized JSONArray table(String name) {
        JSONArray table = db.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            db.put(name, table);
        }
        return table;
    }

    /** The first record whose key has the value (compared as text), or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        if (value == null) return null;
        for (Object record : table(table)) {
            if (String.valueOf(value).equals(String.valueOf(((JSONObject) record).get(key)))) return (JSONObject) record;
        }
        return null;
    }

    /** A new id, above every id in data.json. */
    public synchronized long nextId() {
        return ++lastId;
    }

    /** The time now in the pattern; now() is the form the app shows, e.g. "2024-03-01 10:00:00". */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Two ids (numbers or text) are the same. */
    static boolean same(Object a, Object b) {
        return a != null && String.valueOf(a).equals(String.valueOf(b));
    }
}
