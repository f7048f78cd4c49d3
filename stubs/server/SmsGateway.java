// Part of the backend stand-in (the real backend is not available): the SMS gateway; codes are printed, not sent.
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Keeps the last code sent per (mobile, type); a code is good for 10 minutes and once. A checked
 * code of type 3 or 4 is traded for a one-time token (checkvcode) that a later request shows.
 */
public class SmsGateway {
    private static final long VALID_MS = 10 * 60 * 1000;

    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public synchronized String send(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + type, code);
        sentAt.put(mobile + "/" + type, System.currentTimeMillis());
        System.out.println("[SMS] " + mobile + " " + type + " " + code);
        return code;
    }

    /** The code last sent and not used yet, or null. */
    public synchronized String code(String mobile, String type) {
        return codes.get(mobile + "/" + type);
    }

    public synchronized boolean check(String mobile, String type, String code) {
        String key = mobile + "/" + type;
        boolean ok = code != null && code.equals(codes.get(key))
                && System.currentTimeMillis() - sentAt.get(key) < VALID_MS;
        if (ok) codes.remove(key);
        return ok;
    }

    public synchronized String issueToken(String mobile, String type) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(mobile + "/" + type, token);
        return token;
    }

    public synchronized boolean useToken(String mobile, String type, String token) {
        boolean ok = token != null && token.equals(tokens.get(mobile + "/" + type));
        if (ok) tokens.remove(mobile + "/" + type);
        return ok;
    }
}
