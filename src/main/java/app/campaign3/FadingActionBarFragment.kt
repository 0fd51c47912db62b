package app.campaign3

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.SearchableFeedFragment
import com.cytevo.android.sauce.R
import logging.Logger2


/**
 * A fragment with a fading overlay actionbar background
 */
abstract class FadingActionBarFragment : SearchableFeedFragment() {
    /**
     * The scroll distance over which the actionbar background fades in
     */
    @Dimension
    private var maxScrollHeight = 0

    /**
     * The current scroll height of the [feedList]
     */
    @Dimension
    private var lastScrollHeight = 0f

    // fix alpha at 255
    private var forcedActionBarAlpha = false

    /**
     * false turns off this feature
     */
    private var isEnabled = true

    /**
     * Lay the content out behind the status bar
     */
    private var wantFullScreen = true

    private var backIcon: Drawable? = null
    private var overflowIcon: Drawable? = null
    private var actionBarBackground: Drawable? = null
    private var tribalStripeView: ImageView? = null

    /**
     * Need to keep this in order to tint icons
     */
    private var optionsMenu: Menu? = null


    /**
     * Initialize the toolbar
     * @param appCompatActivity the activity holding the action bar; if it has none, nothing happens
     */
    private fun initActionBar(
        appCompatActivity: AppCompatActivity
    ) {
        Logger2.debug(TAG, "initActionBar")
        // When disabled, the action bar is left untouched and the drawables stay null, so a later
        // enable only retints menu icons.
        if (!this.isEnabled) {
            return
        }

        val actionBar = appCompatActivity.supportActionBar
        if (actionBar == null) {
            Logger2.debug(TAG, "mActionBar==null")
            return  // nothing more to do
        }

        actionBarBackground = ContextCompat.getDrawable(requireContext(), R.drawable.actionbar_background_drawable)

        actionBar.elevation = 0f // no drop shadow

        // set action bar background to TRANSPARENT
        actionBar.setBackgroundDrawable(actionBarBackground)
        // Starts fully transparent, and setActionBarAlpha sets the real value later. Until then,
        // getDrawable may return null, and then all alpha writes are skipped.
        actionBarBackground?.alpha = 0 // stay invisible for now!

        // The toolbar belongs to the activity's layout; this runs from onCreateView, before the
        // fragment holds its view.
        val toolbar = appCompatActivity.findViewById<Toolbar?>(R.id.toolbar)
        val toolbarOverflowIcon = toolbar?.overflowIcon
        if (toolbarOverflowIcon != null) {
            // Wrapping and mutating gives this fragment its own drawable state, so tinting does
            // not spill into other users of the same icon.
            this.overflowIcon = DrawableCompat.wrap(toolbarOverflowIcon).mutate()
        }

        val backIconDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.abc_ic_ab_back_material)
        if (backIconDrawable != null) {
            backIcon = DrawableCompat.wrap(backIconDrawable).mutate()
        }
        actionBar.setHomeAsUpIndicator(backIcon)

        // Looked up in the activity, not the fragment. If it is absent, stripe fading is skipped.
        this.tribalStripeView = appCompatActivity.findViewById(R.id.tribal_stripe)
    }


    /**
     * Tinting of icons
     *
     * @param color the tint to apply
     */
    private fun tintIcons(@ColorInt color: Int) {
        backIcon?.let { DrawableCompat.setTint(it, color) }
        overflowIcon?.let { DrawableCompat.setTint(it, color) }

        // need to tint icons on the actionbar:
        optionsMenu?.let {
            val size = it.size()
            for (i in 0..<size) {
                val item = it.getItem(i)
                val icon = item.icon
                if (icon != null) {
                    // Get drawable and make a wrapped mutable instance
                    val original = DrawableCompat.wrap(icon).mutate()

                    // Tint the icon
                    DrawableCompat.setTint(original, color)

                    // Set the wrapped tinted icon
                    item.icon = original
                }
            }
        }
    }

    /**
     * Set the `alpha` of the actionbar background
     *
     *
     * This method is called whenever the feed view is scrolled
     */
    @UiThread
    private fun setActionBarAlpha() {
        Logger2.debug(TAG, "setActionBarAlpha: isEnabled=" + this.isEnabled + "; maxScrollHeight=" + this.maxScrollHeight)
        if (!this.isEnabled) {
            return
        }
        // Zero means no fade distance has been set yet, and it would also divide by zero above.
        // Nothing changes until setMaxScrollHeight is called.
        if (this.maxScrollHeight == 0) {
            return
        }

        // The scroll height is clamped to 0..maxScrollHeight, so the ratio stays between 0 and 1.
        // For example, maxScrollHeight 400 and lastScrollHeight 100 give a ratio of 0.25 and an
        // alpha of 63, and an overscroll of -20 gives alpha 0.
        val ratio = lastScrollHeight.coerceIn(0f, maxScrollHeight.toFloat()) / this.maxScrollHeight
        var newAlpha = (ratio * 255).toInt()
        if (this.forcedActionBarAlpha) {
            newAlpha = 255
        }

        Logger2.debug(TAG, "setActionBarAlpha:  ratio=" + ratio + "; newAlpha=" + newAlpha)

        actionBarBackground?.alpha = newAlpha

        // Icons fade the opposite way from the background. At alpha 0 they are tinted white
        // (255,255,255), and at alpha 255 they are tinted black.
        val complementaryAlpha = 255 - newAlpha
        tintIcons(Color.rgb(complementaryAlpha, complementaryAlpha, complementaryAlpha))

        // Animate the tribalStripe into view as the actionbar fills (sets its alpha)
        this.tribalStripeView?.alpha = newAlpha.toFloat() / 255

        // Dark status bar icons are requested only past alpha 200, once the bar behind them is
        // mostly opaque.
        var uiOptions = (if (newAlpha > 200) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0) or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (wantFullScreen) {
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Draw behind the status bar if wanted; status bar icons turn dark once the actionbar is nearly opaque
        activity?.window?.decorView?.systemUiVisibility = uiOptions
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        Logger2.debug(TAG, "onCreateOptionsMenu")

        super.onCreateOptionsMenu(menu, inflater)

        // Kept so tintIcons can retint these items on every alpha change.
        this.optionsMenu = menu
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger2.debug(TAG, "onCreateView")

        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Needed for onCreateOptionsMenu to run, which supplies the menu used for tinting.
        setHasOptionsMenu(true)

        // add app bar scroll behavior
        this.feedList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                // With no fade distance set, scroll events are ignored.
                if (maxScrollHeight == 0) {
                    return
                }
                val layoutManager = recyclerView.layoutManager
                // Only a LinearLayoutManager drives the fade. With any other manager, scrolling
                // leaves the alpha unchanged.
                if (layoutManager is LinearLayoutManager) {
                    val first = layoutManager.findFirstVisibleItemPosition()
                    // Once item 0 has left the screen, the header is gone, so the fade counts as
                    // fully done.
                    if (first != 0) {
                        // full alpha because not at top
                        lastScrollHeight = maxScrollHeight.toFloat()
                    } else {
                        // findViewByPosition can return null even for a visible position, and then
                        // this scroll event is skipped.
                        val heroUsernameView = layoutManager.findViewByPosition(first) ?: return

                        val y = heroUsernameView.y
                        // The header's y goes negative as it scrolls up, so -y is the distance
                        // scrolled. For example, y = -150 gives 150, capped at maxScrollHeight.
                        lastScrollHeight = (-y).coerceAtMost(maxScrollHeight.toFloat())
                    }
                    this@FadingActionBarFragment.setActionBarAlpha()
                }
            }
        })

        // The saved state must be restored before initActionBar, because a restored
        // isEnabled=false skips the whole setup.
        if (savedInstanceState != null) {
            //restore state of the fragment
            maxScrollHeight =
                savedInstanceState.getInt("maxScrollHeight", 0)
            lastScrollHeight =
                savedInstanceState.getFloat("lastScrollHeight", 0f)
            forcedActionBarAlpha =
                savedInstanceState.getBoolean("forcedActionBarAlpha", false)
            isEnabled = savedInstanceState.getBoolean("isEnabled", true)
            wantFullScreen = savedInstanceState.getBoolean("wantFullScreen", true)
        }

        // init the action bar behavior
        val activity = getActivity()
        if (activity is AppCompatActivity) {
            this.initActionBar(activity)
        }

        return rootView
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Logger2.debug(TAG, "onPrepareOptionsMenu")
        super.onPrepareOptionsMenu(menu)

        // The menu items have just been prepared, so they are retinted to match the current alpha.
        setActionBarAlpha()
    }

    override fun onResume() {
        Logger2.debug(TAG, "onResume")
        super.onResume()

        val activity = getActivity()
        // A transparent status bar lets the content and fading bar show beneath it.
        activity?.window?.statusBarColor = 0

        setActionBarAlpha()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger2.debug(TAG, "onSaveInstanceState")
        super.onSaveInstanceState(outState)

        outState.putInt("maxScrollHeight", maxScrollHeight)
        outState.putFloat("lastScrollHeight", lastScrollHeight)
        outState.putBoolean("forcedActionBarAlpha", forcedActionBarAlpha)
        outState.putBoolean("isEnabled", isEnabled)
        outState.putBoolean("wantFullScreen", wantFullScreen)
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Force the alpha of the actionbar to 255 to be opaque
     */
    fun forceActionBarAlpha(
        filled: Boolean
    ) {
        Logger2.debug(TAG, "forceActionBarAlpha: filled=$filled")
        this.forcedActionBarAlpha = filled
        // An opaque bar no longer lays the content out behind the status bar.
        this.wantFullScreen = !filled
        if (this.forcedActionBarAlpha) {
            // Applied directly because setActionBarAlpha returns early while maxScrollHeight is 0
            // or the feature is disabled.
            actionBarBackground?.alpha = 255
        }
        this.setActionBarAlpha()
    }

    /**
     * Turn this feature on/off
     */
    fun setFadingActionBarEnabled(
        enabled: Boolean
    ) {
        Logger2.debug(TAG, "setFadingActionBarEnabled: $enabled")
        // Takes no visible effect until the next scroll or alpha update. It also has no effect on
        // setup if the view has already been created.
        this.isEnabled = enabled
    }

    /**
     * Sets the scroll distance over which the actionbar background fades in
     */
    fun setMaxScrollHeight(
        maxScrollHeight: Int
    ) {
        Logger2.debug(TAG, "setMaxScrollHeight: $maxScrollHeight")
        this.maxScrollHeight = maxScrollHeight

        this.setActionBarAlpha()
    }

    companion object {
        private const val TAG = "FadingActionBarFeedFragment"
    }
}
