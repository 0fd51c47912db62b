/*
 * Holds one uploader's user info and permission list, both nullable. Gson reads them from the JSON
 * keys "user_info" and "permissions", and they are passed between Android components as a
 * Parcelable. Two uploaders are equal when both fields are equal by value. The parcel layout is a
 * presence int for the user info, then its fields, then a presence int for the list, its size and
 * each permission. UploaderCreator reads back in exactly that order, so writer and reader must
 * change together.
 */
package com.cytevo.android.sauce.campaign.uploaders;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cytevo.android.sauce.campaign.permissions.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Uploader implements Parcelable {
  @SerializedName("user_info")
  @Nullable
  private final UserInfo userInfo;
  @SerializedName("permissions")
  @Nullable
  private List<Permission> permissions;

  @Nullable
  public final List<Permission> getPermissions() {
    return this.permissions;
  }

  @Nullable
  public final UserInfo getUserInfo() {
    return this.userInfo;
  }

  public final void setPermissions(@Nullable List<Permission> permissions) {
    this.permissions = permissions;
  }

  @NonNull
  @Override
  public String toString() {
    // A new Gson instance serializes the fields under their serialized names. By default Gson
    // leaves out null fields, so an empty uploader prints as {}.
    return new Gson().toJson(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Uploader(@Nullable UserInfo userInfo, @Nullable List<Permission> permissions) {
    super();
    this.userInfo = userInfo;
    this.permissions = permissions;
  }

  public static final Parcelable.Creator<Uploader> CREATOR = new UploaderCreator();

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Uploader)) {
      return false;
    } else {
      Uploader uploader = (Uploader) other;
      if (!Objects.equals(this.userInfo, uploader.userInfo)) {
        return false;
      } else if (!Objects.equals(this.permissions, uploader.permissions)) {
        return false;
      } else {
        return true;
      }
    }
  }

  @Override
  public int hashCode() {
    UserInfo info = this.userInfo;
    // The user info hash is multiplied by 31 and the list hash is added, with null counting as 0,
    // so an uploader with both fields null hashes to 0.
    int result = ((info == null) ? 0 : info.hashCode()) * 31;
    List<Permission> list = this.permissions;
    return result + ((list == null) ? 0 : list.hashCode());
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    UserInfo info = this.userInfo;
    if (info == null) {
      // A 0 marks a null user info, and the reader then skips the UserInfo fields entirely.
      out.writeInt(0);
    } else {
      out.writeInt(1);
      info.writeToParcel(out, flags);
    }

    List<Permission> list = this.permissions;
    if (list == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      // The size is written before the elements so the reader knows how many permissions to read.
      // Every element must be non-null, because each one writes itself.
      out.writeInt(list.size());
      for (Permission permission : list) {
        permission.writeToParcel(out, flags);
      }
    }
  }

  public static final class UploaderCreator implements Parcelable.Creator<Uploader> {
    @NonNull
    @Override
    public final Uploader createFromParcel(@NonNull Parcel parcel) {
      // The presence int is read first, and UserInfo's creator then reads its three strings from
      // the same position.
      UserInfo info = parcel.readInt() == 0 ? null : UserInfo.CREATOR.createFromParcel(parcel);

      List<Permission> list = null;
      if (parcel.readInt() != 0) {
        int size = parcel.readInt();
        // A present but empty list, written with size 0, comes back as an empty list rather than
        // null.
        list = new ArrayList<>(size);

        for (int index = 0; index != size; ++index) {
          list.add(Permission.CREATOR.createFromParcel(parcel));
        }
      }

      return new Uploader(info, list);
    }

    @NonNull
    @Override
    public final Uploader[] newArray(int size) {
      return new Uploader[size];
    }
  }
}
