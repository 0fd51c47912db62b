/*
 * Captures the generic uploader-list type that Gson needs when parsing stored uploaders.
 */
package app.campaign.uploaders;

final class ReadTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<? extends com.cytevo.android.sauce.campaign.uploaders.Uploader>> {
}
