/*
 * Wraps the throwable in Kotlin's failure box, the form that ResultCompat.isFailure detects.
 */
package results;

import kotlin.ResultKt;

/**
 * Builds the failed kotlin.Result value holding the throwable.
 */
public final class ResultFailure {

    private ResultFailure() {
    }

    public static Object create(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
