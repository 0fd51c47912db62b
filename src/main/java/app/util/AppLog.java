/*
 * Wraps android.util.Log so messages are written only when ConfigSetting.DEBUG is enabled and
 * their priority is at least minLevel, which stays at DEBUG, so VERBOSE messages are dropped.
 */
package app.util;

import android.util.Log;

import analytics3.ConfigSetting;

public class AppLog {

    private static int minLevel = Log.DEBUG;

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }
    public static void error(String tag, String msg) { println(Log.ERROR, tag, msg); }
    /**
     * This overload passes the throwable straight to Log.e, so its message is never split.
     */
    public static void error(String tag, String msg, Throwable e) {
        if (ConfigSetting.DEBUG.isEnabled()) {
            if (Log.ERROR >= minLevel) {
                Log.e(tag, msg, e);
            }
        }
    }
    public static void debug(String tag, String msg) {
        println(Log.DEBUG,tag, msg);
    }
    private static void println(int priority, String tag, String msg) {
        if (ConfigSetting.DEBUG.isEnabled()) {
            if (priority >= minLevel) {
                // Long messages are split recursively into 4000-character pieces; a 9000-character
                // message is logged as 4000, 4000 and 1000.
                if (msg.length() > 4000) {
                    println(priority, tag,  msg.substring(0, 4000));
                    println(priority,  tag,msg.substring(4000));
                }
                else {
                    Log.println(priority, tag, msg);
                }
            }
        }
    }
    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }
    public static void warn(String tag, String msg) { println(Log.WARN, tag, msg); }
}
