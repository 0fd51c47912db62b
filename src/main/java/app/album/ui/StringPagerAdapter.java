/*
 * Pager adapter whose items are path or URL strings; each page's ImageView is filled by the
 * configured image loader's loadPath.
 */
package app.album.ui;

import android.content.Context;
import android.widget.ImageView;

import album.Album;

import java.util.List;

public class StringPagerAdapter extends MediaPagerAdapter<String> {

  public StringPagerAdapter(Context context, List<String> urls) {
    super(context, urls);
  }

  @Override
  protected void bindItem(ImageView imageView, String albumFile, final int position) {
    Album.getConfig().getImageLoader().loadPath(imageView, albumFile);
  }
}
