/*
 * Gson model that wraps a single music item under the "music" key. The item carries id,
 * description, duration_ms, genre, preview, thumbnail, title and url. MusicItem's equals checks
 * every one of its eight fields, and hashCode folds them in the same order, so a maintainer who
 * adds a field must update both methods to keep equal items hashing alike. MusicListResponse
 * reuses MusicItem for its entries.
 */
package music.model;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

public final class MusicItemResponse extends BaseResponse {
   /**
    * Null when the "music" key is absent.
    */
   @SerializedName("music")
   private MusicItemResponse.MusicItem music;

   public final MusicItemResponse.MusicItem getMusic() {
      return this.music;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof MusicItemResponse)) {
         return false;
      } else {
         MusicItemResponse that = (MusicItemResponse)other;
         return Intrinsics.areEqual(this.music, that.music);
      }
   }

   /**
    * Returns 0 for a null item, and otherwise the item's own hash.
    */
   @Override
   public int hashCode() {
      MusicItemResponse.MusicItem music = this.music;
      int result;
      if(music == null) {
         result = 0;
      } else {
         result = music.hashCode();
      }

      return result;
   }

   @Override
   public String toString() {
      return "MusicItemResponse(music=" + this.music + ")";
   }

   /**
    * Shared model for one track. Every field is nullable, because Gson fills only the keys that
    * are present.
    */
   public static final class MusicItem {
      @SerializedName("id")
      private String id;
      @SerializedName("description")
      private String description;
      /**
       * A boxed Integer, so a missing or null duration_ms stays null rather than turning into 0.
       */
      @SerializedName("duration_ms")
      private Integer durationMs;
      @SerializedName("genre")
      private String genre;
      @SerializedName("preview")
      private String preview;
      @SerializedName("thumbnail")
      private String thumbnail;
      @SerializedName("title")
      private String title;
      @SerializedName("url")
      private String url;

      public final String getDescription() {
         return this.description;
      }

      public final Integer getDurationMs() {
         return this.durationMs;
      }

      public final String getGenre() {
         return this.genre;
      }

      public final String getId() {
         return this.id;
      }

      public final String getPreview() {
         return this.preview;
      }

      public final String getThumbnail() {
         return this.thumbnail;
      }

      public final String getTitle() {
         return this.title;
      }

      public final String getUrl() {
         return this.url;
      }

      /**
       * Compares id, title, description, genre, url, thumbnail, durationMs and preview, returning
       * false at the first difference.
       */
      @Override
      public boolean equals(Object other) {
         if(this == other) {
            return true;
         } else if(!(other instanceof MusicItemResponse.MusicItem)) {
            return false;
         } else {
            MusicItemResponse.MusicItem that = (MusicItemResponse.MusicItem)other;
            if(!Intrinsics.areEqual(this.id, that.id)) {
               return false;
            } else if(!Intrinsics.areEqual(this.title, that.title)) {
               return false;
            } else if(!Intrinsics.areEqual(this.description, that.description)) {
               return false;
            } else if(!Intrinsics.areEqual(this.genre, that.genre)) {
               return false;
            } else if(!Intrinsics.areEqual(this.url, that.url)) {
               return false;
            } else if(!Intrinsics.areEqual(this.thumbnail, that.thumbnail)) {
               return false;
            } else if(!Intrinsics.areEqual(this.durationMs, that.durationMs)) {
               return false;
            } else if(!Intrinsics.areEqual(this.preview, that.preview)) {
               return false;
            } else {
               return true;
            }
         }
      }

      /**
       * Each step adds the next field's hash and multiplies by 31, and the last field is added
       * without a multiply. Java int overflow wraps silently. If every field is null except
       * preview "a", the result is 97, and if every field is null it is 0.
       */
      @Override
      public int hashCode() {
         String id = this.id;
         int result = (id == null ? 0 : id.hashCode()) * 31;
         String title = this.title;
         result = (result + (title == null ? 0 : title.hashCode())) * 31;
         String description = this.description;
         result = (result + (description == null ? 0 : description.hashCode())) * 31;
         String genre = this.genre;
         result = (result + (genre == null ? 0 : genre.hashCode())) * 31;
         String url = this.url;
         result = (result + (url == null ? 0 : url.hashCode())) * 31;
         String thumbnail = this.thumbnail;
         result = (result + (thumbnail == null ? 0 : thumbnail.hashCode())) * 31;
         Integer durationMs = this.durationMs;
         result = (result + (durationMs == null ? 0 : durationMs.hashCode())) * 31;
         String preview = this.preview;
         return result + (preview != null ? preview.hashCode() : 0);
      }

      /**
       * The string lists the fields in the same order that equals and hashCode use.
       */
      @Override
      public String toString() {
         return "MusicItem(id=" + this.id + ", title=" + this.title + ", description=" + this.description + ", genre=" + this.genre + ", url=" + this.url + ", thumbnail=" + this.thumbnail + ", durationMs=" + this.durationMs + ", preview=" + this.preview + ")";
      }
   }
}
