/*
 * Shows an ordered list of EditorPlayable clips in a RecyclerView with a ScrubberBar spanning
 * their summed trimmed durations, and keeps a selected index (editorVideo) and selected clip
 * (playable) in step with that list. Local broadcasts registered in onCreate and unregistered in
 * onDestroy bring in list replacements, playlist position, progress, trim updates and touch
 * events. Item actions reach itemActionListener from the adapter, and seek bar drags are mapped
 * from a list-wide time to a clip index and offset. After most list edits the adapter, then the
 * scrubber durations, then the EditorCallback are refreshed. Arguments come from
 * Factory.newInstance, whose keys onCreate reads.
 */
package editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.CommonUtils;
import app.core2.ExitTransition;
import app.player.ui.EditorCallback;
import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;
import app.player.ui.PlayableProvider;

import com.cytevo.android.editor.EditorPlayable;
import com.cytevo.android.editor.ScrubberBar;

import feedback.InfoPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

import logging.Logger2;

public final class EditorListFragment extends Fragment implements PlayableProvider,
        AppConfig.DragCallbackOwner
{
    private static final String TAG = "EditorListFragment";

    public static final Factory Companion = new Factory();

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, refreshPlayer leaves
     * the scrubber's current time alone so progress updates do not move the thumb under the user's
     * finger.
     */
    private boolean scrubbing;
    /**
     * Index into playables of the selected clip; selectEditorVideo and selectPlayableItem update
     * it together with playable.
     */
    private int editorVideo;
    /**
     * Null until onCreate reads it from the arguments; the playableList broadcast can later
     * replace it wholesale.
     */
    private ArrayList<EditorPlayable> playables;
    /**
     * Element of playables at editorVideo; isCurrentPlayable compares against it by id.
     */
    private EditorPlayable playable;

    private RecyclerView recyclerView;
    private EditorRecyclerAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private ScrubberBar scrubberBar;

    private EditorCallback callback;
    /**
     * Selects the broadcast playlist position (0 when absent); the adapter and player are only
     * touched while resumed, because onResume applies the same selection again.
     */
    private final BroadcastReceiver playlistVideoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            selectEditorVideo(intent.getIntExtra("EditorPlayerConstants-playlistVideo", 0));

            Logger2.i(TAG, "playerVideoReceiver: editorVideo: " + editorVideo);

            if( isResumed() )
            {
                if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);
                refreshPlayer(0);
            }
        }
    };

    private final BroadcastReceiver allowDeleteOrReorderReceiver = new AllowDeleteOrReorderReceiver();

    /**
     * Passes the broadcast progress in milliseconds straight to refreshPlayer, which updates the
     * adapter and converts it to a list-wide time for the scrubber.
     */
    private final BroadcastReceiver updateProgressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int progress = intent.getIntExtra("EditorPlayerConstants-updateProgress", 0);

            refreshPlayer(progress);
        }
    };

    /**
     * When the flag is set, replaces the whole list with the broadcast one and resets the
     * selection to its first clip; the scrubber durations are recomputed even when the flag is
     * false.
     */
    private final BroadcastReceiver playableListChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean listChanged = intent.getBooleanExtra("EditorPlayerConstants-updateList", false);
            Logger2.i(TAG, "playableListChangedReceiver: " + listChanged);
            if( listChanged )
            {
                playables = intent.getParcelableArrayListExtra("playableList");
                selectEditorVideo(0);

                if( isAdded() )
                {
                    if( null != adapter) adapter.setPlayables(playables);
                    if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);
                    refreshPlayer(0);
                }
            }

            if( null != scrubberBar ) scrubberBar.setDurations(durationList());
        }
    };

    /**
     * Replays a broadcast MotionEvent into the RecyclerView so that touches delivered from
     * elsewhere reach the list and the ItemTouchHelper attached to it.
     */
    private final BroadcastReceiver reorderTouchReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MotionEvent e = intent.getParcelableExtra("motionEvent");
            if (null != recyclerView) recyclerView.dispatchTouchEvent(e);
        }
    };

    private final BroadcastReceiver showExtrasReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            EditorPlayable card = intent.getParcelableExtra("playable");
            Logger2.i(TAG, "showExtrasReceiver: " + card);

            // requireActivity throws when the fragment is not attached, so the action mode is
            // skipped once the fragment is detached.
            if( !isAdded() )
            {
                return;
            }

            requireActivity().runOnUiThread(() ->
            {
                if( null != adapter) adapter.startActionMode(card);
            });
        }
    };

    /**
     * Copies only the adjusted start and end from the broadcast clip onto the currently selected
     * clip; a missing extra sets both to 0. The adapter and scrubber are then refreshed from the
     * changed list.
     */
    private final BroadcastReceiver updatePlayableAdjustedTimesReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger2.i(TAG, "updatePlayableAdjustedTimesReceiver");

            EditorPlayable p = intent.getParcelableExtra("playable");
            assert playable != null;
            playable.setAdjustedStartMs(null == p ? 0 : p.getAdjustedStartMs());
            playable.setAdjustedEndMs(null == p ? 0 : p.getAdjustedEndMs());

            if( null != adapter) adapter.setPlayables(playables);
            if( null != scrubberBar ) scrubberBar.setDurations(durationList());
        }
    };

    /**
     * Receives per-item actions from EditorRecyclerAdapter; most handlers edit a clip in place and
     * then push the list or the edited clip to the callback.
     */
    private final PlayableListener itemActionListener = new PlayableListener()
    {

        @Override
        public void onActionModeDestroyed()
        {
            if( callback != null ) callback.setDirty(true);
        }

        @Override
        public void onPlayStarted(EditorPlayable playable)
        {
            if( callback != null ) callback.removeAt(playables.indexOf(playable));

            if( callback != null ) callback.setDirty(false);
        }

        // Cycles the clip's music/video volume pair through four states: (1, 1) to (1, 0) to (0.1,
        // 1) to (0, 0) and back to (1, 1). For example, starting at (1, 0) the second branch
        // matches, since music is 1 and video is below 1.
        @Override
        public void onCopyVolume(EditorPlayable original)
        {
            float musicVolumeFraction = original.getMusicVolumeFraction();
            float videoVolumeFraction = original.getVideoVolumeFraction();

            if( musicVolumeFraction == 1.0f && videoVolumeFraction == 1.0f)
            {
                Logger2.i(TAG, "onChangeClipVolume: Music&Video -> Music");
                original.setMusicVolumeFraction(1.0f);
                original.setVideoVolumeFraction(0.0f);
            }
            else if( musicVolumeFraction == 1.0f && videoVolumeFraction < 1.0f)
            {
                Logger2.i(TAG, "onChangeClipVolume: Music -> Video");
                original.setMusicVolumeFraction(0.1f);
                original.setVideoVolumeFraction(1.0f);
            }
            else if( musicVolumeFraction < 1.0f && videoVolumeFraction == 1.0f)
            {
                Logger2.i(TAG, "onChangeClipVolume: Video -> None");
                original.setMusicVolumeFraction(0.f);
                original.setVideoVolumeFraction(0.0f);
            }
            else
            {
                Logger2.i(TAG, "onChangeClipVolume: None -> Music&Video");
                original.setMusicVolumeFraction(1.0f);
                original.setVideoVolumeFraction(1.0f);
            }

            if( callback != null ) callback.onPlayableSelected(original);
        }

        @Override
        public void onTransition(EditorPlayable playable)
        {
            ExitTransition exitTransition = playable.getExitTransition();

            // Only INSTANT toggles to FADE; anything else (including none) becomes INSTANT.
            if( exitTransition == ExitTransition.INSTANT )
            {
                playable.setExitTransition(ExitTransition.FADE);
            }
            else
            {
                playable.setExitTransition(ExitTransition.INSTANT);
            }

            if( callback != null ) callback.addPlayable(playable);
        }

        // Restores a clip to its defaults: adjusted start and end of -1, no rotation, full music
        // and video volume and a FADE exit. Any slow-motion preview is cleared by broadcast before
        // the player and scrubber refresh.
        @Override
        public void onRefresh(EditorPlayable playable)
        {
            Logger2.i(TAG, "onRefreshItem");

            playable.setAdjustedStartMs(-1);
            playable.setAdjustedEndMs(-1);
            playable.setRotation(0.0F);
            playable.setMusicVolumeFraction(1.0F);
            playable.setVideoVolumeFraction(1.0F);
            playable.setExitTransition(ExitTransition.FADE);

            notifyClearSlowmoPreview(playable);

            refreshPlayer(0);

            if( null != scrubberBar ) scrubberBar.setDurations(durationList());

            if( callback != null ) callback.insertPlayables(playables, editorVideo);
        }

        // Tapping the clip that is already selected (matched by id) toggles play and pause by
        // broadcast; tapping another clip selects it and moves the player to its start.
        @Override
        public void onPlayableClicked(EditorPlayable p)
        {
            Logger2.i(TAG, "onItemClick: playable: " + p);

            if (isCurrentPlayable(p))
            {
                sendPlayPause();
            }
            else
            {
                selectPlayableItem(p);

                if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);

                refreshPlayer(0);

                if( callback != null ) callback.removeAt(editorVideo);
            }
        }

        @Override
        public void onDelete(final int index)
        {
            Logger2.i(TAG, "onDeleteItem");
            showDeleteConfirmDialog(index);
        }

        @Override
        public void onFlip(EditorPlayable playable)
        {
            Logger2.i(TAG, "onRotateItem: " + playable.getRotation());

            // Steps rotation by 90 degrees and wraps to 0 on reaching 360, so 270 becomes 0.
            float rotation = playable.getRotation() + 90;
            playable.setRotation(rotation >= 360.0F ? 0.0F : rotation);

            refreshPlayer(0);

            if( callback != null ) callback.insertPlayables(playables, editorVideo);
        }

        @Override
        public void onCopy(EditorPlayable playable, int position)
        {
            Logger2.i(TAG, "onDuplicateItem");
            insertDuplicate(playable, position);
        }

        // Called while a clip's range bar is dragged; selects that clip if it is not already
        // selected and previews the new trim in the scrubber before seeking to offsetMs.
        @Override
        public void onPlayableRangeChanged(EditorPlayable p, int offsetMs, int startMs, int endMs)
        {
            Logger2.i(TAG, "onRangeBarDragging: playable: " + p + ", timeMs: " + offsetMs);

            int position = playables.indexOf(p);
            Logger2.i(TAG, "onRangeBarDragging: position: " + position);
            if( position >= 0 && editorVideo != position )
            {
                selectEditorVideo(position);
                if( null != adapter) adapter.setVideoPlaying(position, recyclerView);
            }

            if( null != scrubberBar ) scrubberBar.setThumbVisible(false);

            // The scrubber shows the trim being dragged (endMs - startMs) for this clip only. If
            // the clip is not in the list, position is -1, so no entry is overridden.
            int duration = endMs - startMs;
            if( null != scrubberBar ) scrubberBar.setDurations(durationListWithOverride(position, duration));

            seekTo(editorVideo, offsetMs);
        }

        // Called when a range drag ends; the scrubber thumb hidden during dragging is shown again
        // and the durations return to the clips' stored adjusted times.
        @Override
        public void onPlayableSelected(EditorPlayable playable)
        {
            Logger2.i(TAG, "onRangeBarChanged: playable: " + playable);

            selectPlayableItem(playable);

            if( null != adapter ) adapter.setVideoPlaying(editorVideo, recyclerView);
            refreshPlayer(0);

            if( null != scrubberBar ) scrubberBar.setThumbVisible(true);

            if( null != scrubberBar ) scrubberBar.setDurations(durationList());

            if( callback != null ) callback.insertPlayables(playables, editorVideo);
        }

        @Override
        public void onDragStarted(RecyclerView.ViewHolder viewHolder)
        {
            Logger2.i(TAG, "onStartDrag");

            if( itemTouchHelper != null) itemTouchHelper.startDrag(viewHolder);
        }
    };

    /**
     * One entry per clip, each its trimmed length; a clip with adjusted start 1000 and end 4000
     * gives 3000.
     */
    private List<Integer> durationList()
    {
        List<Integer> result = new ArrayList<>();
        assert playables != null;
        for(EditorPlayable p : playables)
        {
            result.add(p.getAdjustedEndMs() - p.getAdjustedStartMs());
        }
        return result;
    }

    /**
     * Same as durationList except that the entry at index is replaced by durationMs; an index
     * outside the list leaves every entry unchanged.
     */
    private List<Integer> durationListWithOverride(int index, int durationMs)
    {
        List<Integer> result = new ArrayList<>();
        assert playables != null;
        int size = playables.size();
        for (int iii = 0; iii < size; iii++)
        {
            if( index == iii )
            {
                result.add(durationMs);
            }
            else
            {
                EditorPlayable p = playables.get(iii);
                result.add(p.getAdjustedEndMs() - p.getAdjustedStartMs());
            }
        }
        return result;
    }

    /**
     * Maps a user's scrubber position over the whole list to a clip index and an offset inside
     * that clip.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (!fromUser) return;

            Logger2.i(TAG, "onProgressChanged: " + progress);

            // Find the currently playing video, and supply the progress to it.
            int videoStartMs = 0;
            // Walks the clips' cumulative ends: with durations [3000, 5000, 2000] and progress
            // 6500, clip 0 ends at 3000, clip 1 at 8000, so index becomes 1 with videoStartMs
            // 3000.
            int index = 0;

            List<Integer> durationList = durationList();
            for(int duration : durationList)
            {
                int videoEndMs = videoStartMs + duration;
                // The last clip takes any progress past the final end, so the index never runs
                // past the list.
                if( progress < videoEndMs || index == durationList.size() - 1) break;
                index++;
                videoStartMs = videoEndMs;
            }

            if( editorVideo != index )
            {
                selectEditorVideo(index);
                if( null != adapter) adapter.setVideoPlaying(index, recyclerView);
            }
            assert playables != null;
            EditorPlayable playable = playables.get(editorVideo);
            // Converts the list-wide time back to the clip's own timeline by adding its adjusted
            // start; in the example, an adjusted start of 500 gives 6500 - 3000 + 500 = 4000.
            int offsetMs = progress - videoStartMs + playable.getAdjustedStartMs();
            seekTo(index, offsetMs);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            Logger2.i(TAG, "onStartTrackingTouch: " + seekBar.getProgress());
            scrubbing = true;
        }

        // Ending the drag lets refreshPlayer move the scrubber again and clears the callback's
        // selection.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            Logger2.i(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
            scrubbing = false;

            if( callback != null ) callback.onSelectionCleared();
        }
    };

    /**
     * Inverse of the seek mapping: sums the trimmed lengths of the clips before the selected one,
     * then adds how far timeMs lies past the selected clip's adjusted start. With durations [3000,
     * 5000], clip 1 selected, adjusted start 1000 and timeMs 2500, the result is 3000 + 1500 =
     * 4500; a timeMs at or before the start adds nothing.
     */
    private int playbackTimeOf(int timeMs)
    {
        int summed = 0;
        assert playables != null;
        for (EditorPlayable p : playables)
        {
            if( !isCurrentPlayable(p))
            {
                summed += p.getAdjustedEndMs() - p.getAdjustedStartMs();
            }
            else
            {
                assert this.playable != null;
                if( timeMs > this.playable.getAdjustedStartMs())
                {
                    summed += timeMs - this.playable.getAdjustedStartMs();
                }
                break;
            }
        }
        return summed;
    }

    /**
     * Compares by id rather than by equals, so a duplicate with its own id never counts as the
     * selected clip.
     */
    private boolean isCurrentPlayable(EditorPlayable p)
    {
        if( this.playable == null ) return false;
        return Objects.equals(this.playable.getId(), p.getId());
    }

    private void notifyClearSlowmoPreview(EditorPlayable p)
    {
        Logger2.i(TAG, "notifyClearSlowmoPreview");
        Intent intent = new Intent("EditorPlayerConstants-clearSlowmoPreview");
        intent.putExtra("playable", p);

        FragmentActivity activity = getActivity();
        if( null != activity )
        {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }


    private void notifyItemIsDragging()
    {
        Logger2.i(TAG, "notifyItemIsDragging");

        Intent intent = new Intent("EditorPlayerConstants-itemIsDragging");
        FragmentActivity activity = getActivity();
        if( null != activity )
        {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }


    private void notifyItemWasDropped()
    {
        Logger2.i(TAG, "notifyItemWasDropped");

        Intent intent = new Intent("EditorPlayerConstants-itemWasDropped");
        FragmentActivity activity = getActivity();
        if( null != activity )
        {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @Override
    public ArrayList<EditorPlayable> getPlayables()
    {
        assert playables != null;
        return playables;
    }

    @Override
    public void onDragStart()
    {
        Logger2.i(TAG, "onDragStart");

        notifyItemIsDragging();
    }

    /**
     * The copy keeps the source's media and original start and end but gets a fresh "duplicate_"
     * UUID id, so the id lookups treat it as its own clip. Clips where isYouTube is true also keep
     * their storage type.
     */
    private void insertDuplicate(EditorPlayable p, int position)
    {
        Logger2.i(TAG, "onDuplicateItem");

        String id = "duplicate_"+ UUID.randomUUID();
        EditorPlayable duplicate = p.isYouTube() ?
                new EditorPlayable(p.getVideoPath(), p.getStorageType(),
                        p.getStartMs(), p.getEndMs(), p.getThumbnail(), id, p.getFullDurationMs(), p.getInherentRotation(), p.getImagePath()) :
                new EditorPlayable(p.getVideoPath(), p.getStartMs(),
                        p.getEndMs(), p.getThumbnail(), id, p.getFullDurationMs(), p.getInherentRotation(), p.getImagePath());
        assert playables != null;
        playables.add(position, duplicate);
        // Inserting at or before the selected index pushes the selected clip down one place, so
        // the index is bumped to stay on it.
        if( position <= editorVideo ) selectEditorVideo(editorVideo + 1);

        adapter.setPlayables(playables);
        if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);

        if( null != scrubberBar ) scrubberBar.setDurations(durationList());

        if( callback != null ) callback.insertPlayables(playables, editorVideo);
    }

    /**
     * Indices at or past the end of the list are ignored, leaving the previous selection in place;
     * the scrubber tab follows each accepted change.
     */
    private void selectEditorVideo(int newVideo)
    {
        assert playables != null;
        if (newVideo < playables.size())
        {
            editorVideo = newVideo;
            playable = playables.get(editorVideo);

            if( null != scrubberBar ) scrubberBar.setTabSelected(newVideo);
        }
    }

    /**
     * Looks the clip up with contains and indexOf, which use equals, unlike the id comparison in
     * isCurrentPlayable; a null clip or one not in the list changes nothing.
     */
    private void selectPlayableItem(EditorPlayable playable)
    {
        if( playable != null && playables.contains(playable))
        {
            editorVideo = playables.indexOf(playable);
            this.playable = playable;

            if( null != scrubberBar ) scrubberBar.setTabSelected(editorVideo);
        }
    }

    private void showDeleteConfirmDialog(final int index)
    {
        Logger2.i(TAG, "showDeleteConfirmDialog");
        DeleteConfirmDialogFragment confirmDeleteDialog = DeleteConfirmDialogFragment.newInstance(index);
        confirmDeleteDialog.setListener(this::removeItem);
        confirmDeleteDialog.show(getChildFragmentManager(), "confirm_delete_dialog_tag");
    }

    /**
     * Removing the only clip does not empty the list; the callback is told editing is finished
     * instead.
     */
    public void removeItem(int index)
    {
        Logger2.i(TAG, "onDeleteItem: " + index);

        assert playables != null;
        if( playables.size() == 1 )
        {
            Logger2.i(TAG, "remove: last item");

            if( callback != null ) callback.onEditingFinished();
            return;
        }

        playables.remove(index);
        assert adapter != null;
        adapter.setPlayables(playables);

        // Selection rules after removal: a removed clip before the selection shifts the index down
        // by one, and a removed selected clip passes the selection to the clip that slid into its
        // place.
        if( index < editorVideo )
        {
            selectEditorVideo(editorVideo-1);
            if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);
            refreshPlayer(0);
        }
        else if( index == editorVideo && editorVideo < playables.size() )
        {
            selectEditorVideo(editorVideo);
            if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);
            refreshPlayer(0);
        }

        // Removing the selected last clip leaves the index past the end, so the selection wraps to
        // the first clip. For example, with three clips and index 2 removed, the size is 2 and
        // index 0 is chosen.
        if( editorVideo >= playables.size() )
        {
            selectEditorVideo(0);
            if( null != adapter) adapter.setVideoPlaying(editorVideo, recyclerView);
            refreshPlayer(0);
        }

        Logger2.i(TAG, "remove: editorVideo: " + index);

        if( null != scrubberBar ) scrubberBar.setDurations(durationList());

        if( callback != null ) callback.insertPlayables(playables, editorVideo);
    }

    /**
     * Pauses playback in the list.
     */
    public void startPreview()
    {
        if( null != adapter ) adapter.pausePlayback();
    }

    /**
     * Resumes playback in the list.
     */
    public void stopPreview()
    {
        if( null != adapter ) adapter.resumePlayback();
    }

    private void sendPlayPause()
    {
        Intent intent = new Intent("EditorPlayerConstants-playPauseVideo");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    /**
     * Does nothing until the adapter exists and the fragment is attached; progress is the selected
     * clip's own time and is passed to the adapter together with that clip's id and slow-motion
     * range.
     */
    private void refreshPlayer(int progress)
    {
        if( null != adapter && isAdded() )
        {
            adapter.setProgress(progress);

            adapter.updatePlaybackProgress(
                    playable.getId(), playable.getSlowmoStartMs(), playable.getSlowmoEndMs());

            // For the scrubber bar, indicate the progress for the playing video.
            if (null != scrubberBar && !scrubbing) scrubberBar.setCurrentTime(playbackTimeOf(progress));
        }
    }

    /**
     * With no callback set, seeks are dropped; otherwise the clip index and the time in that
     * clip's own timeline go to callback.moveItem.
     */
    private void seekTo(final int index, final int timeMs)
    {
        if( callback == null) return;

        callback.moveItem(index, timeMs);
    }

    /**
     * Also registers this fragment as the callback's PlayableProvider, through which getPlayables
     * exposes the live list.
     */
    public void setCallback(EditorCallback callback)
    {
        this.callback = callback;
        if( callback != null ) this.callback.setPlayableProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger2.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "* onCreate");

        Bundle arguments = getArguments();
        // Without a "playableList" argument an error is presented and onCreate returns before any
        // receiver is registered, leaving playables null.
        if( arguments == null || !arguments.containsKey("playableList"))
        {
            Logger2.i(TAG, "* onCreate: Invalid extras");
            InfoPresenter.presentForFragmentById$default(this, EditorStrings.errorInvalidExtras, null, null, null, 28, null);
            return;
        }

        playables = requireArguments().getParcelableArrayList("playableList");
        selectEditorVideo(requireArguments().getInt("playlistIndex", 0));

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(allowDeleteOrReorderReceiver, new IntentFilter("EditorPlayerConstants-allowDeleteOrReorder"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(playlistVideoReceiver, new IntentFilter("EditorPlayerConstants-playlistVideo"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(playableListChangedReceiver, new IntentFilter("EditorPlayerConstants-cardListChanged"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(reorderTouchReceiver, new IntentFilter("EditorPlayerConstants-reorderTouchEvent"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(showExtrasReceiver, new IntentFilter("EditorPlayerConstants-showExtras"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(updateProgressReceiver, new IntentFilter("EditorPlayerConstants-updateProgress"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(updatePlayableAdjustedTimesReceiver, new IntentFilter("EditorPlayerConstants-updatePlayableList"));
    }

    /**
     * Builds the list, attaches drag-and-drop through an ItemTouchHelper driven by AppConfig,
     * which calls back onDragStart and onDrop, and wires the scrubber to seekListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(LayoutIds.fragmentEditorList, container, false);

        // Set up the recycler view
        recyclerView = v.findViewById(EditorIds.clipList);
        if (null != recyclerView) recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Drag and drop reordering of the list items
        AppConfig callback = new AppConfig(EditorListFragment.this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Boot the adapter
        Context context = requireContext();
        // Before any list is loaded the adapter gets an empty list instead of null.
        List<EditorPlayable> playables = this.playables == null ? CollectionsKt.<EditorPlayable>emptyList() : this.playables;

        adapter = new EditorRecyclerAdapter(context, playables, editorVideo);

        if (null != recyclerView) recyclerView.setAdapter(adapter);

        if (null != adapter) adapter.setListener(itemActionListener);

        scrubberBar = v.findViewById(EditorIds.scrubberBar);
        // The scrubber starts on tab 0 at time 0; onResume's refreshPlayer then moves it to the
        // selected clip.
        if( null != scrubberBar )
        {
            scrubberBar.setDurations(durationList());
            scrubberBar.setTabSelected(0);
            scrubberBar.setCurrentTime(0);
            scrubberBar.setOnSeekBarChangeListener(seekListener);
        }

        return v;
    }

    /**
     * Unregisters each of the seven receivers registered in onCreate.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Logger2.i(TAG, "* onDestroy");

        CommonUtils.unregisterQuietly(getActivity(), allowDeleteOrReorderReceiver);
        CommonUtils.unregisterQuietly(getActivity(), playlistVideoReceiver);
        CommonUtils.unregisterQuietly(getActivity(), playableListChangedReceiver);
        CommonUtils.unregisterQuietly(getActivity(), updateProgressReceiver);
        CommonUtils.unregisterQuietly(getActivity(), reorderTouchReceiver);
        CommonUtils.unregisterQuietly(getActivity(), showExtrasReceiver);
        CommonUtils.unregisterQuietly(getActivity(), updatePlayableAdjustedTimesReceiver);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Logger2.i( TAG, "* onPause: editorVideo: " +  editorVideo);
    }

    /**
     * Re-applies the list and selection that broadcasts may have changed while the fragment was
     * not resumed.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Logger2.i(TAG, "* onResume: editorVideo: " +  editorVideo);

        if( null != adapter ) adapter.setPlayables(playables);

        if( null != adapter ) adapter.setVideoPlaying(editorVideo, recyclerView);

        refreshPlayer(0);
    }

    /**
     * Moves a dragged item to its drop position.
     *
     * @param from item original position
     * @param to   item new position
     */
    @Override
    public void onDrop(int from, int to)
    {
        // The dropped notice is sent before any early return, so listeners hear of every drop,
        // including one back to the same position.
        Logger2.i(TAG, "onDrop: from " + from + " to " + to);

        notifyItemWasDropped();

        if( from == to ) return;

        if( playables == null ) return;
        // The selected clip is captured before the move so the selection can follow it afterwards:
        // for [A, B, C] with A selected and a move from 0 to 2, the list becomes [B, C, A] and A
        // is found again at index 2.
        EditorPlayable playable = CollectionsKt.getOrNull(playables, editorVideo);
        EditorPlayable item = CollectionsKt.getOrNull(playables, from);
        if( item == null )
        {
            Logger2.i(TAG, "commitListItemMove: from item not found");
            return;
        }

        playables.remove(from);
        playables.add(to, item);

        if( null != adapter ) adapter.setPlayables(playables);
        if( playable != null ) selectEditorVideo(playables.indexOf(playable));
        if( null != adapter ) adapter.setVideoPlaying(editorVideo, recyclerView);

        refreshPlayer(0);
        Logger2.i(TAG, "commitListItemMove: editorVideo: " + editorVideo);

        if( null != scrubberBar ) scrubberBar.setDurations(durationList());

        if( callback != null ) callback.insertPlayables(playables, editorVideo);
    }

    /**
     * Exposed as the static Companion instance; newInstance stores the list and start index under
     * the keys onCreate reads.
     */
    public static final class Factory
    {
        private Factory()
        {
        }

        public EditorListFragment newInstance(ArrayList<EditorPlayable> playableList, int playlistVideo)
        {

            EditorListFragment fragment = new EditorListFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("playableList", playableList);
            args.putInt("playlistIndex", playlistVideo);
            fragment.setArguments(args);
            return fragment;
        }

    }

}
