/*
 * Shows two seek bars that set a video level and a music level, and reports each change to an
 * optional listener along with both current levels. The starting levels come from the arguments
 * bundle built by newInstance. They stay at 100 when the bundle lacks either key. A music level of
 * -1 hides the music bar and shows an add button instead, and clicks on that button are forwarded
 * to the listener. All three icons are tinted with the same color resource before they are shown.
 */
package app.music;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.colors.ColorFilters;
import logging.Logger2;
import com.cytevo.android.sauce.R;

public class EqualizerFragment extends Fragment {
    /**
     * Both levels start at 100 and are replaced in onCreate only when the arguments hold both
     * keys.
     */
    private int videoLevel = 100;
    private int musicLevel = 100;
    /**
     * May stay null; each call through it is guarded, so events before setListener are dropped.
     */
    private EqualizerListener listener;

    private void onAddButtonClicked(View view) {
        Logger2.info("EqualizerFragment", "musicAddButton: onClick");
        if (this.listener != null) {
            listener.onAddClicked();
        }
    }

    /**
     * The levels travel in the arguments bundle, so onCreate reads them back even when the system
     * recreates the fragment.
     */
    public static EqualizerFragment newInstance(int musicLevel, int videoLevel) {
        Logger2.debug("EqualizerFragment", "newInstance: "+musicLevel+", "+videoLevel);
        final EqualizerFragment fragment = new EqualizerFragment();
        final Bundle args = new Bundle();
        args.putInt("musicLevel", musicLevel);
        args.putInt("videoLevel", videoLevel);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(EqualizerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("EqualizerFragment", "onCreate");
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Both keys must be present; if only one is, neither level is read and both keep 100.
        if (args != null && args.containsKey("musicLevel") && args.containsKey("videoLevel")) {
            musicLevel = args.getInt("musicLevel");
            videoLevel = args.getInt("videoLevel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug("EqualizerFragment", "onCreateView");
        View view = inflater.inflate(R.layout.equalizer_fragment, container, false);

        final SeekBar bar1 = (SeekBar) view.findViewById(R.id.seekbar_video);
        // The progress is set before the change listener is attached, so this initial value does
        // not call onLevelsChanged.
        bar1.setProgress(videoLevel);
        bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final String TAG = "EqualizerFragment";
                Logger2.info(TAG, "onProgressChanged: video: " + progress);
                // fromUser is not checked, so programmatic changes also notify. Only the video
                // level changes here, but the listener always gets both values, with music at its
                // last stored level.
                videoLevel = progress;
                if (listener != null) {
                    listener.onLevelsChanged(musicLevel, videoLevel);
                }
            }
        });

        final SeekBar bar2 = (SeekBar) view.findViewById(R.id.seekbar_music);
        bar2.setProgress(musicLevel);
        bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final String TAG = "EqualizerFragment";
                Logger2.info(TAG, "onProgressChanged: music: " + progress);
                // Mirror of the video handler: only the music level is updated, and both levels
                // are sent.
                musicLevel = progress;
                if (listener != null) {
                    listener.onLevelsChanged(musicLevel, videoLevel);
                }
            }
        });

        View musicAddButton = view.findViewById(R.id.button_add);
        musicAddButton.setOnClickListener(view1 -> onAddButtonClicked(view1));
        Logger2.debug("EqualizerFragment", "onCreateView: musicLevel: "+musicLevel);
        // A music level of -1 means no music is set: the add button shows and the music bar is
        // gone, while any other value gives the reverse. Example: newInstance(-1, 80) shows the
        // video bar at 80 and the add button in place of the music bar.
        musicAddButton.setVisibility(musicLevel == -1 ? View.VISIBLE : View.GONE);
        bar2.setVisibility(musicLevel == -1 ? View.GONE : View.VISIBLE);

        ImageView iconAdd = (ImageView) view.findViewById(R.id.image_add);
        ImageView iconMusic = (ImageView) view.findViewById(R.id.image_music);
        ImageView iconVideo = (ImageView) view.findViewById(R.id.image_video);

        // getContext is used here, so these steps run only while the fragment is attached, as it
        // is during onCreateView.
        Drawable addDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_add);
        Drawable musicDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_music);
        Drawable videoDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_video);

        Drawable addDrawableTinted = ColorFilters.tintDrawable(getContext(), addDrawable, R.color.icon_tint);
        Drawable musicDrawableTinted = ColorFilters.tintDrawable(getContext(), musicDrawable, R.color.icon_tint);
        Drawable videoDrawableTinted = ColorFilters.tintDrawable(getContext(), videoDrawable, R.color.icon_tint);

        iconAdd.setImageDrawable(addDrawableTinted);
        iconMusic.setImageDrawable(musicDrawableTinted);
        iconVideo.setImageDrawable(videoDrawableTinted);

        return view;
    }

    /**
     * Callbacks to the host: an add request when no music is set, and the pair of levels after
     * either bar moves.
     */
    public interface EqualizerListener {
        void onAddClicked();
        void onLevelsChanged(int musicLevel, int videoLevel);
    }
}
