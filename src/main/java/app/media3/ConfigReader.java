/*
 * Singleton helper that reads one integer and one boolean value from app resources through
 * whatever Context the caller passes in.
 */
package app.media3;

import android.content.Context;

import com.cytevo.android.sauce.R;

public final class ConfigReader {
    public static final ConfigReader INSTANCE = new ConfigReader();

    private ConfigReader() {
    }

    public final int readInteger(final Context ctx) {
        // Nothing is cached, so each call resolves the resource again through the given Context.
        return ctx.getResources().getInteger(R.integer.config_value);
    }

    public final boolean readBoolean(final Context ctx) {
        return ctx.getResources().getBoolean(R.bool.config_flag);
    }
}
