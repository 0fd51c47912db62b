/*
 * Backs a RecyclerView list of MusicItem rows with at most one selected row, tracked by
 * selectedIndex, where -1 means none. Each MusicViewHolder sends row clicks to onItemClick, which
 * asks the listener whether selection is blocked, toggles the selection, redraws the old and new
 * rows and then reports getSelectedItem to the listener. onBindViewHolder draws the selected look
 * and the description, and dims rows whose preview is not downloaded. The constructor keeps the
 * caller's list itself, so the owner must call a notify method after changing it. selectItem lets
 * the owner set the selection in code without calling the listener.
 */
package app.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.music.MusicItem;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapter for choosing a music item from a list.
 */
public final class ChooseMusicAdapter extends RecyclerView.Adapter<ChooseMusicAdapter.MusicViewHolder> {
    private static final String TAG = "ChooseMusicAdapter";

    @NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull private final List<MusicItem> musicList;
    /**
     * Position in musicList of the selected row, or -1 for none; this is the same value as
     * RecyclerView.NO_POSITION, which onItemClick stores when a row is deselected.
     */
    private int selectedIndex;
    /**
     * When null, clicks are never blocked and no one is told about selection changes.
     */
    @Nullable private OnMusicSelectedListener listener;

    public ChooseMusicAdapter(@NotNull List<MusicItem> mMusicList) {
        super();
        Intrinsics.checkNotNullParameter(mMusicList, "mMusicList");
        musicList = mMusicList;
        selectedIndex = -1;
    }

    /**
     * Returns null for -1, and also for an index left past the end after the owner shrinks the
     * list, so callers must handle null.
     */
    public final MusicItem getSelectedItem() {
        Logger2.i(TAG, "getSelectedItem");
        return selectedIndex >= 0 && selectedIndex < musicList.size() ?
                musicList.get(selectedIndex) : null;
    }

    /**
     * Sets the selected state, the play icon and the description visibility together;
     * onBindViewHolder then sets the description visibility again so that empty descriptions stay
     * hidden.
     */
    private void bindSelection(@NotNull MusicViewHolder holder, boolean selected) {
        holder.getContainerView().setSelected(selected);
        holder.getPlayButton().setImageResource(
                selected
                        ? Drawables.ic_music_selected
                        : Drawables.ic_music_unselected);
        holder.getDescriptionView().setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @NotNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final var inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final var v = inflater.inflate(Layouts.choose_music_item, parent, false);
        return new MusicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NotNull MusicViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final var musicItem = musicList.get(position);
        // Switch representation based on if selected.
        bindSelection(holder, position == selectedIndex);

        holder.getTitleView().setText(musicItem.getTitle());
        CharSequence description = musicItem.getDescription();
        holder.getDescriptionView().setText(description);
        // The description shows only on the selected row when its text is non-empty, and this
        // replaces what bindSelection set: a selected row with a null description ends up GONE.
        holder.getDescriptionView()
                .setVisibility(position != selectedIndex || description == null || description.length() == 0
                        ? View.GONE : View.VISIBLE);

        // Handle download progress view state
        holder.getDownloadProgress().setVisibility(View.GONE);

        // Handle disabled state
        holder.getContainerView().setEnabled(musicItem.isPreviewDownloaded());
        // Rows whose preview is not downloaded are disabled and drawn at half opacity; onItemClick
        // also refuses to select such a row.
        holder.getContainerView().setAlpha(musicItem.isPreviewDownloaded() ? 1.0f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Sets the listener for the adapter.
     */
    public final void setListener(@Nullable OnMusicSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * indexOf matches by equals, so an item that is not in the list sets selectedIndex to -1 and
     * clears the selection. Unlike a click, this ignores isSelectionBlocked and the downloaded
     * state, and it never calls the listener.
     */
    public final void selectItem(@NotNull MusicItem musicItem) {
        Intrinsics.checkNotNullParameter(musicItem, "musicItem");
        final int oldSelected = selectedIndex;
        selectedIndex = musicList.indexOf(musicItem);
        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedIndex);
    }

    /**
     * Listener interface for music item selection.
     */
    public interface OnMusicSelectedListener {
        /**
         * Returns true if the item selection is blocked. This can be used to
         * disallow user from selecting a new item.
         */
        boolean isSelectionBlocked();

        /**
         * Called when a new music item is selected by user.
         * @param musicItem the selected {@link MusicItem} or {@code null} if selection is cleared.
         */
        void onItemSelected(MusicItem musicItem);
    }

    /**
     * Holder of each music item view.
     */
    public final class MusicViewHolder extends RecyclerView.ViewHolder {
        @NotNull private View containerView;
        @NotNull private TextView titleView;
        @NotNull private TextView descriptionView;
        @NotNull private ImageView playButton;
        @NotNull private ProgressBar downloadProgress;
        @NotNull private Context context;

        /**
         * Looks up the child views once per holder so that binding does not search the view tree
         * again.
         */
        public MusicViewHolder(@NotNull View v) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            containerView = v.findViewById(Ids.choose_music_item_container);
            titleView = v.findViewById(Ids.choose_music_item_title);
            descriptionView =
                    v.findViewById(Ids.choose_music_item_description);
            playButton = v.findViewById(Ids.choose_music_item_play);
            downloadProgress = v.findViewById(Ids.music_download_pb);
            context = v.getContext();

            // The lambda passes the holder and the outer adapter explicitly; onItemClick reads the
            // adapter state through the enclosing instance.
            containerView.setOnClickListener(v1 -> MusicViewHolder.this.onItemClick(MusicViewHolder.this, ChooseMusicAdapter.this, v1));
        }

        private final void onItemClick(@NotNull MusicViewHolder this$0, @NotNull ChooseMusicAdapter this$1, View view) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(this$1, "this$1");
            Logger2.i(TAG, "onClick: " + this$0.getAdapterPosition() + ", " + selectedIndex);
            // The holder has no position when its row was removed or is waiting for layout, so the
            // click is dropped.
            if (this$0.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final var listener1 = listener;
            if (listener1 != null && listener1.isSelectionBlocked()) {
                return;
            }
            // Select the new item. In case the item is already selected, it is deselected.
            final int oldSelected = selectedIndex;
            // Clicking the selected row clears the selection, and clicking any other row selects
            // it: with selectedIndex 2, a click on row 2 gives -1 and a click on row 5 gives 5.
            final int newSelected = this$0.getAdapterPosition() == selectedIndex
                    ? RecyclerView.NO_POSITION
                    : this$0.getAdapterPosition();
            // Only a new selection needs a downloaded preview; clearing is allowed whenever the
            // listener does not block it.
            if (newSelected != RecyclerView.NO_POSITION) {
                final var item = musicList.get(newSelected);
                if (!item.isPreviewDownloaded()) {
                    Logger2.i(TAG, "onClick: !isPreviewDownloaded: " + item);
                    return;
                }
            }
            // The state changes before the redraws, so each rebound row reads the new
            // selectedIndex; a -1 on either side is skipped.
            selectedIndex = newSelected;
            if (oldSelected != RecyclerView.NO_POSITION) {
                notifyItemChanged(oldSelected);
            }
            if (newSelected != RecyclerView.NO_POSITION) {
                notifyItemChanged(newSelected);
            }
            final var listener2 = listener;
            if (listener2 != null) {
                // Notify the listener about the new selection.
                listener2.onItemSelected(getSelectedItem());
            }
        }

        @NotNull
        public final View getContainerView() {
            return this.containerView;
        }

        @NotNull
        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        @NotNull
        public final ImageView getPlayButton() {
            return this.playButton;
        }

        @NotNull
        public final ProgressBar getDownloadProgress() {
            return this.downloadProgress;
        }

        @NotNull
        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * Holds no members and has no effect on the adapter.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
