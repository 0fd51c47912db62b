/*
 * Base pager adapter that builds one full-size, fit-centre ImageView per item on demand.
 * Subclasses load the item into that view through bindItem, and taps and long presses are reported
 * back with the item's position. Pages are added to and removed from the ViewPager's container
 * directly, so the page view itself is the object the pager tracks.
 */
package app.album.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import com.yanzhenjie.album.impl.OnItemClickListener;

public abstract class MediaPagerAdapter<T> extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {

  private Context context;
  private List<T> items;

  private OnItemClickListener clickListener;
  private OnItemClickListener longClickListener;

  public MediaPagerAdapter(Context context, List<T> items) {
    this.context = context;
    this.items = items;
  }

  protected abstract void bindItem(ImageView imageView, T item, final int position);

  @Override
  public int getCount() {
    // A null list counts as empty, giving zero pages.
    return this.items == null ? 0 : this.items.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the view itself, so an identity comparison is enough.
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView imageView = new ImageView(this.context);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    // -1 is MATCH_PARENT for both width and height.
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
    imageView.setLayoutParams(layoutParams);

    this.bindItem(imageView, this.items.get(position), position);
    // The view id is set to the position so onClick and onLongClick can report which item was hit;
    // page 4 gets id 4.
    imageView.setId(position);

    // Listeners are attached only while a page is being built. They must be set before the pager
    // creates its pages, because pages already built keep whatever they had.
    if (this.clickListener != null) {
      imageView.setOnClickListener(this);
    }

    if (this.longClickListener != null) {
      imageView.setOnLongClickListener(this);
    }

    container.addView(imageView);
    return imageView;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.clickListener = listener;
  }

  public void setOnItemLongClickListener(OnItemClickListener listener) {
    this.longClickListener = listener;
  }

  @Override
  public void onClick(View v) {
    this.clickListener.onItemClick(v, v.getId());
  }

  @Override
  public boolean onLongClick(View v) {
    this.longClickListener.onItemClick(v, v.getId());
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }

}
