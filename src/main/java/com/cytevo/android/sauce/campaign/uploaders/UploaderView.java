package com.cytevo.android.sauce.campaign.uploaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ImageUrls;

import transform.ImageTransformation;

import app.permission.AppUtils;

import com.squareup.picasso.Picasso;
import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;

import java.util.Objects;

/**
 * A list row that shows one uploader's full name and profile picture, and gives the frame an
 * accessibility description. bind sets the name, cancels any Picasso load still aimed at the image
 * view, and starts a low-quality load of the user's picture. It then sets the frame's content
 * description, with an ordinal prefix when a position is given.
 */
public final class UploaderView extends FrameLayout {
  public static final UploaderViewCompanion Companion = new UploaderViewCompanion();

  private final TextView nameText;
  private final ImageView profileImage;
  private final ViewGroup uploaderFrame;

  public final void bind(@NonNull Uploader uploader, @Nullable Integer position) {
    UserInfo userInfo = uploader.getUserInfo();
    String usersId = null;
    // A null user info sets null text, which the TextView shows as empty.
    nameText.setText(userInfo != null ? userInfo.getFullName() : null);

    App.Companion app = App.Companion;
    // Cancelling first keeps a load started by an earlier bind from landing in this image view
    // after the new one.
    app.getPicasso().cancelRequest(profileImage);
    Picasso picasso = app.getPicasso();
    UserInfo info = uploader.getUserInfo();
    if (info != null) {
      usersId = info.getUsersId();
    }
    // Throws NullPointerException when the uploader has no user info or no id, after the name has
    // already been set.
    Objects.requireNonNull(usersId);

    // The same drawable stands in while loading and when the load fails.
    picasso.load(ImageUrls.buildUserImageUrl(usersId, ImageUrls.ImageQuality.LOW))
        .transform(new ImageTransformation())
        .placeholder(R.drawable.profilepic)
        .error(R.drawable.profilepic)
        .into(profileImage);

    if (position == null) {
      uploaderFrame.setContentDescription(nameText.getText());
    } else {
      // The position is passed through AppUtils.increment before being formatted into the "creator
      // number" string, for example producing a prefix followed by ", " and the name.
      String creatorNumber = getContext().getString(R.string.content_description_creator_number,
          Integer.valueOf(AppUtils.increment(position.intValue())));
      uploaderFrame.setContentDescription(creatorNumber + ", " + nameText.getText());
    }
  }

  public UploaderView(Context context, AttributeSet attrs, int defStyle) {
    // A null context fails here with NullPointerException before FrameLayout is constructed.
    super(Objects.requireNonNull(context), attrs, defStyle);
    LayoutInflater.from(context).inflate(R.layout.campaign_uploader_view_layout, this, true);
    this.profileImage = (ImageView) findViewById(R.id.profile_image);
    this.nameText = (TextView) findViewById(R.id.name_text);
    this.uploaderFrame = (ViewGroup) findViewById(R.id.uploader_frame);
  }

  public UploaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public static final class UploaderViewCompanion {
    private UploaderViewCompanion() {
    }
  }
}
