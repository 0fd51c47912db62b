/*
 * An empty SuppressionLogger implementation with a public no-argument constructor.
 */
package logger;

/**
 * The SuppressionLogger SuppressedExceptions creates by default.
 */
public class DefaultSuppressionLogger implements SuppressionLogger {
    public DefaultSuppressionLogger() {
    }
}
