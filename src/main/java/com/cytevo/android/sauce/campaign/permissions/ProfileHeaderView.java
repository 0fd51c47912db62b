/*
 * Shows a user's full name and profile picture. The constructor inflates the layout and binds the
 * two views. showProfile sets the name text and loads a low-quality user image with Picasso into
 * the ImageView, using the default profile drawable as the placeholder and as the error image.
 */
package com.cytevo.android.sauce.campaign.permissions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ImageUrls;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;

import transform.ImageTransformation;

import kotlin.collections.CollectionsKt;

public final class ProfileHeaderView extends FrameLayout {

    public static final Companion Companion = new Companion();

    private ImageView profilePicture;
    private TextView nameView;

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        LayoutInflater.from(context).inflate(R.layout.permissions_profile_header_view_layout, this, true);
        // Must run after inflation, because the views exist only once the layout is attached.
        bindViews();
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void bindViews() {
        profilePicture = findViewById(R.id.profile_picture);
        nameView = findViewById(R.id.profile_name);
    }

    public final void showProfile(String userId, String firstName, String lastName) {
        // First and last name joined with a space
        String name = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{firstName, lastName}), " ", "", "", -1, "...", null);
        nameView.setText(name);
        // Cancels any pending load into this ImageView before the new one starts.
        App.Companion.getPicasso().cancelRequest(profilePicture);
        // The same profilepic drawable shows while loading and on failure.
        App.Companion.getPicasso().load(ImageUrls.buildUserImageUrl(userId, ImageUrls.ImageQuality.LOW)).transform(new ImageTransformation()).placeholder(R.drawable.profilepic).error(R.drawable.profilepic).into(profilePicture);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
