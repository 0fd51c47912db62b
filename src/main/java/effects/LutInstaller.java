/*
 * Maps numeric effect ids to LUT image resources and ".cube" asset names, and installs the chosen
 * ".cube" asset from the app's "effect" asset folder into a private directory so callers get a
 * real file path. lutIndexFor and lutFileName must agree id for id, and installLutFile relies on
 * lutFileName to find the asset.
 */
package effects;

import android.content.Context;

import com.cytevo.android.sauce.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger2;

public class LutInstaller {

    /**
     * Streams the asset in 1024-byte chunks until read returns a non-positive count;
     * FileOutputStream creates or truncates the target first.
     */
    private static void copyAssetToFile(Context c, String asset, File dstFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(dstFile);
        InputStream is = c.getAssets().open(asset);

        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = is.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }

        fos.close();
        is.close();
    }

    /**
     * Maps effect ids 0 to 10 to R.drawable LUT images; any other id gives -1. Keep in step
     * with lutFileName.
     */
    public static int lutIndexFor(int effectId) {
        switch (effectId) {
            case 0:
                return R.drawable.none;
            case 1:
                return R.drawable.ava;
            case 2:
                return R.drawable.bourbon;
            case 3:
                return R.drawable.clayton;
            case 4:
                return R.drawable.cobi;
            case 5:
                return R.drawable.cubicle;
            case 6:
                return R.drawable.fusion;
            case 7:
                return R.drawable.lucky;
            case 8:
                return R.drawable.sprocket;
            case 9:
                return R.drawable.teigen;
            case 10:
                return R.drawable.zed;
        }

        return -1;
    }

    /**
     * For example, id 1 gives "ava.cube". Id 0 and ids beyond 10 get no base name, so only the
     * extension is returned.
     */
    public static String lutFileName(int effectId) {
        String str = "";
        switch (effectId) {
            case 0:
                break;
            case 1:
                str = "ava";
                break;
            case 2:
                str = "bourbon";
                break;
            case 3:
                str = "clayton";
                break;
            case 4:
                str = "cobi";
                break;
            case 5:
                str = "cubicle";
                break;
            case 6:
                str = "fusion";
                break;
            case 7:
                str = "lucky";
                break;
            case 8:
                str = "sprocket";
                break;
            case 9:
                str = "teigen";
                break;
            case 10:
                str = "zed";
                break;
        }
        return str + ".cube";
    }

    // Copies the effect's LUT asset into the private "effect" dir and returns its path.
    public static String installLutFile(Context c, int effectId) {
        // Id 0 means no effect and returns an empty path without touching files. A failed copy
        // returns null, so callers must tell these two results and a real path apart.
        if (effectId != 0) {
            try {
                String luts = lutFileName(effectId);
                File lutFile = new File(c.getDir("effect", Context.MODE_PRIVATE), luts);
                // Any earlier copy is removed so every install rewrites the file from the bundled
                // asset.
                if (lutFile.exists()) {
                    lutFile.delete();
                }
                // For example, id 2 reads asset "effect/bourbon.cube" into bourbon.cube inside the
                // private "effect" dir.
                copyAssetToFile(c, String.format("%s/%s", "effect", luts), lutFile);

                return lutFile.getCanonicalPath();
            } catch (Exception e) {
                Logger2.error("VideoFilters", "installLutFile failed: " + e.getLocalizedMessage());
                return null;
            }
        }

        return "";
    }
}
