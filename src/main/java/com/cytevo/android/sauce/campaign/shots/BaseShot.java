/*
 * Holds a shot's id, user tag and description plus two transient flags, for use by subclasses such
 * as Shot. The description is Base64 url-safe encoded whenever it is set and decoded on each read,
 * so Gson JSON and parcels both carry the encoded text. writeToParcel and the Parcel constructor
 * must stay in step: id, tag, description, flagged, finished, with subclasses appending their own
 * fields after these.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.os.Parcel;

import app.campaign.shots.SelectableShot;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.core2.Base64Utils;

/*
 * Common fields of a shot, serialized with Gson and written to parcels by subclasses.
 */
public abstract class BaseShot implements SelectableShot {

  /**
   * Temporary flag of the shot; not serialized.
   */
  private transient boolean flagged = false;

  /**
   * Set once the shot is marked finished; not serialized.
   */
  private transient boolean finished = false;

  @SerializedName("shot_id") private String shotId;
  @SerializedName("user_tag") private String userTag;
  @SerializedName("description") private String description;

  BaseShot(String shotId, String userTag, String description) {
    this.shotId = shotId;
    this.userTag = userTag;
    // Encoded here as in setDescription, so getDescription can always decode the stored value.
    this.description = Base64Utils.encodeUrlSafe(description);
  }

  public void setDescription(String description) {
    this.description = Base64Utils.encodeUrlSafe(description);
  }

  public void markFinished() {
    this.finished = true;
  }

  public void setShotId(String shotId) {
    this.shotId = shotId;
  }

  public void setUserTag(String userTag) {
    this.userTag = userTag;
  }

  @Override public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  @Override public boolean isFlagged() {
    return flagged;
  }

  @Override public boolean isFinished() {
    return finished;
  }

  @Override public String getUserTag() {
    return userTag;
  }

  /**
   * Decodes on every call; callers never see the encoded form held in the field.
   */
  @Override public String getDescription() {
    return Base64Utils.decodeUrlSafe(description);
  }

  /**
   * Gson skips transient fields, so the output has no flagged or finished state and shows the
   * description still encoded.
   */
  @Override public String toString() {
    return new Gson().toJson(this);
  }

  public String getShotId() {
    return shotId;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.shotId);
    dest.writeString(this.userTag);
    dest.writeString(this.description);
    // Booleans go out as 1 or 0; the Parcel constructor treats only 1 as true.
    dest.writeInt(this.flagged ? 1 : 0);
    dest.writeInt(this.finished ? 1 : 0);
  }

  /**
   * The description is copied as it was written, already encoded, so it is not passed through the
   * encoder a second time.
   */
  protected BaseShot(Parcel in) {
    this.shotId = in.readString();
    this.userTag = in.readString();
    this.description = in.readString();
    this.flagged = in.readInt() == 1;
    this.finished = in.readInt() == 1;
  }
}
