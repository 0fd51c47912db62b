package app.compat;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class OptionalStringAccess {
    // Returns null when the class is not available at runtime.
    @Nullable
    public static String toStringOrNull() {
        // Catching NoClassDefFoundError turns a class missing at runtime into a null result.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
