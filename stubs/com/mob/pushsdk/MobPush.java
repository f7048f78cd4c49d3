// Stand-in for the MobPush push SDK (a push service, not rebuilt here): keeps the alias, the badge setting,
// a registration id made once, and the receivers that the app adds; nothing is pushed.
package com.mob.pushsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();
    private static String alias;
    private static boolean showBadge;
    private static String registrationId;

    public static synchronized void setAlias(String newAlias) {
        alias = newAlias;
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized void setShowBadge(boolean show) {
        showBadge = show;
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        String id;
        synchronized (MobPush.class) {
            if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "");
            id = registrationId;
        }
        callback.onCallback(id);
    }

    public static synchronized void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public static synchronized void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }
}
