/*
 * Renders one campaign as a card with an image, a title, an owner-or-description line and an
 * actions bar. The constructor inflates the layout and finds the children, then reads the view's
 * XML attributes into the flags elevated, small, highlighted and actionsVisible and into size. It
 * applies those values through helpers that each rebuild one piece of layout or style from them.
 * Callers fill content with bind or showPlaceholder, and setters such as setActions or setSmall
 * change a flag and rerun the matching helper. bind tries the original-quality image from cache
 * first and falls back to a low-quality load followed by a full one.
 */
package com.cytevo.android.sauce.campaign

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.NetworkPolicy
import com.cytevo.android.sauce.App
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.campaign.actions.CampaignActionsBarView
import app.media3.ConfigReader
import app.core.ImageUrls
import com.squareup.picasso.Callback
import app.campaign.ui.CampaignNavigator
import app.prefs.AppPreferences
import transform.ImageTransformation
import kotlin.math.roundToInt

class CampaignView : FrameLayout {

    private var elevated: Boolean = false
    private var small: Boolean = false
    private var highlighted: Boolean = false

    private var actionsVisible: Boolean = false
    private var actionsProvider: CampaignNavigator? = null
    private var onlySelectAllowed: Boolean = false

    /**
     * Read once when the view is created; bind compares it with the creator's id to decide whether
     * to show the current-user string or the creator's name.
     */
    private val currentUserId = AppPreferences(context).usersId
    /**
     * Picks the margin dimension used by updatePadding; SMALL is the default until the attributes
     * are read.
     */
    private var size: Size

    private val card: CardView
    private val imageFrame: FrameLayout

    private val image: ImageView
    private val title: TextView
    private val titleSpacer: TextView
    private val ownerOrDescription: TextView
    private val ownerOrDescriptionSpacer: TextView
    private val actionsBar: CampaignActionsBarView
    private val titleDescriptionContainer: FrameLayout

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        size = Size.SMALL
        LayoutInflater.from(context).inflate(R.layout.campaign_view_view, this, true)
        card = findViewById(R.id.campaign_item_card)
        imageFrame = findViewById(R.id.campaign_item_frame)
        image = findViewById(R.id.campaign_item_image)
        title = findViewById(R.id.campaign_item_title)
        titleSpacer = findViewById(R.id.campaign_item_title_spacer)
        ownerOrDescription = findViewById(R.id.campaign_owner_or_description)
        ownerOrDescriptionSpacer = findViewById(R.id.campaign_owner_or_description_spacer)
        actionsBar = findViewById(R.id.campaign_actions_bar)
        titleDescriptionContainer = findViewById(R.id.title_description_container)
        // Must run after every findViewById above, because the helpers it calls touch card,
        // imageFrame, actionsBar and titleDescriptionContainer.
        setupChildren(attrs)
    }

    private fun setupChildren(attrs: AttributeSet?) {
        // attribute indices within R.styleable.CampaignView
        context.obtainStyledAttributes(attrs, R.styleable.CampaignView).also {
            elevated = it.getBoolean(0, false)
            small = it.getBoolean(3, false)
            highlighted = it.getBoolean(2, false)
            actionsVisible = it.getBoolean(1, false)
            // Only the value 1 selects LARGE; 0, a missing attribute or any other number falls
            // back to SMALL.
            size = when (it.getInt(4, 0)) {
                1 -> Size.LARGE
                else -> Size.SMALL
            }
        }.recycle()

        // Each helper reads only flags set just above, so all of them see the attribute values.
        updateAspectRatio()
        applyCardStyle()
        updateActionsBar()
        updatePadding()
    }

    private fun applyCardStyle() {
        val elevation: Float
        val cornerRadius: Float
        if (elevated) {
            elevation = resources.getDimension(R.dimen.card_elevation)
            cornerRadius = resources.getDimension(R.dimen.card_corner_radius)
        } else {
            elevation = 0f
            cornerRadius = 0f
        }
        card.cardElevation = elevation
        card.radius = cornerRadius
        // Compat padding is turned on only when there is a shadow, so an unelevated card gets no
        // extra inset.
        card.useCompatPadding = (elevation > 0.0f)
    }

    private fun updateActionsBar() {
        actionsBar.visibility = if (actionsVisible) VISIBLE else GONE
        // The provider and the select-only flag are pushed to the bar every time, even when the
        // bar is GONE.
        actionsBar.setProvider(actionsProvider)
        actionsBar.setOnlySelectAllowed(onlySelectAllowed)
    }

    private fun updateAspectRatio() {
        // Small cards use 4:3 when the ConfigReader flag is true or the card is elevated, and 2:1
        // otherwise. Any card that is not small uses 340:300. For example, small=true,
        // elevated=false and a false flag give 2:1.
        val ratio = when {
            small -> if (ConfigReader.INSTANCE.readBoolean(context) || elevated) "4:3" else "2:1"
            else -> "340:300"
        }

        (imageFrame.layoutParams as ConstraintLayout.LayoutParams).also {
            it.dimensionRatio = ratio
            // Assigning layoutParams back is what makes the frame pick up the new ratio; changing
            // the object alone does not trigger a new layout.
            imageFrame.layoutParams = it
        }
    }

    private fun updatePadding() {
        val dimen = when (size) {
            Size.SMALL -> R.dimen.campaign_common_padding
            Size.LARGE -> R.dimen.campaign_common_large_padding
        }

        // Rounded to whole pixels, and the same value is used for both the start and the end
        // margin.
        val paddingPx = resources.getDimension(dimen).roundToInt()

        (titleDescriptionContainer.layoutParams as MarginLayoutParams).also {
            it.marginStart = paddingPx
            it.marginEnd = paddingPx
            titleDescriptionContainer.layoutParams = it
        }
    }

    fun showPlaceholder() {
        image.setImageResource(R.drawable.campaign_bg_0)

        val title = context.getString(R.string.create_a_campaign)
        this.title.text = title

        val description = context.getString(R.string.create_a_campaign_description)
        ownerOrDescription.text = description

        // Gives the actions bar a campaign whose title and description match the text just shown.
        val placeholderCampaign = Campaign(
            Campaign.placeholderCreator(),
            null,
            title,
            description
        )

        actionsBar.setCampaign(placeholderCampaign)
    }

    /**
     * Binds a Campaign to View. Attempts to load its image.
     * @param campaign Campaign object to render.
     */
    fun bind(
        campaign: Campaign,
        titleColor: Int? = null
    ) {
        title.text = campaign.title

        val creator = campaign.requireCreator()
        // A matching id shows the fixed current-user string. Otherwise by_user is formatted with
        // the first name and then the last name.
        if (currentUserId == creator.userId) {
            ownerOrDescription.text = context.getString(R.string.by_current_user)
        } else {
            ownerOrDescription.text =
                String.format(context.getString(R.string.by_user), creator.firstName, creator.lastName)
        }

        // Cancelling first stops a request from an earlier bind, which may finish late, from
        // overwriting this campaign's image.
        App.picasso
            .cancelRequest(image)

        val lowResUrl = campaign.getImageUrl(ImageUrls.ImageQuality.LOW)
        val highResUrl = campaign.getImageUrl(ImageUrls.ImageQuality.ORIGINAL)
        // The first attempt reads the original-quality image from cache only
        // (NetworkPolicy.OFFLINE), so nothing is downloaded here, and success ends the chain.
        App.picasso
            .load(highResUrl)
            .placeholder(R.color.tb_ultra_light_grey)
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(image, object : Callback {

                override fun onSuccess() {}

                // On a cache miss or an error, the low-quality URL is loaded with
                // ImageTransformation applied, and youtube_error is shown if that load fails too.
                override fun onError(e: Exception) {
                    if (context == null) return

                    App.picasso
                        .load(lowResUrl)
                        .transform(ImageTransformation(context, 5))
                        .placeholder(R.color.tb_ultra_light_grey)
                        .error(R.drawable.youtube_error)
                        .into(image, object : Callback {

                            // Once the low-quality image is showing, the original is fetched
                            // normally. The current drawable is kept as the placeholder so the
                            // image does not go blank while it loads.
                            override fun onSuccess() {
                                App.picasso
                                    .load(highResUrl)
                                    .placeholder(image.drawable)
                                    .into(image)
                            }

                            override fun onError(e: Exception) {}
                        })
                }
            })

        // Runs right after the image requests are started; those requests finish asynchronously,
        // after this method returns.
        actionsBar.setCampaign(campaign)
    }

    fun setActions(
        actionsVisible: Boolean,
        actionsProvider: CampaignNavigator?,
        onlySelectAllowed: Boolean
    ) {
        this.actionsVisible = actionsVisible
        this.actionsProvider = actionsProvider
        this.onlySelectAllowed = onlySelectAllowed

        updateActionsBar()
        // Showing or hiding the bar changes the view's height, so a new layout is requested.
        requestLayout()
    }

    fun descriptionSetText(text: String) {
        ownerOrDescription.text = text
    }

    fun getTopImageMeasuredHeight(): Int {
        // Valid only after a measure pass; before the first one this returns 0.
        return image.measuredHeight
    }


    fun setCardBackgroundColor(color: Int) {
        // The argument is a color resource id, not a color value, and it is resolved without a
        // theme.
        card.setCardBackgroundColor(context.resources.getColor(color, null))
    }

    /**
     * Shows the given text in the owner-or-description line, in place of what bind put there.
     */
    fun setDescription(description: CharSequence) {
        ownerOrDescription.text = description
    }

    fun setDescriptionFixedLines(lines: Int) {
        // A zero or negative count is ignored and leaves the previous line setting in place.
        if (lines <= 0) return

        ownerOrDescription.setLines(lines)
        // The spacer is kept at the same line count as the text.
        ownerOrDescriptionSpacer.setLines(lines)
    }

    fun setDescriptionMaxLines(lines: Int) {
        ownerOrDescription.minLines = 1
        // A negative value means unlimited and maps to Int.MAX_VALUE, while 0 passes through
        // unchanged. The spacer is fixed at one line whatever the value.
        ownerOrDescription.maxLines = if (lines < 0) Int.MAX_VALUE else lines
        ownerOrDescriptionSpacer.setLines(1)
    }

    fun setSmall(small: Boolean) {
        this.small = small
        // Only the aspect ratio depends on small; the card style and the padding are not
        // recomputed.
        updateAspectRatio()
        requestLayout()
    }

    fun setTitleFixedLines(lines: Int) {
        if (lines <= 0) return

        title.setLines(lines)
        titleSpacer.setLines(lines)
    }

    fun setTitleMaxLines(lines: Int) {
        title.maxLines = if (lines < 0) Int.MAX_VALUE else lines
        // The title spacer is always set to two lines, whatever maximum is passed.
        titleSpacer.setLines(2)
    }

    companion object {}

    enum class Size { SMALL, LARGE}

}
