/*
 * Adapter for a list with a feed card for one edit item at position 0, a static list header at 1,
 * and then one row per video asset, or a single placeholder row when there are no assets.
 * Positions from 2 up map to asset index position minus 2. Header video playback follows the
 * headerVideoActive flag: startHeaderVideo and stopHeaderVideo set it, and it is applied again
 * each time the header view attaches to or detaches from the window. Asset clicks and add/remove
 * toggles go to the optional AssetActionListener, which also reports whether each asset is already
 * added.
 */
package app.video.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.feed2.TimelineItemListener;
import app.selectedvideos.SelectedVideosItemView;
import app.selectedvideos.VideoItem;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.feed.views.FeedCardView;
import com.cytevo.android.sauce.timeline.EditItem;

import java.util.List;
import java.util.Objects;

import logging.Logger2;
import selection.VideoSelectionHost;

public final class VideoWithAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "VideoWithAssetsRecyclerViewAdapter";

	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
	 * must agree.
	 */
	private static final int HEADER_VIEW = 0;
	private static final int LIST_HEADER_VIEW = 1;
	private static final int ASSET_VIEW = 2;
	private static final int LIST_PLACEHOLDER_VIEW = 3;

	/**
	 * Replaced only through setEventItem, which requires the same edit id.
	 */
	private @NonNull EditItem editItem;
	private final boolean addRemoveEnabled;
	private final @NonNull VideoSelectionHost feedCardViewHelper;
	private @NonNull List<? extends VideoItem> assets;
	private final @Nullable AssetActionListener listener;
	private final @NonNull TimelineItemListener actionsProvider;

	/**
	 * Set only while attached, so the header can be found by adapter position; when null,
	 * start/stop only record the flag.
	 */
	private @Nullable RecyclerView recyclerView;
	/**
	 * Starts false, so the header card plays nothing until startHeaderVideo is called.
	 */
	private boolean headerVideoActive;

	public VideoWithAssetsAdapter(@NonNull EditItem editItem,
	                              boolean addRemoveEnabled,
	                              @NonNull VideoSelectionHost feedCardViewHelper,
	                              @NonNull List<? extends VideoItem> assets,
	                              @Nullable AssetActionListener listener,
	                              @NonNull TimelineItemListener actionsProvider) {
		this.editItem = editItem;
		this.addRemoveEnabled = addRemoveEnabled;
		this.feedCardViewHelper = feedCardViewHelper;
		this.assets = assets;
		this.listener = listener;
		this.actionsProvider = actionsProvider;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	/**
	 * For example, 3 assets give 5 rows and an empty list gives 3 rows, the last being the
	 * placeholder.
	 */
	@Override
	public int getItemCount() {
		// Two header rows, then the assets or a single placeholder row
		return Math.max(assets.size(), 1) + 2;
	}

	@Override
	public int getItemViewType(int position) {
		switch (position) {
			case 0:
				return HEADER_VIEW;
			case 1:
				return LIST_HEADER_VIEW;
			default:
				// Every position from 2 up gets the same type, so with an empty list position 2 is
				// the placeholder.
				return assets.isEmpty() ? LIST_PLACEHOLDER_VIEW : ASSET_VIEW;
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Logger2.i(TAG, "onCreateViewHolder: viewType=" + viewType);
		switch (viewType) {
			case HEADER_VIEW:
				return createFeedCardViewHolder(parent);
			case LIST_HEADER_VIEW:
				return AssetsListHeaderViewHolder.CREATOR.create(parent);
			case ASSET_VIEW:
				return createAssetViewHolder(parent);
			case LIST_PLACEHOLDER_VIEW:
				return NoAssetsViewHolder.CREATOR.create(parent);
			default:
				// Not reached for types produced by getItemViewType.
				throw new IllegalArgumentException("Unknown viewType " + viewType);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		Logger2.i(TAG, "onBindViewHolder: position=" + position);
		// Dispatches on the holder class rather than the view type; the two placeholder and header
		// branches have no data to set.
		if (holder instanceof FeedCardViewHolder) {
			((FeedCardViewHolder) holder).bind(editItem, feedCardViewHelper);
		} else if (holder instanceof AssetsListHeaderViewHolder) {
			// Static header, nothing to bind
		} else if (holder instanceof AssetViewHolder) {
			// Position 4 gives index 2, the third asset.
			int index = position - 2;
			// Guards against binding an asset holder when the list holds fewer assets than the
			// position implies.
			if (index >= 0 && index < assets.size()) {
				VideoItem asset = assets.get(index);
				((AssetViewHolder) holder).bind(asset, position);
			} else {
				Logger2.i(TAG, "onBindViewHolder: No asset for index=" + index);
			}
		} else if (holder instanceof NoAssetsViewHolder) {
			// Static placeholder, nothing to bind
		}
	}

	private FeedCardViewHolder createFeedCardViewHolder(ViewGroup parent) {
		Logger2.i(TAG, "FeedCardViewHolder: from");
		Context context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.feed_card_view, parent, false);
		return new FeedCardViewHolder(view);
	}

	private AssetViewHolder createAssetViewHolder(ViewGroup parent) {
		Logger2.i(TAG, "AssetViewHolder: from");
		// The row view is built in code rather than inflated, so layout params are set here to
		// fill the width and wrap the height.
		SelectedVideosItemView itemView = new SelectedVideosItemView(parent.getContext(), null, 0);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new AssetViewHolder(itemView);
	}

	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof FeedCardViewHolder) {
			Logger2.i(TAG, "onViewAttachedToWindow: FeedCardViewHolder");
			// If the inflated root is not a FeedCardView, attach does nothing.
			FeedCardView cardView = holder.itemView instanceof FeedCardView
					? (FeedCardView) holder.itemView : null;
			if (cardView != null) {
				attachHeaderVideo(cardView);
			}
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof FeedCardViewHolder) {
			Logger2.i(TAG, "onViewDetachedFromWindow: FeedCardViewHolder");
			FeedCardView cardView = holder.itemView instanceof FeedCardView
					? (FeedCardView) holder.itemView : null;
			if (cardView != null) {
				detachHeaderVideo(cardView);
			}
		}
	}

	/**
	 * Attach and detach both reapply the current flag and leave it unchanged.
	 */
	private void attachHeaderVideo(@NonNull FeedCardView cardView) {
		Logger2.i(TAG, "attachHeaderVideo");
		updateHeaderVideoState(cardView);
	}

	private void detachHeaderVideo(@NonNull FeedCardView cardView) {
		Logger2.i(TAG, "detachHeaderVideo");
		updateHeaderVideoState(cardView);
	}

	/**
	 * The flag is set before the lookup, so if the header is not on screen yet the later attach
	 * applies it.
	 */
	public void startHeaderVideo() {
		Logger2.i(TAG, "startHeaderVideo");
		headerVideoActive = true;
		FeedCardView cardView = getHeaderFeedCardView();
		if (cardView != null) {
			updateHeaderVideoState(cardView);
		}
	}

	public void stopHeaderVideo() {
		Logger2.i(TAG, "stopHeaderVideo");
		headerVideoActive = false;
		FeedCardView cardView = getHeaderFeedCardView();
		if (cardView != null) {
			updateHeaderVideoState(cardView);
		}
	}

	private @Nullable FeedCardView getHeaderFeedCardView() {
		Logger2.i(TAG, "getHeaderFeedCardView");
		// Position 0 is always the header; findViewHolderForAdapterPosition gives null if that row
		// has no laid-out holder.
		RecyclerView.ViewHolder holder = recyclerView != null
				? recyclerView.findViewHolderForAdapterPosition(0) : null;
		View itemView = holder != null ? holder.itemView : null;
		return itemView instanceof FeedCardView ? (FeedCardView) itemView : null;
	}

	private void updateHeaderVideoState(@NonNull FeedCardView cardView) {
		Logger2.i(TAG, "updateHeaderVideoState: isHeaderVideoActive="
				+ headerVideoActive);
		// Stopping also releases the video, so a later start goes through startPlayback again on
		// the same card.
		if (headerVideoActive) {
			cardView.startPlayback();
		} else {
			cardView.stopPlayback();
			cardView.releaseVideo();
		}
	}

	/**
	 * Rebinds every row, so each asset row reads addRemoveEnabled and listener.isAssetAdded again.
	 */
	public void updateAddRemoveButtons() {
		Logger2.i(TAG, "updateAddRemoveButtons");
		notifyDataSetChanged();
	}

	private void onAssetAddRemove(int row, @NonNull SelectedVideosItemView.AddRemoveListener.AddRemoveState newState) {
		Logger2.i(TAG, "onAssetAddRemove: row " + row + "; newState " + newState);
		// The row is already the asset index (adapter position minus 2), taken when the toggle
		// fires.
		VideoItem asset = assets.get(row);
		switch (newState) {
			case ADDED:
				// With no listener the toggle changes only the view state.
				if (listener != null) {
					listener.onAssetAdded(asset);
				}
				break;
			case REMOVED:
				if (listener != null) {
					listener.onAssetRemoved(asset);
				}
				break;
		}
	}

	private void onClick(int row) {
		Logger2.i(TAG, "onClick: row " + row);
	
		// A holder with no adapter position gives -1 minus 2, which is -3, and is rejected here.
		if (row < 0 || row >= assets.size()) {
			throw new IllegalArgumentException("Position out of range (no item " + row + ")");
		}
		if (listener != null) {
			listener.onAssetClicked(assets.get(row));
		}
	}

	public void setEventItem(@NonNull EditItem newEditItem) {
		Logger2.i(TAG, "updateAddRemoveButtons");
		// The new item must have the same edit id as the current one; only then is position 0
		// rebound, and the asset rows stay as they are.
		if (!Objects.equals(newEditItem.getEditId(), editItem.getEditId())) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		editItem = newEditItem;
		notifyItemChanged(0);
	}

	/**
	 * Callbacks for the header and asset rows; the adapter works without one, skipping each call.
	 */
	public interface AssetActionListener {
		/**
		 * Called after each header bind, once the card has its edit item and styling.
		 */
		void onHeaderBound(@NonNull FeedCardView view);

		void onAssetClicked(@NonNull VideoItem asset);

		/**
		 * Decides whether a bound row shows as ADDED; a false answer shows it as REMOVED.
		 */
		boolean isAssetAdded(@NonNull VideoItem asset);

		void onAssetAdded(@NonNull VideoItem asset);

		void onAssetRemoved(@NonNull VideoItem asset);
	}

	public static final class AssetsListHeaderViewHolder extends RecyclerView.ViewHolder {

		public AssetsListHeaderViewHolder(@NonNull View view) {
			super(view);
		}

		/**
		 * A single shared factory that inflates the list header layout into the parent without
		 * attaching it.
		 */
		public static final HeaderFactory CREATOR = new HeaderFactory();

		public static final class HeaderFactory {
			private HeaderFactory() {
			}

			public AssetsListHeaderViewHolder create(@NonNull ViewGroup parent) {
				Logger2.i(TAG, "AssetsListHeaderViewHolder: from");
				Context context = parent.getContext();
				View view = LayoutInflater.from(context).inflate(R.layout.assets_list_header, parent, false);
				return new AssetsListHeaderViewHolder(view);
			}
		}
	}

	public final class FeedCardViewHolder extends RecyclerView.ViewHolder {
		public FeedCardViewHolder(@NonNull View view) {
			super(view);
		}

		public void bind(@NonNull EditItem editItem, @NonNull VideoSelectionHost feedCardViewHelper) {
			Logger2.i(TAG, "FeedCardViewHolder: bind");
			FeedCardView cardView = itemView instanceof FeedCardView
					? (FeedCardView) itemView : null;
			if (cardView != null) {
				cardView.setTitleMaxLines(-1);
				// actionsProvider comes from the enclosing adapter, which is why this holder is an
				// inner class.
				cardView.setEditItem(editItem, feedCardViewHelper, actionsProvider);
				cardView.setCard(false);
				cardView.setCardBackgroundColor(R.color.bgColor);

				// The listener is read from the enclosing adapter at bind time.
				AssetActionListener listener = VideoWithAssetsAdapter.this.listener;
				if (listener != null) {
					listener.onHeaderBound(cardView);
				}
			}
		}
	}

	public final class AssetViewHolder extends RecyclerView.ViewHolder {

		public AssetViewHolder(@NonNull View view) {
			super(view);
			// Set once per holder; the position is read on each click, so the index stays right
			// after the row moves.
			view.setOnClickListener(view1 -> {
				onClick(getAdapterPosition() - 2);
			});
		}

		public void bind(@NonNull VideoItem asset, int position) {
			Logger2.i(TAG, "AssetViewHolder: bind");
			SelectedVideosItemView itemView = (SelectedVideosItemView) this.itemView;
			itemView.bindItem(asset, position - 2);

			if (addRemoveEnabled) {
				// Set again on each bind, and the position is read when the toggle fires rather
				// than when the row is bound.
				itemView.setAddRemoveListener(newState -> {
					onAssetAddRemove(getAdapterPosition() - 2, newState);
				});

				AssetActionListener listener = VideoWithAssetsAdapter.this.listener;
				// With no listener every row starts as REMOVED.
				SelectedVideosItemView.AddRemoveListener.AddRemoveState state =
						listener != null && listener.isAssetAdded(asset)
								? SelectedVideosItemView.AddRemoveListener.AddRemoveState.ADDED
								: SelectedVideosItemView.AddRemoveListener.AddRemoveState.REMOVED;

				itemView.setAddRemoveState(state);
			} else {
				// Clears a toggle listener left over from an earlier bind of a recycled view.
				itemView.setAddRemoveListener(null);
			}
		}
	}

	public static final class NoAssetsViewHolder extends RecyclerView.ViewHolder {

		public NoAssetsViewHolder(@NonNull View view) {
			super(view);
		}

		/**
		 * A single shared factory that inflates the placeholder layout shown when the asset list
		 * is empty.
		 */
		public static final PlaceholderFactory CREATOR = new PlaceholderFactory();

		public static final class PlaceholderFactory {
			private PlaceholderFactory() {
			}

			public NoAssetsViewHolder create(@NonNull ViewGroup parent) {
				Logger2.i(TAG, "NoAssetsViewHolder: from");
				Context context = parent.getContext();
				View view = LayoutInflater.from(context).inflate(R.layout.assets_list_placeholder, parent, false);
				return new NoAssetsViewHolder(view);
			}
		}
	}
}
