package com.telbero.android.lib.core.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbero.android.lib.core.a.LoadHandler;
import com.telbero.android.lib.ui.HtmlPatterns;

/**
 * Request payload that gets a serial number before it is sent.
 */
public class SerialMessage implements HtmlPatterns, LoadHandler {
    /**
     * Mutated in place: toJsonWithSerial adds a "serial" key to this object.
     */
    public JSONObject payload;
    private String    requestId;
    /**
     * -1 means no serial assigned yet; messages compare against the client serial only after
     * assignment.
     */
    private int       serial    = -1;
    private long      startTime;

    /**
     * SerialMessage constructor. Construct request items according to requestId, payload
     */
    public SerialMessage(String requestId, JSONObject payload) {
        this.requestId = requestId;
        this.payload = payload;
    }

    /**
     * Apply connection serial to current request payload if not set. Serial is assigned only
     * once to each message.
     */
    public String toJsonWithSerial(int serial) {
        // Resending the same message keeps its first serial, so a retransmit is not renumbered.
        if (this.serial == -1) {
            this.serial = serial;
            try {
                payload.put("serial", serial);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return payload.toString();
    }

    public int getSerial() {
        return serial;
    }

    @Override
    public void start() {
        //noop
    }

    /**
     * Calculate the delay since markStart.
     *
     * @return Delay since markStart
     */
    @Override
    public long getDelay() {
        // Milliseconds since markStart() was last called; if it was never called startTime is 0
        // and the result is the full epoch time.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Start with completion timer
     */
    @Override
    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return payload.toString();
    }
}
