/*
 * A single-method callback, so it can be supplied as a lambda.
 */
package app.share;

/**
 * Receives the user's answer from QuickUploadDialogFragment: true for quick upload, false otherwise.
 */
public interface DecisionCallback {
    void onDecision(boolean decision);
}
