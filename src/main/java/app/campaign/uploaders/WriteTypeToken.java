/*
 * Captures the generic uploader-list type that Gson uses when serializing uploaders.
 */
package app.campaign.uploaders;

final class WriteTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<? extends com.cytevo.android.sauce.campaign.uploaders.Uploader>> {
}
