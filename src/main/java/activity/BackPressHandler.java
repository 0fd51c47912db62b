/*
 * A single callback that receives a request to navigate back.
 */
package activity;

public interface BackPressHandler {

    void onBackRequested();

}
