/*
 * Custom FrameLayout that inflates the profile header layout into itself and keeps references to
 * its picture and name views. The constructor must inflate before calling bindViews, because both
 * lookups search this view's children and would return null any earlier.
 */
package com.cytevo.android.sauce.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevo.android.sauce.R;

public final class ProfileHeaderView extends FrameLayout {
    public static final Companion Companion = new Companion();
    private ImageView profilePicture;
    private TextView profileName;

    private final void bindViews() {
        this.profilePicture = (ImageView)this.findViewById(R.id.profile_picture);
        this.profileName = (TextView)this.findViewById(R.id.profile_name);
    }

    public ProfileHeaderView(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
        LayoutInflater.from(context).inflate(R.layout.profile_header_view_layout, this, true);
        this.bindViews();
    }

    /**
     * This is the constructor used when the view is declared in XML. It passes 0, so no default
     * style attribute applies.
     */
    public ProfileHeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
