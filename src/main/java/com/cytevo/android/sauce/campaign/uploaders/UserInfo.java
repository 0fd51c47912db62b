/*
 * Holds a user's id, first name and last name, all nullable, read by Gson from "usersid",
 * "firstName" and "lastName". getFullName builds a display name from the two names. equals,
 * hashCode and toString all use the three fields. The fields are written to a Parcel as three
 * strings in a fixed order, and UserInfoCreator reads them back in that same order.
 */
package com.cytevo.android.sauce.campaign.uploaders;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class UserInfo implements Parcelable {
  @SerializedName("usersid")
  @Nullable
  private final String usersId;

  /** Joins the non-blank first and last names with a space.  */
  @NonNull
  public final String getFullName() {
    // listOfNotNull drops null names, and the loop then drops empty or whitespace-only ones. For
    // example, "Ann" and null give "Ann", "  " and "Lee" give "Lee", and two nulls give an empty
    // string.
    List<String> names = CollectionsKt.listOfNotNull(new String[] {this.firstName, this.lastName});
    Collection<String> nonBlankNames = new ArrayList<>();
    for (String name : names) {
      if (!StringsKt.isBlank(name)) {
        nonBlankNames.add(name);
      }
    }

    // Names that remain are joined untrimmed, so "Ann " and "Lee" give "Ann  Lee" with two spaces.
    return TextUtils.join(" ", nonBlankNames);
  }

  @Nullable
  public final String getFirstName() {
    return this.firstName;
  }

  @Nullable
  public final String getLastName() {
    return this.lastName;
  }

  @Nullable
  public final String getUsersId() {
    return this.usersId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public UserInfo(@Nullable String usersId, @Nullable String firstName, @Nullable String lastName) {
    super();
    this.usersId = usersId;
    this.firstName = firstName;
    this.lastName = lastName;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof UserInfo)) {
      return false;
    } else {
      UserInfo info = (UserInfo) other;
      if (!Objects.equals(this.usersId, info.usersId)) {
        return false;
      } else if (!Objects.equals(this.firstName, info.firstName)) {
        return false;
      } else if (!Objects.equals(this.lastName, info.lastName)) {
        return false;
      } else {
        return true;
      }
    }
  }

  @NonNull
  @Override
  public String toString() {
    return "UserInfo(usersId=" + this.usersId + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ")";
  }

  @Override
  public int hashCode() {
    String value = this.usersId;
    int result = ((value == null) ? 0 : value.hashCode()) * 31;
    value = this.firstName;
    // The fields are folded in the order id, first name, last name:
    // ((h(id)*31)+h(first))*31+h(last), with null as 0.
    result = (result + ((value == null) ? 0 : value.hashCode())) * 31;
    value = this.lastName;
    return result + ((value == null) ? 0 : value.hashCode());
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // This order must match the argument order read in UserInfoCreator.
    out.writeString(this.usersId);
    out.writeString(this.firstName);
    out.writeString(this.lastName);
  }

  public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();
  /**
   * These fields are declared after CREATOR, but that does not matter, since static and instance
   * fields are initialized separately.
   */
  @SerializedName("firstName")
  @Nullable
  private final String firstName;
  @SerializedName("lastName")
  @Nullable
  private final String lastName;

  public static final class UserInfoCreator implements Parcelable.Creator<UserInfo> {
    @NonNull
    @Override
    public final UserInfo createFromParcel(@NonNull Parcel parcel) {
      // Java evaluates arguments left to right, so the three reads return id, first name and last
      // name in the order they were written.
      return new UserInfo(parcel.readString(), parcel.readString(), parcel.readString());
    }

    @NonNull
    @Override
    public final UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  }
}
