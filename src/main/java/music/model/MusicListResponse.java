/*
 * Gson model for a music list under "music_list", reusing MusicItemResponse.MusicItem for each
 * entry. equals and hashCode delegate to the list, and a null list hashes to 0.
 */
package music.model;

import com.google.gson.annotations.SerializedName;

import api2.BaseResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MusicListResponse extends BaseResponse {
   /**
    * Null when the "music_list" key is absent.
    */
   @SerializedName("music_list")
   private List<MusicItemResponse.MusicItem> musicList;

   public final List<MusicItemResponse.MusicItem> getMusicList() {
      return this.musicList;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof MusicListResponse)) {
         return false;
      } else {
         MusicListResponse that = (MusicListResponse)other;
         return Intrinsics.areEqual(this.musicList, that.musicList);
      }
   }

   /**
    * Equal lists of equal items give equal hashes, because the list hash is built from each item's
    * hashCode.
    */
   @Override
   public int hashCode() {
      List<MusicItemResponse.MusicItem> musicList = this.musicList;
      int result;
      if(musicList == null) {
         result = 0;
      } else {
         result = musicList.hashCode();
      }

      return result;
   }

   @Override
   public String toString() {
      return "MusicListResponse(musicList=" + this.musicList + ")";
   }
}
