@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.viewtarget

import android.view.View
import app.util.Utils
import coil.request.ImageResult
import coil.request.ViewTargetRequestDelegate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Keeps track of the request attached to a single view
class ViewTargetRequestManager(
    private val view: View
) : View.OnAttachStateChangeListener {

    private var target: ViewTargetRequest? = null
    private var pendingJob: Job? = null

    private var requestDelegate: ViewTargetRequestDelegate? = null

    // Set when the view is re-attached, so the next request on the main thread reuses the current target.
    private var attached = false

    /**
     * The target is dropped at once under the lock, so isStale reports every earlier request as
     * stale. The delegate itself is cleared later, on the main thread.
     */
    @Synchronized
    fun dispose() {
        // Cancel any pending clear job.
        pendingJob?.cancel()

        // Clear the current request delegate on the main thread.
        pendingJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            setDelegate(null)
        }

        // Null out the target to prevent any updates.
        target = null
    }

    @Synchronized
    fun setRequest(request: Deferred<ImageResult?>): ViewTargetRequest {
        // Reuse the current target if the request is being restarted on the main thread.
        val target = target
        // A target is reused only on the main thread, right after a re-attach. The flag is
        // consumed here, so only the first request after that attach reuses it.
        if (target != null && Utils.isMainThread() && attached) {
            attached = false
            target.request = request
            return target
        }

        // A new target must not lose its delegate to a clear queued by an earlier dispose.
        pendingJob?.cancel()
        pendingJob = null

        return ViewTargetRequest(view, request).also { this.target = it }
    }

    /** Returns true if [request] is no longer the current target. */
    @Synchronized
    fun isStale(request: ViewTargetRequest): Boolean = request !== target

    fun setDelegate(delegate: ViewTargetRequestDelegate?) {
        requestDelegate?.dispose()
        requestDelegate = delegate
    }

    override fun onViewAttachedToWindow(view: View) {
        // The view has been attached to a window. Restart the current request delegate.
        val delegate = requestDelegate ?: return
        // Set before l() runs, so a setRequest made from within it already sees the flag.
        attached = true
        delegate.restart()
    }

    override fun onViewDetachedFromWindow(view: View) {
        requestDelegate?.dispose()
    }
}
