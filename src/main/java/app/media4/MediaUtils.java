/*
 * Helpers for examining media. The track selectors scan a MediaExtractor, choose the first track
 * whose MIME type is audio or video, and return that track's format. getDurationUs reads a URI's
 * duration through MediaMetadataRetriever, and getMimeType resolves a URI's MIME type from its
 * content provider or from its file extension.
 */
package app.media4;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

/**
 * Utility functions for reading and processing media files.
 */
public class MediaUtils {

  /**
   * Selects the audio track in the extractor, if there is one.
   */
  public static @Nullable
  MediaFormat selectAudioTrack(MediaExtractor extractor) {
    // Returns on the first match, so for a file with two audio tracks only the lower-indexed one
    // is selected. selectTrack changes the extractor's state, and later reads only return samples
    // from the selected tracks.
    for (int i = 0; i < extractor.getTrackCount(); i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      if (isAudio(format)) {
        extractor.selectTrack(i);
        return format;
      }
    }
    return null;
  }

  /**
   * Selects the video track in the extractor, if there is one.
   */
  public static @Nullable
  MediaFormat selectVideoTrack(MediaExtractor extractor) {
    for (int i = 0; i < extractor.getTrackCount(); i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      if (isVideo(format)) {
        extractor.selectTrack(i);
        return format;
      }
    }
    return null;
  }

  public static @Nullable
  Long getDurationUs(Context context, Uri videoUri) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, videoUri);

      String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      try {
        // The retriever reports milliseconds; multiplying by 1000 gives microseconds, so "2500"
        // becomes 2500000.
        return Long.parseLong(time) * 1000;
      } catch (NumberFormatException nfe) {
        // A null duration string also ends up here, because Long.parseLong throws
        // NumberFormatException for null. A parse failure therefore returns -1, not null.
        return -1L;
      }
    } finally {
      try {
        retriever.release();
      } catch (Exception ignored) {
        // Nothing more can be done if the retriever cannot be released.
      }
    }
  }

  public static @Nullable
  String getMimeType(Context context, Uri uri) {
    String extension;

    // For content URIs the provider's reported type is used as is; any other scheme falls back to
    // guessing from the extension.
    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      return context.getContentResolver().getType(uri);
    } else {
      extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    }

    // The extension is lowercased because MimeTypeMap lookups are case-sensitive, so "MP4" and
    // "mp4" resolve to the same type.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
  }

  public static String getMime(MediaFormat format) {
    return format.getString(MediaFormat.KEY_MIME);
  }

  public static boolean isAudio(MediaFormat format) {
    return getMime(format).startsWith("audio/");
  }

  public static boolean isVideo(MediaFormat format) {
    return getMime(format).startsWith("video/");
  }
}
