/*
 * Package-private callback whose single method signals that a tip has finished.
 */
package app.tutorial;

interface TipCallback {
    void onFinished();
}
