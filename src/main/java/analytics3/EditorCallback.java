/*
 * Base converter that uses the standard Java parsers on the stored text; subclasses replace only
 * the conversions their setting needs.
 */
package analytics3;

import java.util.Map;

/**
 * Converts a setting's stored text into the typed value its getters return. Settings that store
 * their value in another form override the matching method.
 */
class EditorCallback {

    double toDouble(final String value) {
        return Double.parseDouble(value);
    }

    String toStringValue(final String value) {
        return value;
    }

    int toInt(final String value) {
        return Integer.parseInt(value);
    }

    /**
     * Plain text has no map form, so only settings of type Map override this.
     */
    Map toMap(final String value) {
        return null;
    }

    /**
     * True only for "true" in any letter case; null, "1" or "yes" give false rather than an
     * exception.
     */
    boolean toBoolean(final String value) {
        return Boolean.parseBoolean(value);
    }
}
