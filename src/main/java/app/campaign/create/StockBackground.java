/*
 * Represents one of nine bundled campaign background drawables, picked at random, and can export
 * it as a PNG file in the app cache. Companion.randomBackground draws an index from indexRange, 0
 * to 8 inclusive. The constructor maps that index to a drawable resource through resIdForIndex,
 * which rejects indices outside the range. asFilePath writes the decoded drawable once per index
 * and reuses the cached file on later calls.
 */
package app.campaign.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytevo.android.sauce.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import logging.Logger2;

public final class StockBackground {
    private static final String TAG = "StockBackground";

    public static final StockBackground.Companion companion = new Companion();
    /**
     * Inclusive range of valid indices, set in the static block; both the random pick and the
     * range check read it.
     */
    private static final IntRange indexRange;

    private final int index;
    private final int backgroundResId;

    private StockBackground(int index) {
        this.index = index;
        this.backgroundResId = companion.resIdForIndex(index);
    }

    /**
     * Returns the cache path, for example campaign_bg_3.png for index 3, or null when writing
     * fails with an IOException; an existing file is returned without decoding again.
     */
    public final String asFilePath(Context context) {
        Logger2.info(TAG, "asFilePath");

        String filePath = null;
        String fileName = "campaign_bg_" + this.index + ".png";
        File file = null;

        try {
            file = new File(context.getCacheDir(), fileName);
            if (file.exists()) {
                Logger2.info(TAG, "asFilePath: " + file.getPath() + " is already cached");
            } else {
                Logger2.info(TAG, "asFilePath: writing to " + file.getPath());

                // Try-with-resources closes the stream even when compress throws; the quality
                // argument has no effect because PNG is lossless.
                try (OutputStream output = new BufferedOutputStream(new FileOutputStream(file), 8192)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), this.backgroundResId);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
            }

            filePath = file.getPath();
        } catch (IOException e) {
            Logger2.error(TAG, "asFilePath exception:", e);
        }

        return filePath;
    }

    public final int getBackgroundResId() {
        return backgroundResId;
    }

    public static final IntRange getIndexRange() {
        return indexRange;
    }

    public static final String getTag() {
        return TAG;
    }


    static {
        indexRange = new IntRange(0, 8);
    }

    public static final class Companion {
        private Companion() {
        }

        private int resIdForIndex(int index) {
            Logger2.info(StockBackground.TAG, "backgroundResId: index=" + index);

            IntProgression range = getIndexRange();
            // Both ends are inclusive, so index 9 or -1 throws IllegalArgumentException with a
            // message such as "Index out of range (9 not in 0..8)".
            if (!(range.getFirst() <= index && index <= range.getLast())) {
                String message = "Index out of range (" + index + " not in " + getIndexRange() + ")";
                throw new IllegalArgumentException(message.toString());
            }

            switch (index) {
                case 0:
                    return R.drawable.campaign_bg_0;
                case 1:
                    return R.drawable.campaign_bg_1;
                case 2:
                    return R.drawable.campaign_bg_2;
                case 3:
                    return R.drawable.campaign_bg_3;
                case 4:
                    return R.drawable.campaign_bg_4;
                case 5:
                    return R.drawable.campaign_bg_5;
                case 6:
                    return R.drawable.campaign_bg_6;
                case 7:
                    return R.drawable.campaign_bg_7;
                case 8:
                    return R.drawable.campaign_bg_8;
                default:
                    return R.drawable.campaign_bg_0;
            }
        }

        public final StockBackground randomBackground() {
            Logger2.info(StockBackground.TAG, "randomStockBackground");

            // Uniform pick across the whole inclusive range, 0 to 8.
            int index = RangesKt.random(getIndexRange(), Random.Default);
            return new StockBackground(index);
        }
    }
}
