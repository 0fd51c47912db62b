/*
 * Shows one video full screen: onCreate inflates a binding with a player view and a close button,
 * onStart builds a fresh ExoPlayer for the "videoUri" extra and starts playback once it is
 * prepared, and onStop detaches and releases it. Because the player is created in onStart and
 * released in onStop, coming back from the background builds a new player, and playback starts
 * again from the beginning.
 */
package com.cytevo.android.sauce.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import app.binding.FullScreenPlayerBinding;
import logging.Logger2;

/**
 * Plays the video at the "videoUri" extra full screen. The player lives from onStart to onStop.
 */
public final class FullScreenPlayerActivity extends AppCompatActivity {

    private final String tag = "FullScreenPlayerActivity";

    private FullScreenPlayerBinding binding;

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(tag, "onCreate");
        super.onCreate(savedInstanceState);
        binding = FullScreenPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.closeButton.setOnClickListener(view -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        String videoUri = getIntent().getStringExtra("videoUri");
        Logger2.info(tag, "onStart: " + videoUri);
        player = new SimpleExoPlayer.Builder(this).build();
        binding.playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(videoUri));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching the view comes before release, so the view never holds a released player; the
        // null check makes a second stop harmless.
        binding.playerView.setPlayer(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
