package okio;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * This timeout uses a background thread to take action exactly when the timeout occurs. Use this to
 * implement timeouts where they aren't supported natively, such as to a {@link Sink} that is
 * written to a stream that might block.
 * <p>
 * <p>Subclasses should override {@link #timedOut} to take action when a timeout occurs. This method
 * will be invoked by the shared watchdog thread so it should not do any long-running operations.
 * Otherwise we run the risk of other timeouts being delayed. Most applications should not override
 * this method, and instead recover by interrupting the thread that called {@link #exit}.
 */
public class AsyncTimeout extends Timeout {
    /**
     * Sentinel head of a list sorted by remaining time. It is created on the first schedule and
     * never removed. All list access is synchronized on AsyncTimeout.class.
     */
    private static AsyncTimeout head;
    private AsyncTimeout next;
    /**
     * If scheduled, this is the time that the watchdog should time this out.
     */
    private long timeoutAt;

    /**
     * Returns the amount of time left until the time out. This will be negative if the timeout has
     * elapsed and the timeout should occur immediately.
     */
    private long remainingNanos(long now) {
        // Times are compared by difference, since nanoTime values may wrap and absolute values
        // cannot be ordered.
        return timeoutAt - now;
    }

    /**
     * Invoked by the watchdog thread when the time between calls to {@link #enter()} and {@link #exit}
     * has exceeded the timeout.
     */
    protected void timedOut() {
    }

    /**
     * Throws a timeout exception if the timeout occurred and {@code throwOnTimeout} is set.
     */
    final void exit(boolean throwOnTimeout) throws IOException {
        // This also removes the node from the queue, so every enter needs this call even when
        // nothing is thrown.
        boolean timedOut = cancelAndCheckTimedOut();
        if (timedOut && throwOnTimeout) {
            throw newTimeoutException(null);
        }
    }

    /**
     * Returns either {@code cause} or an IOException that represents {@code cause} and a timeout.
     */
    final IOException translateException(IOException cause) {
        boolean timedOut = cancelAndCheckTimedOut();
        return timedOut ? newTimeoutException(cause) : cause;
    }

    /**
     * Returns a new InterruptedIOException for a timeout, with {@code cause} attached if it is not
     * null.
     */
    protected IOException newTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    public final Sink sink(final Sink sink) {
        return new TimeoutSink(this, sink);
    }

    public final Source source(final Source source) {
        return new TimeoutSource(this, source);
    }
    /**
     * True if this node is currently in the queue.
     */
    private boolean inQueue;

    /**
     * Needs a non-zero timeout or a deadline. enter() returns early otherwise, so the
     * AssertionError cannot be reached through it.
     */
    private static synchronized void scheduleTimeout(
            AsyncTimeout node, long timeoutNanos, boolean hasDeadline) {
        // Start the watchdog thread and create the head node when the first timeout is scheduled.
        if (head == null) {
            head = new AsyncTimeout();
            new Watchdog().start();
        }

        long now = System.nanoTime();

        if (timeoutNanos != 0 && hasDeadline) {
            // Compute the earliest event; either timeout or deadline.
            // Because nanoTime can wrap around, Math.min() is undefined for absolute values.
            node.timeoutAt = now + Math.min(timeoutNanos, node.deadlineNanoTime() - now);
        } else if (timeoutNanos != 0) {
            node.timeoutAt = now + timeoutNanos;
        } else if (hasDeadline) {
            node.timeoutAt = node.deadlineNanoTime();
        } else {
            throw new AssertionError();
        }

        // Insert the node in sorted order.
        long remainingNanos = node.remainingNanos(now);
        for (AsyncTimeout prev = head; true; prev = prev.next) {
            // The strict comparison puts a node after nodes with equal remaining time, so equal
            // timeouts fire in insertion order.
            if (prev.next == null || remainingNanos < prev.next.remainingNanos(now)) {
                node.next = prev.next;
                prev.next = node;
                if (prev == head) {
                    // Only a new front node shortens the watchdog's current wait.
                    AsyncTimeout.class.notify(); // Wake up the watchdog when inserting at the front.
                }
                break;
            }
        }
    }

    /**
     * Removes the node from the queue.
     */
    private static synchronized boolean removeFromQueue(AsyncTimeout node) {
        // Not finding the node means takeNext already unlinked it as timed out.
        for (AsyncTimeout prev = head; prev != null; prev = prev.next) {
            if (prev.next == node) {
                prev.next = node.next;
                node.next = null;
                // Still queued, so it has not timed out.
                return false;
            }
        }

        // If we didn't get to the node, it must have already timed out.
        return true;
    }

    /**
     * Removes and returns the node at the head of the list if it has timed out. Otherwise waits,
     * until a node is inserted or until the first node's remaining time has passed, and returns
     * null.
     */
    static synchronized AsyncTimeout takeNext() throws InterruptedException {
        AsyncTimeout node = head.next;

        // If the queue is empty, wait until a node is inserted.
        if (node == null) {
            // Returns null after waking, so the caller loops and checks again; this also covers
            // spurious wakeups.
            AsyncTimeout.class.wait();
            return null;
        }

        long waitNanos = node.remainingNanos(System.nanoTime());

        // If it hasn't timed out, wait for the remaining time.
        if (waitNanos > 0) {
            // Example: 2,500,000 ns splits into wait(2, 500000), since wait takes millis plus 0 to
            // 999999 nanos.
            long waitMillis = waitNanos / 1000000L;
            waitNanos -= (waitMillis * 1000000L);
            AsyncTimeout.class.wait(waitMillis, (int) waitNanos);
            return null;
        }

        // The head of the queue has timed out.
        head.next = node.next;
        node.next = null;
        return node;
    }

    public final void enter() {
        // Each enter must be paired with exit or cancelAndCheckTimedOut before entering again.
        if (inQueue) throw new IllegalStateException("Unbalanced enter/exit");

        long timeoutNanos = timeoutNanos();
        boolean hasDeadline = hasDeadline();
        if (timeoutNanos == 0 && !hasDeadline) {
            // inQueue stays false, so a later exit reports no timeout.
            return; // No timeout and no deadline? Don't bother with the queue.
        }

        inQueue = true;
        scheduleTimeout(this, timeoutNanos, hasDeadline);
    }

    public final boolean cancelAndCheckTimedOut() {
        // Returns false without searching the queue when enter did not queue this node.
        if (!inQueue) return false;
        inQueue = false;
        return removeFromQueue(this);
    }
}
