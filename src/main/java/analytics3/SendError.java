/*
 * Error categories: I/O, unknown, invalid config and two send exception kinds.
 */
package analytics3;

public enum SendError {
    IO_EXCEPTION,
    UNKNOWN_EXCEPTION,
    INVALID_CONFIG,
    ORA_SEND_EXCEPTION,
    ORA_SEND_DATA_EXCEPTION
}
