/*
 * A shot that also carries its video count, read by Gson from no_of_videos. Its parcel holds the
 * base fields followed by the count, and CREATOR rebuilds it through the private Parcel
 * constructor, which reads them in that same order.
 */
package com.cytevo.android.sauce.campaign.shots;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Shot extends BaseShot implements Parcelable {

  @SerializedName("no_of_videos") private int videoCount;

  public int getVideoCount() {
    return videoCount;
  }

  public static final Creator<Shot> CREATOR = new Creator<Shot>() {
    @Override public Shot createFromParcel(Parcel source) {
      return new Shot(source);
    }

    @Override public Shot[] newArray(int size) {
      return new Shot[size];
    }
  };

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written last, so the Parcel constructor must read it only after the base fields.
    dest.writeInt(videoCount);
  }

  /**
   * The description goes through the base constructor, which stores it encoded.
   */
  public Shot(String shotId, String userTag, String description, int videoCount) {
    super(shotId, userTag, description);
    this.videoCount = videoCount;
  }

  private Shot(Parcel in) {
    super(in);
    this.videoCount = in.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }
}
