/*
 * Binds a list of editor playables to row views, tracks which row is playing and which row is
 * selected in a contextual action mode, and forwards user actions to a PlayableListener. The
 * constructor builds the action-mode callback and a row listener, and both share the adapter's
 * fields selectedId, actionMode, playingPosition, currentView, progress and isPlaying. A long
 * press opens action mode through startActionMode. Later taps move or clear the selection, and the
 * menu items act on the playable whose id equals selectedId. The host drives playback through
 * setVideoPlaying, setProgress, pausePlayback, resumePlayback and updatePlaybackProgress.
 * currentView points at the bound view for playingPosition while that view is known to be on
 * screen.
 */
package editor;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editorlist.EditorListPlayableView;

import com.squareup.picasso.Picasso;
import com.cytevo.android.editor.EditorPlayable;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.core2.ExitTransition;
import app.core2.NoOps;

import feedback.ImageLoader;

import logging.Logger2;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.player.ui.ColorRes;
import app.player.ui.DrawableIds;
import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;

/**
 * Rows carry no selection state of their own. The selected row is found by scanning playables for
 * selectedId, and the first playable with a matching id wins.
 */
public final class EditorRecyclerAdapter
        extends RecyclerView.Adapter<EditorRecyclerAdapter.PlayableViewHolder> {
    //----------------------------------------------------------------------------------------------
    // Simple types
    //----------------------------------------------------------------------------------------------

    /**
     * View holder.
     */
    public final class PlayableViewHolder extends RecyclerView.ViewHolder {

        //------------------------------------------------------------------------------------------
        // Constructors
        //------------------------------------------------------------------------------------------

        public PlayableViewHolder(final EditorListPlayableView _view) {
            super(_view);

            // Rows whose view has no drag handle cannot start a drag.
            final View dragHandle = _view.getDragHandleView();
            if (dragHandle != null) {
                // The drag is reported only on ACTION_DOWN, and only that event is returned as
                // consumed. The adapter's listener field is read at touch time, so a listener set
                // after this holder was created is still used.
                dragHandle.setOnTouchListener((_v, _e) -> {
                    Logger2.i(logTag, "ViewHolder: dragHandleView: onTouchListener: event=" + _e);
                    final boolean isDown = _e.getActionMasked() == MotionEvent.ACTION_DOWN;
                    if (isDown && listener != null) {
                        listener.onDragStarted(this);
                    }
                    return isDown;
                });
            }
        }

        //------------------------------------------------------------------------------------------
        // Getters
        //------------------------------------------------------------------------------------------

        public EditorListPlayableView getPlayableView() {
            // The cast holds because the holder's only constructor takes an EditorListPlayableView
            // as its item view.
            return (EditorListPlayableView) itemView;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Private fields
    //----------------------------------------------------------------------------------------------

    private final List<String> selectedIds;
    /**
     * One callback instance serves every action mode this adapter starts. It reads selectedId and
     * playables each time it prepares the menu or handles a click.
     */
    private final ActionMode.Callback actionModeCallback;
    /**
     * The Picasso instance is obtained from ImageLoader only on the first bind, through
     * getPicasso.
     */
    private final Lazy picassoLazy;
    /**
     * Must be an AppCompatActivity, because startActionMode casts it to start the support action
     * mode.
     */
    private final Context context;
    /**
     * A single listener instance is handed to every row view when the row is bound.
     */
    private final EditorListPlayableView.Listener playableViewHelper;
    private final String logTag = "EditorRecyclerAdapter";

    /**
     * Held by reference and replaced as a whole by setPlayables.
     */
    private List<? extends EditorPlayable> playables;
    /**
     * The row view showing playingPosition when that view is known to be on screen, otherwise
     * null. setVideoPlaying and initPlayableView set it, and the playback setters act on it.
     */
    private EditorListPlayableView currentView;
    /**
     * Last state set by pausePlayback or resumePlayback. It is applied again to whichever view
     * next becomes currentView.
     */
    private boolean isPlaying;
    private PlayableListener listener;
    /**
     * Non-null while a contextual action mode is open; onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    /**
     * Id of the playable the action mode acts on, or null when nothing is selected.
     */
    private String selectedId;
    /**
     * Last value given to setProgress. It is used whenever a row is marked as playing.
     */
    private int progress;
    /**
     * Adapter position of the playing item, set in the constructor and by setVideoPlaying.
     */
    private int playingPosition;

    //----------------------------------------------------------------------------------------------
    // Public constructors
    //----------------------------------------------------------------------------------------------

    public EditorRecyclerAdapter(final Context _context, final List<? extends EditorPlayable> _playables,
                                 int _playingPosition) {
        playables = _playables;
        context = _context;
        playingPosition = _playingPosition;

        // Kotlin's lazy uses synchronized initialization by default, so the loader is fetched at
        // most once.
        picassoLazy = LazyKt.lazy(
                new kotlin.jvm.functions.Function0<Picasso>() {
                    @Override
                    public Picasso invoke() {
                        return ImageLoader.get(context);
                    }
                }
        );

        selectedIds = new ArrayList<>();

        actionModeCallback = new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode _mode, Menu _menu) {
                Logger2.i(logTag, "mActionModeCallback: onPrepareActionMode");
                // Finds the selected playable by id. If no id matches, local ends as the last
                // playable, not null; it is null only when the list is empty. For example,
                // selectedId "b" in [a, b, c] gives b, and selectedId "x" gives c.
                EditorPlayable local = null;
                for (final EditorPlayable _playable : playables) {
                    local = _playable;
                    if (Objects.equals(selectedId, _playable.getId())) {
                        break;
                    }
                }

                if (local == null) {
                    Logger2.w(logTag, "mActionModeCallback: onPrepareActionMode: playable null");
                    return true;
                }

                // The icon shows which of the two volumes is below full. Both at 1.0 gives full,
                // only video below gives video lowered, only music below gives music lowered, and
                // any other pair gives lowered. The tests use exact float equality, so music 1.0
                // with video 0.5 gives video lowered, while music 1.2 with video 1.0 falls through
                // to lowered.
                final MenuItem volumeItem = _menu.findItem(EditorIds.ACTION_VOLUME);
                if (volumeItem != null) {
                    final float musicVolume = local.getMusicVolumeFraction();
                    final float videoVolume = local.getVideoVolumeFraction();

                    if (musicVolume == 1.0F && videoVolume == 1.0F) {
                        updateMenuItem(volumeItem, DrawableIds.IC_VOLUME_FULL, EditorStrings.VOLUME_FULL);
                    } else if (musicVolume == 1.0F && videoVolume < 1.0F) {
                        updateMenuItem(volumeItem, DrawableIds.IC_VOLUME_VIDEO_LOWERED,
                                EditorStrings.VOLUME_VIDEO_LOWERED);
                    } else if (musicVolume < 1.0F && videoVolume == 1.0F) {
                        updateMenuItem(volumeItem, DrawableIds.IC_VOLUME_MUSIC_LOWERED,
                                EditorStrings.VOLUME_MUSIC_LOWERED);
                    } else {
                        updateMenuItem(volumeItem, DrawableIds.IC_VOLUME_LOWERED, EditorStrings.VOLUME_LOWERED);
                    }
                }

                final MenuItem transitionItem = _menu.findItem(EditorIds.ACTION_TRANSITION);
                if (transitionItem != null) {
                    final ExitTransition transition = local.getExitTransition();
                    // A null transition shows the fade icon, the same as FADE and every value
                    // other than INSTANT.
                    if (transition == null) {
                        updateMenuItem(transitionItem, DrawableIds.IC_TRANSITION_FADE, EditorStrings.TRANSITION_FADE);
                    } else {
                        switch (transition) {
                            case INSTANT: {
                                updateMenuItem(transitionItem, DrawableIds.IC_TRANSITION_INSTANT,
                                        EditorStrings.TRANSITION_INSTANT);
                                break;
                            }
                            case FADE: {
                                updateMenuItem(transitionItem, DrawableIds.IC_TRANSITION_FADE,
                                        EditorStrings.TRANSITION_FADE);
                                break;
                            }
                            default: {
                                updateMenuItem(transitionItem, DrawableIds.IC_TRANSITION_FADE,
                                        EditorStrings.TRANSITION_FADE);
                                break;
                            }
                        }
                    }
                }

                // Returning true reports that the menu was updated, so the action mode redraws it.
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode _mode, final MenuItem _item) {
                boolean rc = true;

                EditorPlayable local = null;
                // position counts the playables skipped before the match. For example, selectedId
                // "b" in [a, b, c] gives position 1. With no match, position ends at the list size
                // and local is the last item.
                int position = 0;
                for (final EditorPlayable playable : playables) {
                    local = playable;
                    if (Objects.equals(selectedId, playable.getId())) {
                        break;
                    }
                    ++position;
                }

                final int id = _item.getItemId();
                // Delete, refresh, copy and flip notify the listener and then close the action
                // mode. Volume and transition keep it open and invalidate it, so
                // onPrepareActionMode runs again and redraws their icons and labels.
                if (id == EditorIds.ACTION_DELETE) {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: delete");
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                    closeActionMode();
                } else if (id == EditorIds.ACTION_REFRESH) {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: refresh");
                    if (listener != null) {
                        listener.onRefresh(local);
                    }
                    closeActionMode();
                } else if (id == EditorIds.ACTION_COPY) {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: copy");
                    if (listener != null) {
                        // Copy passes the slot just after the selected item, for example 2 for an
                        // item at position 1.
                        listener.onCopy(local, position + 1);
                    }
                    closeActionMode();
                } else if (id == EditorIds.ACTION_FLIP) {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: flip");
                    if (listener != null) {
                        listener.onFlip(local);
                    }
                    closeActionMode();
                } else if (id == EditorIds.ACTION_VOLUME) {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: clip volume");
                    if (listener != null) {
                        listener.onCopyVolume(local);
                    }
                    _mode.invalidate();
                } else if (id == EditorIds.ACTION_TRANSITION) {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: transition");
                    if (listener != null) {
                        listener.onTransition(local);
                    }
                    _mode.invalidate();
                } else {
                    Logger2.i(logTag, "mActionModeCallback: onActionItemClicked: default");
                    // Returning false leaves items with any other id unhandled by this callback.
                    rc = false;
                }

                return rc;
            }

            @Override
            public boolean onCreateActionMode(final ActionMode _mode, final Menu _menu) {
                Logger2.i(logTag, "mActionModeCallback: onCreateActionMode");
                final MenuInflater inflater = _mode.getMenuInflater();
                // Returning false here aborts the action mode before it starts.
                if (inflater == null) {
                    return false;
                }

                inflater.inflate(ColorRes.PRIMARY_COLOR, _menu);

                final MenuItem transitionItem = _menu.findItem(EditorIds.ACTION_TRANSITION);
                // A tap on a custom action view does not reach onActionItemClicked by itself, so
                // each of these four items forwards its action view's clicks there. These items
                // must exist in the inflated menu and have action views, or these calls throw.
                transitionItem.getActionView().setOnClickListener(_v ->
                        onActionItemClicked(_mode, transitionItem)
                );

                final MenuItem volumeItem = _menu.findItem(EditorIds.ACTION_VOLUME);
                volumeItem.getActionView().setOnClickListener(_v ->
                        onActionItemClicked(_mode, volumeItem)
                );

                final MenuItem rotateItem = _menu.findItem(EditorIds.ACTION_FLIP);
                rotateItem.getActionView().setOnClickListener(_v ->
                        onActionItemClicked(_mode, rotateItem)
                );
                // Flip and copy get fixed labels here. Volume and transition are labelled in
                // onPrepareActionMode because their labels depend on the selected playable.
                updateMenuItem(rotateItem, DrawableIds.IC_FLIP, EditorStrings.FLIP);

                final MenuItem copyItem = _menu.findItem(EditorIds.ACTION_COPY);
                copyItem.getActionView().setOnClickListener(_v ->
                        onActionItemClicked(_mode, copyItem)
                );
                updateMenuItem(copyItem, DrawableIds.IC_COPY, EditorStrings.COPY);

                return true;
            }

            @Override
            public void onDestroyActionMode(final ActionMode _mode) {
                // Runs however the mode ends, including through finish in closeActionMode.
                // Clearing actionMode and selectedId and then rebinding every row removes the
                // selection highlight.
                Logger2.i(logTag, "mActionModeCallback: onDestroyActionMode");
                actionMode = null;
                selectedId = null;

                if (listener != null) {
                    listener.onActionModeDestroyed();
                }

                notifyDataSetChanged();
            }

            // Writes the icon and the label into the item's action view, which must exist. If the
            // view lacks the icon or text child, that part is skipped.
            private void updateMenuItem(final MenuItem _item, final int _color,
                                        final int _title) {
                Logger2.i(logTag, "updateMenuItem");
                final View view = _item.getActionView();
                final ImageView image = view.findViewById(EditorIds.ACTION_ICON);
                if (image != null) {
                    image.setImageResource(_color);
                }
                final TextView text = view.findViewById(EditorIds.ACTION_TEXT);
                if (text != null) {
                    text.setText(_title);
                }
            }
        };

        playableViewHelper = new EditorListPlayableView.Listener() {

            // Range updates pass straight to the listener. A committed range is reported as
            // onPlayableSelected.
            @Override
            public void onRangeUpdated(final EditorPlayable _playable, final int _start,
                                       final int _end, final int _duration) {
                if (listener != null) {
                    listener.onPlayableRangeChanged(_playable, _start, _end, _duration);
                }
            }

            @Override
            public void onRangeCommitted(final EditorPlayable _playable) {
                if (listener != null) {
                    listener.onPlayableSelected(_playable);
                }
            }

            @Override
            public void onPlayableClicked(final EditorPlayable _playable) {
                Logger2.i(logTag, "editorListPlayableViewHelper: onPlayClicked");
                // While action mode is open, a tap moves the selection. Tapping the selected row
                // clears it and closes the mode. Tapping another row selects it, refreshes the
                // menu and reports onPlayStarted. In both cases every row is rebound, and the tap
                // is not forwarded as a plain click.
                if (actionMode != null) {
                    if (Objects.equals(selectedId, _playable.getId())) {
                        selectedId = null;
                        closeActionMode();
                    } else {
                        selectedId = _playable.getId();
                        actionMode.invalidate();
                        if (listener != null) {
                            listener.onPlayStarted(_playable);
                        }
                    }
                    notifyDataSetChanged();
                    return;
                }

                if (listener != null) {
                    listener.onPlayableClicked(_playable);
                }
            }

            @Override
            public boolean onPlayableLongPressed(final EditorPlayable _playable) {
                Logger2.i(logTag, "editorListPlayableViewHelper: onPlayLongClicked");
                // A long press opens action mode only when none is open. It returns false if a
                // mode is already open and true after opening one.
                if (actionMode != null) {
                    return false;
                }

                startActionMode(_playable);
                sendActionModeOpened();

                return true;
            }
        };
    }

    //----------------------------------------------------------------------------------------------
    // Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return playables.size();
    }

    @Override
    public void onBindViewHolder(final PlayableViewHolder _holder, final int _position) {
        // getOrNull returns null for an out-of-range position instead of throwing. In that case
        // the row is left with whatever it last showed.
        final EditorPlayable playable =
                (EditorPlayable) kotlin.collections.CollectionsKt.getOrNull(playables, _position);
        if (playable != null) {
            initPlayableView(_position, playable, _holder.getPlayableView());
        }
    }

    @Override
    public PlayableViewHolder onCreateViewHolder(final ViewGroup _parent, final int _type) {
        Logger2.i(logTag, "onCreateViewHolder");
        // Every row gets a new view built in code with the parent's context; the view type is
        // ignored.
        final EditorListPlayableView playableView =
                new EditorListPlayableView(_parent.getContext(), null, 0);
        return new PlayableViewHolder(playableView);
    }

    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------

    public void pausePlayback() {
        // The flag is updated even with no current view, so a view that becomes current later
        // picks up the same state.
        isPlaying = false;
        if (currentView != null) {
            currentView.setIsPlaying(false);
        }
    }

    public void resumePlayback() {
        isPlaying = true;
        if (currentView != null) {
            currentView.setIsPlaying(true);
        }
    }

    public void setListener(final PlayableListener _listener) {
        listener = _listener;
    }

    public void startActionMode(final EditorPlayable _playable) {
        Logger2.i(logTag, "setPlayableActionMode: " + _playable);
        // A null playable clears the selection and closes any open mode.
        if (_playable == null) {
            selectedId = null;
            closeActionMode();
            return;
        }

        // selectedId is set before the mode starts because the callback reads it to find the
        // playable when it prepares the menu.
        selectedId = _playable.getId();
        actionMode = ((AppCompatActivity) context)
                .startSupportActionMode(actionModeCallback);

        if (listener != null) {
            listener.onPlayStarted(_playable);
        }

        // Rebinding every row applies the selected highlight through initPlayableView.
        notifyDataSetChanged();
    }

    public void setProgress(final int _progress) {
        if (currentView != null) {
            currentView.setProgress(_progress);
        }
        if (currentView != null) {
            currentView.updateHighlight(_progress);
        }
        // Stored even with no current view, so a row marked as playing later starts from this
        // value.
        progress = _progress;
    }

    public void updatePlaybackProgress(final String _identifier,
                                       final int _start, final int _end) {
        // Applies only when the identifier matches the current view's playable id. With no current
        // view the compared id is null, so a null identifier matches, but the inner check still
        // skips the update.
        if (Objects.equals(_identifier, (currentView == null ? null :
                currentView.getPlayableId()))) {
            if (currentView != null) {
                currentView.updateRange(_start, _end, progress);
            }
        }
    }

    public void setVideoPlaying(final int _position, final RecyclerView _list) {
        Logger2.i(logTag, "setVideoPlaying: position: " + _position +
                ", playingVideo: " + playingPosition);
        // Returns early when the position is unchanged. It also returns early, without updating
        // playingPosition, when the list has no LinearLayoutManager.
        if (_position == playingPosition) {
            return;
        }

        final RecyclerView.LayoutManager mgr = _list.getLayoutManager();
        final LinearLayoutManager layoutMgr;
        if (mgr instanceof LinearLayoutManager) {
            layoutMgr = (LinearLayoutManager) mgr;
        } else {
            layoutMgr = null;
        }

        if (layoutMgr == null) {
            return;
        }

        // Only rows inside the visible range are changed directly. Off-screen rows are corrected
        // when initPlayableView binds them against playingPosition. For example, with rows 3 to 8
        // visible and playback moving from 5 to 10, row 5 is marked not playing, currentView
        // becomes null, and row 10 becomes current when it is bound. When nothing is visible, both
        // ends are -1, so no valid position falls in the range.
        final int first = layoutMgr.findFirstVisibleItemPosition();
        final int last = layoutMgr.findLastVisibleItemPosition();

        final kotlin.ranges.IntProgression range = new kotlin.ranges.IntRange(first, last);

        if (range.getFirst() <= playingPosition && playingPosition <= range.getLast()) {
            final View prevView = layoutMgr.findViewByPosition(playingPosition);
            if (prevView instanceof EditorListPlayableView) {
                ((EditorListPlayableView) prevView).setItemAsNotPlaying();
            }
        }

        // Cleared before the search so that an old view is not left current when the new item is
        // off-screen.
        currentView = null;
        if (range.getFirst() <= _position && _position <= range.getLast()) {
            final View curView = layoutMgr.findViewByPosition(_position);
            if (curView instanceof EditorListPlayableView) {
                ((EditorListPlayableView) curView).setItemAsPlaying(progress);
                // currentView is set here only if the new item is on screen. Otherwise it stays
                // null until the new item is bound.
                currentView = (EditorListPlayableView) curView;
                if (currentView != null) {
                    currentView.setIsPlaying(isPlaying);
                }
            }
        }

        // Updated last, because the old value was needed above to find the previous view.
        playingPosition = _position;
    }

    /**
     * Replaces the list and closes an open action mode whose selected id is missing from the new
     * list, then rebinds every row. playingPosition and currentView are left as they were.
     */
    public void setPlayables(final List<? extends EditorPlayable> _playables) {
        NoOps.doNothing();

        playables = _playables;

        if (actionMode != null) {
            if (selectedId != null) {
                boolean exists = false;
                for (final EditorPlayable playable : _playables) {
                    if (Objects.equals(playable.getId(), selectedId)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    closeActionMode();
                }
            }
        }

        notifyDataSetChanged();
    }

    //----------------------------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------------------------

    private void closeActionMode() {
        // Does nothing when no mode is open. finish ends the mode, and the callback's
        // onDestroyActionMode then clears actionMode and selectedId.
        if (actionMode == null) {
            return;
        }

        actionMode.finish();

        if (listener != null) {
            listener.onActionModeDestroyed();
        }
    }

    private Picasso getPicasso() {
        return (Picasso) picassoLazy.getValue();
    }

    /**
     * Binds the data, then the selection, then the playing state. A recycled view that was current
     * but now shows another position is released from currentView. The view bound at
     * playingPosition becomes current and receives isPlaying.
     */
    private void initPlayableView(final int _position,
                                  final EditorPlayable _playable,
                                  final EditorListPlayableView _view) {
        Logger2.i(logTag, "initPlayableView: position=" + _position);

        _view.bind(_playable, getPicasso(), selectedIds, _position);

        _view.setPlayableSelected(actionMode != null &&
                Objects.equals(_playable.getId(), selectedId));

        if (_position == playingPosition) {
            _view.setItemAsPlaying(progress);
        } else {
            _view.setItemAsNotPlaying();
            if (currentView == _view) {
                currentView = null;
            }
        }

        _view.setEditorListPlayableViewHelper(playableViewHelper);

        if (_position == playingPosition) {
            _view.setIsPlaying(isPlaying);
            currentView = _view;
        }
    }

    /**
     * The broadcast stays inside the app through LocalBroadcastManager; receivers must register
     * for this exact action string.
     */
    private void sendActionModeOpened() {
        Logger2.i(logTag, "notifyActionModeOpened");

        final Intent intent = new Intent("EditorPlayerConstants-actionModeOpened");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
