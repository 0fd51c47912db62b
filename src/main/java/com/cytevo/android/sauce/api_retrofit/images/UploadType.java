/*
 * Selects the upload URL endpoint and the multipart field name for an image upload.
 */
package com.cytevo.android.sauce.api_retrofit.images;

public enum UploadType {
    PROFILE,
    HEADER,
    CAMPAIGN,
}
