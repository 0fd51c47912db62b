/*
 * Adapts AppLogger.LogDelegate to Logger2 by forwarding each call with the same tag, message and
 * cause. App installs an instance through AppLogger.setDelegate.
 */
package com.cytevo.android.sauce;

import logging.Logger2;

import app.media4.AppLogger;

public final class AppLogDelegate implements AppLogger.LogDelegate {
    AppLogDelegate() {
    }

    @Override
    public void warn(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    @Override
    public void warnWithCause(String tag, String msg, Throwable tr) {
        Logger2.warnWithCause(tag, msg, tr);
    }

    @Override
    public void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    @Override
    public void errorWithCause(String tag, String msg, Throwable tr) {
        Logger2.errorWithCause(tag, msg, tr);
    }

    /**
     * Debug messages go to Logger2.info, so they appear at info level.
     */
    @Override
    public void debug(String tag, String msg) {
        Logger2.info(tag, msg);
    }
}
