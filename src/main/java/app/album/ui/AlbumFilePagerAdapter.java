/*
 * Pager adapter for album previews whose pages show AlbumFile items. The shared base builds each
 * page's ImageView, and this class only passes the file to the configured image loader.
 */
package app.album.ui;

import android.content.Context;
import android.widget.ImageView;

import com.yanzhenjie.album.AlbumFile;

import album.Album;

import java.util.ArrayList;

public class AlbumFilePagerAdapter extends MediaPagerAdapter<AlbumFile> {

  public AlbumFilePagerAdapter(Context context, ArrayList<AlbumFile> albumFiles) {
    super(context, albumFiles);
  }

  @Override
  protected void bindItem(ImageView imageView, AlbumFile albumFile, final int position) {
    Album.getConfig().getImageLoader().loadImage(imageView, albumFile);
  }
}
