/*
 * Has one method, so a lambda or method reference can serve.
 */
package app.campaign.shots;

/**
 * Told whether the user is dragging the shots list (true) or it is idle or settling (false).
 */
public interface ScrollStateListener {
    void setDragging(boolean dragging);
}
