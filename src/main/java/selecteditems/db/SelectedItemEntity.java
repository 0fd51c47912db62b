/*
 * Holds one stored selection: a media id, the campaign it belongs to and an optional embedded
 * SelectedVideoEntity, mirroring one row the DAO reads and writes. equals and hashCode compare all
 * three fields by value, so two separately loaded rows with the same contents are equal. The
 * Companion's toSelectedVideos turns a list of loaded rows into SelectedVideo objects.
 */
package selecteditems.db;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.util.MediaIdentifier;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SelectedItemEntity {
   private final MediaIdentifier mediaId;
   private final String campaignId;
   /**
    * Null when the row has no video data; the DAO then writes NULL into all three video columns.
    */
   private final SelectedVideoEntity selectedVideoEntity;
   public static final SelectedItemEntity.Companion Companion = new SelectedItemEntity.Companion((DefaultConstructorMarker)null);

   public final MediaIdentifier getMediaId() {
      return this.mediaId;
   }

   public final String getCampaignId() {
      return this.campaignId;
   }

   public final SelectedVideoEntity getSelectedVideoEntity() {
      return this.selectedVideoEntity;
   }

   public SelectedItemEntity(MediaIdentifier mediaId, String campaignId, SelectedVideoEntity selectedVideoEntity) {
      this.mediaId = mediaId;
      this.campaignId = campaignId;
      this.selectedVideoEntity = selectedVideoEntity;
   }

   @Override
   public String toString() {
      return "SelectedItemEntity(mediaId=" + this.mediaId + ", campaignId=" + this.campaignId + ", selectedVideoEntity=" + this.selectedVideoEntity + ")";
   }

   @Override
   public int hashCode() {
      // Combines the three field hashes with factor 31; a null video entity contributes 0.
      return (this.mediaId.hashCode() * 31 + this.campaignId.hashCode()) * 31 + (this.selectedVideoEntity != null ? this.selectedVideoEntity.hashCode() : 0);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SelectedItemEntity)) {
         return false;
      } else {
         SelectedItemEntity entity = (SelectedItemEntity)other;
         // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals.
         if (!Intrinsics.areEqual(this.mediaId, entity.mediaId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.campaignId, entity.campaignId)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.selectedVideoEntity, entity.selectedVideoEntity);
         }
      }
   }

   public static final class Companion {
      /**
       * Keeps input order and also drops rows whose video entity is null. For example, rows A with
       * a valid video and B with no video entity give a one-element list holding A's video; an
       * empty input gives an empty list.
       */
      public final List<SelectedVideo> toSelectedVideos(List<SelectedItemEntity> items) {
         ArrayList<SelectedVideo> result = new ArrayList<>();
         Iterator<SelectedItemEntity> iterator = items.iterator();

         // Entries whose saved data cannot be restored are skipped
         while(iterator.hasNext()) {
            SelectedVideoEntity videoEntity = iterator.next().getSelectedVideoEntity();
            SelectedVideo video = videoEntity != null ? videoEntity.toSelectedVideo() : null;
            if (video != null) {
               result.add(video);
            }
         }

         return result;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
