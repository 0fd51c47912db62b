/*
 * Maps the three processing states to and from their lowercase JSON names.
 */
package app.ralbelor;

public enum ProcessingState {
    PROCESSING, PROCESSED, FAILED;

    public static ProcessingState fromJsonName(String type) {
        switch (type) {
            case "processing":
                return ProcessingState.PROCESSING;
            case "processed":
                return ProcessingState.PROCESSED;
            case "failed":
            // Any unrecognised name, such as "queued", falls back to FAILED. A null name throws
            // NullPointerException from the string switch.
            default:
                return ProcessingState.FAILED;
        }
    }

    public String jsonName() {
        switch (this) {
            case PROCESSING:
                return "processing";
            case PROCESSED:
                return "processed";
            case FAILED:
            default:
                return "failed";
        }
    }
}
