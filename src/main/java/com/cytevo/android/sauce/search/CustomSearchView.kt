/*
 * A SearchView that restyles its plate and magnifier icon, shows the keyboard when it gains focus
 * and keeps the query across saved state. Query edits update searchText and schedule a Debouncer,
 * which then broadcasts the latest text locally under SEARCH_CHANGED with the SEARCH_TEXT extra.
 * onCollapsed and onExpanded are meant to be called by the owner as the view closes or opens, and
 * destroy shuts the debouncer down.
 */
package com.cytevo.android.sauce.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.SearchView

import com.cytevo.android.sauce.R

import app.core2.Debouncer

import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastUtils

import logging.Logger2

class CustomSearchView : SearchView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) :
            super(context, attrs, defStyle, defStyleRes)

    private var debouncer: Debouncer<String>? = null

    /**
     * The last query counted as a change; it is what the debouncer broadcasts and what saved state
     * keeps.
     */
    private var searchText: String? = null

    val isEmpty: Boolean
        get() = TextUtils.isEmpty(searchText)

    init {
        Logger2.i(TAG, "init")
        updateSearchPlate()
        updateSearchMagIcon()
        // Debounces search change notifications
        debouncer = Debouncer<String>({
            Logger2.i(TAG, "debouncer: call")
            notifySearchChanged(searchText)
        }, DEBOUNCER_INTERVAL)
        isSaveEnabled = true
        setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                Logger2.i(TAG, "onQueryTextChange: $newText")
                // Empty input is treated as null for the check. Null with null stays unchanged,
                // "ab" with "ab" stays unchanged, and any other pair counts as a change. The
                // stored value is newText itself, so clearing stores "".
                val text = if (newText.isEmpty()) null else newText
                val textHasChanged = !(text == null && searchText == null) &&
                        !(text != null && newText == searchText)
                if (textHasChanged) {
                    Logger2.i(TAG, "onQueryTextChange: textHasChanged")
                    searchText = newText
                    debouncer?.schedule(DEBOUNCER_KEY)
                }
                // Returning false lets SearchView go on with its own handling.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                Logger2.i(TAG, "onQueryTextSubmit: $query")
                this@CustomSearchView.clearFocus()
                return false
            }
        })

        // Show keyboard on focus
        setOnQueryTextFocusChangeListener { view, hasFocus ->
            Logger2.i(TAG, "onFocusChange: $hasFocus")
            if (hasFocus) {
                val inputManager = view.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                Logger2.i(TAG, "onFocusChange: showSoftInput")
                // The soft keyboard targets the focused child, which is the inner text field, when
                // one exists; otherwise it targets this view.
                inputManager.showSoftInput(view.findFocus() ?: view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    private fun notifySearchChanged(text: String?) {
        Logger2.i(TAG, "notifySearchChanged: $text")
        val intent = Intent(SEARCH_CHANGED)
        intent.putExtra(SEARCH_TEXT, text)
        LocalBroadcastUtils.getInstance(context).sendBroadcast(intent)
    }

    private fun updateSearchMagIcon() {
        // The framework ids of SearchView's inner views are looked up by name at runtime.
        val id = resources.getIdentifier("android:id/search_mag_icon", null, null)
        val searchMagIcon = findViewById<ImageView>(id)
        searchMagIcon.setImageResource(R.drawable.ic_search)
    }

    private fun updateSearchPlate() {
        val id = resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlate = findViewById<View>(id)
        searchPlate.setBackgroundResource(R.drawable.textfield_searchview_holo_light)
    }

    fun destroy() {
        Logger2.i(TAG, "destroy")
        debouncer?.shutdown()
    }

    public fun onCollapsed() {
        Logger2.i(TAG, "onCollapsed")
        if (!TextUtils.isEmpty(searchText)) {
            // Clearing passes through onQueryTextChange, so subscribers get a debounced broadcast
            // of the cleared query.
            setQuery("", false)
        }
        setIconified(true)
    }

    public fun onExpanded() {
        Logger2.i(TAG, "onExpanded")
        setIconified(false)
        requestFocus()
    }

    // Restore state
    override fun onRestoreInstanceState(savedState: Parcelable?) {
        Logger2.i(TAG, "onRestoreInstanceState")
        // Only a Bundle comes from onSaveInstanceState below; any other Parcelable is treated as
        // the parent's own state.
        if (savedState is Bundle) {
            val bundle = savedState as Bundle?
            // Retrieve Parcelable and text from the bundle
            val superSavedInstanceState = bundle!!.getParcelable<Parcelable>(SUPER_STATE_KEY)
            searchText = bundle.getString(SEARCH_TEXT_KEY)
            // Let the parent class restore its own state.
            super.onRestoreInstanceState(superSavedInstanceState)
            // The query is set after super restores, so the saved text wins. Because searchText
            // already equals it, onQueryTextChange sees no change and sends no broadcast: with
            // saved "ab", newText "ab" matches.
            setQuery(searchText, false)
        } else {
            // Else the state must have been from the parent class.
            super.onRestoreInstanceState(savedState)
        }
    }

    // Save state
    override fun onSaveInstanceState(): Parcelable? {
        Logger2.i(TAG, "onSaveInstanceState")

        // Let the parent class save its own state.
        val superState = super.onSaveInstanceState()

        // Bundle up what we want to save.
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE_KEY, superState) // Don't miss the super state
        bundle.putString(SEARCH_TEXT_KEY, searchText)

        // Returned as a Bundle so onRestoreInstanceState can tell it apart from the parent's
        // state.
        return bundle
    }

    companion object {

        /**
         * Passed to Debouncer as its interval.
         */
        const val DEBOUNCER_INTERVAL = 500
        private const val TAG = "CustomSearchView"
        /**
         * Receivers must use these constants: the action is "CustomSearchView_searchChanged" and
         * the extra key is "CustomSearchView_searchText".
         */
        const val SEARCH_CHANGED = TAG + "_searchChanged"
        const val SEARCH_TEXT = TAG + "_searchText"
        private const val DEBOUNCER_KEY = TAG + "_debouncer"

        // Key names for saving state in onSaveInstanceState()
        private const val SUPER_STATE_KEY = "superState"
        private const val SEARCH_TEXT_KEY = "searchText"
    }
}
