/*
 * Describes a video that may be local by its identifier, path, size, duration and storage type,
 * and resolves a URI for its thumbnail.
 */
package app.selectedvideos;

import android.content.Context;
import android.net.Uri;

import app.core.ImageUrls;

import com.cytevo.android.common.upload.StorageType;
import com.cytevo.android.sauce.util.MediaIdentifier;

import kotlin.jvm.internal.Intrinsics;

public interface VideoItem {
    boolean isLocal();

    MediaIdentifier getMediaIdentifier();

    String getPath();

    long getByteSize();

    Double getDuration();

    StorageType getStorageType();

    Uri toUri(Context context);

    /**
     * Default implementation of {@link VideoItem#toUri(Context)}.
     */
    final class VideoItemDefaults {
        public static Uri resolveUri(VideoItem item, Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The thumbnail URL comes from ImageUrls using the item's path and storage type, and
            // is then parsed into a Uri.
            return Uri.parse(ImageUrls.getVideoThumbnailUrl(context, item.getPath(), item.getStorageType()));
        }
    }
}
