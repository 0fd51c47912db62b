/*
 * Funnels every logging call through one writer that prints to logcat and also keeps a bounded
 * ring of recent lines for crash reports. The many public methods differ only in the level they
 * pass and whether a throwable is attached. The ring is shared across threads and guarded by its
 * own lock.
 */
package logging;

import android.content.Context;
import android.util.Log;

/**
 * The app's logging facade: every call goes to android.util.Log at the level its name tells.
 * The minified names (i, e, w, ...) are the ones the decompiled callers use.
 */
public final class Logger2 {
    private Logger2() {
    }

    /** Called once from App.onCreate. */
    public static void init(Context context) {
        // Only logs the package name; the context is not kept.
        info("Logger2", "init: " + context.getPackageName());
    }

    /**
     * A null message prints as "null", and a throwable's stack trace is added after a newline, so
     * one entry may span many lines.
     */
    private static void write(int priority, String tag, Object message, Throwable throwable) {
        String text = String.valueOf(message);
        if (throwable != null) {
            text += '\n' + Log.getStackTraceString(throwable);
        }
        // A null tag is replaced for logcat only; the kept line still shows "null".
        Log.println(priority, tag == null ? "Logger2" : tag, text);
        // Logcat printing happens outside the lock, so across threads the kept order can differ
        // from logcat's.
        synchronized (RECENT) {
            // Each kept line starts with the numeric level, for example 6 for ERROR or 4 for INFO.
            RECENT.addLast(priority + " " + tag + ": " + text);
            if (RECENT.size() > RECENT_MAX) {
                RECENT.removeFirst();
            }
        }
    }

    /** The app's latest log lines, kept for a crash report (CrashReportTask). */
    private static final java.util.ArrayDeque<String> RECENT = new java.util.ArrayDeque<>();
    /**
     * Once a 501st line is added the oldest is dropped, so at most 500 are kept.
     */
    private static final int RECENT_MAX = 500;

    /** The kept log lines, oldest first, one a line. */
    public static String recentLog() {
        synchronized (RECENT) {
            // Joining under the lock gives a consistent snapshot even while other threads write.
            return String.join("\n", RECENT);
        }
    }

    /**
     * critical has no level of its own; it writes at ERROR like the error family.
     */
    public static void critical(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void debug(String tag, Object message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, Object message, Throwable throwable) {
        write(Log.DEBUG, tag, message, throwable);
    }

    public static void e(String tag, Object message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void error(String tag, Object message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void errorWithCause(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void exception(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void failure(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void i(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    public static void info(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    public static void infoWithThrowable(String tag, Object message, Throwable throwable) {
        write(Log.INFO, tag, message, throwable);
    }

    /**
     * lifecycle writes at INFO, like info and log.
     */
    public static void lifecycle(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    public static void log(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    public static void log(String tag, Object message, Throwable throwable) {
        write(Log.INFO, tag, message, throwable);
    }

    /**
     * logCaught, logError, logException and logFailure all write at ERROR with the throwable.
     */
    public static void logCaught(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void logError(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void logException(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void logFailure(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void logInfo(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    public static void logMessage(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    public static void logThrowable(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    /**
     * logWarning is the only log-prefixed method that writes at WARN.
     */
    public static void logWarning(String tag, Object message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    /**
     * trace, v and verbose all write at VERBOSE.
     */
    public static void trace(String tag, Object message) {
        write(Log.VERBOSE, tag, message, null);
    }

    /**
     * traceError writes at ERROR, not at VERBOSE like trace.
     */
    public static void traceError(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void v(String tag, Object message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, Object message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void w(String tag, Object message) {
        write(Log.WARN, tag, message, null);
    }

    public static void w(String tag, Object message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    public static void warn(String tag, Object message) {
        write(Log.WARN, tag, message, null);
    }

    public static void warn(String tag, Object message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    public static void warnWithCause(String tag, Object message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    /**
     * warning is WARN without a throwable, the same as w and warn.
     */
    public static void warning(String tag, Object message) {
        write(Log.WARN, tag, message, null);
    }
}
