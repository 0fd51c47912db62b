/*
 * Treats Kotlin's inline Result representation as a plain Object: of does no wrapping, and
 * isFailure tests for the failure box.
 */
package results;

import kotlin.Result;

/**
 * Java access to kotlin.Result values: a success is the value itself and a failure is the
 * Result.Failure made by ResultFailure.create, as Kotlin code reading Result expects.
 */
public final class ResultCompat {

    public static final ResultCompanion Companion = new ResultCompanion();

    private ResultCompat() {
    }

    /**
     * Identity, because a successful Result is stored as its bare value.
     */
    public static Object of(Object value) {
        return value;
    }

    public static boolean isFailure(Object result) {
        // Example: of(x) gives false, and ResultFailure.create(e) gives true.
        return result instanceof Result.Failure;
    }

    public static final class ResultCompanion {
        private ResultCompanion() {
        }
    }
}
