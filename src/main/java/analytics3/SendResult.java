/*
 * Two outcomes for a send: success or failure.
 */
package analytics3;

public enum SendResult {
    SUCCESS,
    FAIL
}
