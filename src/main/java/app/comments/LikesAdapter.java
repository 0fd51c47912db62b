/*
 * Lists likes in a RecyclerView, showing each liker's avatar and display name, while the date view
 * in every row stays hidden. setLikes hands a new list to ListAdapter's submitList, and DiffUtil
 * then works out the row changes: rows match by user id and are redrawn when any Like field
 * differs. The adapter keeps the RecyclerView's context between attach and detach. It uses that
 * context to look up the current user's id, so the current user's own like shows a localized owner
 * label instead of a name.
 */
package app.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.AvatarImageView;

import java.util.List;

import logging.Logger2;

import app.prefs.AppPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class LikesAdapter extends ListAdapter<Like, LikesAdapter.LikeViewHolder> {
    /**
     * Caches the three child views of a like_item row once, so binding does not repeat
     * findViewById lookups.
     */
    public final class LikeViewHolder extends RecyclerView.ViewHolder {
        private final AvatarImageView avatarView;

        private final TextView nameView;
        private final TextView dateView;

        public LikeViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View findViewById = view.findViewById(com.cytevo.android.sauce.R.id.avatar_image_view);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.avatar_image_view)");
            this.avatarView = (AvatarImageView)findViewById;

            View findViewById2 = view.findViewById(com.cytevo.android.sauce.R.id.combined_name);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.combined_name)");
            this.nameView = (TextView)findViewById2;

            View findViewById3 = view.findViewById(com.cytevo.android.sauce.R.id.like_date);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.like_date)");
            this.dateView = (TextView)findViewById3;
        }

        public final AvatarImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        @Override
        public String toString() {
            String superString = super.toString();
            return superString + " '" + this.nameView.getText() + "'";
        }
    }

    private static final class LikeDiffCallback extends DiffUtil.ItemCallback<Like> {

        @Override
        public boolean areContentsTheSame(Like oldItem, Like newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(Like oldItem, Like newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem.getUserId(), newItem.getUserId());
        }
    }

    private final String tag = "LikesRecyclerAdapter";

    /**
     * Set in onAttachedToRecyclerView and cleared on detach, so it is null whenever the adapter is
     * not attached.
     */
    private Context context;

    /**
     * Computed once, on first access, and then kept; if the adapter is not attached at that
     * moment, the empty string is stored and later attaches do not refresh it.
     */
    private final Lazy currentUserId = LazyKt.lazy(new CurrentUserIdSupplier());
    private final class CurrentUserIdSupplier extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {

        CurrentUserIdSupplier() {
            super(0);
        }

        @Override
        public final String invoke() {
            return context == null ? "" : new AppPreferences(context).getUsersId();
        }
    }

    public LikesAdapter() {
        super(new LikeDiffCallback());
    }

    /**
     * Returns the owner label when the like's user id equals the current user's id and a context
     * is available. Otherwise it joins first and last name with a space and trims the result, so
     * an empty first or last name leaves no stray space.
     */
    private final String getDisplayName(Like item) {
        Logger2.i(this.tag, "displayName");
        String string = Intrinsics.areEqual(item.getUserId(), getCurrentUserId()) && context != null
                ? context.getString(R.string.owner_abbreviation)
                : null;

        if (string == null) {
            String firstName = item.getFirstName();
            String lastName = item.getLastName();
            string = kotlin.text.StringsKt.trim(firstName + " " + lastName).toString();
        }

        return string == null ? "" : string;
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onDetachedFromRecyclerView(recyclerView);

        // Drops the context so the adapter does not hold it after detach; getDisplayName then
        // falls back to names.
        this.context = null;
    }

    public final String getCurrentUserId() {
        return (String)this.currentUserId.getValue();
    }


    @Override
    public void onBindViewHolder(LikeViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Logger2.i(this.tag, "onBindViewHolder: position=" + position);
        // Reads from getCurrentList, the same list getItemCount sizes, so positions and items stay
        // in step.
        Like item = (Like)getCurrentList().get(position);


        holder.getAvatarView().setUserId(item.getUserId());
        TextView nameView = holder.getNameView();
        Intrinsics.checkNotNullExpressionValue(item, "item");
        nameView.setText(getDisplayName(item));
        // The date is never shown here, and Likes built from responses carry no date in any case.
        holder.getDateView().setVisibility(View.GONE);

    }


    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Logger2.i(this.tag, "onCreateViewHolder");
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent only supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new LikeViewHolder(view);
    }

    public final void setLikes(List<Like> newValues) {
        Intrinsics.checkNotNullParameter(newValues, "newValues");
        Logger2.i(this.tag, "setLikes: size=" + newValues.size());

        // submitList diffs against the current list off the main thread and then updates the rows;
        // passing the same list instance again is ignored.
        submitList(newValues);
    }

    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);

        this.context = recyclerView.getContext();
    }
}
