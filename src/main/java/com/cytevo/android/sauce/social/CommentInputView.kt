/*
 * A comment entry bar that inflates its own layout and sends both the editor action and the post
 * button through submitComment. submitComment rejects the input while the button is busy or the
 * text is empty. Otherwise addComment builds a request from the helper's JSON, marks the button
 * busy and runs the request. The callback from createResponseListener clears the busy state. On
 * success it hides the keyboard, empties the field, clears the helper's cache for that comment and
 * moves focus away; on failure it shows a message. setHelper has to be given a non-null helper
 * before any submit, because addComment dereferences it with !!.
 */
package com.cytevo.android.sauce.social

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import analytics2.Analytics
import api2.ApiCallback
import api2.ApiMethod
import api2.ApiRequest
import app.comments.RemoteJsonService
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.view.BackEditText
import app.permission.Action
import com.cytevo.android.sauce.view.ProgressButton
import feedback.InfoPresenter
import feedback.Message2
import logging.Logger2 as Logger

class CommentInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Takes focus away from the text field after the back key or a successful post, so the field
     * no longer holds focus.
     */
    private var dummyFocusView: View? = null
    private var editText: BackEditText? = null
    private var postButton: ProgressButton? = null
    private var helper: RemoteJsonService? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.comment_input, this, true)
        setupChildren()
    }

    private fun setupChildren() {
        dummyFocusView = findViewById(R.id.dummy_focus)
        editText = findViewById(R.id.edit_text)
        postButton = findViewById(R.id.post_button)

        // A hardware Enter arrives as IME_NULL with a key event. Only its ACTION_DOWN counts, so
        // the key-up of the same press does not submit a second time.
        editText?.setOnEditorActionListener { v, actionId, event ->
            val done = actionId == EditorInfo.IME_ACTION_DONE
            val next = actionId == EditorInfo.IME_ACTION_NEXT
            val enterKey = actionId == EditorInfo.IME_NULL
                    && event != null
                    && event.action == KeyEvent.ACTION_DOWN
                    && event.keyCode == KeyEvent.KEYCODE_ENTER

            if (done || next || enterKey) {
                submitComment()
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the submit.
            false
        }

        editText?.setOnBackPressedListener(Action {
            Logger.info(TAG, "onBackPressed")
            dummyFocusView?.requestFocus()
        })

        postButton?.setOnClickListener { submitComment() }
    }

    fun focusInput() {
        editText?.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
    }

    fun setHelper(helper: RemoteJsonService?) {
        this.helper = helper
    }

    private fun submitComment() {
        Logger.debug(TAG, "submitComment")
        // The button stays busy from the moment a request starts until its response is handled, so
        // this check blocks a duplicate post.
        if (postButton?.isBusy == true) {
            InfoPresenter.presentIdInView(context, this, R.string.submitting_comment)
            return
        }
        
        // A null editor or null text becomes an empty string and is rejected below.
        // Whitespace-only text is not empty and is sent.
        val msg = editText?.text?.toString() ?: ""
        if (msg.isEmpty()) {
            InfoPresenter.presentIdInView(context, this, R.string.no_comment_message)
            return
        }
        
        addComment(msg)
    }

    private fun addComment(text: String) {
        Logger.debug(TAG, "addComment")
        val json = helper!!.fetchJson(context, text)
        val api = ApiRequest(json, ApiMethod.ADD_TRICK_COMMENT, context)
        api.setCallback(createResponseListener(text))
        // Busy is set before run, so any submit during the request hits the guard in
        // submitComment.
        postButton?.isBusy = true
        api.run()
        Analytics.getInstance(context).trackEvent(context.getString(R.string.ga_category_player), context.getString(R.string.ga_action_comment))
    }

    private fun createResponseListener(comment: String): ApiCallback {
        return ApiCallback { method, success, result ->
            Logger.debug(TAG, "onAPIServiceResponse")
            // The response can arrive after the view is detached. In that case nothing is touched,
            // including the busy flag, which stays set.
            if (!isAttachedToWindow) {
                return@ApiCallback
            }

            // Only ADD_TRICK_COMMENT responses are acted on; any other method falls through to the
            // empty branch.
            when (method) {
                ApiMethod.ADD_TRICK_COMMENT -> {
                    Logger.info(TAG, "onAPIServiceResponse: Add comment: $result")
                    postButton?.isBusy = false
                    if (success) {
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText?.windowToken, 0)
                        editText?.setText("")
                        helper?.clearCache(comment)
                        dummyFocusView?.requestFocus()
                    } else {
                        val error = result.getString("error")
                        val errorMsg: String

                        // The exact server error text picks the message. "Message too long"
                        // formats 255 into comment_too_long, and any other error gets the generic
                        // problem_adding_comment text.
                        if (error == "Message too long") {
                            errorMsg = context.getString(R.string.comment_too_long, 255)
                        } else {
                            errorMsg = context.getString(R.string.problem_adding_comment)
                        }

                        InfoPresenter.presentInView(context, this, errorMsg, Message2.MessageLevel.INFO)
                    }
                }
                else -> {}
            }
        }
    }

    companion object {
        private const val TAG = "CommentInputView"
    }
}
