/*
 * Resolves a MIME type for a Uri. Content Uris ask the ContentResolver, and any other scheme looks
 * up the lowercased extension of the Uri string in MimeTypeMap. Either path can yield null when no
 * type is known.
 */
package com.cytevo.android.avs;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class MimeTypeHelper {

    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // File Uris, as built by Uri.fromFile in the uploaders, take the extension branch.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap
                    .getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
}
