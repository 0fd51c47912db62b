package com.cytevo.android.sauce.feed.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.campaign.permissions.Permission;
import com.cytevo.android.sauce.selecteditems.AddRemoveButton;

import analytics2.Analytics;

import java.util.List;

import logging.Logger2;

import app.feed2.FeedCardActionsDialogFragment;
import app.feed2.FeedCardConfig;
import app.feed2.FeedCardPermissions;
import app.feed2.CardActions;

public final class FeedCardActionsBarView extends FrameLayout {

    /**
     * Each callback logs its own name and then calls the matching helper method. It reads the
     * helper field when the callback fires, so it uses the helper from the latest bind(). It
     * receives callbacks only after showOverflowMenu registers it on a new dialog.
     */
    private final FeedCardActionsDialogFragment.ActionsListener listener = new FeedCardActionsDialogFragment.ActionsListener() {

        @Override
        public void onDownload() {
            Logger2.info(tag, "onDownload");
            helper.download();
        }

        @Override
        public void onDelete() {
            Logger2.info(tag, "onDelete");
            helper.delete();
        }

        @Override
        public void onViewLikes() {
            Logger2.info(tag, "onViewLikes");
            helper.viewLikes();
        }

        @Override
        public void onFlagContent() {
            Logger2.info(tag, "onFlagContent");
            helper.flagContent();
        }

        @Override
        public void onUnpin() {
            Logger2.info(tag, "onUnpin");
            helper.unpin();
        }

        @Override
        public void onEdit() {
            Logger2.info(tag, "onEdit");
            helper.edit();
        }

        @Override
        public void onGoToCampaign() {
            Logger2.info(tag, "onGoToCampaign");
            helper.goToCampaign();
        }

        @Override
        public void onReEdit() {
            Logger2.info(tag, "onReEdit");
            helper.reEdit();
        }

        @Override
        public void onAddToCampaign() {
            Logger2.info(tag, "onAddToCampaign");
            helper.addToCampaign();
        }

        @Override
        public void onRemove() {
            Logger2.info(tag, "onRemove");
            helper.remove();
        }

        @Override
        public void onPin() {
            Logger2.info(tag, "onPin");
            helper.pin();
        }
    };

    private final String tag = "FeedCardActionsBarView";
    private final ImageButton likeButton;
    private final AddRemoveButton selectButton;
    private final ImageButton overflowButton;
    private final ImageButton commentButton;
    private CardActions helper;
    private FeedCardPermissions permissions;
    private FeedCardConfig configuration;
    /**
     * Set only by setLiked. A like click reads it to choose like() or unlike() but does not change
     * it, so the icon and the next click only flip once setLiked is called again.
     */
    private boolean liked;

    public FeedCardActionsBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes the layout's buttons children of this FrameLayout.
     * findViewById can then reach them here, which the final fields require.
     */
    public FeedCardActionsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.feed_card_actions_bar_view, this, true);

        likeButton = findViewById(R.id.actions_bar_like);
        commentButton = findViewById(R.id.actions_bar_comment);
        selectButton = findViewById(R.id.actions_bar_select);
        overflowButton = findViewById(R.id.actions_bar_overflow);
    }

    /**
     * Updates both the icon and the accessibility label. For example, liked=true gives the filled
     * heart and the "unlike" string, describing what the next tap does.
     */
    public void setLiked(boolean liked, boolean animate) {
        this.liked = liked;

        final int likeIcon = (liked) ?
                R.drawable.ic_heart_button_filled
                : R.drawable.ic_heart_button;

        final int likeLabel = (liked) ? R.string.unlike : R.string.like;

        likeButton.setImageResource(likeIcon);
        likeButton.setContentDescription(getContext().getString(likeLabel));

        // Pass animate=false when restoring state, for example on rebind, so the heart does not
        // pop in again.
        if (animate) animateLike();
    }

    /**
     * Visibility uses GONE rather than INVISIBLE, so hidden buttons take no space in the bar.
     * Calling bind again replaces every click listener and recomputes visibility from the new
     * arguments.
     */
    public void bind(String usersId,
                     List<Permission> permissions,
                     boolean selected,
                     FeedCardConfig configuration,
                     CardActions helper) {

        Logger2.info(tag, "setUpHeader: isSelected=" + selected);
        this.helper = helper;
        this.configuration = configuration;
        this.permissions = new FeedCardPermissions(
                getContext(),
                permissions,
                usersId
        );

        likeButton.setVisibility((canLike()) ? View.VISIBLE : View.GONE);
        // The like and comment lambdas capture the helper parameter of this bind call. The select
        // and overflow handlers go through the view's fields instead.
        likeButton.setOnClickListener(v -> onLikeClicked(this, helper, v));

        // The comment button's visibility comes from canDelete().
        commentButton.setVisibility((canDelete()) ? View.VISIBLE : View.GONE);
        commentButton.setOnClickListener(v -> onCommentClicked(helper, v));

        selectButton.setVisibility((canSelect()) ? View.VISIBLE : View.GONE);
        // A selected card starts in SHOWING_REMOVE. toggleSelection reads the same mode as meaning
        // selected, so the two must stay consistent.
        final AddRemoveButton.AddRemoveMode mode = (selected)
                ? AddRemoveButton.AddRemoveMode.SHOWING_REMOVE
                : AddRemoveButton.AddRemoveMode.SHOWING_ADD;
        selectButton.setMode(mode);
        selectButton.setOnClickListener(v -> onSelectClicked(this,v));

        // The overflow button's visibility comes from canGoToCampaign(), which checks only the
        // configuration flag.
        overflowButton.setVisibility((canGoToCampaign()) ? View.VISIBLE : View.GONE);
        overflowButton.setOnClickListener(v -> onOverflowClicked(this,v));
    }

    /**
     * The liked flag is read at click time, not captured at bind time, so later setLiked calls
     * take effect on the next tap.
     */
    private static void onLikeClicked(FeedCardActionsBarView view,
                                      CardActions helper, View ignored) {

        if (view.liked) helper.unlike();
        else helper.like();
    }

    private static void onCommentClicked(CardActions helper, View ignored) {
        helper.comment();
    }

    private static void onSelectClicked(FeedCardActionsBarView view, View ignored) {
        view.toggleSelection();
    }

    private static void onOverflowClicked(FeedCardActionsBarView view, View v) {
        view.showOverflowMenu();
    }

    /**
     * All eleven boolean flags are computed at tap time, so they reflect the helper's current
     * pinned state, like count and campaign name. The arguments are passed by position and most
     * are booleans, so a reordering compiles without error while mapping menu items to the wrong
     * checks.
     */
    private void showOverflowMenu() {
        final FeedCardActionsDialogFragment fragment =
                FeedCardActionsDialogFragment.FACTORY.newInstance(
                        helper.getUsersId(),
                        canAddToCampaign(),
                        canEdit(),
                        canDownload(),
                        canShowOverflow(),
                        hasCampaign(),
                        canFlagContent(),
                        canUnpin(),
                        canRemoveFromCampaign(),
                        canViewLikes(),
                        canRemove(),
                        canPin()
                );
        fragment.setListener(listener);
        // Showing through the child fragment manager of the helper's fragment ties the dialog to
        // that fragment rather than to the activity.
        fragment.show(
                helper.getFragment().getChildFragmentManager(),
                "FeedCardActionsOverflowDialogFragment"
        );
    }

    private void animateLike() {
        Logger2.debug(tag, "* scaleLikeButton");
        // Scales from 0 to 1 on both axes around the button's centre (0.5 of its own width and
        // height). FillAfter keeps the final full size once it ends, and the duration is the
        // platform's short animation time.
        final ScaleAnimation scale = new ScaleAnimation(
                0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
        );
        scale.setFillAfter(true);
        scale.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        likeButton.startAnimation(scale);
    }

    /**
     * Returns whether the like button is shown
     */
    private boolean canLike() {
        return configuration.isLikeEnabled()
                && permissions.canAddToCampaign();
    }

    /**
     * Returns whether the comment button is shown
     */
    private boolean canDelete() {
        return configuration.isDeleteEnabled()
                && permissions.canViewLikes();
    }

    /**
     * Returns whether the select button is shown
     */
    private boolean canSelect() {
        return configuration.isSelectEnabled()
                && permissions.canDownloadVideo();
    }

    /**
     * canRemoveFromCampaign and canUnpin share their first two conditions and differ only in
     * helper.isPinned(). For a given card, at most one of the two can be true at a time.
     */
    private boolean canRemoveFromCampaign() {
        return configuration.isUnpinEnabled()
                && permissions.hasEditCampaignPermission()
                && helper.isPinned();
    }

    /**
     * Returns whether the card has a campaign
     */
    private boolean hasCampaign() {
        // A null or empty campaign name makes this false, even when the flag and permission allow
        // it.
        return configuration.isCampaignEnabled()
                && permissions.canFlagContent()
                && !TextUtils.isEmpty(helper.getCampaignName());
    }

    /**
     * Needs a like count of at least 1; a count of zero turns this off regardless of configuration
     * and permission.
     */
    private boolean canShowOverflow() {
        return configuration.isOverflowEnabled()
                && permissions.canGoToCampaign()
                && helper.getLikeCount() > 0;
    }

    private boolean canEdit() {
        return configuration.isEditEnabled()
                && permissions.canDownloadHighlights();
    }

    private boolean canDownload() {
        return configuration.isDownloadEnabled()
                && permissions.canDelete();
    }

    private boolean canViewLikes() {
        return configuration.isViewLikesEnabled()
                && permissions.isNotOwner();
    }

    /**
     * Returns whether the overflow button is shown
     */
    private boolean canGoToCampaign() {
        // Unlike the other checks, no permission is consulted here, so the overflow button's
        // visibility depends only on configuration.
        return configuration.isGoToCampaignEnabled();
    }

    private boolean canAddToCampaign() {
        return configuration.isAddToCampaignEnabled()
                && permissions.hasDownloadHighlightsPermission();
    }

    private boolean canUnpin() {
        return configuration.isUnpinEnabled()
                && permissions.hasEditCampaignPermission()
                && !helper.isPinned();
    }

    private boolean canFlagContent() {
        return configuration.isFlagEnabled()
                && permissions.canEditCampaign();
    }

    private boolean canRemove() {
        return configuration.isRemoveEnabled()
                && permissions.hasRemoveVideoPermission();
    }

    private boolean canPin() {
        return configuration.isPinEnabled()
                && permissions.canEditAsOwner();
    }

    /**
     * The button is toggled first and its new mode is then read back, so the selection sent to the
     * helper is whatever the button now shows. For example, starting in SHOWING_ADD, the toggle
     * leads to SHOWING_REMOVE, toSelected becomes true and helper.setSelected(true) is called.
     */
    private void toggleSelection() {
        Logger2.info(tag, "onSelectClicked");

        selectButton.toggleMode();

        final AddRemoveButton.AddRemoveMode mode = selectButton.getMode();
        final boolean toSelected = (mode == AddRemoveButton.AddRemoveMode.SHOWING_REMOVE);
        helper.setSelected(toSelected);

        /**
         * Analytics
         */
        if (toSelected) {
            // An analytics event is recorded only when a card becomes selected, with no extras;
            // deselecting sends nothing.
            Analytics.Companion.getInstance(getContext())
                    .trackWithExtras(
                            getContext().getString(R.string.ga_category_player),
                            getContext().getString(R.string.ga_activity_video_selected),
                            java.util.Collections.emptyMap()
                    );
        }
    }
}
