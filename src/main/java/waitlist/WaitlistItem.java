/*
 * Holds one waitlist entry as a value made of a users id and optional first and last names. It can
 * be built directly or from a WaitlistResponse entry, whose creator supplies the fields. equals
 * and hashCode cover all three fields, and the adapter relies on them for the selection highlight,
 * indexOf lookups and diff content checks.
 */
package waitlist;

import api.response2.WaitlistResponse;

import kotlin.jvm.internal.Intrinsics;

public final class WaitlistItem {
    private final String usersId;
    private final String firstName;
    private final String lastName;

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getUsersId() {
        return this.usersId;
    }

    /**
     * usersId must be non-null; either name may be null.
     */
    public WaitlistItem(String usersId, String str, String str2) {
        Intrinsics.checkNotNullParameter(usersId, "usersId");
        this.usersId = usersId;
        this.firstName = str;
        this.lastName = str2;
    }

    // A missing creator or users id falls back to an empty id; names stay null.
    public WaitlistItem(WaitlistResponse.WaitlistItem response) {
        // usersIdOf runs first because arguments are evaluated left to right, so its null check on
        // response fires before the other helpers dereference it.
        this(usersIdOf(response), firstNameOf(response), lastNameOf(response));
    }

    private static String usersIdOf(WaitlistResponse.WaitlistItem response) {
        Intrinsics.checkNotNullParameter(response, "response");
        WaitlistResponse.WaitlistItem.Creator creator = response.getCreator();
        String usersId = creator != null ? creator.getUsersId() : null;
        return usersId == null ? "" : usersId;
    }

    private static String firstNameOf(WaitlistResponse.WaitlistItem response) {
        WaitlistResponse.WaitlistItem.Creator creator2 = response.getCreator();
        return creator2 != null ? creator2.getFirstName() : null;
    }

    private static String lastNameOf(WaitlistResponse.WaitlistItem response) {
        WaitlistResponse.WaitlistItem.Creator creator3 = response.getCreator();
        return creator3 != null ? creator3.getLastName() : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WaitlistItem)) {
            return false;
        }
        WaitlistItem waitlistItem = (WaitlistItem) other;
        if (!Intrinsics.areEqual(this.usersId, waitlistItem.usersId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.firstName, waitlistItem.firstName)) {
            return false;
        }
        return Intrinsics.areEqual(this.lastName, waitlistItem.lastName);
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31 * (31 * h(usersId) + h(firstName)) + h(lastName), with a null
        // name counting as 0; for example, hashes 1, 2 and a null last name give 31 * (31 + 2) + 0
        // = 1023.
        int hashCode = this.usersId.hashCode() * 31;
        String firstName = this.firstName;
        int i = 0;
        int hashCode2 = (hashCode + (firstName == null ? 0 : firstName.hashCode())) * 31;
        String str = this.lastName;
        if (str != null) {
            i = str.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "WaitlistItem(usersId=" + this.usersId + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ")";
    }
}
