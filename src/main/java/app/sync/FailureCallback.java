/*
 * Single callback that receives a send result, its error and the exception together.
 */
package app.sync;

import analytics3.SendError;
import analytics3.SendResult;

public interface FailureCallback {
    void onFailure(SendResult result, SendError error, Exception exception);

}
