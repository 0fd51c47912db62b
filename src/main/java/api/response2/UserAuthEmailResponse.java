/*
 * Carries the contact email read from the "contact_email" key. Equality and hashing depend only on
 * that string, and a missing email compares equal to another missing one.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class UserAuthEmailResponse extends BaseResponse {

    @SerializedName("contact_email")
    private String contactEmail;

    public final String getContactEmail() {
        return this.contactEmail;
    }

    @Override
    public String toString() {
        return "UserAuthEmailResponse(contactEmail=" + this.contactEmail + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserAuthEmailResponse)) {
            return false;
        }
        return Intrinsics.areEqual(this.contactEmail, ((UserAuthEmailResponse) obj).contactEmail);
    }

    @Override
    public int hashCode() {
        String email = this.contactEmail;
        // A null email hashes to 0, matching equals.
        return email == null ? 0 : email.hashCode();
    }
}
