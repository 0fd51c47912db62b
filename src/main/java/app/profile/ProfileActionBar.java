/*
 * Puts a custom layout with the user's name and avatar into a support ActionBar and fills it from
 * AppPreferences or from given values. The constructor wires the views once. bindUser or
 * bindCurrentUser must run before a tap can open the profile page, because goToProfilePage does
 * nothing until userName is set. The context is held weakly, so once it is collected, taps and
 * bindCurrentUser return without effect.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import analytics2.Analytics;

import app.core.ImageUrls;
import transform.ImageTransformation;
import logging.Logger2;
import app.prefs.AppPreferences;

import com.squareup.picasso.Picasso;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.ProfileNavActivity;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileActionBar {

    public static final Companion companion = new Companion(null);

    /**
     * Held weakly so the bar does not keep its host context alive.
     */
    private final WeakReference<Context> contextRef;
    private final TextView nameView;
    private final ImageView avatarView;
    /**
     * Null until the first bindUser call; goToProfilePage treats it as the marker that a user is
     * bound.
     */
    private String userName;

    public ProfileActionBar(Context context, ActionBar actionBar, boolean clickable, boolean enableBackNavigation) {
        Logger2.i("ProfileActionBar", "init");
        this.contextRef = new WeakReference<>(context);

        actionBar.setCustomView(R.layout.custom_action_bar);
        actionBar.setElevation(0f);
        View view = actionBar.getCustomView();
        nameView = view.findViewById(R.id.profile_action_bar_name);
        avatarView = view.findViewById(R.id.profile_action_bar_imageView);
        // With clickable false no listeners are set, so the name and avatar ignore taps.
        if (clickable) {
            nameView.setOnClickListener(v -> {
                goToProfilePage();
            });
            avatarView.setOnClickListener(v -> {
                goToProfilePage();
            });
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  // Shows our custom layout
        if (enableBackNavigation) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Remove the left padding of the layout
            View layoutView = view.findViewById(R.id.layout);
            layoutView.setPadding(0, layoutView.getPaddingTop(), layoutView.getPaddingRight(), layoutView.getPaddingBottom());
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    private void goToProfilePage() {
        Context context = contextRef.get();
        if (context == null || userName == null) {
            return;
        }
        Logger2.i("ProfileActionBar", "goToProfilePage");
        Intent intent = new Intent(context, ProfileNavActivity.class);
        context.startActivity(intent);

        Analytics.Companion.getInstance(context)
                .logEmpty(null, context.getString(R.string.ga_page_nav_profile));
    }

    /**
     * Reads the id and names from AppPreferences on every call, so it reflects values saved since
     * the last bind.
     */
    public void bindCurrentUser() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        AppPreferences prefs = new AppPreferences(context);
        bindUser(prefs.getUsersId(), prefs.getFirstName(), prefs.getLastName());
    }

    public void bindUser(String uid, String firstName, String lastName) {
        if (nameView == null || avatarView == null) {
            return;
        }
        Logger2.i("ProfileActionBar", "setUser");

        // String.format writes a null name as "null", so two null names show as "null null".
        userName = String.format("%s %s", firstName, lastName);
        nameView.setText(userName);
        Picasso picasso = App.Companion.getPicasso();
        // A null uid throws NullPointerException here, after the name has already been shown.
        Intrinsics.checkNotNull(uid);
        picasso.load(ImageUrls.getUserImageUrl(uid))
                .transform(new ImageTransformation())
                .into(avatarView);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
