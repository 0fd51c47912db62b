/*
 * Builds its view tree in code: a vertical root whose weighted content area centers the progress
 * circle, hint text and hidden completion view, with two hidden full-width buttons below. View
 * references exist only between onCreateView and onDestroyView. Every setter goes through a
 * nullable reference, so a call made while no view exists is dropped rather than stored and
 * replayed.
 */
package progressui

import android.os.Bundle
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.ui.ButtonConfig
import com.cytevo.android.sauce.campaign.progress_ui.CircleProgressView
import com.cytevo.android.sauce.campaign.progress_ui.ProgressCompleteView
import com.google.android.material.button.MaterialButton

/**
 * Full-screen progress screen: a circular progress with its label and a "keep open" hint while
 * the work runs, then a completion view (icon, title, message). Up to two action buttons sit at
 * the bottom; a null ButtonConfig hides its button. Subclasses drive it through the setters
 * below, after super.onCreateView.
 */
open class ProgressFragment : Fragment() {

    /**
     * Null before onCreateView and after onDestroyView; a fragment can outlive its views, so
     * holding them longer would keep a destroyed hierarchy alive.
     */
    private var progressView: CircleProgressView? = null
    private var keepOpenView: TextView? = null
    private var completeView: ProgressCompleteView? = null
    private var positiveButton: MaterialButton? = null
    private var negativeButton: MaterialButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        // Height 0 with weight 1 gives the content area all the height left after the buttons, so
        // the buttons sit at the bottom and the progress is centered in the rest.
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        val progress = CircleProgressView(context, null)
        content.addView(progress, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val keepOpen = TextView(context)
        keepOpen.gravity = Gravity.CENTER
        content.addView(keepOpen, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val complete = ProgressCompleteView(context, null)
        // The completion view starts gone; showCompletionView swaps it in and resetViews hides it
        // again.
        complete.visibility = View.GONE
        content.addView(complete, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val positive = MaterialButton(context)
        // Both buttons start gone until setPositiveAction or setNegativeAction gets a non-null
        // config.
        positive.visibility = View.GONE
        root.addView(positive, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val negative = MaterialButton(context)
        negative.visibility = View.GONE
        root.addView(negative, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // References are assigned only after the whole tree is built.
        progressView = progress
        keepOpenView = keepOpen
        completeView = complete
        positiveButton = positive
        negativeButton = negative
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so later setter calls become no-ops.
        progressView = null
        keepOpenView = null
        completeView = null
        positiveButton = null
        negativeButton = null
    }

    /** Progress in percent (0-100). */
    fun setProgress(progress: Int) {
        // Example: setProgress(40) before the view exists does nothing, and the value is not kept
        // for later.
        progressView?.setProgress(progress)
    }

    fun setProgressText(@StringRes textResId: Int) {
        progressView?.setProgressText(textResId)
    }

    fun setKeepOpenText(@StringRes textResId: Int) {
        keepOpenView?.setText(textResId)
    }

    fun setPositiveAction(config: ButtonConfig?) {
        applyAction(positiveButton, config)
    }

    fun setNegativeAction(config: ButtonConfig?) {
        applyAction(negativeButton, config)
    }

    private fun applyAction(button: MaterialButton?, config: ButtonConfig?) {
        // With no view, the config is dropped, not remembered.
        if (button == null) return
        if (config == null) {
            // The old listener is cleared so the hidden button no longer holds it.
            button.setOnClickListener(null)
            button.visibility = View.GONE
        } else {
            // Each call applies the config again, so a second call with another config replaces
            // both the text and the listener.
            button.setText(config.textResource)
            button.setOnClickListener(config.onClickListener)
            button.visibility = View.VISIBLE
        }
    }

    fun setCompleteImageResource(@DrawableRes resId: Int) {
        completeView?.setImageResource(resId)
    }

    fun setCompleteImageBackground(@DrawableRes resId: Int) {
        completeView?.setImageBackgroundResource(resId)
    }

    fun setCompleteText(@StringRes resId: Int) {
        completeView?.setText(resId)
    }

    fun setFinalMessageRes(@StringRes resId: Int) {
        completeView?.setMessage(resId)
    }

    fun setFinalMessage(message: Spanned) {
        completeView?.setMessage(message)
    }

    /** Finishes the progress at 100% and then switches to the completion view. */
    fun showCompletion() {
        // The progress is filled first, so the value it holds while hidden is 100 rather than the
        // last partial value.
        setProgress(100)
        showCompletionView()
    }

    /** Switches to the completion view as it is, without touching the progress. */
    fun showCompletionView() {
        progressView?.visibility = View.GONE
        keepOpenView?.visibility = View.GONE
        completeView?.let {
            it.visibility = View.VISIBLE
            // Announced only after the view is made visible.
            it.announceCompleteText()
        }
    }

    /** Back to the running state: progress at 0 and visible, completion view hidden. */
    fun resetViews() {
        // Undoes both showCompletion and showCompletionView; the keep-open hint comes back with
        // the progress.
        setProgress(0)
        progressView?.visibility = View.VISIBLE
        keepOpenView?.visibility = View.VISIBLE
        completeView?.visibility = View.GONE
    }
}
