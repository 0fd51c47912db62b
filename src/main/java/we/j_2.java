// Hands on to kotlin.LazyKt (R8-minified name j_2): a = lazy(Function0).
package we;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class j_2 {
    private j_2() {
    }

    public static <T> Lazy<T> a(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }
}
