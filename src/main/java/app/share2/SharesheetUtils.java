/*
 * Filters shared uris down to the ones the content resolver reports as image or video types and
 * logs every uri it inspects. The class has one instance, reached through INSTANCE.
 */
package app.share2;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;

import kotlin.text.StringsKt;

public final class SharesheetUtils {

  public static final SharesheetUtils INSTANCE = new SharesheetUtils();
  private static final String TAG = "SharesheetUtils";

  private SharesheetUtils() {}

  /*
   * Keeps only the uris whose mimetype is an image or a video type; all others are logged and
   * ignored.
   */
  public final List<Uri> validateUris(ContentResolver contentResolver, List<? extends Uri> uris) {
    Logger2.i(TAG, "validateUris: " + uris.size() + " uris received");
    List<Uri> destination = new ArrayList<>();
    Iterator<? extends Uri> iterator = uris.iterator();

    for (int index = 0; iterator.hasNext(); ++index) {
      Uri uri = iterator.next();
      String str = "inspecting uri #" + index + ": " + uri;
      Logger2.i(TAG, "validateUris: " + str);
      // The provider reports the type and may return null. A null type is logged and dropped.
      String mimeType = contentResolver.getType(uri);
      // The prefix test is case-sensitive, so "image/png" passes while "Image/png" and
      // "application/pdf" are ignored.
      boolean isImg = mimeType != null && StringsKt.startsWith(mimeType, "image/", false);
      boolean isVid = mimeType != null && StringsKt.startsWith(mimeType, "video/", false);
      if (isImg || isVid) {
        destination.add(uri);
      } else {
        Logger2.i(TAG, "validateUris: unhandled mimetype, ignoring: " + mimeType);
      }
    }

    // The input order is kept, and an empty input gives an empty list.
    return destination;
  }
}
