/*
 * Callbacks through which a download reports its start, progress, completion and cancellation.
 */
package app.music;

public interface DownloadListener {
   void onDownloadStart();

   void onDownloadProgress(int progress);

   void onDownloadComplete();

   void onDownloadCancelled();
}
