package logger;

/**
 * Logger handed out by SuppressedExceptions.createLogger().
 */
public interface SuppressionLogger {
}
