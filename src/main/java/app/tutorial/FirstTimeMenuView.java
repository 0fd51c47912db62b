/*
 * Menu tutorial step: shows a hint with an inline menu icon. Tapping the menu button asks the
 * editor to open its menu and finishes the step.
 */
package app.tutorial;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytevo.android.editor.EditorPlayable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.player.ui.DrawableIds;
import app.player.ui.EditorIds;
import app.player.ui.EditorStrings;
import app.player.ui.LayoutIds;

public class FirstTimeMenuView extends FirstTimeStepView {

    public FirstTimeMenuView(Context context, EditorPlayable playable) {
        super(context, playable);
        LayoutInflater.from(context).inflate(LayoutIds.FIRST_TIME_MENU, this);
        TextView menuText = findViewById(EditorIds.MENU_TEXT);
        // The hint must contain the five-character marker. indexOf finds its first occurrence, and
        // the span covers exactly those five characters so the icon draws in their place.
        String text = getContext().getString(EditorStrings.MENU_HINT);
        int menuIndex = text.indexOf("*-*-*");
        SpannableString spanned = new SpannableString(text);
        // Replace the placeholder with the menu icon
        spanned.setSpan(
                new ImageSpan(getContext().getApplicationContext(), DrawableIds.MENU_ICON),
                menuIndex,
                menuIndex + 5,
                0);
        menuText.setText(spanned);
        findViewById(EditorIds.MENU_BUTTON).setOnClickListener(this::openMenu);
    }

    private void openMenu(View view) {
        Intent intent = new Intent("EditorPlayerConstants-openMenu");
        intent.putExtra("open", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // The host follows with showAddClipStep, which closes the menu again one second later.
        finishStep(false);
    }
}
