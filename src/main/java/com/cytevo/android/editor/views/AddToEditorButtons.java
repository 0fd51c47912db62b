/*
 * Builds a centered horizontal row of MaterialButtons from an AddMoreProvider. setHelper clears
 * the row, adds a gallery button, and then adds one button per handler that the provider lists.
 * Every click first reads the current provider and does nothing if it is null or says no more can
 * be added. The gallery button opens the album picker and hands the picked Uris to the provider. A
 * handler button starts the handler's intent from the provider's fragment, so the result goes to
 * that fragment.
 */
package com.cytevo.android.editor.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cytevo.android.editor.util.AddMoreHandler;
import com.cytevo.android.sauce.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import app.album.AlbumLauncher;
import app.album.AlbumListener;
import editor.media.AddMoreProvider;
import logging.Logger2;

/**
 * Row of "add" buttons in the editor: one opens the gallery picker, and one more button per
 * AddMoreHandler starts that handler's intent. Picked media goes back through
 * AddMoreProvider.setSelectedMedia; handler results come back as request 1267 ("editorItem").
 */
public class AddToEditorButtons extends LinearLayout {

    private static final String TAG = "AddToEditorButtons";
    private static final int REQUEST_ADD_FROM_PROJECT = 1267;

    private AddMoreProvider helper;

    public AddToEditorButtons(Context context) {
        this(context, null);
    }

    public AddToEditorButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setHelper(AddMoreProvider helper) {
        this.helper = helper;
        // Clearing first means repeated calls replace the buttons instead of adding duplicates.
        removeAllViews();

        // The gallery button is added even when helper is null. In that case its click does
        // nothing.
        MaterialButton addMedia = newButton(getContext().getString(R.string.add), R.drawable.ic_add);
        addMedia.setOnClickListener(this::onAddMediaClicked);
        addView(addMedia);

        if (helper == null) {
            return;
        }
        for (AddMoreHandler handler : helper.getAddMoreHandlers()) {
            MaterialButton button = newButton(handler.getLabel(), handler.getIconRes());
            // Each listener captures its own handler, so a button stays tied to the handler it was
            // built from.
            button.setOnClickListener(v -> onHandlerClicked(handler));
            addView(button);
        }
    }

    private MaterialButton newButton(String label, int iconRes) {
        MaterialButton button = new MaterialButton(getContext());
        button.setText(label);
        button.setIconResource(iconRes);
        return button;
    }

    private void onAddMediaClicked(View view) {
        // Copied into a local so that the album callback keeps using the provider that was current
        // at click time, even if setHelper swaps it later.
        AddMoreProvider helper = this.helper;
        if (helper == null) {
            return;
        }
        if (!helper.canAddMore()) {
            Logger2.i(TAG, "onAddMediaClicked: cannot add more");
            return;
        }
        AlbumLauncher.openAlbum(getContext(), true, false, this, new AlbumListener() {
            @Override
            public void onAlbumResult(List<? extends Uri> uris, boolean debug) {
                Logger2.i(TAG, "onAlbumResult: " + uris.size());
                // Only the list is forwarded; the debug flag is ignored.
                helper.setSelectedMedia((List<Uri>) uris);
            }

            // The other two picker callbacks are empty, so those choices have no effect from this
            // row.
            @Override
            public void onGoProOpened() {
            }

            @Override
            public void onOtherFilesOpened() {
            }
        });
    }

    private void onHandlerClicked(AddMoreHandler handler) {
        AddMoreProvider helper = this.helper;
        if (helper == null) {
            return;
        }
        if (!helper.canAddMore()) {
            Logger2.i(TAG, "onHandlerClicked: cannot add more");
            return;
        }
        // The fragment must be attached for startActivityForResult to work. The result then goes
        // to this fragment, not to the activity that hosts the view.
        Fragment fragment = helper.getFragment();
        fragment.startActivityForResult(handler.getIntent(), REQUEST_ADD_FROM_PROJECT);
    }
}
