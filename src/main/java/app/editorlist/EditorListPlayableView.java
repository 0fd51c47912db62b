/*
 * Shows one clip of an editor list as a trim control: a range seek bar for the clip's start and
 * end, a thumbnail loaded through Picasso, play, pause and selection icons, and a highlighted
 * slow-motion region. The constructor inflates the layout, and initViews caches the child views
 * and registers this view as the seek bar's listener. bind must then attach an EditorPlayable
 * before the range callbacks, updateRange or getPlayableId do useful work, because most of them
 * read the playable through checkNotNull. Drags are forwarded live to the Listener. A release
 * writes the trim to the playable, fits the slow-motion region inside the trim, and then reports
 * the commit. The playing-state setters share the playable, isPlaying and the cached views to
 * redraw colors, progress, icons and the highlight.
 */
package app.editorlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.player.ui.DrawableIds;
import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;
import app.player.ui.PlaceholderIds;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.view.rangeseekbar.RangeSeekBar;

import feedback.InfoPresenter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import logging.Logger2;

public final class EditorListPlayableView extends FrameLayout
        implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    /**
     * One stateless loader, shared by every instance, built through the synthetic constructor at
     * the end of the file.
     */
    public static final ThumbnailLoader Companion = new ThumbnailLoader(null);

    /**
     * Assigned only in bind, so it is null until the first bind and then always holds the most
     * recently bound clip.
     */
    private EditorPlayable playable;
    private View itemView;
    private ImageView thumbnail;
    private View playIcon;
    private View pauseIcon;
    private View selectedIndicator;
    private View dragHandle;
    /**
     * Written only by setItemDragging, which uses it straight away to pick the item background.
     */
    private boolean isDragging;
    /**
     * Read by updateIcons to decide whether the play or the pause icon shows.
     */
    private boolean isPlaying;

    private RangeSeekBar<Integer> rangeSeekBar;
    private Listener listener;

    /**
     * Returns the clip's full end (getEndMs), not the trimmed end. It is the seek bar's upper
     * bound and the cap for a widened end. It throws if nothing is bound.
     */
    private int getRangeMax() {
        BasePlayable basePlayable = playable;
        Intrinsics.checkNotNull(basePlayable);
        return basePlayable.getEndMs();
    }

    /**
     * Full clip start (getStartMs), used as the seek bar's lower bound; it throws if nothing is
     * bound.
     */
    private int getRangeMin() {
       BasePlayable basePlayable = playable;
       Intrinsics.checkNotNull(basePlayable);
       return basePlayable.getStartMs();
    }

    /**
     * Has to run after the layout is inflated, because it looks up the children of this view. Only
     * the seek bar is null-checked here; the icon and item lookups are checked later, where they
     * are used.
     */
    private final void initViews() {
        itemView = findViewById(EditorIds.ITEM_VIEW);
        thumbnail = findViewById(EditorIds.THUMBNAIL);
        playIcon = findViewById(EditorIds.PLAY_ICON);
        pauseIcon = findViewById(EditorIds.PAUSE_ICON);
        selectedIndicator = findViewById(EditorIds.SELECTED_INDICATOR);

        dragHandle = findViewById(EditorIds.DRAG_HANDLE);

        rangeSeekBar = findViewById(EditorIds.RANGE_SEEK_BAR);
        if (rangeSeekBar != null) {
            // Asks the bar to report values during the drag and not only on release, so
            // onRangeSeekBarDragging can stream values to the listener.
            rangeSeekBar.setNotifyWhileDragging(true);
        }

        if (rangeSeekBar != null) {
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        }
    }

    /**
     * A click does nothing here beyond logging if no listener is set.
     */
    private final void onPlayableClick(EditorPlayable playable, View view) {
        Logger2.i("EditorListPlayableView", "onClick");
        Listener listener = this.listener;
        if (listener != null) {
            listener.onPlayableClicked(playable);
        }
    }

    /**
     * Handles live drag updates. It quietly ignores null values or an unbound view, hides the
     * progress marker for the length of the drag, and passes the moving thumb's value to the
     * listener. Nothing is written to the playable until release.
     */
    @Override
    public void onRangeSeekBarDragging(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, RangeSeekBar.Thumb thumb) {
        Logger2.i("EditorListPlayableView", "onRangeSeekBarDragging: " + minValue + ", " + maxValue);
        if (minValue == null) return;
        minValue.intValue();
        if (maxValue == null) return;
        maxValue.intValue();
        if (this.playable == null) return;
        RangeSeekBar<Integer> rangeSeekBar = this.rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar);
        // The marker is shown again at the end of onRangeSeekBarValuesChanged, after the drag is
        // released.
        rangeSeekBar.setShowProgress(false);
        Listener listener = this.listener;
        if (listener != null) {
            EditorPlayable editorPlayable = this.playable;
            Intrinsics.checkNotNull(editorPlayable);
            // Any thumb other than MIN, including null, reports the max value. For example, MIN
            // dragged to 3000 with max 8000 gives 3000, and MAX dragged to 7000 with min 1000
            // gives 7000.
            int draggedValue = thumb == RangeSeekBar.Thumb.MIN ? minValue.intValue() : maxValue.intValue();
            listener.onRangeUpdated(editorPlayable, draggedValue, minValue, maxValue);
        }
    }

    /**
     * Handles the end of a drag, in order: it keeps a span of at least 1200, stores the trim on
     * the playable, clips or clears the slow-motion region, shows progress again and notifies
     * onRangeCommitted. The log line calls getRangeMin before any null check, so a playable must
     * already be bound.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, RangeSeekBar.Thumb thumb) {
        Logger2.i("EditorListPlayableView", "onRangeSeekBarValuesChanged: " + minValue + ", " + maxValue + ", range: " + getRangeMin() + ", " + getRangeMax());
        if (minValue == null) return;
        minValue.intValue();
        if (maxValue == null) return;
        maxValue.intValue();
        // The span is too short. For example, if the MIN thumb is dropped at 5000 with max 5800,
        // the start becomes 4600 and the end stays at 5800. If the MAX thumb is dropped at 2500
        // with min 2000, the end becomes 3200. In the MAX case the end is held at getRangeMax()
        // and the start moves down to keep the span. The start is not limited to getRangeMin().
        if (maxValue.intValue() - minValue.intValue() < 1200) {
            // Both thumbs are reset from the corrected playable values, and a notice is shown in
            // this view.
            Logger2.i("EditorListPlayableView", "onRangeSeekBarValuesChanged: too short");
            if (thumb == RangeSeekBar.Thumb.MIN) {
                EditorPlayable editorPlayable = this.playable;
                Intrinsics.checkNotNull(editorPlayable);
                editorPlayable.setAdjustedStartMs(Integer.valueOf(maxValue.intValue() - 1200));
                EditorPlayable editorPlayable2 = this.playable;
                Intrinsics.checkNotNull(editorPlayable2);
                editorPlayable2.setAdjustedEndMs(maxValue);
            } else {
                // With the end capped: min 9500 and full end 10000 give end = min(10700, 10000) =
                // 10000 and start = min(9500, 8800) = 8800, which keeps a span of exactly 1200.
                int end = Math.min(minValue.intValue() + 1200, getRangeMax());
                EditorPlayable editorPlayable3 = this.playable;
                Intrinsics.checkNotNull(editorPlayable3);
                editorPlayable3.setAdjustedStartMs(Integer.valueOf(Math.min(minValue.intValue(), end - 1200)));
                EditorPlayable editorPlayable4 = this.playable;
                Intrinsics.checkNotNull(editorPlayable4);
                editorPlayable4.setAdjustedEndMs(Integer.valueOf(end));
            }
            // The adjusted values are read back from the playable, so the thumbs jump to the
            // enforced span instead of staying where they were dropped.
            RangeSeekBar<Integer> rangeSeekBar = this.rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar);
            EditorPlayable editorPlayable5 = this.playable;
            Intrinsics.checkNotNull(editorPlayable5);
            rangeSeekBar.setSelectedMinValue(Integer.valueOf(editorPlayable5.getAdjustedStartMs()));
            RangeSeekBar<Integer> rangeSeekBar2 = this.rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar2);
            EditorPlayable editorPlayable6 = this.playable;
            Intrinsics.checkNotNull(editorPlayable6);
            rangeSeekBar2.setSelectedMaxValue(Integer.valueOf(editorPlayable6.getAdjustedEndMs()));

            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // 56 selects the default values for the last three parameters
            InfoPresenter.presentIdInView$default(context, this, EditorStrings.RANGE_TOO_SHORT, null, null, null, 56, null);
        } else {
            // A span of 1200 or more is stored unchanged. For example, 2000 to 3200 is accepted as
            // is.
            EditorPlayable editorPlayable7 = this.playable;
            Intrinsics.checkNotNull(editorPlayable7);
            editorPlayable7.setAdjustedStartMs(minValue);
            EditorPlayable editorPlayable8 = this.playable;
            Intrinsics.checkNotNull(editorPlayable8);
            editorPlayable8.setAdjustedEndMs(maxValue);
        }
        // -1 marks an unset slow-motion bound. The region is checked against the new trim only
        // when both of its ends are set.
        EditorPlayable editorPlayable9 = this.playable;
        Intrinsics.checkNotNull(editorPlayable9);
        if (editorPlayable9.getSlowmoStartMs() != -1 && editorPlayable9.getSlowmoEndMs() != -1) {
            EditorPlayable editorPlayable11 = this.playable;
            Intrinsics.checkNotNull(editorPlayable11);
            // The overlap test uses strict comparisons, so a region that only touches the trim
            // counts as outside it. With slow motion 2000 to 6000, a trim of 3000 to 5000 clips
            // the region to 3000 to 5000, while a trim of 6000 to 9000 clears it.
            if (editorPlayable11.getAdjustedStartMs() < editorPlayable11.getSlowmoEndMs()
                    && editorPlayable11.getAdjustedEndMs() > editorPlayable11.getSlowmoStartMs()) {
                EditorPlayable editorPlayable13 = this.playable;
                Intrinsics.checkNotNull(editorPlayable13);
                if (editorPlayable13.getAdjustedStartMs() > editorPlayable13.getSlowmoStartMs()) {
                    EditorPlayable editorPlayable14 = this.playable;
                    Intrinsics.checkNotNull(editorPlayable14);
                    editorPlayable14.setSlowmoStartMs(editorPlayable14.getAdjustedStartMs());
                }
                EditorPlayable editorPlayable15 = this.playable;
                Intrinsics.checkNotNull(editorPlayable15);
                if (editorPlayable15.getAdjustedEndMs() < editorPlayable15.getSlowmoEndMs()) {
                    EditorPlayable editorPlayable16 = this.playable;
                    Intrinsics.checkNotNull(editorPlayable16);
                    editorPlayable16.setSlowmoEndMs(editorPlayable16.getAdjustedEndMs());
                }
            } else {
                // No overlap with the new trim, so both bounds are reset to -1.
                EditorPlayable editorPlayable17 = this.playable;
                Intrinsics.checkNotNull(editorPlayable17);
                editorPlayable17.setSlowmoStartMs(-1);
                EditorPlayable editorPlayable18 = this.playable;
                Intrinsics.checkNotNull(editorPlayable18);
                editorPlayable18.setSlowmoEndMs(-1);
            }
        } else {
            // A start without an end is dropped. When the start is already -1, a lone end value is
            // left as it is.
            EditorPlayable editorPlayable19 = this.playable;
            Intrinsics.checkNotNull(editorPlayable19);
            if (editorPlayable19.getSlowmoStartMs() != -1) {
                EditorPlayable editorPlayable20 = this.playable;
                Intrinsics.checkNotNull(editorPlayable20);
                editorPlayable20.setSlowmoStartMs(-1);
                EditorPlayable editorPlayable21 = this.playable;
                Intrinsics.checkNotNull(editorPlayable21);
                editorPlayable21.setSlowmoEndMs(-1);
            }
        }
        RangeSeekBar<Integer> rangeSeekBar3 = this.rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar3);
        // Shows again the progress marker that onRangeSeekBarDragging hid.
        rangeSeekBar3.setShowProgress(true);
        EditorPlayable editorPlayable22 = this.playable;
        if (editorPlayable22 == null) {
            return;
        }
        // The listener runs only after every playable field is updated, so it sees the final trim
        // and slow-motion values.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onRangeCommitted(editorPlayable22);
        }
    }

    /**
     * Returns the handle looked up in initViews, or null if the layout has none.
     */
    public final View getDragHandleView() {
        return dragHandle;
    }

    /**
     * Returns null before the first bind and the playable's id after it.
     */
    public final String getPlayableId() {
        if (playable == null) return null;
        BasePlayable basePlayable = playable;
        Intrinsics.checkNotNull(basePlayable);
        return basePlayable.getId();
    }

    /**
     * Static bridge called by the click listener that bind installs. The parameter checks throw if
     * either argument is null.
     */
    private static final void onThumbnailClick(EditorListPlayableView editorListPlayableView,
            EditorPlayable editorPlayable,
            View view) {
        Intrinsics.checkNotNullParameter(editorListPlayableView, "this$0");
        Intrinsics.checkNotNullParameter(editorPlayable, "$playable");
        editorListPlayableView.onPlayableClick(editorPlayable, view);
    }

    /**
     * The long press counts as handled only when a listener exists and returns true. Returning
     * false leaves the event unconsumed for the framework.
     */
    private final boolean onPlayableLongClick(EditorPlayable playable, View view) {
        Listener listener = this.listener;
        return listener != null && listener.onPlayableLongPressed(playable);
    }

    private static final boolean onThumbnailLongClick(EditorListPlayableView editorListPlayableView,
            EditorPlayable editorPlayable,
            View view) {
        Intrinsics.checkNotNullParameter(editorListPlayableView, "this$0");
        Intrinsics.checkNotNullParameter(editorPlayable, "$playable");
        return editorListPlayableView.onPlayableLongClick(editorPlayable, view);
    }

    /**
     * Stores the flag and redraws the icons at once, so the icons never lag behind the state.
     */
    public final void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        updateIcons();
    }

    /**
     * Uses the placeholder drag background while dragging and the normal item background
     * otherwise; it does nothing if the item view is missing.
     */
    public final void setItemDragging(boolean dragging) {
        isDragging = dragging;
        View view = itemView;
        if (view != null) {
            view.setBackgroundResource(isDragging ? PlaceholderIds.DRAGGING_BACKGROUND : DrawableIds.ITEM_BACKGROUND);
        }
    }

    /**
     * Shifts the position to one-based, so position 0 is formatted as 1. Negative positions leave
     * the description unchanged.
     */
    private final void updateContentDescription(int position) {
        if (position < 0) return;
        String string = getContext()
                .getString(EditorStrings.VIDEO_NUMBER, Integer.valueOf(position + 1));
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…deo_number, position + 1)");
        View view = itemView;
        Intrinsics.checkNotNull(view);
        view.setContentDescription(string);
    }

    /**
     * Exactly one of play and pause is visible. The thumbnail's description switches between the
     * pause and the play string with it. Both icons and the thumbnail must exist, or checkNotNull
     * throws.
     */
    private final void updateIcons() {
        if (isPlaying) {
            View view = playIcon;
            Intrinsics.checkNotNull(view);
            view.setVisibility(View.GONE);
            View view2 = pauseIcon;
            Intrinsics.checkNotNull(view2);
            view2.setVisibility(View.VISIBLE);
            ImageView imageView = thumbnail;
            Intrinsics.checkNotNull(imageView);
            imageView.setContentDescription(getContext().getString(EditorStrings.PAUSE_DESCRIPTION));
            return;
        }
        View view3 = playIcon;
        Intrinsics.checkNotNull(view3);
        view3.setVisibility(View.VISIBLE);
        View view4 = pauseIcon;
        Intrinsics.checkNotNull(view4);
        view4.setVisibility(View.GONE);
        ImageView imageView2 = thumbnail;
        Intrinsics.checkNotNull(imageView2);
        imageView2.setContentDescription(getContext().getString(EditorStrings.PLAY_DESCRIPTION));
    }

    /**
     * Unlike updateIcons, this hides both icons. It switches the bar to the not-playing color,
     * hides progress, deselects the item, and redraws the highlight with no position, so a region
     * that has a start but no end stops being drawn.
     */
    public final void setItemAsNotPlaying() {
        Logger2.i("EditorListPlayableView", "setItemAsNotPlaying");
        if (rangeSeekBar == null) {
            Logger2.i("EditorListPlayableView", "setItemAsNotPlaying: rangeSeekBar null");
            return;
        }
        RangeSeekBar<Integer> rangeSeekBar2 = rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar2);
        rangeSeekBar2.setActiveColor(
            ContextCompat.getColor(getContext(),PlaceholderIds.NOT_PLAYING_COLOR)
        );
        RangeSeekBar<Integer> rangeSeekBar3 = rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar3);
        rangeSeekBar3.setShowProgress(false);
        View view = playIcon;
        Intrinsics.checkNotNull(view);
        view.setVisibility(View.GONE);
        View view2 = pauseIcon;
        Intrinsics.checkNotNull(view2);
        view2.setVisibility(View.GONE);
        View view3 = itemView;
        Intrinsics.checkNotNull(view3);
        view3.setSelected(false);
        updateHighlight(-1);
    }

    /**
     * Selecting shows the indicator and hides only the play icon; the pause icon keeps its state.
     * Deselecting rebuilds both icons from isPlaying before the indicator is hidden.
     */
    public final void setPlayableSelected(boolean isSelected) {
        if (isSelected) {
            View view = playIcon;
            Intrinsics.checkNotNull(view);
            view.setVisibility(View.GONE);
            View view2 = selectedIndicator;
            Intrinsics.checkNotNull(view2);
            view2.setVisibility(View.VISIBLE);
            return;
        }
        updateIcons();
        View view3 = selectedIndicator;
        Intrinsics.checkNotNull(view3);
        view3.setVisibility(View.GONE);
    }

    /**
     * Does nothing but log if the seek bar was not found at inflation.
     */
    public final void setProgress(int progress) {
        if (rangeSeekBar == null) {
            Logger2.i("EditorListPlayableView", "setProgress: rangeSeekBar null");
            return;
        }
        RangeSeekBar<Integer> rangeSeekBar2 = rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar2);
        rangeSeekBar2.setProgress(progress);
    }

    /**
     * progress -1 means no playback position. The region is hidden if there is no slow-motion
     * start, or if there is no end and no position. With both ends set it spans start to end. With
     * only a start it runs to the current position: start 2000 and progress 3500 draw 2000 to
     * 3500. The color depends on whether the slow-motion rate is below 1.0.
     */
    public final void updateHighlight(int progress) {
        if (rangeSeekBar == null || playable == null) {
            Logger2.i("EditorListPlayableView", "updateSlowmo: rangeSeekBar null");
            return;
        }
        EditorPlayable editorPlayable = playable;
        Intrinsics.checkNotNull(editorPlayable);
        if (editorPlayable.getSlowmoStartMs() == -1) {
            RangeSeekBar<Integer> rangeSeekBar2 = rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar2);
            rangeSeekBar2.setShowHighlightedRegion(false);
            return;
        }
        EditorPlayable editorPlayable2 = playable;
        Intrinsics.checkNotNull(editorPlayable2);
        if (editorPlayable2.getSlowmoEndMs() == -1 && progress == -1) {
            RangeSeekBar<Integer> rangeSeekBar3 = rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar3);
            rangeSeekBar3.setShowHighlightedRegion(false);
            return;
        }
        RangeSeekBar<Integer> rangeSeekBar4 = rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar4);
        rangeSeekBar4.setShowHighlightedRegion(true);
        EditorPlayable editorPlayable3 = playable;
        Intrinsics.checkNotNull(editorPlayable3);
        if (editorPlayable3.getSlowmoEndMs() != -1) {
            RangeSeekBar<Integer> rangeSeekBar5 = rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar5);
            EditorPlayable editorPlayable4 = playable;
            Intrinsics.checkNotNull(editorPlayable4);
            Integer valueOf = editorPlayable4.getSlowmoStartMs();
            EditorPlayable editorPlayable5 = playable;
            Intrinsics.checkNotNull(editorPlayable5);
            rangeSeekBar5.setHighlightedRange(valueOf, editorPlayable5.getSlowmoEndMs());
        } else {
            RangeSeekBar<Integer> rangeSeekBar6 = rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar6);
            EditorPlayable editorPlayable6 = playable;
            Intrinsics.checkNotNull(editorPlayable6);
            rangeSeekBar6.setHighlightedRange(editorPlayable6.getSlowmoStartMs(), progress);
        }
        EditorPlayable editorPlayable7 = playable;
        Intrinsics.checkNotNull(editorPlayable7);
        if (editorPlayable7.getSlowmoRate() < 1.0f) {
            RangeSeekBar<Integer> rangeSeekBar7 = rangeSeekBar;
            Intrinsics.checkNotNull(rangeSeekBar7);
            rangeSeekBar7.setHighlightedColor(ContextCompat.getColor(getContext(),PlaceholderIds.SLOWMO_COLOR));
            return;
        }
        RangeSeekBar<Integer> rangeSeekBar8 = rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar8);
        rangeSeekBar8.setHighlightedColor(ContextCompat.getColor(getContext(),PlaceholderIds.NORMAL_SPEED_COLOR));
    }

    /**
     * Writes the slow-motion bounds to the playable without checking them against the trim, then
     * redraws. Passing end -1 with a current position draws a region that runs up to that
     * position. A playable must be bound.
     */
    public final void updateRange(int start, int end, int current) {
        EditorPlayable editorPlayable = playable;
        Intrinsics.checkNotNull(editorPlayable);
        editorPlayable.setSlowmoStartMs(start);
        EditorPlayable editorPlayable2 = playable;
        Intrinsics.checkNotNull(editorPlayable2);
        editorPlayable2.setSlowmoEndMs(end);
        updateHighlight(current);
    }

    /**
     * Order matters: the bar is colored, its progress is shown and set, then the icons, selection
     * and highlight follow, all using the same progress value.
     */
    public final void setItemAsPlaying(int progress) {
        Logger2.i("EditorListPlayableView", "setItemAsPlaying");
       if (rangeSeekBar == null) {
           Logger2.i("EditorListPlayableView", "setItemAsPlaying: rangeSeekBar null");
           return;
       }
       RangeSeekBar<Integer> rangeSeekBar2 = rangeSeekBar;
       Intrinsics.checkNotNull(rangeSeekBar2);
       rangeSeekBar2.setActiveColor(
           ContextCompat.getColor(getContext(),PlaceholderIds.PLAYING_COLOR)
       );
       RangeSeekBar<Integer> rangeSeekBar3 = rangeSeekBar;
       Intrinsics.checkNotNull(rangeSeekBar3);
       rangeSeekBar3.setShowProgress(true);
        RangeSeekBar<Integer> rangeSeekBar4 = rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar4);
        rangeSeekBar4.setProgress(progress);
        updateIcons();
        View view = itemView;
        Intrinsics.checkNotNull(view);
        view.setSelected(true);
        updateHighlight(progress);
    }

    /**
     * playable is assigned first because getRangeMin and getRangeMax read it. The bar's bounds are
     * set to the full clip before the thumbs are placed at the trimmed values, so the thumbs are
     * placed against this clip's bounds and not a previously bound one's. The click handlers are
     * replaced on each bind, so they capture this clip.
     */
    public final void bind(EditorPlayable editorPlayable, Picasso picasso, List<String> list, int position) {
        Intrinsics.checkNotNullParameter(editorPlayable, "playable");
        Intrinsics.checkNotNullParameter(picasso, "picasso");
        this.playable = editorPlayable;
        RangeSeekBar<Integer> rangeSeekBar2 = this.rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar2);
        rangeSeekBar2.setRangeValues(getRangeMin(), getRangeMax());
        RangeSeekBar<Integer> rangeSeekBar3 = this.rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar3);
        rangeSeekBar3.setSelectedMinValue(editorPlayable.getAdjustedStartMs());
        RangeSeekBar<Integer> rangeSeekBar4 = this.rangeSeekBar;
        Intrinsics.checkNotNull(rangeSeekBar4);
        rangeSeekBar4.setSelectedMaxValue(editorPlayable.getAdjustedEndMs());
        Logger2.i("EditorListPlayableView", "onRangeSeekBarValuesInit: " + editorPlayable.getAdjustedStartMs() + ", " + editorPlayable.getAdjustedEndMs() + ", getStartMs: " + editorPlayable.getStartMs() + ", getEndMs: " + editorPlayable.getEndMs() + ", range: " + getRangeMin() + ", " + getRangeMax());

        // list is passed through to the loader, which uses it to record the ids that already got a
        // placeholder.
        ThumbnailLoader thumbnailLoader = Companion;
        String id = editorPlayable.getId();
        Intrinsics.checkNotNullExpressionValue(id, "playable.id");
        thumbnailLoader.loadThumbnail(editorPlayable, id, this.thumbnail, picasso, list);

        ImageView imageView = this.thumbnail;
        Intrinsics.checkNotNull(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onThumbnailClick(EditorListPlayableView.this, editorPlayable, view);
            }
        });
        ImageView imageView2 = this.thumbnail;
        Intrinsics.checkNotNull(imageView2);
        imageView2.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View view) {
                return onThumbnailLongClick(EditorListPlayableView.this, editorPlayable, view);
            }
        });
        // Draws any stored slow-motion region without a playback position.
        updateHighlight(-1);
        updateContentDescription(position);
    }

    /**
     * Inflates the layout into this view with attachToRoot set, so initViews can find the children
     * directly.
     */
    public EditorListPlayableView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        LayoutInflater.from(context).inflate(LayoutIds.PLAYABLE_VIEW, this, true);
        initViews();
    }

    /**
     * Passing null turns off every callback, because each call site checks for a listener.
     */
    public final void setEditorListPlayableViewHelper(Listener listener) {
        this.listener = listener;
    }

    /**
     * onRangeUpdated fires during a drag with the moving thumb's value. onRangeCommitted fires
     * after release, once the playable holds the final trim. The boolean from
     * onPlayableLongPressed decides whether the long press is consumed.
     */
    public interface Listener {
        void onPlayableClicked(EditorPlayable editorPlayable);

        boolean onPlayableLongPressed(EditorPlayable editorPlayable);

        void onRangeCommitted(EditorPlayable editorPlayable);

        void onRangeUpdated(EditorPlayable editorPlayable, int draggedValue, int minValue, int maxValue);
    }

    // Default-arguments constructor: bits of mask select the defaults for attributeSet and defStyleAttr
    public /* synthetic */ EditorListPlayableView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask,
            DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 2 clears attributeSet but keeps defStyleAttr, and mask 6 gives null
        // and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Holds no state, so the single Companion instance can serve every view.
     */
    public static final class ThumbnailLoader {
        private ThumbnailLoader() {
        }

        /**
         * Any pending Picasso request for this image view is cancelled first, so an earlier load
         * cannot finish into it after rebinding. The placeholder is set only for ids not yet in
         * list, and the id is added on that first load. With list ["a"], loading "b" adds it and
         * sets a placeholder, and a later load of "b" does not. A null list gives a placeholder
         * every time. The error image is always set.
         */
        public final void loadThumbnail(EditorPlayable editorPlayable, String id, ImageView imageView,
                Picasso picasso, List<String> list) {
            Intrinsics.checkNotNullParameter(editorPlayable, "playable");
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(picasso, "picasso");
            Logger2.i("EditorListPlayableView", "getThumbnail: uri: " + editorPlayable.getThumbnail() + ", id: " + id);
            // The image view is required and this throws if it is null.
            Intrinsics.checkNotNull(imageView);
            picasso.cancelRequest(imageView);
            RequestCreator load = picasso.load(editorPlayable.getThumbnail());
            if (list == null || !list.contains(id)) {
                if (list != null) {
                    list.add(id);
                }
                load.placeholder(PlaceholderIds.PLACEHOLDER);
            }
            load.error(DrawableIds.ERROR_IMAGE);
            load.into(imageView);
        }

        /**
         * The only caller is the Companion initializer, which passes null for the marker.
         */
        public /* synthetic */ ThumbnailLoader(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
