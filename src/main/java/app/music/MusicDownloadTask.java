/*
 * Downloads a music file on a background thread into a given output file. It relays start,
 * progress, completion and cancellation to a DownloadListener held through a weak reference, so
 * the task does not keep the listener alive. doInBackground takes the first URL, wraps
 * publishProgress and isCancelled as callbacks, and hands them to Downloader.downloadMusicSync,
 * which trims the music directory before fetching. The result string is null on every path; only
 * the callbacks carry events. Repeated progress values are filtered, so the listener never sees
 * the same value twice in a row.
 */
package app.music;

import android.content.Context;
import android.os.AsyncTask;

import app.core2.Cancellable;
import app.core2.IntCallback;
import app.download.DownloadUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public final class MusicDownloadTask extends AsyncTask<String, Integer, String> {
   public static final MusicDownloadTask.Downloader factory = new MusicDownloadTask.Downloader((DefaultConstructorMarker)null);
   private final File outputFile;
   /**
    * Starts at -1 so a first report of 0 still passes the change check.
    */
   private int lastProgress;
   /**
    * Resolved once in the constructor, on the thread that creates the task.
    */
   private final File musicStorageDir;
   private final WeakReference<DownloadListener> listenerRef;

   public MusicDownloadTask(Context ctx, File outputFile, DownloadListener listener) {
      super();
      this.outputFile = outputFile;
      this.lastProgress = -1;
      File musicDir = MusicStorage.getMusicDir(ctx);
      this.musicStorageDir = musicDir;
      this.listenerRef = new WeakReference<>(listener);
   }
   /**
    * Static bridge that lets the callback object call the protected publishProgress.
    */
   public static final void publish(MusicDownloadTask task, Integer ... downloadProgress) {
       task.publishProgress(downloadProgress);
   }

   @Override
   protected String doInBackground(String... f_url) {
      String inputUrl = f_url[0];
      // A null URL ends the task without downloading; since the task was not cancelled,
      // onPostExecute still reports completion.
      if (inputUrl == null) {
         return null;
      }
      MusicDownloadTask.Downloader downloader = factory;
      File storageDir = this.musicStorageDir;
      IntCallback progressCallback = new IntCallback() {
         @Override
         public void accept(int val) {
            // Each value is queued to onProgressUpdate on the main thread.
            MusicDownloadTask.publish(MusicDownloadTask.this, val);
         }
      };
      Cancellable cancellable = new Cancellable() {
         @Override
         public boolean isCancelled() {
            // Lets the download helper poll this task's cancel state while it works.
            return MusicDownloadTask.this.isCancelled();
         }
      };
      // Blocks this background thread until the download returns.
      downloader.downloadMusicSync(storageDir, inputUrl, this.outputFile, progressCallback, cancellable);

      return null;
   }

   @Override
   protected void onCancelled(String s) {
      String TAG = "DownloadMusicFileFromURL";
      Logger2.info(TAG, "onCancelled");
      DownloadListener listener1 = (DownloadListener)this.listenerRef.get();
      if (listener1 != null) {
         listener1.onDownloadCancelled();
      }

   }

   @Override
   protected void onPostExecute(String ignored) {
      String TAG = "DownloadMusicFileFromURL";
      Logger2.info(TAG, "onPostExecute");
      DownloadListener listener1 = (DownloadListener)this.listenerRef.get();
      if (listener1 != null) {
         listener1.onDownloadComplete();
      }

   }

   @Override
   protected void onProgressUpdate(Integer ... values) {
      Integer newProgress = values[0];
      if (newProgress != null) {
         int progress = newProgress;
         // Equal consecutive values are dropped. Example: reports 10, 10, 25 notify 10 then 25.
         if (this.lastProgress != progress) {
            this.lastProgress = progress;
            DownloadListener listener1 = (DownloadListener)this.listenerRef.get();
            if (listener1 != null) {
               listener1.onDownloadProgress(this.lastProgress);
            }
         }
      }

   }

   @Override
   protected void onPreExecute() {
      DownloadListener listener1 = (DownloadListener)this.listenerRef.get();
      if (listener1 != null) {
         listener1.onDownloadStart();
      }

   }

   public static final class Downloader {
      private Downloader() {
      }

      /**
       * Orders files oldest first by modification time.
       */
      private static final int compareByLastModified(File lhs, File rhs) {
         return Intrinsics.compare(lhs.lastModified(), rhs.lastModified());
      }

      public final void downloadMusicSync(File musicStorageDir, String inputUrl, File outputFile, IntCallback progressListener, Cancellable cancelListener) {
         Logger2.info("DownloadMusicFileFromURL", "downloadMusicSync: " + inputUrl + ", " + outputFile.getAbsolutePath());
         File[] dirContents = musicStorageDir.listFiles();
         if (dirContents.length > 4) {
            // more than four stored files: delete the oldest one
            Arrays.sort(dirContents, (file, file1) -> compareByLastModified(file, file1));
            dirContents[0].delete();
         }
         // Progress and cancel callbacks pass straight through to the download helper.
         DownloadUtils.downloadFileFromUrl(inputUrl, outputFile, progressListener, cancelListener);
      }

      public Downloader(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

}
