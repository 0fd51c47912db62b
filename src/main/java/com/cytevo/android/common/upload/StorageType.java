/*
 * Maps the two storage destinations to short JSON names and back, and writes them to a Parcel. The
 * JSON and Parcel forms differ: JSON uses "avs" and "yt", while the Parcel holds the constant name
 * that createFromParcel passes to valueOf. Both forms must stay aligned with the constants.
 */
package com.cytevo.android.common.upload;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.NoWhenBranchMatchedException;

public enum StorageType implements Parcelable {

  AVS,
  YouTube;

  public static final StorageType.Companion Companion = new StorageType.Companion();
  public static final Parcelable.Creator<StorageType> CREATOR = new StorageTypeCreator();

  public static final class Companion {

    private Companion() {
    }

    public final StorageType fromName(String name) {
      StorageType storageType;
      // Only the exact lowercase string "avs" gives AVS. Null, "yt" and any other string fall
      // through to YouTube.
      if ("avs".equals(name)) {
        storageType = AVS;
      } else {
        storageType = YouTube;
      }

      return storageType;
    }
  }

  public final String jsonName() {
    String jsonName;
    switch (this) {
      case AVS:
        jsonName = "avs";
        break;
      case YouTube:
        jsonName = "yt";
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    return jsonName;
  }

  public static final StorageType fromJsonName(String name) {
    return Companion.fromName(name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writes name(), not jsonName(), because StorageTypeCreator reads it back with valueOf.
    out.writeString(this.name());
  }

  public static final class StorageTypeCreator implements Parcelable.Creator<StorageType> {
    @Override
    public final StorageType createFromParcel(Parcel parcel) {
      return StorageType.valueOf(parcel.readString());
    }

    @Override
    public final StorageType[] newArray(int size) {
      return new StorageType[size];
    }
  }
}
