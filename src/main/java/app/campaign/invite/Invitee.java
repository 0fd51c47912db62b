/*
 * Immutable value for one invitable user: a required id and optional first and last names. The
 * second constructor maps an uploader from a campaign response and falls back to an empty id and
 * null names when user info is missing. equals and hashCode both use all three fields, so the
 * adapters' Set.contains matches an invitee only when the id and both names agree.
 */
package app.campaign.invite;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import api.response2.CampaignUserUploadersResponse;

public final class Invitee {
    private final @NotNull
    String usersId;
    private final @Nullable
    String firstName;
    private final @Nullable
    String lastName;

    public Invitee(final @NotNull String usersId, final @Nullable String firstName,
                   final @Nullable String lastName) {
        super();
        this.usersId = usersId;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Example: an uploader without user info gives Invitee("", null, null); user info with a null
     * id gives id "" and copies both names.
     */
    public Invitee(CampaignUserUploadersResponse.Uploader2 uploader) {
        this(
                uploader.getUserInfo() == null || uploader.getUserInfo()
                        .getUsersId() == null
                        ? ""
                        : uploader.getUserInfo().getUsersId(),
                uploader.getUserInfo() != null
                        ? uploader.getUserInfo().getFirstName()
                        : null,
                uploader.getUserInfo() != null
                        ? uploader.getUserInfo().getLastName()
                        : null
        );
    }

    public @NotNull String getUsersId() {
        return usersId;
    }

    public @Nullable
    String getFirstName() {
        return firstName;
    }

    public @Nullable
    String getLastName() {
        return lastName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Invitee)) {
            return false;
        }

        final Invitee invitee = (Invitee) other;

        // Intrinsics.areEqual treats two nulls as equal, so two missing names compare equal.
        if (!Intrinsics.areEqual(usersId, invitee.usersId)) {
            return false;
        }
        if (!Intrinsics.areEqual(firstName, invitee.firstName)) {
            return false;
        }
        if (!Intrinsics.areEqual(lastName, invitee.lastName)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // usersId is never null, so only the names need null checks. Equal field values always
        // produce equal hashes, which keeps hashCode consistent with equals for set lookups.
        int result = usersId.hashCode();
        result = result * 31 + (firstName == null ? 0 : firstName.hashCode());
        result = result * 31 + (lastName == null ? 0 : lastName.hashCode());
        return result;
    }

    @Override
    public @NotNull String toString() {
        return "Invitee(usersId=" + usersId + ", firstName=" + firstName + ", lastName=" + lastName + ')';
    }
}
