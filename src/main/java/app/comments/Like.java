/*
 * Holds one like as an immutable value: the liker's user id, first and last name, and an optional
 * date. The primary constructor rejects a null user id. The response-based constructor fills the
 * fields from the response's user info, so a built Like never has a null user id. Equality and
 * hashing cover all four fields, and LikesAdapter's diff callback compares these for content
 * changes.
 */
package app.comments;

import api.response2.GetReelLikesResponse;
import notification.UserInfo2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class Like {
    private final String userId;

    private final String firstName;
    private final String lastName;
    private final Date date;


    public Like(String usersId, String firstName, String lastName, Date date) {
        // A null id throws here at once, which is what lets hashCode call userId.hashCode without
        // a null guard.
        Intrinsics.checkNotNullParameter(usersId, "usersId");
        this.userId = usersId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.date = date;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getUserId() {
        return userId;
    }

    /**
     * The date is always null on this path, so likes built from a response differ only by id and
     * names.
     */
    public Like(GetReelLikesResponse.Like response) {
        this(userIdOf(response), firstNameOf(response), lastNameOf(response), null);
    }

    private static String userIdOf(GetReelLikesResponse.Like response) {
        Intrinsics.checkNotNullParameter(response, "response");
        UserInfo2 userInfo = response.getUserInfo();
        String usersId;
        // A response with no user info, or with user info whose id is null, yields the empty
        // string rather than null.
        return userInfo == null || (usersId = userInfo.getUsersId()) == null ? "" : usersId;
    }

    private static String firstNameOf(GetReelLikesResponse.Like response) {
        UserInfo2 userInfo = response.getUserInfo();
        return userInfo != null ? userInfo.getFirstName() : null;
    }

    private static String lastNameOf(GetReelLikesResponse.Like response) {
        UserInfo2 userInfo = response.getUserInfo();
        return userInfo != null ? userInfo.getLastName() : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Like)) return false;

        Like that = (Like)other;

        if (!Intrinsics.areEqual(userId, that.userId)) return false;
        if (!Intrinsics.areEqual(firstName, that.firstName)) return false;
        if (!Intrinsics.areEqual(lastName, that.lastName)) return false;

        return Intrinsics.areEqual(date, that.date);
    }


    @Override
    public int hashCode() {
        int result = userId.hashCode();
        result = result * 31 + (firstName != null ? firstName.hashCode() : 0);
        result = result * 31 + (lastName != null ? lastName.hashCode() : 0);
        result = result * 31 + (date != null ? date.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "Like(usersId=" + userId + ", firstName=" + firstName + ", lastName=" + lastName + ", date=" + date + ")";
    }
}
