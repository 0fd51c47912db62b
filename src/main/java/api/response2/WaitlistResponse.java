/*
 * Holds the "waitlist" array, where each item wraps one creator with first name, last name and
 * users id. Gson builds the list, items and creators from the annotated keys. Equality and hashing
 * cascade through all levels: the list compares its items, each item compares its creator, and the
 * creator compares its three strings. A null at any level hashes to 0 and equals another null. The
 * getters return the fields as stored.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class WaitlistResponse extends BaseResponse {

    @SerializedName("waitlist")
    private List<WaitlistItem> waitlist;

    public final List<WaitlistItem> getWaitlist() {
        return this.waitlist;
    }

    @Override
    public String toString() {
        return "WaitlistResponse(waitlist=" + this.waitlist + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaitlistResponse)) {
            return false;
        }
        // List equality compares items in order, so the same creators in a different order make
        // two responses unequal.
        return Intrinsics.areEqual(this.waitlist, ((WaitlistResponse) obj).waitlist);
    }

    @Override
    public int hashCode() {
        List<WaitlistItem> list = this.waitlist;
        // A missing list hashes to 0; otherwise the list's own hash combines the item hashes.
        return list == null ? 0 : list.hashCode();
    }

    /**
     * One waitlist entry, whose identity comes wholly from its creator.
     */
    public static final class WaitlistItem {

        @SerializedName("creator")
        private WaitlistResponse.WaitlistItem.Creator creator;

        public final WaitlistResponse.WaitlistItem.Creator getCreator() {
            return this.creator;
        }

        @Override
        public String toString() {
            return "Item(creator=" + this.creator + ')';
        }

        /**
         * The person on the waitlist, read from the "first_name", "last_name" and "users_id" keys,
         * each of which may be null.
         */
        public static final class Creator {

            @SerializedName("first_name")
            private String firstName;

            @SerializedName("last_name")
            private String lastName;

            @SerializedName("users_id")
            private String usersId;

            public final String getFirstName() {
                return this.firstName;
            }

            public final String getLastName() {
                return this.lastName;
            }

            public final String getUsersId() {
                return this.usersId;
            }

            @Override
            public String toString() {
                return "Creator(firstName=" + this.firstName + ", lastName=" + this.lastName + ", usersid=" + this.usersId + ')';
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof WaitlistResponse.WaitlistItem.Creator)) {
                    return false;
                }
                WaitlistResponse.WaitlistItem.Creator creator = (WaitlistResponse.WaitlistItem.Creator) obj;
                // Checks fields in declaration order and stops at the first mismatch; the users id
                // is checked last.
                if (!Intrinsics.areEqual(this.firstName, creator.firstName)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.lastName, creator.lastName)) {
                    return false;
                }
                return Intrinsics.areEqual(this.usersId, creator.usersId);
            }

            @Override
            public int hashCode() {
                String first = this.firstName;
                int i = 0;
                // Uses the 31-multiplier chain with null as 0. With first-name hash f, last-name
                // hash l and no users id, the result is (f*31 + l)*31.
                int firstHash = (first == null ? 0 : first.hashCode()) * 31;
                String last = this.lastName;
                int lastHash = (firstHash + (last == null ? 0 : last.hashCode())) * 31;
                String users = this.usersId;
                if (users != null) {
                    i = users.hashCode();
                }
                return lastHash + i;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof WaitlistResponse.WaitlistItem)) {
                return false;
            }
            // Two items are equal when their creators are equal or both null.
            return Intrinsics.areEqual(this.creator, ((WaitlistResponse.WaitlistItem) obj).creator);
        }

        @Override
        public int hashCode() {
            WaitlistResponse.WaitlistItem.Creator creator = this.creator;
            // A null creator hashes to 0.
            return creator == null ? 0 : creator.hashCode();
        }
    }
}
