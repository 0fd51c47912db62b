/*
 * Callbacks through which a video edit reports its start, its progress, and then its completion or
 * failure.
 */
package highlight.editor;

public interface EditListener {
    void onStart();

    /**
     * @param percent 0->100
     */
    void onProgress(int percent);

    void onComplete();

    void onFailed();

}
