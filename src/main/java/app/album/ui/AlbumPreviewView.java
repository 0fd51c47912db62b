/*
 * Connects the album preview screen's views to its presenter. The constructor looks up the pager,
 * bottom bar, caption, check box and check container in the activity's layout, and the
 * presenter-driven setters update them. User actions are sent back through
 * AlbumPresenterCallbacks: the menu item, check box clicks and page swipes. The menu item exists
 * only after onCreateMenu has run, so setCompleteText and setupWidget depend on the menu having
 * been created first.
 */
package app.album.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.ViewPager;

import com.yanzhenjie.album.api.widget.Widget;

import album.AlbumConstants;
import album.AlbumResourceIds;
import album.ColorIds;
import album.ViewIds;

import mvp.AlbumPresenterCallbacks;
import mvp.AlbumViewBase;

import ui.window.SystemBarUtils;

public class AlbumPreviewView<Data> extends AlbumViewBase<Data> implements View.OnClickListener {

  /**
   * Kept for the system bar calls in setupWidget.
   */
  private Activity activity;
  /**
   * Null until onCreateMenu finds it, yet setCompleteText and setupWidget dereference it.
   */
  private MenuItem menuItem;
  private ViewPager pager;
  private RelativeLayout bottomBar;
  private TextView titleView;
  private AppCompatCheckBox selectCheckBox;
  private FrameLayout checkContainer;

  public AlbumPreviewView(Activity activity, AlbumPresenterCallbacks callback) {
    super(activity, callback);
    this.activity = activity;
    this.pager = (ViewPager) activity.findViewById(AlbumResourceIds.viewPager);
    this.bottomBar = (RelativeLayout) activity.findViewById(AlbumResourceIds.bottomBar);
    this.titleView = (TextView) activity.findViewById(AlbumResourceIds.titleView);
    this.selectCheckBox = (AppCompatCheckBox) activity.findViewById(AlbumResourceIds.checkBox);
    this.checkContainer = (FrameLayout) activity.findViewById(AlbumResourceIds.checkContainer);
    // Both the check box and its surrounding container send their clicks to onClick below.
    this.selectCheckBox.setOnClickListener(this);
    this.checkContainer.setOnClickListener(this);
  }

  @Override
  public void setImageAdapter(MediaPagerAdapter<Data> adapter) {
    // Larger sets keep more neighbouring pages built. With 10 items three pages stay alive on each
    // side, and with exactly 3 items two do. With 1 or 2 items the pager's own default is left
    // unchanged.
    if (adapter.getCount() > 3) {
      this.pager.setOffscreenPageLimit(3);
    } else if (adapter.getCount() > 2) {
      this.pager.setOffscreenPageLimit(2);
    }

    this.pager.setAdapter(adapter);
  }

  @Override
  public void setBottomBarVisible(boolean visibility) {
    this.bottomBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setSelected(boolean selected) {
    this.selectCheckBox.setChecked(selected);
  }

  @Override
  public void setCompleteText(String title) {
    this.menuItem.setTitle(title);
  }

  @Override
  public void setCurrentPosition(int position) {
    this.pager.setCurrentItem(position);
  }

  @Override
  public void setCaption(String caption) {
    this.titleView.setText(caption);
  }

  @Override
  public void setCaptionVisible(boolean visibility) {
    this.titleView.setVisibility(visibility ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setCheckContainerVisible(boolean visibility) {
    this.checkContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onCreateMenu(Menu menu) {
    // Inflates the menu resource ColorIds.COLOR_THREE, then keeps its item so its title and
    // visibility can be changed later.
    this.getMenuInflater().inflate(ColorIds.COLOR_THREE, menu);
    this.menuItem = menu.findItem(AlbumResourceIds.menuItem);
  }

  @Override
  protected void onMenuItemSelected(MenuItem item) {
    // Any other item id is ignored here.
    if (item.getItemId() == AlbumResourceIds.menuItem) {
      ((AlbumPresenterCallbacks) this.getPresenter()).onMenuItemClick();
    }

  }

  @Override
  public void onClick(View v) {
    // Only a click whose view is the check box itself is forwarded to the presenter.
    if (v == this.selectCheckBox) {
      ((AlbumPresenterCallbacks) this.getPresenter()).onCheckClick();
    }

  }

  @Override
  public void setupWidget(
    Widget widget,
    boolean hasCameraFeature
  ) {
    // Clears the status bar to transparent and gives the navigation bar the AlbumConstants colour.
    SystemBarUtils.makeStatusBarTransparent(this.activity);

    SystemBarUtils.makeNavigationBarTransparent(this.activity);

    SystemBarUtils.setStatusBarColor(this.activity, Color.TRANSPARENT);

    SystemBarUtils.setNavigationBarColor(this.activity, this.getColor(AlbumConstants.navigationBarColor));

    this.setNavigationIcon(ViewIds.ID_ONE);

    // Without the camera feature, both the menu item and the check box are hidden. Otherwise the
    // widget's check selector tints the box and its text alike, so checked and unchecked states
    // share one colour list.
    if (!hasCameraFeature) {
      this.menuItem.setVisible(false);
      this.selectCheckBox.setVisibility(View.GONE);
    } else {
      ColorStateList textColor = widget.getMediaItemCheckSelector();

      this.selectCheckBox.setSupportButtonTintList(textColor);
      this.selectCheckBox.setTextColor(textColor);
    }

    // Each call adds another listener, so calling this twice would report every page change twice.
    // Each page the user lands on is reported to the presenter by its position.
    this.pager
      .addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          ((AlbumPresenterCallbacks) AlbumPreviewView.this.getPresenter()).onPageChanged(position);
        }
      });
  }
}
