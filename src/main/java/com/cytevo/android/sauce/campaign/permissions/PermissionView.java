/*
 * Shows one permission as a row with an icon, a description and a progress spinner, all inflated
 * from a layout. setPermission reflects the permission's enabled flag through the view's selected
 * state and the choice of on or off icon. setBusy shows or hides the spinner while a change is
 * pending.
 */
package com.cytevo.android.sauce.campaign.permissions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.cytevo.android.sauce.R;

public final class PermissionView extends FrameLayout {
    public static final Companion Companion = new Companion();

    private final ImageView iconView;
    private final TextView descriptionView;
    private final CircularProgressIndicator progressIndicator;

    public PermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        // attachToRoot is true, so the inflated children become children of this FrameLayout, and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.permission_view_layout, this, true);

        iconView = findViewById(R.id.image_view);
        descriptionView = findViewById(R.id.description_text);
        progressIndicator = findViewById(R.id.permission_progress_spinner);
    }

    public final void setBusy(boolean busy) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the row does not shift when
        // busy toggles.
        progressIndicator.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setPermission(Permission permission) {
        // Selected state lets any selector resources in the layout follow the enabled flag.
        setSelected(permission.isEnabled());
        descriptionView.setText(permission.getTitleResource());
        // Enabled picks the on icon; disabled picks the off icon.
        iconView.setImageResource(permission.isEnabled() ? permission.getOnIconResource() : permission.getOffIconResource());
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
