/*
 * Shows notification items in a RecyclerView, picking one of twelve holder classes from each
 * item's action string. getItemViewType turns the action into its String hash code.
 * onCreateViewHolder maps each known hash to a layout and holder; any other hash, including 0 for
 * a null action, gets the generic card. onBindViewHolder dispatches on the holder's class to that
 * holder's bind, which cancels any pending Picasso load on its image and then fills the image,
 * message, date and accessibility text through shared helpers on Companion. Clicks turn the
 * holder's current adapter position back into an item and pass it to the listener set by
 * setListener. New lists arrive through setNotificationItems and are diffed by notification key.
 */
package notifications;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.feed.views.ClickableNameSpan;
import com.cytevo.android.sauce.notifications.NotificationItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.permission.AppUtils;

import app.core.ImageUrls;

import app.comments.TagUtils;

import logging.Logger2;

/**
 * Items live only in the ListAdapter's current list. Every lookup, whether for binding, view types
 * or clicks, goes through getItemAt on that list, so positions are always relative to the most
 * recently committed list.
 */
public final class NotificationsAdapter extends ListAdapter<NotificationItem, RecyclerView.ViewHolder> {
    /**
     * Read fresh by each click lambda at click time rather than captured at construction. A
     * listener set or replaced after holders exist still receives clicks, and a null listener
     * makes clicks no-ops.
     */
    private OnNotificationClickListener clickListener;

    /**
     * Single holder for the stateless text and image helpers, shared by every view holder's bind.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Holder for link-type cards: the thumbnail comes from the item's link through setAvatarImage,
     * not from a post or campaign image.
     */
    private final class LinkViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        /**
         * Looks up all four child views once per inflation so bind can reuse them when the holder
         * is recycled. The layout must contain the card, message, date and thumbnail ids, or the
         * casts get null views and bind fails later.
         */
        public LinkViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            // One listener per holder, installed at creation. It asks for the position at click
            // time because the same holder is rebound to different items as the list scrolls or
            // changes.
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                // -1 is RecyclerView.NO_POSITION, returned while the holder is being removed or
                // the adapter is mid-update. Calling getItemAt with it would index the list at -1.
                if (getAdapterPosition() == -1) {
                    return;
                }
                // Passing a null viewID tells the listener that the card itself was tapped, not a
                // button inside it.
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * The position is used only for the spoken item number; the item supplies everything else.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            // Cancelling first stops a slow load started for this view's previous item from
            // landing after the new image is set on a recycled view.
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.setAvatarImage(dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            // The description reads the message and date text back from the views, so it must come
            // after both setters have run. For example, item 0 with message "M" and date "5 min.
            // ago" yields the item-number string, then ", M, 5 min. ago".
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Comment cards show the post thumbnail, and they are the only cards that build the message
     * with setMessageText, which can append the comment body after the message.
     */
    private final class NewCommentViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        public NewCommentViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Unlike the description-based cards, the text here carries tag links rather than a
         * clickable name span.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            // Hides the thumbnail when the item has no trick id, so a recycled view never keeps an
            // older post image.
            Companion.setPostImage(this.context, dependencies.getPicasso(), this.thumbnail, item);
            Companion.setMessageText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Reel cards use the post thumbnail plus the description text. Its view fields are final, but
     * its setup is otherwise the same as the other post-image holders.
     */
    private final class NewReelViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final ViewGroup card;
        private final TextView message;
        private final TextView date;
        private final ImageView thumbnail;

        public NewReelViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Same sequence as the other post-image holders: cancel, post image, description, relative
         * date, then the accessibility text built from the first two.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.setPostImage(this.context, dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Flagged-reel cards bind exactly like new-reel cards but inflate their own layout, so the two
     * can look different while sharing the logic.
     */
    private final class ReelFlaggedViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        public ReelFlaggedViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Relies on setPostImage requiring a non-null storage type whenever the trick id is
         * non-empty.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.setPostImage(this.context, dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Flagged-comment cards use the post thumbnail and description text, not the comment-prefixed
     * message that NewCommentViewHolder shows.
     */
    private final class CommentFlaggedViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        public CommentFlaggedViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Image, text, date and accessibility string are bound in the same order as the other
         * post-image holders.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.setPostImage(this.context, dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Like cards share the post-image and description binding of the reel holders; only the
     * inflated layout differs.
     */
    private final class NewLikeViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        public NewLikeViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Each call overwrites every view it touches, so no state from a previous item survives
         * recycling.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.setPostImage(this.context, dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Campaign cards are created for five different view types that share one layout. They load
     * the campaign image keyed by the item's campaign id.
     */
    private final class CampaignViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        public CampaignViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Goes through bindItemThumbnail, which requires a non-null campaign id and shows a
         * placeholder icon while loading or on error.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            // The thumbnail is never hidden here, unlike setPostImage and setAvatarImage; failed
            // loads show the error drawable instead.
            Companion.bindItemThumbnail(dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Waitlisted cards add an accept button. The whole card and the button report clicks
     * separately, and the listener tells them apart by viewID.
     */
    private final class WaitlistedViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;
        private MaterialButton acceptButton;

        public WaitlistedViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            View findViewById5 = v.findViewById(R.id.accept_button);
            this.acceptButton = (MaterialButton) findViewById5;
            // A tap on the card reports a null viewID, matching the other card types.
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
            // The button's own listener handles the tap so it does not also fire the card
            // listener.
            this.acceptButton.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    // Passes the button's resource id so the listener can tell an accept tap from
                    // a card tap on the same item.
                    listener.onNotificationClick(item, Integer.valueOf(view.getId()));
                }
            });
        }

        /**
         * Binding matches CampaignViewHolder; the accept button needs no per-item state because
         * its listener looks up the item at click time.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.bindItemThumbnail(dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Invite cards put the click handler only on the join button. A tap elsewhere on the card
     * reaches no listener.
     */
    private final class InviteViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;
        private MaterialButton joinButton;

        public InviteViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            View findViewById5 = v.findViewById(R.id.join_button);
            this.joinButton = (MaterialButton) findViewById5;
            // The only click path for this card type, attached to the join button.
            this.joinButton.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    // The join tap is reported with a null viewID, the same value a plain card tap
                    // gives in the other holders.
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Campaign image and description, bound like CampaignViewHolder.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.bindItemThumbnail(dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Cards for successful sends use the post thumbnail path, so they need a trick id and storage
     * type on the item to show an image.
     */
    private final class OceSendSuccessViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView thumbnail;

        public OceSendSuccessViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.thumbnail_view);
            this.thumbnail = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Same binding sequence as the reel and like holders.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion dependencies = App.Companion;
            dependencies.getPicasso().cancelRequest(this.thumbnail);
            Companion.setPostImage(this.context, dependencies.getPicasso(), this.thumbnail, item);
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Error cards show a static icon resource instead of a loaded image, and the view is looked up
     * under a different id from the thumbnail cards.
     */
    private final class OceSendErrorViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private TextView message;
        private TextView date;
        private ImageView image;

        public OceSendErrorViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_date);
            this.date = (TextView) findViewById3;
            // Its layout uses notification_card_image, not thumbnail_view, so it cannot share a
            // layout with the thumbnail holders.
            View findViewById4 = v.findViewById(R.id.notification_card_image);
            this.image = (ImageView) findViewById4;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Still cancels any Picasso request on the image: a view that once had a network load
         * pending could otherwise have the icon replaced when that load finishes.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion.getPicasso().cancelRequest(this.image);
            // The icon comes entirely from the item, with no network load.
            this.image.setImageResource(item.getIconRes());
            Companion.setDescriptionText(this.context, this.message, item);
            Companion.setDateText(this.date, item);
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText() + ", " + this.date.getText()));
        }
    }

    /**
     * Fallback holder for every view type onCreateViewHolder does not recognise. It has no date
     * view.
     */
    private final class GenericViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private final ViewGroup card;
        private ImageView image;
        private TextView message;

        public GenericViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            this.context = context;
            View findViewById = v.findViewById(R.id.notification_card);
            this.card = (ViewGroup) findViewById;
            View findViewById2 = v.findViewById(R.id.notification_card_image);
            this.image = (ImageView) findViewById2;
            View findViewById3 = v.findViewById(R.id.notification_card_message);
            this.message = (TextView) findViewById3;
            v.setOnClickListener(view -> {
                Logger2.i("NotificationsAdapter", "onClick: " + getAdapterPosition());
                if (getAdapterPosition() == -1) {
                    return;
                }
                NotificationItem item = getItemAt(getAdapterPosition());
                OnNotificationClickListener listener = clickListener;
                if (listener != null) {
                    listener.onNotificationClick(item, null);
                }
            });
        }

        /**
         * Binds only the icon and the description text.
         */
        public final void bind(NotificationItem item, int position) {
            App.Companion.getPicasso().cancelRequest(this.image);
            this.image.setImageResource(item.getIconRes());
            Companion.setDescriptionText(this.context, this.message, item);
            // With no date view, the accessibility text is just the item number plus the message.
            this.card.setContentDescription(Companion.buildContentDescription(this.context, position, this.message.getText().toString()));
        }
    }

    /**
     * Stateless helpers used by the holders; each writes only the view it is handed.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor used to build the single static Companion instance; the marker
         * argument is ignored.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Makes the first occurrence of name in description clickable and reports whether it did,
         * so the caller knows whether to install a link movement method. A null name, or a name
         * not found, leaves spannableText untouched and returns false.
         */
        private final boolean addNameSpan(Context context, String name, String description, String notificationId, SpannableStringBuilder spannableText) {
            boolean isSpanned = false;
            if (name != null) {
                // A null description with a non-null name throws here instead of inside indexOf.
                Intrinsics.checkNotNull(description);
                // The match is case-sensitive and starts at offset 0, so only the first occurrence
                // is linked. For example, name "user42" in "user42 liked your reel" gives
                // startName 0 and endName 6.
                int startName = StringsKt.indexOf(description, name, 0, false);
                if (startName != -1) {
                    int endName = startName + name.length();
                    // The span carries the name and the notification id, so a tap can be routed
                    // without looking the item up again.
                    spannableText.setSpan(new ClickableNameSpan(context, name, notificationId), startName, endName, 0);
                    isSpanned = true;
                }
            }
            return isSpanned;
        }

        /**
         * Turns an absolute date into text such as "5 minutes ago", measured against the current
         * time.
         */
        private final String formatRelativeTime(Date date) {
            // Offset of the default time zone at that instant, daylight saving included. For a
            // zone two hours ahead of UTC it is 7,200,000 ms, which is added to the timestamp
            // before formatting.
            int tzOffsetMillis = TimeZone.getDefault().getOffset(date.getTime());
            // Each space is swapped for char 160, the Unicode no-break space, so a phrase like "5
            // min. ago" stays on one line in a narrow date view.
            return StringsKt.replace(DateUtils.getRelativeTimeSpanString(date.getTime() + tzOffsetMillis).toString(), ' ', (char) 160, false);
        }

        /**
         * Builds the spoken label as the item-number string for AppUtils.increment(position), then
         * ", " and the card text, so screen readers announce position before content.
         */
        private final String buildContentDescription(Context context, int position, String text) {
            String contentDesc = context.getString(R.string.content_description_item_number, Integer.valueOf(AppUtils.increment(position)));
            return contentDesc + ", " + text;
        }

        /**
         * Campaign cards take their image from the item's campaign id, not from its link or trick
         * id.
         */
        private final void bindItemThumbnail(Picasso picasso, ImageView thumbnail, NotificationItem item) {
            loadImage(picasso, thumbnail, item.getCampaignId());
        }

        /**
         * Resolves a campaign id to a URL with ImageUrls and loads it, showing the same app icon
         * as placeholder and error image.
         */
        private final void loadImage(Picasso picasso, ImageView view, String imagePath) {
            // A null path throws at once instead of handing a null URL to Picasso.
            Intrinsics.checkNotNull(imagePath);
            picasso.load(ImageUrls.getCampaignImageUrl(imagePath)).placeholder(R.drawable.ic_noti_antix_icon).error(R.drawable.ic_noti_antix_icon).into(view);
        }

        /**
         * Builds text that may contain tags and links them when present. The movement method is
         * set or cleared on every call because a recycled view may still have the previous item's
         * setting.
         */
        private final void setMessageText(Context context, TextView view, NotificationItem item) {
            String str;
            // An empty or null comment body means only the message is shown. Otherwise the result
            // is "message: comment", e.g. message "X commented" and comment "Nice" give "X
            // commented: Nice".
            if (TextUtils.isEmpty(item.getCommentMessage())) {
                str = item.getMessage();
            } else {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                // A null message would format as the text "null" before the colon.
                str = String.format("%s: %s", Arrays.copyOf(new Object[]{item.getMessage(), item.getCommentMessage()}, 2));
            }
            TagUtils tagUtils = TagUtils.instance;
            // The tag check and the linkifying both get "" instead of null, but the plain branch
            // below still passes a null str straight to setText.
            if (tagUtils.hasAnyTag(str != null ? str : "")) {
                view.setText(tagUtils.linkifyTagsDefault(context, str != null ? str : ""));
                view.setMovementMethod(LinkMovementMethod.getInstance());
                return;
            }
            // Without tags the text is set as-is and link handling is removed, so taps do not
            // trigger stale spans.
            view.setText(str);
            view.setMovementMethod(null);
        }

        /**
         * Builds the card sentence from the message and an optional action label, then tries to
         * make a name inside it clickable.
         */
        private final void setDescriptionText(Context context, TextView view, NotificationItem item) {
            String str;
            // The item's image URL value is the text searched for in the description, and the
            // item's title is passed on as the span's notification id.
            String name = item.getImageUrl();
            String message = item.getMessage();
            String actionLabel = item.getActionLabel();
            boolean hasActionLabel = true;
            // An empty label gives just the message. A non-empty one appends it after ". ", e.g.
            // message "Joined" and label "View" give "Joined. View".
            if (actionLabel.length() <= 0) {
                hasActionLabel = false;
            }
            if (hasActionLabel) {
                str = message + ". " + actionLabel;
            } else {
                str = message;
            }
            String description = str;
            SpannableStringBuilder spannableText = new SpannableStringBuilder(description);
            // A span was added only when the name was found, so spanned text and the link movement
            // method are installed together or not at all.
            if (addNameSpan(context, name, description, item.getTitle(), spannableText)) {
                view.setText(spannableText);
                view.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                view.setText(description);
                view.setMovementMethod(null);
            }
        }

        /**
         * Always writes the view, clearing it to "" when the item has no date, so a recycled date
         * view never shows an older timestamp.
         */
        private final void setDateText(TextView view, NotificationItem item) {
            String str;
            // The item's date is read twice. The non-null check guards the second read, since the
            // formatter cannot take null.
            if (item.getDate() != null) {
                Date date = item.getDate();
                Intrinsics.checkNotNull(date);
                str = formatRelativeTime(date);
            } else {
                str = "";
            }
            view.setText(str);
        }

        /**
         * Uses the item's link as the image URL. The view is hidden with View.GONE (8) when there
         * is no link and shown with View.VISIBLE (0) otherwise.
         */
        private final void setAvatarImage(Picasso picasso, ImageView view, NotificationItem item) {
            // Visibility is set before the load so an empty link hides the view even if an earlier
            // item had made it visible.
            view.setVisibility(TextUtils.isEmpty(item.getLink()) ? 8 : 0);
            if (!TextUtils.isEmpty(item.getLink())) {
                // The item's icon stands in while loading and on error.
                picasso.load(item.getLink()).placeholder(item.getIconRes()).error(item.getIconRes()).into(view);
            }
        }

        /**
         * Shows the video thumbnail for the item's trick id, hiding the view when there is none.
         */
        private final void setPostImage(Context context, Picasso picasso, ImageView view, NotificationItem item) {
            // View.GONE (8) when the trick id is empty or null, View.VISIBLE (0) otherwise; set on
            // every bind so recycled views reset.
            view.setVisibility(TextUtils.isEmpty(item.getTrickId()) ? 8 : 0);
            if (!TextUtils.isEmpty(item.getTrickId())) {
                String str = item.getTrickId();
                Intrinsics.checkNotNull(str);
                StorageType storageType = item.getStorageType();
                // Once a trick id is present a storage type is required; a null one throws here.
                Intrinsics.checkNotNull(storageType);
                // The thumbnail URL depends on the context, the trick id and the storage type. The
                // item icon covers the loading and failed states.
                picasso.load(ImageUrls.getVideoThumbnailUrl(context, str, storageType)).placeholder(item.getIconRes()).error(item.getIconRes()).into(view);
            }
        }
    }

    /**
     * Reads from getCurrentList, the list as last committed by the differ. A position outside it
     * throws an IndexOutOfBoundsException, which is why click handlers first reject -1.
     */
    private final NotificationItem getItemAt(int position) {
        Object obj = getCurrentList().get(position);
        return (NotificationItem) obj;
    }

    /**
     * Adapts the optional Kotlin callback so it can run as the Runnable that submitList calls
     * after the new list is committed.
     */
    private static final void invokeCallback(Function0<Unit> callback) {
        callback.invoke();
    }

    /**
     * Dispatches on the holder's runtime class rather than the view type. This works because
     * onCreateViewHolder creates exactly one holder class per view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The item is fetched before dispatch; a holder of a class not listed below gets nothing
        // bound.
        NotificationItem item = getItemAt(position);
        if (h instanceof LinkViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Link");
            ((LinkViewHolder) h).bind(item, position);
        } else if (h instanceof NewCommentViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: New comment");
            ((NewCommentViewHolder) h).bind(item, position);
        } else if (h instanceof NewReelViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: New reel");
            ((NewReelViewHolder) h).bind(item, position);
        } else if (h instanceof ReelFlaggedViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Reel flagged");
            ((ReelFlaggedViewHolder) h).bind(item, position);
        } else if (h instanceof CommentFlaggedViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Comment flagged");
            ((CommentFlaggedViewHolder) h).bind(item, position);
        } else if (h instanceof NewLikeViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: New like");
            ((NewLikeViewHolder) h).bind(item, position);
        } else if (h instanceof CampaignViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Campaign");
            ((CampaignViewHolder) h).bind(item, position);
        } else if (h instanceof WaitlistedViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Waitlisted");
            ((WaitlistedViewHolder) h).bind(item, position);
        } else if (h instanceof InviteViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Invite To Join");
            ((InviteViewHolder) h).bind(item, position);
        } else if (h instanceof OceSendSuccessViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: OCE Send success");
            ((OceSendSuccessViewHolder) h).bind(item, position);
        } else if (h instanceof OceSendErrorViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: OCE Send error");
            ((OceSendErrorViewHolder) h).bind(item, position);
        } else if (h instanceof GenericViewHolder) {
            Logger2.i("NotificationsAdapter", "onBindViewHolder: Generic");
            ((GenericViewHolder) h).bind(item, position);
        }
    }

    // View types are hash codes of the notification type strings (see getItemViewType).
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picks layout and holder from the action hash code; the log label names the branch taken.
        RecyclerView.ViewHolder holder;
        // Every constant must equal getItemViewType's value for the matching action string.
        // Changing an action's text changes its hash, and that action then lands in the generic
        // branch.
        if (viewType == 3321850) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Link");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_link, parent, false);
            holder = new LinkViewHolder(v);
        } else if (viewType == -1084581511) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: New comment");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_new_reel_comment, parent, false);
            holder = new NewCommentViewHolder(v);
        } else if (viewType == 1377267033) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: New reel");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_new_reel, parent, false);
            holder = new NewReelViewHolder(v);
        } else if (viewType == 2001506101) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Reel flagged");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_reel_flagged, parent, false);
            holder = new ReelFlaggedViewHolder(v);
        } else if (viewType == -967111046) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Comment flagged");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_comment_flagged, parent, false);
            holder = new CommentFlaggedViewHolder(v);
        } else if (viewType == 30501565) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: New like");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_new_reel_like, parent, false);
            holder = new NewLikeViewHolder(v);
        } else if (viewType == 139877149) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Contact us");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_campaign, parent, false);
            holder = new CampaignViewHolder(v);
        } else if (viewType == 1846545734) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Joined campaign");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_campaign, parent, false);
            holder = new CampaignViewHolder(v);
        } else if (viewType == -319465167) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Request to join campaign approved");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_campaign, parent, false);
            holder = new CampaignViewHolder(v);
        } else if (viewType == -2113206536) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Request to join campaign rejected");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_campaign, parent, false);
            holder = new CampaignViewHolder(v);
        } else if (viewType == 1613115244) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Waitlisted for campaign");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_waitlisted_for_campaign, parent, false);
            holder = new WaitlistedViewHolder(v);
        } else if (viewType == -1086296432) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Invited to join campaign");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_invited_to_campaign, parent, false);
            holder = new InviteViewHolder(v);
        } else if (viewType == 1250249288) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Message campaign");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_campaign, parent, false);
            holder = new CampaignViewHolder(v);
        } else if (viewType == 1607462586) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: OCE Send success");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_oce_send_success, parent, false);
            holder = new OceSendSuccessViewHolder(v);
        } else if (viewType == -1504066945) {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: OCE Send error");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_oce_send_error, parent, false);
            holder = new OceSendErrorViewHolder(v);
        } else {
            Logger2.i("NotificationsAdapter", "onCreateViewHolder: Generic");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
            holder = new GenericViewHolder(v);
        }
        return holder;
    }

    /**
     * Replaces the whole displayed list. The differ compares it with the current one on a
     * background thread and applies only the changes, so callers should pass a new list instead of
     * mutating the old one.
     */
    public final void setNotificationItems(List<NotificationItem> newValues, Function0<Unit> callback) {
        Logger2.i("NotificationsAdapter", "setNotificationItems: size=" + newValues.size());
        Runnable callbackClosure = null;
        if (callback != null) {
            // Wrapped only when given, so submitList gets null instead of a no-op Runnable.
            callbackClosure = () -> invokeCallback(callback);
        }
        // The callback runs only after the new list is committed, so code that scrolls or reads
        // positions should wait for it.
        submitList(newValues, callbackClosure);
    }

    /**
     * Replacing or clearing the listener takes effect on the next click, because click lambdas
     * read the field each time.
     */
    public final void setListener(OnNotificationClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Counts the committed list, the same list that getItemAt and the view type lookup index into.
     */
    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    /**
     * The view type is the action string's hashCode, so items sharing an action share holders. For
     * example, every item with the same action string gets the same type.
     */
    @Override
    public int getItemViewType(int position) {
        String action = getItemAt(position).getAction();
        // A null action maps to 0, which matches no constant in onCreateViewHolder and so falls
        // through to the generic card.
        return action != null ? action.hashCode() : 0;
    }

    /**
     * Decides how the differ pairs old and new items: identity by notification key, and content by
     * full equality.
     */
    private static final class NotificationItemDiffCallback extends DiffUtil.ItemCallback<NotificationItem> {
        @Override
        public boolean areContentsTheSame(NotificationItem oldItem, NotificationItem newItem) {
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(NotificationItem oldItem, NotificationItem newItem) {
            // Two items with the same key count as the same row even if other fields changed, so
            // the differ rebinds them in place rather than removing and inserting. Duplicate keys
            // within one list make this pairing ambiguous.
            return Intrinsics.areEqual(oldItem.getNotificationKey(), newItem.getNotificationKey());
        }
    }

    /**
     * The diff callback is fixed at construction; all list changes then go through
     * setNotificationItems.
     */
    public NotificationsAdapter() {
        super(new NotificationItemDiffCallback());
    }

    /**
     * The single callback for every card and button tap. viewID is null for card taps and for the
     * invite join button, and is the button's view id for the waitlisted accept button.
     */
    public interface OnNotificationClickListener {
        void onNotificationClick(NotificationItem notificationItem, Integer viewID);
    }
}
