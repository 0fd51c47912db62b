/*
 * Loads images into views either from an AlbumFile or from a path. NO_OP ignores both calls and is
 * the fallback AlbumConfig uses when no loader is set.
 */
package album;

import android.widget.ImageView;

import com.yanzhenjie.album.AlbumFile;

public interface ImageLoader {

    void loadImage(ImageView imageView, AlbumFile albumFile);

    void loadPath(ImageView imageView, String imagePath);

    /**
     * No-op ImageLoader
     */
    ImageLoader NO_OP = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, AlbumFile albumFile) {
            //intentional
        }

        @Override
        public void loadPath(ImageView imageView, String imagePath) {
            //intentional
        }
    };

}
