/*
 * Wraps the "terms" object of a response, whose only field is a link read from the "link" key. The
 * outer equals and hashCode pass to Terms2, which compares and hashes the link string, so two
 * responses are equal exactly when their links are equal or both absent.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectDefaultsTermsResponse extends BaseResponse {

    @SerializedName("terms")
    private ProjectDefaultsTermsResponse.Terms2 terms;

    public final ProjectDefaultsTermsResponse.Terms2 getTerms() {
        return this.terms;
    }

    @Override
    public String toString() {
        return "ProjectDefaultsTermsResponse(terms=" + this.terms + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProjectDefaultsTermsResponse)) {
            return false;
        }
        return Intrinsics.areEqual(this.terms, ((ProjectDefaultsTermsResponse) obj).terms);
    }

    @Override
    public int hashCode() {
        // A null terms object hashes to 0, keeping hashCode consistent with the null-tolerant
        // equals.
        ProjectDefaultsTermsResponse.Terms2 terms = this.terms;
        return terms == null ? 0 : terms.hashCode();
    }

    /**
     * toString below labels this class "Terms", not "Terms2".
     */
    public static final class Terms2 {

        @SerializedName("link")
        private String link;

        public final String getLink() {
            return this.link;
        }

        @Override
        public String toString() {
            return "Terms(link=" + this.link + ')';
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ProjectDefaultsTermsResponse.Terms2)) {
                return false;
            }
            // Intrinsics.areEqual lets a null link equal another null link.
            return Intrinsics.areEqual(this.link, ((ProjectDefaultsTermsResponse.Terms2) obj).link);
        }

        @Override
        public int hashCode() {
            String value = this.link;
            // A missing link hashes to 0.
            return value == null ? 0 : value.hashCode();
        }
    }
}
