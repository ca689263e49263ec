package com.telbero.android.lib.core.network;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telbero.android.lib.common.SGConstants;

/**
 * 
 * Retry policy for Volley requests holding the timeout, the retry count
 * and the backoff multiplier.
 */
public class RequestRetryPolicy implements RetryPolicy, SGConstants {

    /** The current timeout in milliseconds. */
    private int timeoutMs;

    /** The current retry count. */
    private int currentRetryCount;

    /** The maximum number of retries. */
    private int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;
    
    /**
     * The tag is set but not read anywhere in this class.
     */
    private String tag;

    /**
     * Constructs a new retry policy using the default timeouts
     * (2500 ms, no retries, multiplier 1).
     */
    public RequestRetryPolicy() {
	// 2500 ms, no retries, no backoff.
	this(2500, 0, 1.0F);
    }

    /**
     * Constructs a new retry policy with a backoff multiplier of 1.
     * 
     * @param initialTimeoutMs
     *            The initial timeout for the policy.
     * @param maxRetries
     *            The maximum number of retries.
     */
    public RequestRetryPolicy(int initialTimeoutMs, int maxRetries) {
	this(initialTimeoutMs, maxRetries, 1.0F);
    }

    /**
     * Constructs a new retry policy.
     * 
     * @param initialTimeoutMs
     *            The initial timeout for the policy.
     * @param maxRetries
     *            The maximum number of retries.
     * @param backoffMultiplier
     *            Backoff multiplier for the policy.
     */
    public RequestRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
	this.tag = this.getClass().getSimpleName();
	this.timeoutMs = initialTimeoutMs;
	this.maxRetries = maxRetries;
	this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
	return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
	return currentRetryCount;
    }

    /**
     * Counts the attempt and grows the timeout by the backoff multiplier; rethrows the error once
     * no retry is left.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
	currentRetryCount++;
	timeoutMs += (int) (timeoutMs * backoffMultiplier);
	if (currentRetryCount > maxRetries) {
	    throw error;
	}
    }

}
