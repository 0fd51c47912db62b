package app.oce;

import feedback.Message2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the error holder with no initial argument, so no message is supplied at creation.
 */
final class ErrorHolderFactory extends Lambda<androidx.lifecycle.f0_2<Message2>> implements Function0<androidx.lifecycle.f0_2<Message2>> {
    public static final ErrorHolderFactory INSTANCE = new ErrorHolderFactory();
    ErrorHolderFactory() {
        super(0);
    }
    @Override
    public final androidx.lifecycle.f0_2<Message2> invoke() {
        return new androidx.lifecycle.f0_2<Message2>();
    }
}
