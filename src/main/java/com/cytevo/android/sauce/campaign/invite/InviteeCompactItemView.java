/*
 * Builds one invitee tile entirely in code as a vertical, centred column: an avatar frame followed
 * by three single-line labels. The frame lays a BusyProgressBar over the avatar. The setters map
 * invite state onto the tile: setBusy drives the overlay and setInvited shows or collapses the
 * invited label. The progress bar is also exposed so callers can act on it directly.
 */
package com.cytevo.android.sauce.campaign.invite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.AvatarImageView;
import com.cytevo.android.sauce.view.BusyProgressBar;

/**
 * One entry of the compact invitee row: the user's avatar with a progress overlay shown while an
 * invite is in flight, the first and last name below it, and an "invited" label once invited.
 * Built in code, so it needs no layout resource.
 */
public final class InviteeCompactItemView extends LinearLayout {

    private final AvatarImageView avatarImageView;
    private final BusyProgressBar inviteProgressView;
    private final TextView firstNameView;
    private final TextView lastNameView;
    private final TextView invitedView;

    /**
     * Only this three-argument constructor exists, so the view is created with new rather than
     * inflated from XML. Children are added in the order they appear on screen.
     */
    public InviteeCompactItemView(@NonNull final Context context,
                                  @Nullable final AttributeSet attributeSet,
                                  final int defStyle) {
        super(context, attributeSet, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        final FrameLayout avatarFrame = new FrameLayout(context);
        avatarImageView = new AvatarImageView(context, null);
        avatarFrame.addView(avatarImageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Added after the avatar, so the FrameLayout draws it on top, with both centred in the
        // frame.
        inviteProgressView = new BusyProgressBar(context, null);
        avatarFrame.addView(inviteProgressView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        addView(avatarFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // newLabel also adds each label to this layout, so these three calls fix the order below
        // the avatar: first name, last name, invited.
        firstNameView = newLabel(context);
        lastNameView = newLabel(context);
        invitedView = newLabel(context);
        invitedView.setText(R.string.invited);
        // GONE rather than INVISIBLE, so the tile reserves no space for the label until
        // setInvited(true).
        invitedView.setVisibility(View.GONE);
    }

    /**
     * Creates a centred single-line label that ends in an ellipsis when too long, and appends it
     * to this column as a side effect.
     */
    private TextView newLabel(final Context context) {
        final TextView label = new TextView(context);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public void setUserId(@Nullable final String userId) {
        avatarImageView.setUserId(userId);
    }

    public void setFirstName(@Nullable final String firstName) {
        firstNameView.setText(firstName);
    }

    public void setLastName(@Nullable final String lastName) {
        lastNameView.setText(lastName);
    }

    public void setBusy(final boolean busy) {
        inviteProgressView.setBusy(busy);
    }

    public void setInvited(final boolean invited) {
        invitedView.setVisibility(invited ? View.VISIBLE : View.GONE);
    }

    @NonNull
    public BusyProgressBar getInviteProgressView() {
        return inviteProgressView;
    }
}
