/*
 * Serves the album library's image loading through Coil. Each method takes Coil's image loader for
 * the view's context and enqueues a request whose result is set into the given ImageView without
 * blocking the caller.
 */
package app.media;

import android.widget.ImageView;

import com.yanzhenjie.album.AlbumFile;

import album.ImageLoader;

import coil.Coil;
import coil.request.ImageRequest;

import java.io.File;

import logging.Logger2;

public final class AlbumImageLoader implements ImageLoader {
    private final String tag = "MediaLoader";

    @Override
    public void loadImage(ImageView imageView, AlbumFile albumFile) {
        Logger2.i(tag, "load: albumFile=" + albumFile.getPath());

        // Album files are loaded from their local path as a File, while loadPath passes its string
        // to Coil unchanged.
        File file = new File(albumFile.getPath());
        coil.ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
        ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());
        imageLoader.enqueue(builder.data(file).target(imageView).build());
    }

    @Override
    public void loadPath(ImageView imageView, String url) {
        Logger2.i(tag, "load: url=" + url);

        coil.ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
        ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());

        imageLoader.enqueue(builder.data(url).target(imageView).build());
    }
}
