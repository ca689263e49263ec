package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for Google Play services' GCM client, a push service. Registration needs no network:
 * the token is made from the sender ids and a random UUID, and the instance keeps it, so the same
 * sender ids get the same token again. Messages arrive as the real service delivers them: a
 * com.google.android.c2dm.intent.RECEIVE broadcast whose extras hold the message.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Registers the app for messages from the given senders and returns its registration token.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String senders = TextUtils.join(",", senderIds);
        String token = tokens.get(senders);
        if (token == null) {
            // Never throws IOException here; the real register makes a network call and throws it
            // when that fails.
            token = senders + ":" + UUID.randomUUID();
            tokens.put(senders, token);
        }
        return token;
    }

    /**
     * The type of a received message: its "message_type" extra, or a plain message when that is
     * absent. Null for an intent that is not a received message.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
