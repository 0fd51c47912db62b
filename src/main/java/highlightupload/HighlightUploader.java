/*
 * Sends one highlight file through VideoUploader, reporting progress and the outcome to a
 * HighlightUploadListener and failures also to the UploadCallback. It then describes the uploaded
 * clip as JSON with its times shifted to the file's start; buildHighlightJson parses its videoId
 * with StorageUris, in the form uploadHighlight returns.
 */
package highlightupload;

import android.content.Context;

import com.cytevo.android.avs.VideoUploader;
import com.cytevo.android.common.upload.StorageType;

import highlight.editor.HighlightSpec;

import java.io.File;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import upload3.StorageUris;
import upload3.UploadCallback;
import upload3.UploadSettings;

/**
 * Uploads edited highlight files to video storage (AVS) and builds the highlight entries sent with
 * insert_movie. Synchronous: must not be called on the UI thread.
 */
public class HighlightUploader {
    private static final String TAG = "HighlightUploader";

    private final Context context;
    private final UploadCallback callback;

    public HighlightUploader(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns the stored video id as "avs://id", or "" when the upload failed.
     */
    public String uploadHighlight(HighlightSpec highlightSpec, File file, final HighlightUploadListener listener) {
        // The spec's label is the identifier every listener call carries.
        final String eiIdentifier = highlightSpec.getLabel();
        Logger2.info(TAG, "uploadHighlight: " + eiIdentifier);
        String storedId = null;
        // A null or missing file skips the upload and takes the failure path below.
        if (file != null && file.exists()) {
            storedId = new VideoUploader(context, UploadSettings.storageKey)
                    .uploadFile(file, progress -> listener.onHighlightUploadProgress(eiIdentifier, progress));
        }
        // An empty stored id is treated like a failed upload; each call ends in exactly one of the
        // listener's complete or error.
        if (storedId == null || storedId.isEmpty()) {
            Logger2.info(TAG, "uploadHighlight: failed");
            listener.onHighlightUploadError("", eiIdentifier);
            callback.notifyUploadFailed();
            return "";
        }
        // The stored id is prefixed with AVS's JSON name and "://".
        String videoId = StorageType.AVS.jsonName() + "://" + storedId;
        listener.onHighlightUploadComplete(eiIdentifier, videoId);
        return videoId;
    }

    /**
     * One highlight entry for insert_movie. Times are in seconds, relative to the uploaded file,
     * which starts at the adjusted start when chunks are cropped and at the clip start otherwise.
     */
    public JSONObject buildHighlightJson(HighlightSpec highlightSpec, HighlightSpec lastHighlightSpec,
                                         String videoId, File file, boolean cropChunks) {
        JSONObject json = new JSONObject();
        try {
            StorageUris storageUris = new StorageUris(videoId);
            json.put("videoId", storageUris.getPath());
            json.put("storage_type", storageUris.getScheme());
            json.put("timestamp", highlightSpec.getDurationMs());
            json.put("was_image", highlightSpec.hasCoverPath());
            // fileSize is left out when no file is given.
            if (file != null) {
                json.put("fileSize", file.length());
            }

            // HighlightSpec field names do not follow their content: originalWidth holds the clip
            // start, targetWidth/targetHeight the adjusted start/end, scale the rotation and
            // trimEnd/trimStart/frameRate the slow-motion start/end/rate.
            int fileStartMs = cropChunks ? highlightSpec.getTargetWidth() : highlightSpec.getOriginalWidth();
            JSONObject userAdjustments = new JSONObject();
            // Example with cropChunks false, originalWidth 2000, targetWidth 5000 and targetHeight
            // 12000: start is 3.0 and end 10.0 seconds; with cropChunks true, start is always 0.
            userAdjustments.put("start", (highlightSpec.getTargetWidth() - fileStartMs) / 1000.0);
            userAdjustments.put("end", (highlightSpec.getTargetHeight() - fileStartMs) / 1000.0);
            // The int cast drops any fraction, so 90.7 becomes 90.
            userAdjustments.put("rotation", (int) highlightSpec.getScale());
            // A negative value in either field means no slow motion, and the slowmo object is left
            // out.
            if (highlightSpec.getTrimEnd() >= 0 && highlightSpec.getTrimStart() >= 0) {
                JSONObject slowmo = new JSONObject();
                slowmo.put("start", (highlightSpec.getTrimEnd() - fileStartMs) / 1000.0);
                slowmo.put("end", (highlightSpec.getTrimStart() - fileStartMs) / 1000.0);
                slowmo.put("rate", highlightSpec.getFrameRate());
                userAdjustments.put("slowmo", slowmo);
            }
            json.put("user_adjustments", userAdjustments);
        } catch (JSONException e) {
            // The object is returned with whatever fields were put before the exception.
            Logger2.logException(TAG, "buildHighlightJson: JSONException", e);
        }
        return json;
    }
}
