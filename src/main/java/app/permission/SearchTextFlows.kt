/*
 * Turns a field's TextWatcher callbacks into a cold Flow of its text. Each collector adds its own
 * watcher, and only changes are emitted, never the text already in the field.
 */
package app.permission

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Turns the text typed into a search field into a flow of query strings.
 */
object SearchTextFlows {

    /**
     * Emits the field's text after each change; the watcher is removed when collection stops.
     */
    fun toFlow(editText: EditText): Flow<String> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // trySend never suspends the UI thread; if the flow's buffer is full, this text is
                // dropped instead of waiting. A null Editable is sent as an empty string.
                trySend(s?.toString() ?: "")
            }
        }
        editText.addTextChangedListener(watcher)
        // Keeps the flow open until its collector cancels, then detaches the watcher so the field
        // no longer holds it.
        awaitClose { editText.removeTextChangedListener(watcher) }
    }
}
