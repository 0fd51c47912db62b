/*
 * Shows a titled row of read-only chips with a hint and an edit button, by inflating a layout into
 * this LinearLayout and reading the title and hint from XML attributes. Callers fill it through
 * setChips and hear about edit taps through setOnEditListener; a tap by itself never changes the
 * chips.
 */
package com.cytevo.android.sauce.oce;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.cytevo.android.sauce.R;

import java.util.List;

import logging.Logger2;

public
final
class ChipsListView
    extends LinearLayout {

    private final String tag = "ChipsListView";


    public
    ChipsListView (@NonNull final Context context,
                   @Nullable final AttributeSet attrs) {
        // No default style attribute is applied, so only the XML attributes and the theme supply
        // styling.
        this (context, attrs, 0);
    }


    public
    ChipsListView (@NonNull final Context context,
                   @Nullable final AttributeSet attrs,
                   final int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        Logger2.i (tag, "init");

        final LayoutInflater inflater = LayoutInflater.from (context);
        // Attaching to root makes the inflated children direct children of this view, so the
        // findViewById lookups below find them; they must run before applyAttributes, which writes
        // to those views.
        inflater.inflate (R.layout.chips_selector,
                          this,
                          true);

        editButton = findViewById (R.id.edit_button);
        chipGroup = findViewById (R.id.chip_group);
        hintText = findViewById (R.id.hint_text);
        titleText = findViewById (R.id.title_text);

        applyAttributes (context,
                         attrs);
    }


    private final MaterialButton editButton;
    private final ChipGroup      chipGroup;
    private final TextView       hintText;
    private final TextView       titleText;


    private
    void applyAttributes (@NonNull final Context context,
                          @Nullable final AttributeSet attrs) {
        Logger2.i (tag,
                   "setupChildren");

        final TypedArray typedArray = context.obtainStyledAttributes (attrs,
                                                                      R.styleable.ChipsListView);

        // Attributes are read by position in the ChipsListView styleable, index 1 for the title
        // and index 0 for the hint; a missing attribute yields null, which shows empty text.
        final String title = typedArray.getString (1);
        titleText.setText (title);

        final String hint = typedArray.getString (0);
        hintText.setText (hint);

        // editListener is read at click time, so a listener set after construction still gets the
        // tap; with none set the tap is only logged.
        editButton.setOnClickListener (view -> {
            Logger2.i (tag, "setupChildren: onClickListener: edit clicked");

            if (editListener != null) {
                editListener.onEdit (this);
            }
        });

        typedArray.recycle ();
    }


    private @Nullable
    OnEditListener editListener;


    public final
    void setOnEditListener (@NonNull final OnEditListener listener) {
        editListener = listener;
    }


    public interface OnEditListener {

        void onEdit (ChipsListView view);
    }


    /**
     * Replaces every current chip with one chip per string, in list order; duplicate strings give
     * duplicate chips.
     */
    public final
    void setChips (@NonNull final List<String> chipTexts) {
        Logger2.i (tag, "setChips");

        chipGroup.removeAllViews ();

        if (chipTexts.isEmpty ()) {
            hintText.setVisibility (View.VISIBLE);
            editButton.setText (R.string.add);

            // An invisible view still takes layout space, so this placeholder keeps the group one
            // chip tall while the hint is shown.
            final Chip spaceHolder = new Chip (getContext ());
            spaceHolder.setVisibility (View.INVISIBLE);
            chipGroup.addView (spaceHolder);

        } else {
            hintText.setVisibility (View.INVISIBLE);
            editButton.setText (R.string.edit);

            for (final String text : chipTexts) {
                final Chip chip = new Chip (getContext ());
                // Null or blank entries become "???" instead of being dropped, so the chip count
                // always equals the list size.
                if (text == null || text.isBlank ()) {
                    Logger2.i (tag,
                               "setChips: Null/blank chip text specified");
                    chip.setText ("???");
                } else {
                    chip.setText (text);
                }
                chip.setTextAppearance (R.style.AppChipTextAppearance);
                chipGroup.addView (chip);
            }
        }
    }


    @Override
    public
    void setEnabled (final boolean enabled) {
        // Only the edit button follows the enabled state; the chips and text views keep theirs.
        super.setEnabled (enabled);
        editButton.setEnabled (enabled);
    }
}
