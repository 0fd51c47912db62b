/*
 * Lists the three kinds of quota and makes each one Parcelable by writing the constant's name as a
 * string; the nested creator reads the name back and maps it to the same constant with valueOf.
 */
package com.cytevo.android.sauce.campaign.quota;

import android.os.Parcel;
import android.os.Parcelable;

public enum QuotaType implements Parcelable {
  CAMPAIGN,
  UPLOADER,
  VIDEO;

  public static final Creator<QuotaType> CREATOR = new ParcelCreator();

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeString(name());
  }

  public static final class ParcelCreator implements Creator<QuotaType> {
    @Override public QuotaType createFromParcel(Parcel parcel) {
      // valueOf throws if the string matches no constant.
      return QuotaType.valueOf(parcel.readString());
    }

    @Override public QuotaType[] newArray(int size) {
      return new QuotaType[size];
    }
  }
}
