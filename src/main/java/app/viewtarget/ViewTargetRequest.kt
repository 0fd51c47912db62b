package app.viewtarget

import android.view.View
import coil.request.ImageResult
import kotlinx.coroutines.Deferred

/** The request currently attached to [view]; ViewTargetRequestManager swaps [request] on restart. */
class ViewTargetRequest(
    val view: View,
    @Volatile var request: Deferred<ImageResult?>
)
