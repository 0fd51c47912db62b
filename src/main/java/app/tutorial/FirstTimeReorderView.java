/*
 * Tutorial step that teaches reordering. It forwards touches on its reorder area to the editor as
 * broadcasts and finishes once the editor reports that action mode opened or an item was dropped.
 * Three local broadcast receivers are registered in the constructor and unregistered in
 * onDetachedFromWindow. A one-shot layout listener records the reorder view's screen position,
 * which the touch listener uses to shift each forwarded event. While an item is being dragged the
 * overlay is hidden.
 */
package app.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytevo.android.editor.EditorPlayable;

import app.core2.CommonUtils;
import logging.Logger2;

import app.player.ui.EditorIds;
import app.player.ui.LayoutIds;

public class FirstTimeReorderView extends FirstTimeStepView {

	private View reorderView;
	/**
	 * Screen position of reorderView from its first global layout; both stay 0 until then, so
	 * earlier touches are shifted only by the +100 on y.
	 */
	private int locationX = 0;
	private int locationY = 0;

	public FirstTimeReorderView(Context context, EditorPlayable playable) {
		super(context, playable);
		// The receiver fields are already initialized here, because field initializers run before
		// the rest of the constructor body.
		LocalBroadcastManager.getInstance(context).registerReceiver(actionModeOpenedReceiver,
                new IntentFilter("EditorPlayerConstants-actionModeOpened"));
		LocalBroadcastManager.getInstance(context).registerReceiver(itemDraggingReceiver,
                new IntentFilter("EditorPlayerConstants-itemIsDragging"));
		LocalBroadcastManager.getInstance(context).registerReceiver(itemDroppedReceiver,
                new IntentFilter("EditorPlayerConstants-itemWasDropped"));
		LayoutInflater.from(context).inflate(LayoutIds.reorderLayout, this);
		reorderView = findViewById(EditorIds.reorderView);
		reorderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				reorderView.getLocationOnScreen(location);
				Logger2.info("FirstTimeEditingFragmentReorder",
						"onGlobalLayout: "
							+ "location X: " + location[0] + ", " + "location Y: " + location[1]);
				locationX = location[0];
				locationY = location[1];
				// Removing the listener after its first call fixes the position at the first
				// layout; later layout changes do not update it.
				reorderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		reorderView.setOnTouchListener((v, event) -> {
			Logger2.info("FirstTimeEditingFragmentReorder", "setOnTouchListener");
            Intent i = new Intent("EditorPlayerConstants-reorderTouchEvent");
            // Shift the touch from this view's screen position before forwarding it
            MotionEvent copy = MotionEvent.obtain(event);
            // Event coordinates are view-local, so with the view at screen (40, 300) a touch at
            // (10, 20) is forwarded as (10-40, 20-300+100) = (-30, -180).
            copy.offsetLocation(-locationX, -locationY + 100);
            i.putExtra("motionEvent", copy);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
			// Returning true consumes every touch on the reorder view, so the event reaches the
			// editor only through the broadcast.
			return true;
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger2.info("FirstTimeEditingFragmentReorder", "onDetachedFromWindow");
		super.onDetachedFromWindow();
		// Each receiver registered in the constructor is unregistered when the view leaves its
		// window, so the step stops reacting to editor broadcasts after detaching.
		CommonUtils.unregisterQuietly(getContext(), actionModeOpenedReceiver);
        CommonUtils.unregisterQuietly(getContext(), itemDraggingReceiver);
        CommonUtils.unregisterQuietly(getContext(), itemDroppedReceiver);
	}
	
	private BroadcastReceiver actionModeOpenedReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			Logger2.info("FirstTimeEditingFragmentReorder", "actionModeOpenedReceiver");
			// Opening action mode first asks the editor to show its extras, then ends this step.
			Intent i = new Intent("EditorPlayerConstants-showExtras");
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
			finishDelayed();
	    }
	};	
	
	private BroadcastReceiver itemDraggingReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Logger2.info("FirstTimeEditingFragmentReorder", "itemIsDraggingReceiver");
	        // INVISIBLE keeps the view attached, so its receivers stay registered and the later
	        // drop broadcast can still finish the step.
	        setVisibility(View.INVISIBLE);
	    }
	};		
	
	private BroadcastReceiver itemDroppedReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Logger2.info("FirstTimeEditingFragmentReorder", "itemWasDroppedReceiver");
	        // A drop finishes the step; if a drag hid the overlay, it stays invisible.
	        finishDelayed();
	    }
	};	
	
}
