// Stand-in for React Native's Promise (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/**
 * The answer a module gives to a JS call. It keeps the first outcome (later ones are ignored, as a
 * JS promise settles once), so the caller can read it back, waiting with await if the module
 * answers from another thread.
 */
public class Promise {
    private boolean settled;
    private boolean rejected;
    private Object value;
    private String code;
    private String message;

    public synchronized void resolve(Object value) {
        if (settled) {
            return;
        }
        this.value = value;
        settle(false);
    }

    public void reject(String code, String message) {
        reject(code, message, null);
    }

    public synchronized void reject(String code, String message, Throwable error) {
        if (settled) {
            return;
        }
        this.code = code;
        this.message = message;
        settle(true);
    }

    private void settle(boolean rejected) {
        this.rejected = rejected;
        settled = true;
        notifyAll();
    }

    /** Waits up to timeoutMillis for an outcome; returns whether there is one. */
    public synchronized boolean await(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!settled && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return settled;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    /** The resolved value (null if rejected or not settled). */
    public synchronized Object getValue() {
        return value;
    }

    /** The rejection's code and message (null if resolved or not settled). */
    public synchronized String getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }
}
