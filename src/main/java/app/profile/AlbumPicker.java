/*
 * Launches the album library's image chooser with theme colours and a column count suited to the
 * device, and reports the outcome through a PickCallback. init must run once after the album
 * library is set up. It caches four colours in static fields that buildWidget reads on every open,
 * and until init runs they are all 0. open chains the builder options, hands the first picked
 * file's path to onFileSelected, and routes the two known cancel messages to separate callback
 * methods.
 */
package app.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cytevo.android.sauce.R;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import album.Album;

import album2.AlbumBuilder;

import app.ui.ThemeColors;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AlbumPicker {

    public static final AlbumPicker INSTANCE = new AlbumPicker();

    private AlbumPicker() {
    }

    /**
     * Fails fast with IllegalStateException when Album.isInitialized() is false, before any colour
     * is stored.
     */
    public static void init(Context context) {
        if (!Album.isInitialized()) {
            throw new IllegalStateException("Album is not initialized".toString());
        }
        albumActionBarColor = ContextCompat.getColor(context, R.color.albumColorActionBar);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        navigationBarColor = ThemeColors.getColor(context, android.R.attr.navigationBarColor, Color.RED);
    }

    /**
     * Written only by init and read by buildWidget; because they are static, every caller shares
     * them.
     */
    private static int albumActionBarColor;
    private static int primaryColor;
    private static int accentColor;
    private static int navigationBarColor;

    private int getColumnCount(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Converts the screen width to dp. A 1080 px screen at density 2.625 gives about 411 dp
        // and 3 columns, while 1200 px at density 2.0 gives 600 dp and 4 columns; exactly 480 dp
        // still gives 3.
        float widthPx = ((float) metrics.widthPixels) / metrics.density;
        boolean wide = widthPx > 480.0f;
        return wide ? 4 : 3;
    }

    /**
     * The flag only picks the light or dark widget theme; open calls multipleChoice whatever its
     * value.
     */
    private Widget buildWidget(Context context, boolean multiple) {
        Widget.Builder builder;
        if (multiple) {
            builder = Widget.newLightBuilder(context);
        } else {
            builder = Widget.newDarkBuilder(context);
        }
        return builder.title(
                    R.string.edit_profile_photo
                )
                .statusBarColor(albumActionBarColor)
                .toolBarColor(albumActionBarColor)
                .navigationBarColor(navigationBarColor)
                .mediaItemCheckSelector(primaryColor, accentColor)
                .bucketItemCheckSelector(
                    primaryColor,
                    accentColor
                )
                .buttonStyle(Widget.ButtonStyle.newLightBuilder(context).setButtonSelector(primaryColor, primaryColor).build())
                .build();
    }

    /**
     * The name filter returns true for attributes that lack "image/", matched case-sensitively,
     * and includeGif is passed only to setAllowQuickOption.
     */
    public void open(Context context, boolean multiple, boolean includeGif, View anchor,
                     @Nullable PickCallback callback) {
        ((AlbumBuilder) ((AlbumBuilder) ((AlbumBuilder) ((AlbumBuilder) ((AlbumBuilder) ((AlbumBuilder) Album.imageChooser(context)
                .multipleChoice())
                .setWidget(buildWidget(context, multiple))
                .setColumnCount(getColumnCount(context))
                .setAllowCamera(true)
                .setAllowGopro(false))
                .setAllowOtherFiles(true))
                .setAllowQuickOption(includeGif))
                .setNameFilter(attributes -> !StringsKt.contains(attributes, "image/", false))
                .setFilterVisible(true)
                .setAnchorView(anchor))
                .setResultListener(result -> {
                    ArrayList<AlbumFile> list = result.c();
                    // Only the first entry is used; an empty list makes CollectionsKt.first throw
                    // NoSuchElementException.
                    Uri uri = Uri.parse(CollectionsKt.first(list).getPath());
                    if (callback != null) {
                        callback.onFileSelected(uri, result.d());
                    }
                }))
                .setCancelListener(msg -> {
                    // Messages are compared by exact text; any other message, or a null callback,
                    // notifies nobody.
                    if (Intrinsics.areEqual(msg, "Open other files")) {
                        if (callback != null) {
                            callback.onOpenOtherFiles();
                        }
                    } else if (Intrinsics.areEqual(msg, "User canceled.")) {
                        if (callback != null) {
                            callback.onCanceled();
                        }
                    }
                })
                .launch();
    }
}
