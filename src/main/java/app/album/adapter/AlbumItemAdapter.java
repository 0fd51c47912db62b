/*
 * Drives the album grid: up to three fixed tiles sit at the start, one each for the enabled
 * camera, video and gif flags, followed by one tile per AlbumFile. getItemViewType picks the tile
 * kind from the position and, for files, from the media type. onCreateViewHolder builds the
 * matching holder with whichever listeners were set beforehand, and onBindViewHolder fills only
 * file tiles. File holders subtract the same fixed-tile count from their adapter position, so each
 * position they report is an index into the album list. Listeners must be set before holders are
 * created, because each holder keeps the reference it got then.
 */
package app.album.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnCheckedClickListener;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.util.AlbumUtils;

import com.cytevo.android.sauce.R;

import album.Album;
import album.k_2;
import album.l_2;
import album.o_2;

import java.util.List;

public class AlbumItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final ColorStateList tintList;
  private List<AlbumFile> albums;
  private final LayoutInflater inflater;
  private final boolean showCamera;
  private final boolean showVideo;
  private final boolean showGif;
  /**
   * Only the value 1 makes the checkboxes visible and tinted; any other value hides them.
   */
  private final int selectMode;
  private final int checkedColor;
  private OnItemClickListener headerListener;
  private OnItemClickListener cameraListener;
  private OnItemClickListener addListener;
  private OnItemClickListener itemClickListener;
  private OnCheckedClickListener checkBoxListener;

  public AlbumItemAdapter(Context context, boolean showCamera, boolean showVideo, boolean showGif, int selectMode, ColorStateList tintList) {
    this.inflater = LayoutInflater.from(context);
    this.showCamera = showCamera;
    this.showVideo = showVideo;
    this.showGif = showGif;
    this.selectMode = selectMode;
    this.tintList = tintList;
    // Colour the tint list gives for the state in this int array, with ee.h_2.a as fallback; used
    // as the checked checkbox background and handed to both file holders.
    this.checkedColor = tintList.getColorForState(new int[]{16842912}, ee.h_2.a);
  }

  /**
   * Number of fixed tiles before the first file, from 0 to 3; the holders' getSelectionOffset
   * computes the same sum.
   */
  private int getExtraCount() {
    return (this.showCamera ? 1 : 0) + (this.showVideo ? 1 : 0) + (this.showGif ? 1 : 0);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int location = this.getItemViewType(position);
    switch(location) {
      // Fixed tiles carry no file data, so binding leaves them untouched.
      case 1:
        break;
      case 2:
      case 3:
        BaseAlbumHolder albumHolder = (BaseAlbumHolder)holder;
        int offset = this.getExtraCount();
        // Uses the holder's adapter position minus the fixed tiles, so with camera and gif shown,
        // position 2 binds albums.get(0).
        AlbumFile albumFile = (AlbumFile)this.albums.get(holder.getAdapterPosition() - offset);
        albumHolder.bindAlbum(albumFile);
        break;
      case 4:
      case 5:
        break;
      default:
        throw new AssertionError("This should not be the case.");
    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch(viewType) {
      case 1:
        // Type 1 is the tile at the camera slot, wired to headerListener.
        return new HeaderItemHolder(this.inflater.inflate(l_2.h, parent, false), this.headerListener);
      case 2:
        // The holder receives checkedColor through its parameter named selectMode and uses it as
        // the checked background colour.
        VideoItemHolder videoItemHolder = new VideoItemHolder(this.inflater.inflate(R.layout.album_item_content_video, parent, false), this.showCamera, this.showVideo, this.showGif, this.checkedColor, this.itemClickListener, this.checkBoxListener);
        if (this.selectMode == 1) {
          videoItemHolder.checkBox.setVisibility(View.VISIBLE);
          videoItemHolder.checkBox.setSupportButtonTintList(this.tintList);
          videoItemHolder.checkBox.setTextColor(this.tintList);
          // Keeps the checkbox background in step with its state on every toggle, including the
          // setChecked call in bindAlbum on a recycled holder.
          videoItemHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.setRowCheckedColor(buttonView, isChecked));
        } else {
          // With the checkbox hidden, a tap on the tile still toggles the hidden box and reports
          // through the checkbox listener.
          videoItemHolder.checkBox.setVisibility(View.GONE);
        }

        return videoItemHolder;
      case 3:
        ImageItemHolder imageItemHolder = new ImageItemHolder(this.inflater.inflate(R.layout.album_item_content_image, parent, false), this.showCamera, this.showVideo, this.showGif, this.checkedColor, this.itemClickListener, this.checkBoxListener);
        if (this.selectMode == 1) {
          imageItemHolder.checkBox.setVisibility(View.VISIBLE);
          imageItemHolder.checkBox.setSupportButtonTintList(this.tintList);
          imageItemHolder.checkBox.setTextColor(this.tintList);
          imageItemHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.setRowCheckedColorAlt(buttonView, isChecked));
        } else {
          imageItemHolder.checkBox.setVisibility(View.GONE);
        }

        return imageItemHolder;
      case 4:
        // Type 4 sits at the video slot and uses cameraListener; type 5 sits at the gif slot and
        // uses addListener, as mapped in getItemViewType.
        return new ActionItemHolder(this.inflater.inflate(l_2.i, parent, false), this.cameraListener);
      case 5:
        return new CameraItemHolder(this.inflater.inflate(l_2.k, parent, false), this.addListener);
      default:
        throw new AssertionError("This should not be the case.");
    }
  }

  private void setRowCheckedColor(CompoundButton checkBox, boolean isChecked) {
    // Zero clears the background to fully transparent when unchecked.
    checkBox.setBackgroundColor(isChecked ? this.checkedColor : 0);
  }

  private void setRowCheckedColorAlt(CompoundButton checkBox, boolean isChecked) {
    checkBox.setBackgroundColor(isChecked ? this.checkedColor : 0);
  }

  public void setHeaderListener(OnItemClickListener listener) {
    this.headerListener = listener;
  }

  /**
   * Only keeps the reference; getItemCount() and getItemViewType() read this list on each call.
   */
  public void setAlbums(List<AlbumFile> albums) {
    this.albums = albums;
  }

  public void setCheckBoxListener(OnCheckedClickListener listener) {
    this.checkBoxListener = listener;
  }

  public void setCameraListener(OnItemClickListener listener) {
    this.cameraListener = listener;
  }

  public void setItemClickListener(OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public void setAddListener(OnItemClickListener listener) {
    this.addListener = listener;
  }

  @Override
  public int getItemCount() {
    int extraCount = this.getExtraCount();
    // With no list, only the fixed tiles are counted, so getItemViewType never reaches its list
    // lookup while albums is null.
    return this.albums != null ? extraCount + this.albums.size() : extraCount;
  }

  @Override
  public int getItemViewType(int position) {
    // A slot index is -1 when its flag is off, which no adapter position equals. Enabled slots
    // pack from 0: with camera off and video and gif on, video is 0, gif is 1 and files start at
    // position 2.
    int cameraPosition = this.showCamera ? 0 : -1;
    int videoPosition = this.showVideo ? (this.showCamera ? 1 : 0) : -1;
    int gifPosition = this.showGif ? (this.showVideo ? videoPosition + 1 : (this.showCamera ? cameraPosition + 1 : 0)) : -1;
    int extraCount = 0 + (this.showCamera ? 1 : 0) + (this.showVideo ? 1 : 0) + (this.showGif ? 1 : 0);
    if (position == cameraPosition) {
      return 1;
    } else if (position == videoPosition) {
      return 4;
    } else if (position == gifPosition) {
      return 5;
    } else {
      // Any other position is a file; media type 2 gets type 3 (ImageItemHolder), and every other
      // media type gets type 2 (VideoItemHolder).
      return ((AlbumFile)this.albums.get(position - extraCount)).getMediaType() == 2 ? 3 : 2;
    }
  }

  /**
   * Shape shared by the three fixed-tile holders below: a click on the row view alone is reported
   * to one listener with position 0, wherever the tile sits.
   */
  private static class ActionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final OnItemClickListener clickListener;

    ActionItemHolder(View itemView, OnItemClickListener listener) {
      super(itemView);
      this.clickListener = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (this.clickListener != null && view == itemView) {
        this.clickListener.onItemClick(view, 0);
      }

    }
  }

  private static class HeaderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final OnItemClickListener clickListener;

    HeaderItemHolder(View itemView, OnItemClickListener listener) {
      super(itemView);
      this.clickListener = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (this.clickListener != null && view == itemView) {
        this.clickListener.onItemClick(view, 0);
      }

    }
  }

  private static class CameraItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final OnItemClickListener clickListener;

    CameraItemHolder(View itemView, OnItemClickListener listener) {
      super(itemView);
      this.clickListener = listener;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (this.clickListener != null && view == itemView) {
        this.clickListener.onItemClick(view, 0);
      }

    }
  }

  private static class VideoItemHolder extends BaseAlbumHolder implements View.OnClickListener, View.OnLongClickListener {
    private ImageView imageView;
    private androidx.appcompat.widget.AppCompatCheckBox checkBox;
    private TextView seconds;
    private FrameLayout frameLayout;
    private final OnItemClickListener itemListener;
    private final OnCheckedClickListener checkBoxListener;
    private final boolean cameraEnabled;
    private final boolean videoEnabled;
    private final boolean gifEnabled;
    private final int selectMode;

    /**
     * Keeps its own copies of the three tile flags so the positions it reports line up with the
     * adapter's fixed-tile count.
     */
    VideoItemHolder(View itemView, boolean cameraEnabled, boolean showVideo, boolean showGif, int selectMode, OnItemClickListener itemListener, OnCheckedClickListener checkBoxListener) {
      super(itemView);
      this.cameraEnabled = cameraEnabled;
      this.videoEnabled = showVideo;
      this.gifEnabled = showGif;
      this.selectMode = selectMode;
      this.itemListener = itemListener;
      this.checkBoxListener = checkBoxListener;
      this.imageView = (ImageView)itemView.findViewById(R.id.iv_album_content_image);
      this.checkBox = (androidx.appcompat.widget.AppCompatCheckBox)itemView.findViewById(R.id.check_box);
      this.frameLayout = (FrameLayout)itemView.findViewById(R.id.layout_layer);
      this.seconds = (TextView)itemView.findViewById(R.id.tv_duration);
      // The row, the checkbox and the disabled-layer view all share this holder's click and
      // long-click handlers, which tell them apart by view identity.
      itemView.setOnClickListener(this);
      this.checkBox.setOnClickListener(this);
      this.frameLayout.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      this.checkBox.setOnLongClickListener(this);
      this.frameLayout.setOnLongClickListener(this);
    }

    private int getSelectionOffset() {
      return (this.cameraEnabled ? 1 : 0) + (this.videoEnabled ? 1 : 0) + (this.gifEnabled ? 1 : 0);
    }

    @Override
    public void bindAlbum(AlbumFile albumFile) {
      this.checkBox.setChecked(albumFile.isChecked());
      // selectMode holds the adapter's checkedColor here, so a checked file gets that background
      // and an unchecked one gets none.
      this.checkBox.setBackgroundColor(albumFile.isChecked() ? this.selectMode : 0);
      Album.getConfig().getImageLoader().loadImage(this.imageView, albumFile);
      // 0 and 8 are View.VISIBLE and View.GONE, so the layer shows only over disabled files.
      this.frameLayout.setVisibility(albumFile.isDisable() ? 0 : 8);
      // An empty or null value from e() falls back to o_2.l.
      if (TextUtils.isEmpty(albumFile.e())) {
        this.seconds.setText(o_2.l);
      } else {
        this.seconds.setText(albumFile.e());
      }

    }

    @Override
    public void onClick(View view) {
      int offset;
      // Row and checkbox taps are reported; a tap on the disabled layer matches neither branch and
      // is absorbed without a report.
      if (view == this.itemView) {
        offset = this.getSelectionOffset();
        // Flipping before reporting lets the listener see the new state, just as when the checkbox
        // widget toggled itself. With camera and gif on, adapter position 5 is reported as file
        // index 3.
        this.checkBox.setChecked(!this.checkBox.isChecked());
        this.checkBoxListener.onCheckedClick(this.checkBox, this.getAdapterPosition() - offset);
      } else if (view == this.checkBox) {
        offset = this.getSelectionOffset();
        this.checkBoxListener.onCheckedClick(this.checkBox, this.getAdapterPosition() - offset);
      }

    }

    @Override
    public boolean onLongClick(View view) {
      int offset = this.getSelectionOffset();
      // A long press on any of the three views reports the file index to the item listener and
      // consumes the event.
      this.itemListener.onItemClick(view, this.getAdapterPosition() - offset);
      return true;
    }
  }

  /**
   * Same wiring and position arithmetic as VideoItemHolder, plus a title view that shows the
   * file's duration.
   */
  private static class ImageItemHolder extends BaseAlbumHolder implements View.OnClickListener, View.OnLongClickListener {
    private ImageView imageView;
    private androidx.appcompat.widget.AppCompatCheckBox checkBox;
    private TextView title;
    private TextView seconds;
    private FrameLayout frameLayout;
    private final OnItemClickListener itemListener;
    private final OnCheckedClickListener checkBoxListener;
    private final boolean cameraEnabled;
    private final boolean videoEnabled;
    private final boolean gifEnabled;
    private final int selectMode;

    ImageItemHolder(View itemView, boolean cameraEnabled, boolean videoEnabled, boolean gifEnabled, int selectMode, OnItemClickListener itemListener, OnCheckedClickListener checkBoxListener) {
      super(itemView);
      this.cameraEnabled = cameraEnabled;
      this.videoEnabled = videoEnabled;
      this.gifEnabled = gifEnabled;
      this.selectMode = selectMode;
      this.itemListener = itemListener;
      this.checkBoxListener = checkBoxListener;
      this.imageView = (ImageView)itemView.findViewById(R.id.iv_album_content_image);
      this.checkBox = (androidx.appcompat.widget.AppCompatCheckBox)itemView.findViewById(R.id.check_box);
      this.title = (TextView)itemView.findViewById(k_2.u);
      this.frameLayout = (FrameLayout)itemView.findViewById(R.id.layout_layer);
      this.seconds = (TextView)itemView.findViewById(R.id.tv_duration);
      itemView.setOnClickListener(this);
      this.checkBox.setOnClickListener(this);
      this.frameLayout.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      this.checkBox.setOnLongClickListener(this);
      this.frameLayout.setOnLongClickListener(this);
    }

    private int getSelectionOffset() {
      return (this.cameraEnabled ? 1 : 0) + (this.videoEnabled ? 1 : 0) + (this.gifEnabled ? 1 : 0);
    }

    @Override
    public void bindAlbum(AlbumFile albumFile) {
      Album.getConfig().getImageLoader().loadImage(this.imageView, albumFile);
      this.checkBox.setChecked(albumFile.isChecked());
      this.checkBox.setBackgroundColor(albumFile.isChecked() ? this.selectMode : 0);
      // convertDuration turns the file's duration into the text shown in the title.
      this.title.setText(AlbumUtils.convertDuration(albumFile.getDuration()));
      this.frameLayout.setVisibility(albumFile.isDisable() ? 0 : 8);
      if (TextUtils.isEmpty(albumFile.e())) {
        this.seconds.setText(o_2.l);
      } else {
        this.seconds.setText(albumFile.e());
      }

    }

    @Override
    public void onClick(View view) {
      int offset;
      // Same branches as the video holder: row taps flip and then report, checkbox taps only
      // report, and layer taps are absorbed.
      if (view == itemView) {
        offset = this.getSelectionOffset();
        this.checkBox.setChecked(!this.checkBox.isChecked());
        this.checkBoxListener.onCheckedClick(this.checkBox, this.getAdapterPosition() - offset);
      } else if (view == this.checkBox) {
        offset = this.getSelectionOffset();
        this.checkBoxListener.onCheckedClick(this.checkBox, this.getAdapterPosition() - offset);
      }

    }

    @Override
    public boolean onLongClick(View view) {
      int offset = this.getSelectionOffset();
      this.itemListener.onItemClick(view, this.getAdapterPosition() - offset);
      // Returning true consumes the long click, as in the video holder.
      return true;
    }
  }

  /**
   * Common supertype that lets onBindViewHolder bind either file holder through one cast.
   */
  private abstract static class BaseAlbumHolder extends RecyclerView.ViewHolder {
    public BaseAlbumHolder(View itemView) {
      super(itemView);
    }

    public abstract void bindAlbum(AlbumFile albumFile);
  }
}
