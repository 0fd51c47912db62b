/*
 * Builds the file paths used for saved videos and their thumbnails. A flag sends videos either to
 * a storage directory that MediaScanner looks up by the app's display name or to the app-private
 * "movies" directory, while thumbnails always go to "movies". Each path method creates its
 * directory when it is missing and returns a File without creating the file itself. The static
 * methods reach the instance methods through the shared singleton.
 */
package app.core2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;
import media.MediaScanner;
import kotlin.text.Regex;

public final class AppStorage {
    public static final AppStorage instance = new AppStorage();

    private AppStorage() {
    }

    public static final String getAppName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int i = applicationInfo.labelRes;
        // A label with no string resource id (labelRes is 0) was given as plain text, so the
        // non-localized label is returned instead.
        if (i == 0) {
            return applicationInfo.nonLocalizedLabel.toString();
        }
        String string = context.getString(i);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(\n     …   stringId\n            )");
        return string;
    }

    public static final File getLocalVideoDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is Context.MODE_PRIVATE, so this directory lives in app-internal storage.
        File dir = context.getDir("local_videos", 0);
        if (!dir.exists()) {
            dir.mkdir();
        }
        Intrinsics.checkNotNullExpressionValue(dir, "dir");
        return dir;
    }

    public static final File getVideoFile(Context context, String title, String reelId, boolean z) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(reelId, "reelId");

        Logger2.trace("AppStorage", "getVideoFile");

        File folderPath;
        // When z is true the video goes to the external media directory, and when it is false it
        // stays in the private movies directory.
        if (z) {
            folderPath = instance.getDefaultExternalVideoDir(context);
        } else {
            folderPath = instance.getMoviesDir(context);
        }
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        // A non-empty title becomes a name prefix. For "My Cool Video!", spaces become underscores
        // and \W+ removes the "!" (underscores are word characters and survive). Then "__" shrinks
        // to "_", and the lowercased result is cut to at most 30 characters, giving
        // "my_cool_video_<reelId>.mp4". An empty title leaves just reelId plus ".mp4".
        if (!TextUtils.isEmpty(title)) {
            String strF = kotlin.text.StringsKt.replace(title, " ", "_", false);
            String strF2 = kotlin.text.StringsKt.replace(new Regex("\\W+").replace(strF, ""), "__", "_", false);
            String lowerCase = strF2.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            String substring = lowerCase.substring(0, Math.min(lowerCase.length(), 30));
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
            reelId = substring + "_" + reelId;
        }
        File file = new File(folderPath, reelId + ".mp4");
        Logger2.i("AppStorage", "videoFileName: " + file.getAbsolutePath());
        return file;
    }

    public static final File getVideoThumbFile(Context context, String reelId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(reelId, "reelId");

        Logger2.trace("AppStorage", "* getVideoThmFile");

        File moviesDir = instance.getMoviesDir(context);
        if (!moviesDir.exists()) {
            moviesDir.mkdirs();
        }
        // The thumbnail name depends on the reel id alone, without any title prefix.
        File file = new File(moviesDir, reelId + ".jpg");
        Logger2.i("AppStorage", "* getVideoThmFile: " + file.getAbsolutePath());
        return file;
    }

    public final File getDefaultExternalVideoDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger2.i("AppStorage", "getDefaultExternalVideoStorageDir");
        File file = MediaScanner.Companion.forAppName(getAppName(context)).getStorageDir(context);
        // Throws instead of returning null when the scanner gives no storage directory.
        Intrinsics.checkNotNull(file);
        return file;
    }

    public final File getMoviesDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = context.getDir("movies", 0);
        if (!dir.exists()) {
            dir.mkdir();
        }
        Intrinsics.checkNotNullExpressionValue(dir, "dir");
        return dir;
    }
}
