/*
 * Holds the single shared state of the streaming connection: the request stack that writer threads
 * wait on, the history of sent requests, the client and server serials, the session id and the
 * connection flags. StreamConnection threads call back through ConnectionListener. Response
 * headers set the session and flags and acknowledge a client serial, which puts unacknowledged
 * requests back on the stack. Each message map is stamped with its server serial and then
 * dispatched on the UI thread. A failure from the newest handler triggers reconnect. A failed
 * connect starts a 20-second timer that shows an error dialog and stops reconnecting, unless a
 * later successful connect cancels it first.
 */
package com.telbero.android.lib.core.c.a.writer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.listener.NativeCommandListener;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.ErrorDialogHandler;
import com.telbero.android.lib.core.message.SerialMessage;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * ConnectionManager class includes several handlers for TCP Socket interface.
 */
public class ConnectionManager implements ConnectionListener {

    /**
     * Static and replaced by every getInstance call with a non-null activity. It must be set
     * before dispatchMessage, setForceCloseConnection or the error dialog use it.
     */
    public static SGActivityAbstract activity;
    private static ConnectionManager instance            = null;
    /**
     * Package-private so that ErrorDialogTimerTask can log under the same tag.
     */
    String                           logTag              = getClass().getSimpleName();
    /**
     * Null until the first sendRequest or reconnect. Reconnect clears it and creates a new one
     * only when reconnecting is allowed.
     */
    private StreamConnection         connection          = null;
    protected String sessionId;
    /**
     * Starts true and is later set from the headers as the inverse of stream support. While it is
     * true and the stack is empty, reconnect opens no new connection.
     */
    protected boolean                forceCloseConnection = true;
    protected boolean                gzipRequestBody      = false;
    /**
     * Cleared when the error dialog is shown and set again by resume. While it is false, reconnect
     * does nothing but log.
     */
    protected boolean                shouldReconnect      = true;
    /**
     * Last serial the server acknowledged through the client-serial header. Sent requests with a
     * higher serial count as unacknowledged.
     */
    protected int clientSerial = 0;
    protected int serverSerial = 0;
    private   NativeCommandListener  connectionNotifier;
    /**
     * Writers wait on this object's monitor, so every change here is followed by notifyAll while
     * holding its lock. Pop takes from the top (the end of the list).
     */
    protected Stack<SerialMessage>   requestStack         = new Stack<SerialMessage>();
    /**
     * Kept so that requests above the acknowledged serial can be resent. It is cut back once it
     * passes 70 entries.
     */
    protected List<SerialMessage>    sentRequests         = new ArrayList<SerialMessage>();
    /**
     * Non-null while an error countdown is pending, so only one countdown runs at a time.
     */
    protected Timer                  errorDialogTimer;
    protected TimerTask              errorDialogTask;

    private ConnectionManager() {
        //noop
    }

    /**
     * Singleton instance.
     */
    public static ConnectionManager getInstance(SGActivityAbstract act) {
        // A null activity keeps the previously stored one. A non-null activity replaces it even
        // when the instance already exists.
        if (act != null) {
            activity = act;
        }
        // Lazily creates the instance once. The check is repeated inside the lock so that two
        // racing callers still get one object.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the server serial received with the commands.
     *
     * @param commands commands map from response
     */
    private void applyServerSerial(Map<String, Object> commands) {
        Object serial;
        try {
            serial = commands.get("serial");
            if (serial != null) {
                // The serial arrives as a Double, for example 12.0, which becomes 12. Any other
                // type throws in the cast; that is caught below and logged, and serverSerial keeps
                // its old value.
                serverSerial = ((Double) serial).intValue();
                Logger.info(logTag, "Server serial : " + serverSerial);
            } else {
                Logger.info(logTag, "Serial value is null.");
            }
        } catch (Exception e) {
            Logger.warn(logTag, "Problem at casting server serial to int." + commands.get("serial"));
        }
    }

    /**
     * Push pending requests
     * Pushes sent requests with a serial greater than the client serial back to the request
     * stack.
     */
    private void resendUnacknowledged() {
        int sentLen = sentRequests.size();

        Logger.verbose(logTag, "Refactor list. client serial : " + clientSerial);

        // Walks from newest to oldest, so the oldest unacknowledged request ends up on top and is
        // sent first. Example: sent 5, 6, 7 with 5 acknowledged pushes 7 and then 6. Unsent
        // messages keep serial -1 and are never pushed.
        for (int i = sentLen - 1; i > -1; i--) {
            SerialMessage item = sentRequests.get(i);
            if (clientSerial < item.getSerial()) {
                Logger.verbose(logTag, "push request again to stack: " + item.toString());
                requestStack.push(item);
            }
        }
        if (!requestStack.isEmpty()) {
            // Takes the serial of the bottom element at index 0. In the example above, with an
            // empty stack beforehand, clientSerial becomes 7.
            clientSerial = requestStack.get(0).getSerial();
        }
    }

    /**
     * Schedule error dialog for later actions.
     */
    private void scheduleErrorDialog() {
        Logger.verbose(logTag, "initializeErrorDialogTimerTask");
        errorDialogTask = new ErrorDialogTimerTask(this);
        // After 20 seconds the task shows the error dialog, unless cancelErrorTimer cancels it
        // first.
        errorDialogTimer.schedule(errorDialogTask, 20000L);
    }

    /**
     * Stop connection retry and initialize error dialog
     */
    final void showErrorDialog() {
        shouldReconnect = false;
        ErrorDialogHandler.getInstance(activity).showErrorDialog(logTag);
    }

    /**
     * Increments client serial by one
     */
    @Override
    public void incrementClientSerial() {
        clientSerial++;
    }

    /**
     * Acknowledge current pending request serial number.
     */
    @Override
    public void acknowledgeSerial(int clientSerial) {
        // Overwrites the local serial first, because resendUnacknowledged compares each sent
        // request against it.
        this.clientSerial = clientSerial;
        resendUnacknowledged();
    }

    /**
     * Called when an exception occurred in one of the handlers. Try to reconnect to Stream
     * Connection if the failing handler is the current one.
     *
     * @param handlerNumber current handler count of Connection Handlers
     * @param t             thrown exception
     */
    @Override
    public synchronized void onConnectionFailure(int handlerNumber, Throwable t) {
        t.printStackTrace();
        // Every KeepAliveTask start raises handlerCounter, so only the newest handler's failure
        // leads to a reconnect. Failures from older handlers are only printed.
        if (handlerNumber == StreamConnection.handlerCounter) {
            Logger.error(logTag, "Error. set to null.");
            reconnect();
        }
    }

    @Override
    public void pushRequest(SerialMessage message) {
        // Inserting at index 0 puts the message at the bottom, so it goes out after everything
        // already queued.
        requestStack.add(0, message);
        synchronized (requestStack) {
            requestStack.notifyAll();
        }
    }

    /**
     * Set session id received from connection to current Connection Manager
     */
    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Dispatch map in main UI thread.
     */
    @Override
    public void dispatchMessage(Map<String, Object> commands) {
        // A null map is ignored. The server serial is stored on the calling thread before the
        // commands are posted to the UI thread.
        if (commands != null) {
            applyServerSerial(commands);
            activity.runOnUiThread(new CommandDispatchTask(this, commands));
        }
    }

    /**
     * Inform app controller for force close
     */
    @Override
    public void setForceCloseConnection(boolean forceCloseConnection) {
        this.forceCloseConnection = forceCloseConnection;
        // The request controller is fetched once and bound to the current activity. Its buffering
        // then mirrors the force-close flag on every call.
        if (connectionNotifier == null) {
            connectionNotifier = ControllerRegistry.getRequestController();
            connectionNotifier.setActivity(activity);
        }
        connectionNotifier.setBuffering(forceCloseConnection);
    }

    @Override
    public int getClientSerial() {
        return clientSerial;
    }

    /**
     * Called when a handler has connected; cancels the error timer if it is the current one.
     *
     * @param handlerNumber current handler count of Connection Handlers
     */
    @Override
    public void onConnected(int handlerNumber) {
        // Only the newest handler's successful connect cancels the pending error dialog.
        if (handlerNumber == StreamConnection.handlerCounter) {
            cancelErrorTimer();
        }
    }

    /**
     * Keeps the message in the list of sent requests and pushes it to the Request Stack.
     */
    public void sendRequest(SerialMessage message) {
        // Also reopens a connection when reconnect declined and left the field null.
        if (this.connection == null) {
            this.connection = new StreamConnection(this);
        }

        sentRequests.add(message);
        // The size is checked again inside the lock. The oldest 20 entries are dropped, so 71
        // entries leave 51.
        if (sentRequests.size() > 70) {
            synchronized (this) {
                if (sentRequests.size() > 70) {
                    sentRequests = new ArrayList<SerialMessage>(
                            sentRequests.subList(20, sentRequests.size()));
                }
            }
        }
        
        Logger.verbose(logTag, "Send data to server: " + message.toString());
        Logger.verbose(logTag, "Stack size: " + requestStack.size());
        
        // Pushed on top, so this request is sent before the ones pushRequest placed at the bottom.
        requestStack.push(message);
        synchronized (requestStack) {
            requestStack.notifyAll();
        }
    }

    @Override
    public void setGzipRequestBody(boolean gzipRequestBody) {
        this.gzipRequestBody = gzipRequestBody;
    }

    @Override
    public int getServerSerial() {
        return serverSerial;
    }

    @Override
    public boolean isForceCloseConnection() {
        return forceCloseConnection;
    }

    @Override
    public Stack<SerialMessage> getRequestStack() {
        return requestStack;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isGzipRequestBody() {
        return gzipRequestBody;
    }

    @Override
    public void startErrorTimer() {
        initErrorTimer();
    }

    @Override
    public void resume() {
        // Reconnecting is enabled again and any pending error dialog is cancelled before a new
        // connection is attempted.
        shouldReconnect = true;
        cancelErrorTimer();
        reconnect();
    }

    /**
     * Initialize new connection
     */
    public void reconnect() {
        // Clearing the field and notifying the stack lets writers waiting on it wake up. Then a
        // new connection opens only if reconnecting is allowed and there is either a persistent
        // stream or queued work.
        connection = null;

        synchronized (requestStack) {
            requestStack.notifyAll();
        }

        if (!shouldReconnect || (forceCloseConnection && requestStack.empty())) {
            Logger.debug(logTag, "Cannot try to connect. shouldTryToReconnect set as : "
                    + shouldReconnect);
            Logger.debug(logTag, "Cannot try to connect. forceCloseConnection set as : "
                    + forceCloseConnection);
            Logger.debug(logTag, "Cannot try to connect. stack is empty : " + requestStack.empty());
        } else {
            connection = new StreamConnection(this);
        }
    }

    protected void initErrorTimer() {
        // When a countdown is already pending this does nothing, so repeated connect failures do
        // not restart the 20 seconds.
        if (errorDialogTimer == null) {
            Logger.verbose(logTag, "initializeErrorDialogTimer");
            errorDialogTimer = new Timer();
            scheduleErrorDialog();
        }
    }

    protected void cancelErrorTimer() {
        Logger.verbose(logTag, "resetErrorDialogTimerTask");
        // Clears both the task and the timer, so the next startErrorTimer creates a new timer and
        // task.
        if (errorDialogTask != null) {
            Logger.verbose(logTag, "Cancelling timer: " + errorDialogTask);
            errorDialogTask.cancel();
            errorDialogTask = null;
            errorDialogTimer = null;
        }
    }
}
