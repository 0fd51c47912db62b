/*
 * Lets a step view ask whether the tutorial is already ending.
 */
package app.tutorial;

interface TutorialFinishingCallback {
    boolean isFinishing();
}
