/*
 * A two-state view that inflates a layout holding an add child and a remove child, and shows one
 * of them according to mode. Assigning mode swaps which child is visible and sets a matching
 * accessibility description. toggleMode flips the current state through the same setter.
 */
package com.cytevo.android.sauce.selecteditems

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.selecteditems.AddRemoveButton.AddRemoveMode.SHOWING_ADD
import com.cytevo.android.sauce.selecteditems.AddRemoveButton.AddRemoveMode.SHOWING_REMOVE

class AddRemoveButton
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private val addView: View
    private val removeView: View
    // The initializer stores SHOWING_ADD without running this setter, so until mode is first
    // assigned the children keep the visibility from the layout XML and no content description is
    // set.
    var mode: AddRemoveMode = SHOWING_ADD
        set(newMode) {
            field = newMode
            when (newMode) {
                SHOWING_ADD -> {
                    this.contentDescription = context.getString(R.string.select)
                    addView.visibility = View.VISIBLE
                    removeView.visibility = View.GONE
                }
                SHOWING_REMOVE -> {
                    this.contentDescription = context.getString(R.string.unselect)
                    addView.visibility = View.GONE
                    removeView.visibility = View.VISIBLE
                }
            }
        }

    // Both child references must be found here before any mode assignment, since the setter
    // dereferences them.
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.add_remove_button, this)
        addView = findViewById(R.id.addremove_add)
        removeView = findViewById(R.id.addremove_remove)
    }

    fun toggleMode() {
        mode = mode.toggle()
    }

    enum class AddRemoveMode {
        SHOWING_ADD {
            override fun toggle(): AddRemoveMode {
                return SHOWING_REMOVE
            }
        },
        SHOWING_REMOVE {
            override fun toggle(): AddRemoveMode {
                return SHOWING_ADD
            }
        };

        abstract fun toggle(): AddRemoveMode
    }
}
