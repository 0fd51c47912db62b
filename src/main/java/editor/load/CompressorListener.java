/*
 * Callbacks for compression lifecycle, playable updates and progress; LoadPlayableCompressor keeps
 * one weakly and calls only onProgress on it.
 */
package editor.load;

import com.cytevo.android.editor.ImportingEditorPlayable;

import java.util.List;

public interface CompressorListener {
    void onCompressionFailed();
    void onCompressionCancelled();
    void onCompressionFinished();
    void onCompressionStarted();
    void onPlayablesUpdated(List<? extends ImportingEditorPlayable> playables);
    void onProgress(int current);
    void onSecondaryProgress(int current);
}
