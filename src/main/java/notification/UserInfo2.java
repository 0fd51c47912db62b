/*
 * Holds a user's first and last name, campaign count and user id, mapped by Gson from the JSON
 * keys in the annotations and exposed only through getters. No code in this class assigns the
 * fields, so they keep whatever deserialization set, which may be null.
 */
package notification;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfo2 {
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("number_of_campaigns")
    private Integer numberOfCampaigns;
    @SerializedName("usersid")
    private String usersId;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserInfo2)) {
            return false;
        }
        UserInfo2 userInfo = (UserInfo2) other;
        return Intrinsics.areEqual(this.firstName, userInfo.firstName) && Intrinsics.areEqual(this.lastName, userInfo.lastName) && Intrinsics.areEqual(this.numberOfCampaigns, userInfo.numberOfCampaigns) && Intrinsics.areEqual(this.usersId, userInfo.usersId);
    }

    @Override
    public int hashCode() {
        // Hashes the four fields in order with a factor of 31 between them and 0 for null.
        // Example: with only numberOfCampaigns set, to 2, the steps give 0, 0, 62, then 62.
        String firstName = this.firstName;
        int result = (firstName != null ? firstName.hashCode() : 0) * 31;
        String lastName = this.lastName;
        result = (result + (lastName != null ? lastName.hashCode() : 0)) * 31;
        Integer numberOfCampaigns = this.numberOfCampaigns;
        result = (result + (numberOfCampaigns != null ? numberOfCampaigns.hashCode() : 0)) * 31;
        String usersId = this.usersId;
        return result + (usersId != null ? usersId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UserInfo(firstName=" + this.firstName + ", lastName=" + this.lastName + ", numberOfCampaigns=" + this.numberOfCampaigns + ", usersId=" + this.usersId + ")";
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final Integer getNumberOfCampaigns() {
        return this.numberOfCampaigns;
    }

    public final String getUsersId() {
        return this.usersId;
    }
}
