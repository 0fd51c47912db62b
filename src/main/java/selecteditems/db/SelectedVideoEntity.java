/*
 * Stores a SelectedVideo in a form that fits database columns: its source kind, plus the chosen
 * edit item and feed card, each serialized to a JSON string. The SelectedVideo constructor
 * serializes, and toSelectedVideo parses the strings back. On parsing, an edit-item string is
 * accepted only with kind EditItem and a feed-card string only with kind FeedCard. Any parse error
 * or kind mismatch is logged and gives null instead of an exception.
 */
package selecteditems.db;

import com.cytevo.android.sauce.feed.FeedCard;
import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.selecteditems.SelectedVideo.SourceKind;
import com.cytevo.android.sauce.timeline.EditItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import logging.Logger2;

public final class SelectedVideoEntity {
   private final SourceKind type;
   /**
    * JSON text of the selected edit item, or null when none was selected or when its toJson
    * returned null.
    */
   private final String editItem;
   private final String feedCard;
   public static final SelectedVideoEntity.Companion Companion = new SelectedVideoEntity.Companion((DefaultConstructorMarker)null);
   private static final String TAG = "SelectedVideoEntity";

   public final SourceKind getType() {
      return this.type;
   }

   public final String getEditItem() {
      return this.editItem;
   }

   public final String getFeedCard() {
      return this.feedCard;
   }

   public SelectedVideoEntity(SourceKind type, String editItem, String feedCard) {
      this.type = type;
      this.editItem = editItem;
      this.feedCard = feedCard;
   }

   /**
    * For example, kind FeedCard with a non-null editItem fails the first check, and the method
    * returns null.
    */
   public final SelectedVideo toSelectedVideo() {
      SelectedVideo video = null;
      try {
         EditItem item;
         if (this.editItem != null) {
            // A stored edit item is valid only together with the EditItem kind.
            if (this.type != SourceKind.EditItem) {
               throw new IllegalStateException("Check failed.");
            }
            // Invalid JSON makes the JSONObject constructor throw JSONException, which the catch
            // below handles.
            item = EditItem.Companion.fromJson(new JSONObject(this.editItem));
         } else {
            item = null;
         }

         FeedCard card;
         if (this.feedCard != null) {
            if (this.type != SourceKind.FeedCard) {
               throw new IllegalStateException("Check failed.");
            }
            card = FeedCard.FACTORY.fromJson(new JSONObject(this.feedCard));
         } else {
            card = null;
         }

         // Both may be null; a kind with neither string set still yields a SelectedVideo with no
         // item and no card.
         video = new SelectedVideo(this.type, item, card);
      } catch (Exception e) {
         Logger2.info(TAG, "toSelectedVideo: Error deserializing saved data: " + e);
      }

      return video;
   }

   /**
    * Serializes the selected edit item and feed card; a missing object or a null toJson result
    * leaves that string null.
    */
   public SelectedVideoEntity(SelectedVideo selectedVideo) {
      SourceKind type = selectedVideo.getType();
      String editItemJson = null;
      EditItem item = selectedVideo.getSelectedEditItem();
      if (item != null) {
         JSONObject itemObject = item.toJson();
         if (itemObject != null) {
            editItemJson = itemObject.toString();
         }
      }

      String feedCardJson = null;
      FeedCard card = selectedVideo.getSelectedFeedCard();
      if (card != null) {
         JSONObject cardObject = card.toJson();
         if (cardObject != null) {
            feedCardJson = cardObject.toString();
         }
      }

      this.type = type;
      this.editItem = editItemJson;
      this.feedCard = feedCardJson;
   }

   @Override
   public String toString() {
      return "SelectedVideoEntity(type=" + this.type + ", editItem=" + this.editItem + ", feedCard=" + this.feedCard + ")";
   }

   @Override
   public int hashCode() {
      int typeHash = this.type.hashCode();
      // Null strings hash to 0; the three hashes are combined with factor 31 in the order type,
      // editItem, feedCard.
      int result = (typeHash * 31 + (this.editItem != null ? this.editItem.hashCode() : 0)) * 31 + (this.feedCard != null ? this.feedCard.hashCode() : 0);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof SelectedVideoEntity) {
            SelectedVideoEntity entity = (SelectedVideoEntity)other;
            // Kinds compare by identity and the strings by value, with two nulls counting as
            // equal.
            if (this.type == entity.type && Intrinsics.areEqual(this.editItem, entity.editItem) && Intrinsics.areEqual(this.feedCard, entity.feedCard)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
