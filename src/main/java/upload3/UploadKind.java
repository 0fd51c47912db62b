/*
 * The two kinds of upload: a whole movie or a single highlight.
 */
package upload3;

/**
 * What is being uploaded; sent to the server as the video_type ("movie" or "highlight").
 */
public enum UploadKind {
    MOVIE,
    HIGHLIGHT
}
