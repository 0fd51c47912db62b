/*
 * Configures and opens the album library's multiple-choice chooser, then turns its result and menu
 * picks into AlbumListener callbacks. initColors fills the static color fields and must run after
 * Album is initialized and before openAlbum, because createWidget reads those fields and they hold
 * 0 until then. openAlbum builds the themed widget, picks a column count from the screen width and
 * installs checkDuration as the duration filter. It routes a completed selection to handleResult
 * and a cancel string to handleMenuOption.
 */
package app.album;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.player.ui.EditorStrings;
import app.player.ui.PlaceholderIds;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumResult;
import com.google.android.material.color.MaterialColors;
import com.yanzhenjie.album.api.widget.Widget;

import album.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumLauncher {

    /**
     * Process-wide colors shared by every launch; each stays 0 until initColors runs.
     */
    private static int statusBarColor;
    private static int titleColor;
    private static int checkColor;
    private static int navigationBarColor;

    /**
     * Throws IllegalStateException if Album is not initialized yet. The navigation bar color falls
     * back to Color.RED when the theme does not resolve android.R.attr.navigationBarColor.
     */
    public static void initColors(Context context) {
        if (!Album.isInitialized()) {
            throw new IllegalStateException("Album is not initialized");
        }
        statusBarColor = ContextCompat.getColor(context, PlaceholderIds.albumStatusBar);
        titleColor = ContextCompat.getColor(context, PlaceholderIds.albumTitle);
        checkColor = ContextCompat.getColor(context, PlaceholderIds.albumCheck);
        navigationBarColor = MaterialColors.getColor(
                context, android.R.attr.navigationBarColor, Color.RED);
    }

    /**
     * Converts the width from pixels to dp before comparing. For example, 1080 px at density 2.625
     * is about 411 dp, giving 3 columns, while 1600 px at density 2 is 800 dp, giving 4 columns.
     */
    private static int getColumnCount(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels / dm.density;
        return (screenWidth > 480) ? 4 : 3;
    }

    /**
     * The light flag only chooses the base builder. The toolbar reuses the status bar color, and
     * the button selector uses titleColor for both of its states.
     */
    private static Widget createWidget(Context context, boolean light) {
        Widget.Builder widgetBuilder = light
                ? Widget.newLightBuilder(context) : Widget.newDarkBuilder(context);

        return widgetBuilder
                .title(EditorStrings.albumTitle)
                .statusBarColor(statusBarColor)
                .toolBarColor(statusBarColor)
                .navigationBarColor(navigationBarColor)
                .mediaItemCheckSelector(titleColor, checkColor)
                .bucketItemCheckSelector(titleColor, checkColor)
                .buttonStyle(Widget.ButtonStyle.newLightBuilder(context)
                        .setButtonSelector(titleColor, titleColor)
                        .build())
                .build();
    }

    /**
     * Returns null to accept a clip, or a message to reject it. With these bounds, 1199 is too
     * short, 1200 and 149999 pass, and 150000 is too long. A null duration throws
     * NullPointerException when it is unboxed for the comparison.
     */
    private static String checkDuration(Long duration) {
        if ((1200L > duration)) {
            return "Clip too short";
        } else if (duration >= 150000L) {
            return "Clip too long";
        } else {
            return null; // OK
        }
    }

    /**
     * Builds a file Uri from each AlbumFile path in the order the result gives them, then passes
     * the list and albumResult.d() to the listener. The list is built even when there is no
     * listener.
     */
    private static void handleResult(AlbumListener listener,
                                     AlbumResult albumResult) {
        List<Uri> uris = new ArrayList<>();
        for (AlbumFile albumFile : albumResult.c()) {
            uris.add(Uri.fromFile(new File(albumFile.getPath())));
        }
        if (listener != null) {
            listener.onAlbumResult(uris, albumResult.d());
        }
    }

    /**
     * Matches the exact display strings and ignores any other string. A null displayName throws,
     * because equals is called on it.
     */
    private static void handleMenuOption(AlbumListener listener,
                                         String displayName) {
        if (displayName.equals("Open GoPro")) {
            if (listener != null) {
                listener.onGoProOpened();
            }
        } else if (displayName.equals("Open other files")) {
            if (listener != null) {
                listener.onOtherFilesOpened();
            }
        }
    }

    /**
     * Allows up to 10 picks, with camera capture and other files enabled and GoPro disabled. The
     * quick option is shown only when childModeEnabled is true, and root anchors the chooser.
     */
    public static void
    openAlbum(Context context, boolean light,
              boolean childModeEnabled, View root, AlbumListener listener) {
        Album.imageChooser(context)
                .multipleChoice()
                .setWidget(createWidget(context, light))
                .setColumnCount(getColumnCount(context))
                .setLimitCount(10)
                .setAllowCamera(true)
                .setCameraDuration(150L)
                .setAllowGopro(false)
                .setAllowOtherFiles(true)
                .setAllowQuickOption(childModeEnabled)
                .setDurationFilter(l -> checkDuration(l))
                .setFilterVisible(true)
                .setAnchorView(root)
                .setResultListener(result -> handleResult(listener, result))
                .setCancelListener(s -> handleMenuOption(listener, s))
                .launch();
    }
}
