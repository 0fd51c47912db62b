// Stand-in for the album library's result type (com.yanzhenjie.album.AlbumResult), absent from the served versions (2.0.2, 2.1.3).
package com.yanzhenjie.album;

import java.util.ArrayList;

/**
 * What the album screen hands back: the picked files and whether the quick (upload) option was
 * chosen.
 */
public class AlbumResult {

    private final ArrayList<AlbumFile> files;
    private final boolean quickOption;

    public AlbumResult(ArrayList<AlbumFile> files, boolean quickOption) {
        this.files = files;
        this.quickOption = quickOption;
    }

    /** The picked files, in selection order. */
    public ArrayList<AlbumFile> c() {
        return files;
    }

    /** Whether the quick option was chosen. */
    public boolean d() {
        return quickOption;
    }
}
