/*
 * Sends log calls to a process-wide LogDelegate when one is installed and to android.util.Log
 * otherwise, checking at each call so that installing or clearing the delegate takes effect right
 * away.
 */
package app.media4;

import android.util.Log;

public class AppLogger {

  /**
   * Static and shared by all callers; it starts as null, so android.util.Log is used until
   * setDelegate is called.
   */
  private static LogDelegate delegate;

  public static void debug(String tag, String msg) {
    if (delegate != null) {
      delegate.debug(tag, msg);
    } else {
      Log.d(tag, msg);
    }
  }

  public static void error(String tag, String msg) {
    if (delegate != null) {
      delegate.error(tag, msg);
    } else {
      Log.e(tag, msg);
    }
  }

  public static void errorWithCause(String tag, String msg, Throwable throwable) {
    if (delegate != null) {
      delegate.errorWithCause(tag, msg, throwable);
    } else {
      Log.e(tag, msg, throwable);
    }
  }

  /**
   * Passing null restores the android.util.Log fallback.
   */
  public static void setDelegate(LogDelegate delegate) {
    AppLogger.delegate = delegate;
  }

  public static void warn(String tag, String msg) {
    if (delegate != null) {
      delegate.warn(tag, msg);
    } else {
      Log.w(tag, msg);
    }
  }

  public static void warnWithCause(String tag, String msg, Throwable throwable) {
    if (delegate != null) {
      delegate.warnWithCause(tag, msg, throwable);
    } else {
      Log.w(tag, msg, throwable);
    }
  }

  public interface LogDelegate {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    void errorWithCause(String tag, String msg, Throwable throwable);

    void warn(String tag, String msg);

    void warnWithCause(String tag, String msg, Throwable throwable);
  }
}
