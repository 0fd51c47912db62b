/*
 * Hosts one music-picking fragment under a toolbar and returns the picked track to the caller. On
 * first creation it adds either TutorialChooseMusicFragment or a MusicChooserFragment seeded with
 * the incoming track. After recreation it finds the restored fragment in the content container
 * instead. In both cases the activity then registers itself as that fragment's listener, because a
 * listener set through a setter is not restored with the fragment. onMusicItemReady sets RESULT_OK
 * with the track and finishes.
 */
package com.cytevo.android.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;

import app.core2.UploadErrorActivity;
import app.music.GenreListener;
import app.music.MusicChooserFragment;
import app.tutorial.music.TutorialChooseMusicFragment;
import logging.Logger2;

/**
 * Lets the user choose the editor music. Launched with "musicItem" (the current choice) and,
 * from the tutorial, "tutorial" = true. Returns RESULT_OK with the chosen "musicItem" (request
 * 1243 in EditorActivity and TutorialEditorActivity).
 */
public final class ChooseMusicActivity extends UploadErrorActivity implements GenreListener {

    private static final String TAG = "ChooseMusicActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        boolean tutorial = getIntent().getBooleanExtra("tutorial", false);
        Fragment fragment;
        // The fragment is added only when there is no saved state, so no second copy is stacked on
        // top of the one the fragment manager restores.
        if (savedInstanceState == null) {
            // May be null when no track was passed. Only the non-tutorial fragment receives it.
            MusicItem musicItem = getIntent().getParcelableExtra("musicItem");
            fragment = tutorial
                    ? new TutorialChooseMusicFragment()
                    : MusicChooserFragment.factory.newInstance(musicItem, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_single_fragment_content, fragment).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.activity_single_fragment_content);
        }
        // Registration sits outside the saved-state branch so that it also runs after recreation.
        // A fragment of any other type gets no listener.
        if (fragment instanceof TutorialChooseMusicFragment) {
            ((TutorialChooseMusicFragment) fragment).setFinishListener(this);
        } else if (fragment instanceof MusicChooserFragment) {
            ((MusicChooserFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onMusicItemReady(MusicItem musicItem) {
        Logger2.info(TAG, "onMusicItemReady: " + musicItem);
        Intent data = new Intent();
        data.putExtra("musicItem", musicItem);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key. Leaving this way sets no result, because
        // only onMusicItemReady calls setResult.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
