/*
 * Wraps the single "presentation" object of a response. Gson fills the outer field from the
 * "presentation" key and the nested Presentation's field from "presentation_id". Equality and
 * hashing pass straight down to the nested object, so two responses match exactly when their
 * presentation ids match.
 */
package api.response2;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationResponse extends BaseResponse {

    @SerializedName("presentation")
    private PresentationResponse.Presentation presentation;

    public final PresentationResponse.Presentation getPresentation() {
        return this.presentation;
    }

    @Override
    public String toString() {
        return "PresentationResponse(presentation=" + this.presentation + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PresentationResponse)) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal, so two responses that both lack a
        // presentation compare equal.
        return Intrinsics.areEqual(this.presentation, ((PresentationResponse) obj).presentation);
    }

    @Override
    public int hashCode() {
        PresentationResponse.Presentation presentation = this.presentation;
        // A missing presentation hashes to 0, matching the null-tolerant equals above.
        return presentation == null ? 0 : presentation.hashCode();
    }

    /**
     * Nested payload carrying only the presentation id.
     */
    public static final class Presentation {

        @SerializedName("presentation_id")
        private String presentationId;

        public final String getPresentationId() {
            return this.presentationId;
        }

        @Override
        public String toString() {
            return "Presentation(presentationId=" + this.presentationId + ')';
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PresentationResponse.Presentation)) {
                return false;
            }
            // Equality rests on the id alone; two nulls count as equal.
            return Intrinsics.areEqual(this.presentationId, ((PresentationResponse.Presentation) obj).presentationId);
        }

        @Override
        public int hashCode() {
            String value = this.presentationId;
            return value == null ? 0 : value.hashCode();
        }
    }
}
