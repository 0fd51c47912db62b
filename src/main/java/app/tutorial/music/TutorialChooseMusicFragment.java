/*
 * Runs the music step of a tutorial: the default music items are listed under the default genre's
 * image, and a full-screen TutorialMusicView popup covers the list. The popup's callbacks drive
 * the flow: onItemSelected marks the first item in the adapter and starts playing an asset track,
 * and onFinish hands that first item to the GenreListener. The popup is shown after layout and
 * sized against the list's first row. onDestroy releases the player and dismisses the popup.
 */
package app.tutorial.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.cytevo.android.music.MusicGenreItem;
import com.cytevo.android.music.MusicItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.recyclerview.decoration.EdgeSpacingItemDecoration;

import app.music.ChooseMusicAdapter;
import app.music.GenreListener;
import app.music.MusicColor;
import app.music.MusicId;
import app.music.MusicLayout;

import feedback.ImageLoader;
import logging.Logger2;

public class TutorialChooseMusicFragment extends Fragment
        implements TutorialMusicView.TutorialMusicViewListener {
    private static final String TAG = "TutorialChooseMusicFragment";

    private RecyclerView recyclerView;
    private ChooseMusicAdapter adapter;

    private Picasso imageLoader;

    private MusicGenreItem genre;
    /**
     * Replaced in onCreate; both callbacks read index 0, so the default items must hold at least
     * one entry by then.
     */
    private List<MusicItem> musicItems = new ArrayList<>();

    private GenreListener finishListener;

    private TutorialMusicView musicView;
    private PopupWindow popupWindow;

    private View anchorView;

    /**
     * Set by onItemSelected and released in onDestroy.
     */
    private MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "* onCreate");
        super.onCreate(savedInstanceState);

        genre = MusicGenreItem.getDefault();
        musicItems = MusicItem.getDefaultItems();

        Context context = getContext();
        imageLoader = ImageLoader.get(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG, "* onCreateView");

        View view = inflater.inflate(MusicLayout.fragment_tutorial_choose_music, container, false);

        // Root content view of the activity, used to place the popup over the whole screen.
        anchorView = getActivity().findViewById(android.R.id.content);

        // header:
        ImageView headerIconView = (ImageView) view.findViewById(MusicId.genre_image);
        // The placeholder shows while the genre image loads.
        imageLoader.load(genre.getImageUrl()).placeholder(MusicColor.placeholder).into(headerIconView);

        // base
        recyclerView = (RecyclerView) view.findViewById(MusicId.music_list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 6dp to pixels: at density 2.0 this gives 12.
        int decorationSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6,
                dm);
        recyclerView.addItemDecoration(new EdgeSpacingItemDecoration(decorationSize));

        adapter = new ChooseMusicAdapter(musicItems);
        recyclerView.setAdapter(adapter);

        final TutorialChooseMusicFragment self = this;
        // Posted so the popup shows after the layout pass. showAtLocation needs an attached
        // anchor. showMusicView reads the first row's height, or waits for the layout that makes
        // that row.
        anchorView.post(() -> self.showMusicView());

        return view;
    }

    private void showMusicView() {
        Logger2.info(TAG, "contentView.post()");

        musicView = new TutorialMusicView(getContext());
        musicView.setTutorialMusicViewListener(this);

        // Sized to fill the screen, so the overlay covers the whole list.
        popupWindow = new PopupWindow(
                musicView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Not focusable, so the popup does not take input focus away from the activity window.
        popupWindow.setFocusable(false);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);

        // text gap:
        View first = recyclerView.getLayoutManager().findViewByPosition(0);
        if (first != null) {
            int gapHeight = first.getHeight();
            musicView.setGapHeight(gapHeight);
        } else {
            // The first row has not been laid out yet, so wait for a layout pass that produces it;
            // the listener then removes itself so the height is set only once.
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    View row = recyclerView.getLayoutManager().findViewByPosition(0);
                    if (row != null) {
                        recyclerView.removeOnLayoutChangeListener(this);
                        musicView.setGapHeight(row.getHeight());
                    }
                }
            });
        }
    }

    /**
     * Plays the bundled track from the app's assets and returns the player, which is never null;
     * on IOException it is returned without having been started.
     */
    public static MediaPlayer playMusic(Context context) {
        Logger2.info(TAG, "playMusic");

        MediaPlayer mediaPlayer = null;
        AssetFileDescriptor afd = null;
        String mp3File = "full_dynamite-2_0169.mp3";

        try {
            mediaPlayer = new MediaPlayer();
            afd = context.getAssets().openFd(mp3File);

            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare blocks the calling thread until the track is ready.
            mediaPlayer.prepare();

            mediaPlayer.start();
        } catch (IOException e) {
            Logger2.error(TAG, "playMusic: IOException", e);
        } finally {
            // The descriptor is closed whether or not setup worked; the player keeps its own data
            // source after setDataSource.
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
                Logger2.error(TAG, "playMusic: IOException2", e);
            }
        }

        return mediaPlayer;
    }

    /**
     * A released player cannot be used again, so callers drop their reference afterwards, as
     * onDestroy does.
     */
    public static void stopMusic(MediaPlayer player) {
        Logger2.debug(TAG, "stopMusic");

        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopMusic(player);
        player = null;

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setFinishListener(GenreListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public void onItemSelected() {
        Logger2.info(TAG, "onItemSelected");

        // The tutorial always uses the first default item, whichever row is on screen.
        adapter.selectItem(musicItems.get(0));
        player = playMusic(getContext());
    }

    @Override
    public void onFinish() {
        Logger2.info(TAG, "onFinish");

        if (finishListener != null) {
            finishListener.onMusicItemReady(musicItems.get(0));
        } else {
            Logger2.info(TAG, "onItemSelected: run: null");
        }

        // don't stop music here...
    }
}
