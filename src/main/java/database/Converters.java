/*
 * Each from/to pair must stay inverse: toMediaIdentifier parses the JSON that fromMediaIdentifier
 * writes, and toSourceKind uses the stored ordinal as an index into values().
 */
package database;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.util.MediaIdentifier;
import com.google.gson.Gson;

/**
 * Room type converters. A MediaIdentifier is stored as its Gson JSON text, and a SourceKind as its
 * ordinal. Null converts to null both ways for media identifiers.
 */
public final class Converters {
   private final Gson gson = new Gson();

   public final String fromMediaIdentifier(MediaIdentifier mediaId) {
      return mediaId == null ? null : gson.toJson(mediaId);
   }

   public final MediaIdentifier toMediaIdentifier(String value) {
      return value == null ? null : gson.fromJson(value, MediaIdentifier.class);
   }

   public final int fromSourceKind(SelectedVideo.SourceKind kind) {
      // Stored rows depend on the order of the enum constants, so reordering or inserting
      // SourceKind constants changes what old ints decode to; a null kind throws.
      return kind.ordinal();
   }

   public final SelectedVideo.SourceKind toSourceKind(int value) {
      // An int outside the range of the constants throws ArrayIndexOutOfBoundsException.
      return SelectedVideo.SourceKind.values()[value];
   }
}
