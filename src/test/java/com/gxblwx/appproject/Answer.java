/*
 * Stands in for ExportCallback, keeping the last answer of each kind. count goes up on every call,
 * so a test can see a missing or repeated answer. toString checks notImplemented first, then an
 * error, then success.
 */
package com.gxblwx.appproject;

import app.callback.ExportCallback;

/**
 * Plays the Flutter side's end of one call: records the answer the app gives.
 */
public final class Answer implements ExportCallback {
    public int count;
    public Object value;
    public String code;
    public String message;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        count++;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        count++;
        this.code = code;
        this.message = message;
    }

    @Override
    public void notImplemented() {
        count++;
        notImplemented = true;
    }

    @Override
    public String toString() {
        return count == 0 ? "none yet" : notImplemented ? "notImplemented"
                : code != null ? "error: " + code + " " + message : "success: " + value;
    }
}
