package app.media3;

import android.content.Context;

import config.BoolResources;
import config.IntegerResources;

/**
 * Stateless singleton. Values come from the given context's resources, so they can vary with
 * device configuration.
 */
public final class ConfigReader {
    public static final ConfigReader INSTANCE = new ConfigReader();

    private ConfigReader() {
    }

    public final int readInteger(final Context ctx) {
        return ctx.getResources().getInteger(IntegerResources.config_value);
    }

    public final boolean readBoolean(final Context ctx) {
        return ctx.getResources().getBoolean(BoolResources.config_flag);
    }
}
