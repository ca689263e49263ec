package com.telbero.android.lib.core.c.a.writer;

import java.util.Map;
import java.util.Stack;

import com.telbero.android.lib.core.message.SerialMessage;

/**
 * Interface class for defining different handler situations.
 */

public interface ConnectionListener {
    /**
     * Sets the client serial from the server acknowledgement and requeues newer sent requests.
     */
    void acknowledgeSerial(int clientSerial);

    void setSessionId(String sessionId);

    void setForceCloseConnection(boolean forceCloseConnection);

    void setGzipRequestBody(boolean gzipRequestBody);

    /**
     * Called when an exception occurred in one of the handlers.
     *
     * @param handlerNumber current handler count of Connection Handlers
     * @param t             thrown exception
     */
    void onConnectionFailure(int handlerNumber, Throwable t);

    /**
     * Called when a handler has connected.
     *
     * @param handlerNumber current handler count of Connection Handlers
     */
    void onConnected(int handlerNumber);

    void startErrorTimer();

    void resume();

    void dispatchMessage(Map<String, Object> commands);

    /**
     * Inserted at the bottom of the stack, so it is taken after requests already waiting.
     */
    void pushRequest(SerialMessage message);

    void incrementClientSerial();

    boolean isForceCloseConnection();

    boolean isGzipRequestBody();

    int getClientSerial();

    int getServerSerial();

    /**
     * Callers synchronize on this object to wait and notify.
     */
    Stack<SerialMessage> getRequestStack();

    String getSessionId();
}
