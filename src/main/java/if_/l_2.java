// Hands on to kotlin.jvm.internal.Intrinsics (R8-minified name l_2).
package if_;

import kotlin.jvm.internal.Intrinsics;

public final class l_2 {
    private l_2() {
    }

    public static boolean b(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void d(Object object) {
        Intrinsics.checkNotNull(object);
    }

    public static void e(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void f(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void s(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
