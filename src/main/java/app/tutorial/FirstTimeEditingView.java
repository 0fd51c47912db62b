/*
 * Runs a first-run editing tutorial as an overlay that shows one step view at a time in a
 * container and controls the editor only through local broadcasts. Each step view reports
 * completion through its listener, and that listener calls the method for the next step. Other
 * steps wait for player progress broadcasts instead: the pair of currentVideo and currentTutorial
 * picks the next step once playback passes a threshold. Each method that builds a step view first
 * sets currentTutorial, so the receivers react only to the stage entered last. The skip button and
 * the final share step both end the tutorial through the host listener.
 */
package app.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytevo.android.editor.EditorItem;
import com.cytevo.android.editor.EditorPlayable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core2.CommonUtils;

import analytics2.Analytics;

import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;
import logging.Logger2;

public class FirstTimeEditingView extends FrameLayout {
    /**
     * Host callbacks. onFinished is called when the user skips or finishes sharing. isFinishing
     * lets the receivers and the play step ignore events once the host is closing.
     */
    public interface FirstTimeViewListener {
        void onFinished();
        boolean isFinishing();
    }
    /**
     * The steps read indices 0 to 4, so the list must supply all five. Index 0 serves the play,
     * filter, menu, music, reorder and share steps; 1 the slider; 2 extras; 3 both slow-motion
     * slides; 4 fast motion.
     */
    private EditorItem<EditorPlayable> items;
    private FrameLayout container;
    private FirstTimeViewListener viewListener;
    private TextView skipButton;
    /**
     * Playlist index last reported by videoReceiver; it stays 0 until the first report.
     */
    private int currentVideo = 0;
    /**
     * Stage number that progressReceiver checks together with currentVideo. It does not only rise:
     * extras is 5 and the reorder step after it is 3.
     */
    private int currentTutorial = 1;

    public FirstTimeEditingView(Context context, EditorItem<EditorPlayable> items) {
        super(context);
        this.items = items;
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_EDITING, this);
        // Receivers are skipped in the layout preview. Both receiver fields are already assigned
        // here, because field initializers run right after super().
        if (!isInEditMode()) {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(videoReceiver, new IntentFilter("EditorPlayerConstants-playlistVideo"));
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(progressReceiver, new IntentFilter("EditorPlayerConstants-updateProgress"));
        }
        Analytics.getInstance(getContext()).trackEvent(getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_INTRO_ACTION));
        container = findViewById(EditorIds.CONTAINER);
        skipButton = findViewById(EditorIds.SKIP_BUTTON);
        // Skip ends the whole tutorial, not just the current step.
        skipButton.setOnClickListener(this::onSkipClicked);
        // Starts at stage 1 with the tap-to-play step.
        showIntroStep();
    }

    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which is also the index that, together with stage 12,
            // triggers the share step.
            currentVideo = intent.getIntExtra("EditorPlayerConstants-playlistVideo", 0);
            Logger2.log("FirstTimeEditingView", "playerVideoReceiver: currentVideo: " + currentVideo);
        }
    };
    // Advances the tutorial once playback of the current clip reaches the step's position
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("FirstTimeEditingView", "playerProgressReceiver: currentVideo: " + currentVideo + ", currentTutorial: " + currentTutorial);
            // isTutorialFinishing is true until a host listener is set, so every progress event
            // before that is ignored.
            if (isTutorialFinishing()) {
                Logger2.log("FirstTimeEditingView", "playerProgressReceiver: tutorialFinishing");
                return;
            }
            // For example, on video 1 at stage 1 a progress value of 15001 pauses playback and
            // shows the slider, which sets stage 2 so this branch cannot fire again.
            if (currentVideo == 1 && currentTutorial == 1) {
                if (intent.getIntExtra("EditorPlayerConstants-updateProgress", 0) > 15000) {
                    pausePlayback();
                    showSliderStep();
                }
            } else if (currentVideo == 2 && currentTutorial == 7) {
                if (intent.getIntExtra("EditorPlayerConstants-updateProgress", 0) > 2500) {
                    pausePlayback();
                    showFastmoSlideA();
                }
            } else if (currentVideo == 2 && currentTutorial == 8) {
                if (intent.getIntExtra("EditorPlayerConstants-updateProgress", 0) > 5000) {
                    pausePlayback();
                    showFastmoSlideB();
                }
            } else if (currentVideo == 3 && currentTutorial == 9) {
                if (intent.getIntExtra("EditorPlayerConstants-updateProgress", 0) > 2000) {
                    pausePlayback();
                    showFastmoStep();
                }
            } else if (currentVideo == 3 && currentTutorial == 10) {
                if (intent.getIntExtra("EditorPlayerConstants-updateProgress", 0) > 3500) {
                    toggleFastmoThenMenu();
                }
            } else if (currentVideo == 0 && currentTutorial == 12) {
                showEndStep();
            }
        }
    };

    public void setFirstTimeEditingViewListener(FirstTimeViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * Empties the overlay and hands control to the host; both skip and the end of sharing come
     * through here.
     */
    private void finishCurrentStep() {
        container.removeAllViews();
        if (viewListener != null) {
            viewListener.onFinished();
        }
    }

    private void onSkipClicked(View view) {
        finishCurrentStep();
    }

    /**
     * Reached from the menu step. It shows a blank placeholder and, 1000 ms later, closes the menu
     * and moves on to extras.
     */
    private void showAddClipStep() {
        container.removeAllViews();
        container.addView(new View(getContext()));
        skipButton.setVisibility(View.GONE);
        postDelayed(this::closeMenuThenShowExtras, 1000);
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "add clip");
    }

    /**
     * Sends openMenu with open set to false, then installs the extras step at stage 5.
     */
    private void closeMenuThenShowExtras() {
        Intent intent = new Intent("EditorPlayerConstants-openMenu");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        showExtrasStep();
    }

    /**
     * Runs 2500 ms after the extras long-press. It sends showExtras without a playable extra, then
     * shows the reorder step.
     */
    private void openExtrasMenu() {
        Intent intent = new Intent("EditorPlayerConstants-showExtras");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        showExtrasMenuStep();
    }

    /**
     * Reached from the extras view's long-press; it hides skip until the reorder step shows it
     * again.
     */
    private void showExtrasIntro() {
        container.removeAllViews();
        container.addView(new View(getContext()));
        skipButton.setVisibility(View.GONE);
        postDelayed(this::openExtrasMenu, 2500);
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "extras");
    }

    /**
     * The fast-motion step is done. Playback resumes and the stage stays 10, so progressReceiver
     * calls toggleFastmoThenMenu once progress on video 3 passes 3500.
     */
    private void showFastmoStepDelayed() {
        container.removeAllViews();
        container.addView(new View(getContext()));
        playPlayback();
        skipButton.setVisibility(View.GONE);
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "fastmo");
    }

    /**
     * Target of the 2500 ms delay in toggleFastmoThenMenu.
     */
    private void showMenuStepDelayed() {
        showMenuStep();
    }

    /**
     * Runs after the filter swipe; the filter view has already resumed playback. Stage 7 makes
     * progressReceiver wait for video 2 to pass 2500.
     */
    private void showFilterStep() {
        container.removeAllViews();
        container.addView(new View(getContext()));
        skipButton.setVisibility(View.GONE);
        currentTutorial = 7;
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "filter");
    }

    /**
     * The music step is done, so this asks the editor to choose music. The stage stays 12, and the
     * next progress event on video 0 shows the share step.
     */
    private void onMusicChosen() {
        Intent intent = new Intent("EditorPlayerConstants-chooseMusic");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        container.removeAllViews();
        container.addView(new View(getContext()));
        skipButton.setVisibility(View.GONE);
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "music");
    }

    /**
     * Runs after the intro tap: a blank placeholder while playback runs. Stage 1 stays, so
     * progress past 15000 on video 1 opens the slider.
     */
    private void showPlayStep() {
        container.removeAllViews();
        skipButton.setVisibility(View.GONE);
        container.addView(new View(getContext()));
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "play");
    }

    /**
     * Given to the play view as its TutorialFinishingCallback.
     */
    private boolean checkTutorialFinishing() {
        return isTutorialFinishing();
    }

    private void onReorderDone() {
        showMusicStep();
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "reorder");
    }

    /**
     * Final step: records the share step and share events, then ends the tutorial through the
     * host.
     */
    private void onShareFinished() {
        Logger2.log("FirstTimeEditingView", "tutorialShare: onFinish");
        Analytics.getInstance(getContext())
                .trackWithLabel(
                        getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                        getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                        "share");
        Analytics.getInstance(getContext())
                .trackEvent(
                        getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                        getResources().getString(EditorStrings.ANALYTICS_SHARE_ACTION));
        finishCurrentStep();
    }

    private void onSliderChanged() {
        // Sets item 1 to end at 15000 ms and sends the changed playable to the player before the
        // filter step is shown.
        EditorPlayable destroyedPlayable = items.get(1);
        destroyedPlayable.setAdjustedEndMs(15000);
        updatePlayable(destroyedPlayable);
        showFilterTutorial();
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "slider");
    }

    /**
     * Slide A is done, so playback resumes. Stage 8 remains, so the next pause comes on video 2
     * past 5000.
     */
    private void showSlowmoOneStep() {
        container.removeAllViews();
        container.addView(new View(getContext()));
        playPlayback();
        skipButton.setVisibility(View.GONE);
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "slowmo one");
    }

    /**
     * Slide B is done, so playback resumes. Stage 9 makes progress past 2000 on video 3 open the
     * fast-motion step.
     */
    private void showSlowmoTwoStep() {
        container.removeAllViews();
        container.addView(new View(getContext()));
        playPlayback();
        skipButton.setVisibility(View.GONE);
        currentTutorial = 9;
        Analytics.getInstance(getContext()).trackWithLabel(
                getResources().getString(EditorStrings.ANALYTICS_CATEGORY),
                getResources().getString(EditorStrings.ANALYTICS_STEP_ACTION),
                "slowmo two");
    }

    /**
     * Sends the edited playable so the player's list reflects the change.
     */
    private void updatePlayable(EditorPlayable playable) {
        Intent intent = new Intent("EditorPlayerConstants-updatePlayableList");
        intent.putExtra("playable", playable);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Tells the editor which clip edits are allowed: the extras step allows both, the reorder step
     * only reordering.
     */
    private void setAllowDeleteReorder(boolean delete, boolean reorder) {
        Intent intent = new Intent("EditorPlayerConstants-allowDeleteOrReorder");
        intent.putExtra("delete", delete);
        intent.putExtra("reorder", reorder);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Pause and play share one action and differ only in the play extra.
     */
    private void pausePlayback() {
        Intent intent = new Intent("EditorPlayerConstants-playPauseVideo");
        intent.putExtra("play", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void playPlayback() {
        Intent intent = new Intent("EditorPlayerConstants-playPauseVideo");
        intent.putExtra("play", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Stage 11 has no progress branch, so playback events are ignored while the menu step waits
     * for a tap.
     */
    private void showMenuStep() {
        currentTutorial = 11;
        container.removeAllViews();
        skipButton.setVisibility(View.VISIBLE);
        pausePlayback();
        FirstTimeMenuView firstTimeMenuView = new FirstTimeMenuView(getContext(), items.get(0));
        firstTimeMenuView.setFirstTimeEditingListener(this::showAddClipStep);
        container.addView(firstTimeMenuView);
    }

    /**
     * Enables delete and reorder and pauses playback before showing the extras view for item 2.
     */
    private void showExtrasStep() {
        currentTutorial = 5;
        setAllowDeleteReorder(true, true);
        pausePlayback();
        skipButton.setVisibility(View.VISIBLE);
        container.removeAllViews();
        FirstTimeExtrasView firstTimeExtrasView = new FirstTimeExtrasView(getContext(), items.get(2));
        firstTimeExtrasView.setFirstTimeEditingListener(this::showExtrasIntro);
        container.addView(firstTimeExtrasView);
    }

    private void showFastmoStep() {
        currentTutorial = 10;
        skipButton.setVisibility(View.VISIBLE);
        container.removeAllViews();
        FirstTimeFastmoView firstTimeFastmoView = new FirstTimeFastmoView(getContext(), items.get(4));
        firstTimeFastmoView.setFirstTimeEditingListener(this::showFastmoStepDelayed);
        container.addView(firstTimeFastmoView);
    }

    /**
     * Stage 11 is set at once, so progress events arriving during the 2500 ms wait match no
     * branch.
     */
    private void toggleFastmoThenMenu() {
        currentTutorial = 11;
        container.removeAllViews();
        skipButton.setVisibility(View.GONE);
        Intent intent = new Intent("EditorPlayerConstants-toggleFastmo");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        postDelayed(this::showMenuStepDelayed, 2500);
    }

    /**
     * Stage 6 has no progress branch either; the filter swipe moves on to stage 7.
     */
    private void showFilterTutorial() {
        Logger2.log("FirstTimeEditingView", "tutorialFilter");
        currentTutorial = 6;
        container.removeAllViews();
        FirstTimeFilterView firstTimeFilterView = new FirstTimeFilterView(getContext(), items.get(0));
        firstTimeFilterView.setFirstTimeEditingListener(this::showFilterStep);
        container.addView(firstTimeFilterView);
    }

    /**
     * True when no host listener is set or the host reports that it is finishing. It gates both
     * progressReceiver and the play view's pausing.
     */
    private boolean isTutorialFinishing() {
        return viewListener == null || viewListener.isFinishing();
    }

    /**
     * Pauses playback and shows the music prompt; stage 12 is kept through the music choice until
     * the share step.
     */
    private void showMusicStep() {
        currentTutorial = 12;
        container.removeAllViews();
        pausePlayback();
        FirstTimeMusicView firstTimeMusicView = new FirstTimeMusicView(getContext(), items.get(0));
        firstTimeMusicView.setFirstTimeEditingListener(this::onMusicChosen);
        container.addView(firstTimeMusicView);
    }

    /**
     * The play view gets checkTutorialFinishing so that it stops forcing pauses once the host is
     * finishing.
     */
    private void showIntroStep() {
        currentTutorial = 1;
        container.removeAllViews();
        FirstTimePlayView firstTimePlayView = new FirstTimePlayView(getContext(), items.get(0));
        firstTimePlayView.setFirstTimeEditingListener(this::showPlayStep);
        firstTimePlayView.setTutorialFinishingCallback(this::checkTutorialFinishing);
        container.addView(firstTimePlayView);
    }

    /**
     * Stage 3 allows reordering only, and shows the reorder view for item 0.
     */
    private void showExtrasMenuStep() {
        currentTutorial = 3;
        setAllowDeleteReorder(false, true);
        container.removeAllViews();
        pausePlayback();
        skipButton.setVisibility(View.VISIBLE);
        FirstTimeReorderView firstTimeReorderView = new FirstTimeReorderView(getContext(), items.get(0));
        firstTimeReorderView.setFirstTimeEditingListener(this::onReorderDone);
        container.addView(firstTimeReorderView);
    }

    /**
     * Stage 13 has no progress branch, so once the share step is shown only the user can end it.
     */
    private void showEndStep() {
        currentTutorial = 13;
        container.removeAllViews();
        FirstTimeShareView firstTimeShareView = new FirstTimeShareView(getContext(), items.get(0));
        firstTimeShareView.setFirstTimeEditingListener(this::onShareFinished);
        container.addView(firstTimeShareView);
    }

    /**
     * The slider works on item 1, the same item onSliderChanged trims.
     */
    private void showSliderStep() {
        currentTutorial = 2;
        container.removeAllViews();
        skipButton.setVisibility(View.VISIBLE);
        FirstTimeSliderView firstTimeSliderView = new FirstTimeSliderView(getContext(), items.get(1));
        firstTimeSliderView.setFirstTimeEditingListener(this::onSliderChanged);
        container.addView(firstTimeSliderView);
    }

    /**
     * The slow-motion view built with true is slide A; its completion resumes playback at stage 8.
     */
    private void showFastmoSlideA() {
        currentTutorial = 8;
        skipButton.setVisibility(View.VISIBLE);
        container.removeAllViews();
        FirstTimeSlowmoView firstTimeSlowmoView = new FirstTimeSlowmoView(getContext(), items.get(3), true);
        firstTimeSlowmoView.setFirstTimeEditingListener(this::showSlowmoOneStep);
        container.addView(firstTimeSlowmoView);
    }

    /**
     * The same slow-motion view built with false is slide B, on the same item 3.
     */
    private void showFastmoSlideB() {
        currentTutorial = 9;
        container.removeAllViews();
        skipButton.setVisibility(View.VISIBLE);
        FirstTimeSlowmoView firstTimeSlowmoView = new FirstTimeSlowmoView(getContext(), items.get(3), false);
        firstTimeSlowmoView.setFirstTimeEditingListener(this::showSlowmoTwoStep);
        container.addView(firstTimeSlowmoView);
    }
    /**
     * Unregisters both receivers once the overlay leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommonUtils.unregisterQuietly(getContext(), videoReceiver);
        CommonUtils.unregisterQuietly(getContext(),progressReceiver);
    }
}
