/*
 * Tutorial step showing the share layout, where tapping the share button finishes the step through
 * finishDelayed.
 */
package app.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cytevo.android.editor.EditorPlayable;

import logging.Logger2;

import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;

public class FirstTimeShareView extends FirstTimeStepView {

	public FirstTimeShareView(Context context, EditorPlayable playable) {
		super(context, playable);
		LayoutInflater.from(context).inflate(LayoutIds.shareLayout, this);
        ((ImageView) findViewById(EditorIds.shareButton)).setOnClickListener(this::onShareClicked);
	}

	/**
	 * The click only logs and ends the tutorial step; no sharing is started from this method.
	 */
	private void onShareClicked(View v) {
		Logger2.info("FirstTimeEditingFragmentShare", "saveImage: onClick");
		finishDelayed();
	}
}
