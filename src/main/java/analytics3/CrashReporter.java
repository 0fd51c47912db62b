/*
 * Reports crashes: when a thread dies from an uncaught throwable, it optionally records an error
 * event with the stack trace through DataCollector, then hands the throwable to the default
 * handler that was installed when this reporter was constructed.
 */
package analytics3;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final BaseConfig settings;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    CrashReporter(final Context ctx) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        settings = new BaseConfig(ctx);
        context = ctx;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable error) {
        // The setting must resolve to a non-null Boolean, since the cast unboxes it.
        boolean autoErrors = (boolean) settings.getValue("ora_dc_error_auto_enabled");
        String appName = AppInfo.getAppName(context);

        if (autoErrors) {
            Map<String, String> extraData = new HashMap();
            extraData.put("stackTrace", Log.getStackTraceString(error));

            DataCollector.getInstance().trackError(appName, error.getMessage(), extraData);
        }

        // Runs whether or not the error was tracked, so the earlier handler still sees each crash
        // this method reaches.
        defaultHandler.uncaughtException(thread, error);
    }
}
