/*
 * Caches a list of campaigns in a JSON file named after the API key in the stored directory, and
 * reparses the file through Gson only when its MD5 changes. getStoredCampaigns is the single read
 * path. getPermissionsMap and getNameMap turn its list into maps keyed by campaign id.
 * updateStoredCampaign replaces one entry and writes the whole list back through
 * putStoredCampaigns. Reads and writes lock on the instance, and a write clears lastHash so the
 * next read reparses the file.
 */
package app.inprogress;

import android.content.Context;

import com.google.gson.Gson;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.permissions.Permission;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.core2.HashUtils;

import app.permission.AppDirectories;
import app.permission.AppUtils;

import logging.Logger2;

import kotlin.ranges.RangesKt;

import kotlin.collections.MapsKt;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CampaignInfoStore<T extends Campaign> {
   public static final CampaignInfoStore.Companion Companion = new CampaignInfoStore.Companion((DefaultConstructorMarker)null);
   /**
    * Also serves as the file name, so each key has its own JSON file.
    */
   private final String apiKey;
   /**
    * Gson uses this type to both write and parse the file. It must describe a list of T, because
    * the parsed value is cast to List.
    */
   private final Type collectionType;
   /**
    * In-memory copy of the last parse. It starts empty and is returned unchanged whenever the file
    * does not exist.
    */
   private List<? extends T> campaigns;
   /**
    * MD5 of the file that was last parsed. A null or empty value forces a reparse on the next
    * read.
    */
   private String lastHash;
   private final String storeName = "CampaignInfoStore";

   public CampaignInfoStore(String apiKey, Type collectionType) {
      Intrinsics.checkNotNullParameter(apiKey, "apiKey");
      Intrinsics.checkNotNullParameter(collectionType, "collectionType");
      this.apiKey = apiKey;
      this.collectionType = collectionType;
      this.campaigns = kotlin.collections.CollectionsKt.emptyList();
   }

   /**
    * Keys follow the stored order. If two campaigns share an id, the later permissions overwrite
    * the earlier ones but the key keeps its first position. The map capacity never drops below 16.
    */
   public final Map<String, List<Permission>> getPermissionsMap(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Iterable<T> storedCampaigns = this.getStoredCampaigns(context);
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(storedCampaigns, 10)), 16);
      Map destination = new LinkedHashMap(capacity);
      Iterator<T> iterator = storedCampaigns.iterator();

      while(iterator.hasNext()) {
         Campaign element = iterator.next();
         Pair pair = TuplesKt.to(element.getCampaignId(), element.getPermissions());
         destination.put(pair.getFirst(), pair.getSecond());
      }

      return destination;
   }

   /**
    * Built like getPermissionsMap, with the campaign title as the value instead of its
    * permissions.
    */
   public final Map<String, String> getNameMap(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Iterable<T> storedCampaigns = this.getStoredCampaigns(context);
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(storedCampaigns, 10)), 16);
      Map destination = new LinkedHashMap(capacity);
      Iterator<T> iterator = storedCampaigns.iterator();

      while(iterator.hasNext()) {
         Campaign element = iterator.next();
         Pair pair = TuplesKt.to(element.getCampaignId(), element.getTitle());
         destination.put(pair.getFirst(), pair.getSecond());
      }

      return destination;
   }

   /**
    * The returned list is the shared cached instance, not a copy.
    */
   public final List<T> getStoredCampaigns(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Logger2.i(this.storeName, "getStoredCampaigns");
      synchronized(this) {
         File dir = AppDirectories.getStoredDir(context);
         File f = new File(dir, this.apiKey + ".json");
         if(!f.exists()) {
            return (List<T>)(List)this.campaigns;
         }

         // If the hash helper returns null, the check throws instead of comparing against a null
         // hash.
         String md5 = HashUtils.hashFileMd5(f);
         Intrinsics.checkNotNullExpressionValue(md5, "calculateMD5(file)");
         // Re-read the file only when its MD5 differs from the last one loaded
         CharSequence previousHash = this.lastHash;
         if(previousHash == null || previousHash.length() == 0 || !Intrinsics.areEqual(this.lastHash, md5)) {
            String json = AppUtils.readFile(f);
            if(json != null) {
               Object parsed = (new Gson()).fromJson(json, this.collectionType);
               // An empty file or a stored null reads as no campaigns.
               this.campaigns = parsed != null ? (List)parsed : kotlin.collections.CollectionsKt.emptyList();
            }

            // The hash is recorded even when readFile returned null. An unreadable file is then
            // not retried until its contents change, and the old cache stays in place.
            this.lastHash = md5;
         }
      }

      return (List<T>)(List)this.campaigns;
   }

   /**
    * Writes only when external storage is mounted. Otherwise it just logs, and the file and the
    * cache are left unchanged. The cached list is not updated here: clearing lastHash makes the
    * next read reparse what was written.
    */
   public final void putStoredCampaigns(Context context, List<? extends T> campaigns) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(campaigns, "campaigns");
      Logger2.i(this.storeName, "putStoredCampaigns: size=" + campaigns.size());
      synchronized(this) {
         File f = new File(AppDirectories.getStoredDir(context), this.apiKey + ".json");
         if(AppUtils.isExternalStorageMounted()) {
            AppUtils.writeFile(f, (new Gson()).toJson(campaigns, this.collectionType));
            this.lastHash = null;
         } else {
            Logger2.i(this.storeName, "putStoredCampaigns: !isExternalStorageWritable");
         }
      }
   }

   /**
    * Works on a mutable copy, so the cached list changes only when the written file is read back.
    * An id that is not already stored is logged and dropped, never added.
    */
   public final void updateStoredCampaign(Context context, T newCampaign) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(newCampaign, "newCampaign");
      Logger2.i(this.storeName, "updateStoredCampaign: " + newCampaign);
      List list = kotlin.collections.CollectionsKt.toMutableList(this.getStoredCampaigns(context));
      int index = 0;
      Iterator iterator = list.iterator();

      // index counts entries that do not match and stops at the first match. If the iterator runs
      // out, index becomes -1. For example, with stored ids [a, b, c] and new id b, index ends at
      // 1.
      while(true) {
         if(iterator.hasNext()) {
            if(!Intrinsics.areEqual(((Campaign)iterator.next()).getCampaignId(), newCampaign.getCampaignId())) {
               ++index;
               continue;
            }

            break;
         }

         index = -1;
         break;
      }

      if(index != -1) {
         list.set(index, newCampaign);
         this.putStoredCampaigns(context, list);
      } else {
         Logger2.i(this.storeName, "updateStoredCampaign: No existing entry in stored json. Ignoring.");
      }
   }

   /**
    * Holds no members. The public constructor ignores its marker argument and delegates to the
    * private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
