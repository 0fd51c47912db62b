/*
 * Creates a Handler on the main looper that can post asynchronous messages and exposes it as a
 * coroutine dispatcher in helper. createHandler reaches the async variant through reflection on
 * API 16 and above, and otherwise, or when async is false, returns a plain Handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

internal object MainHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * runCatching turns any failure while building the handler into a null helper rather than an
     * exception during object initialization.
     */
    @JvmField
    val helper: HandlerDispatcher? =
        runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()

    // Async handler: createAsync on API 28+, the hidden constructor before that.
    @JvmStatic
    fun createHandler(mainLooper: Looper, async: Boolean): Handler =
        if (async && Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 28) {
                Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, mainLooper) as Handler
            } else {
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).run { newInstance(mainLooper, null, true) }
                } catch (ignored: NoSuchMethodException) {
                    // Only a missing constructor falls back here; other reflection errors still
                    // propagate to the caller.
                    Handler(mainLooper)
                }
            }
        } else {
            Handler(mainLooper)
        }
}
