/*
 * Gson model for a genre list: each entry carries a genre name and a thumbnail, mapped by their
 * @SerializedName keys. equals compares fields with null-safe checks, and hashCode treats a null
 * field as 0, so two responses that both lack genres are equal.
 */
package music.model;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MusicGenresResponse extends BaseResponse {
   /**
    * Stays null when the "genres" key is absent, because Gson leaves missing fields at their
    * default.
    */
   @SerializedName("genres")
   private List<MusicGenresResponse.MusicGenre> genres;

   public final List<MusicGenresResponse.MusicGenre> getGenres() {
      return this.genres;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof MusicGenresResponse)) {
         return false;
      } else {
         MusicGenresResponse that = (MusicGenresResponse)other;
         return Intrinsics.areEqual(this.genres, that.genres);
      }
   }

   /**
    * Delegates to the list's own hashCode, so equal lists of equal genres give equal hashes.
    */
   @Override
   public int hashCode() {
      List<MusicGenresResponse.MusicGenre> genres = this.genres;
      int result;
      if(genres == null) {
         result = 0;
      } else {
         result = genres.hashCode();
      }

      return result;
   }

   @Override
   public String toString() {
      return "MusicGenresResponse(genres=" + this.genres + ")";
   }

   /**
    * One genre entry. Equality needs both the genre and the thumbnail to match.
    */
   public static final class MusicGenre {
      @SerializedName("genre")
      private String genre;
      @SerializedName("thumbnail")
      private String thumbnail;

      public final String getGenre() {
         return this.genre;
      }

      public final String getThumbnail() {
         return this.thumbnail;
      }

      @Override
      public boolean equals(Object other) {
         if(this == other) {
            return true;
         } else if(!(other instanceof MusicGenresResponse.MusicGenre)) {
            return false;
         } else {
            MusicGenresResponse.MusicGenre that = (MusicGenresResponse.MusicGenre)other;
            if(!Intrinsics.areEqual(this.genre, that.genre)) {
               return false;
            } else {
               return Intrinsics.areEqual(this.thumbnail, that.thumbnail);
            }
         }
      }

      /**
       * Computes genreHash * 31 + thumbnailHash, with null counted as 0. For example, genre "a"
       * (hash 97) with a null thumbnail gives 97 * 31 = 3007.
       */
      @Override
      public int hashCode() {
         String value = this.genre;
         int thumbnailHash = 0;
         int result;
         if(value == null) {
            result = 0;
         } else {
            result = value.hashCode();
         }

         result *= 31;
         value = this.thumbnail;
         if(value != null) {
            thumbnailHash = value.hashCode();
         }

         return result + thumbnailHash;
      }

      @Override
      public String toString() {
         return "MusicGenre(genre=" + this.genre + ", thumbnail=" + this.thumbnail + ")";
      }
   }
}
