/*
 * Shows album folders in a RecyclerView, each row with a cover image, a title carrying the file
 * count, and a tinted radio button. A row tap goes from the holder's click handler to the listener
 * built in onCreateViewHolder. That listener first forwards the tap to the optional folder
 * listener and then moves the single checked mark. The selection lives in two places: the
 * AlbumFolder objects' checked flags and the adapter's selectedPosition. They stay in step only if
 * the folder checked at the start is the one at index 0.
 */
package app.album.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;

import album.Album;

import com.cytevo.android.sauce.R;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.util.List;

class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.FolderItemHolder> {
  private LayoutInflater inflater;
  private ColorStateList tintList;
  private List<AlbumFolder> folders;
  private OnItemClickListener folderListener;
  /**
   * Must index the folder whose checked flag is set; it changes only after a newly clicked folder
   * has been marked.
   */
  private int selectedPosition = 0;

  public AlbumFolderAdapter(Context context, List<AlbumFolder> folders, ColorStateList tintList) {
    this.inflater = LayoutInflater.from(context);
    this.tintList = tintList;
    this.folders = folders;
  }

  @Override
  public FolderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layoutId = R.layout.album_item_dialog_folder;
    return new FolderItemHolder(this.inflater.inflate(layoutId, parent, false), this.tintList, new OnItemClickListener() {
      // Each created holder gets its own listener, but selectedPosition is shared by the adapter and
      // starts at 0.

      @Override
      public void onItemClick(View itemView, int position) {
        if (AlbumFolderAdapter.this.folderListener != null) {
          // The outside listener runs before the flags change, so during this call the clicked
          // folder still reports its old checked state.
          AlbumFolderAdapter.this.folderListener.onItemClick(itemView, position);
        }

        AlbumFolder albumFolder = (AlbumFolder)AlbumFolderAdapter.this.folders.get(position);
        // Only an unchecked folder changes the selection: it is marked, the folder at
        // selectedPosition is unmarked, and both positions are redrawn.
        if (!albumFolder.isChecked()) {
          albumFolder.setChecked(true);
          ((AlbumFolder)AlbumFolderAdapter.this.folders.get(AlbumFolderAdapter.this.selectedPosition)).setChecked(false);
          // For example, clicking row 3 while selectedPosition is 0 unmarks folder 0, refreshes
          // rows 0 and 3, then sets selectedPosition to 3.
          AlbumFolderAdapter.this.notifyItemChanged(AlbumFolderAdapter.this.selectedPosition);
          AlbumFolderAdapter.this.notifyItemChanged(position);
          AlbumFolderAdapter.this.selectedPosition = position;
        }

      }
    });
  }

  @Override
  public void onBindViewHolder(FolderItemHolder holder, int position) {
    AlbumFolder albumFolder = (AlbumFolder)this.folders.get(holder.getAdapterPosition());
    holder.bindFolder(albumFolder);
  }

  public void setOnFolderClickListener(OnItemClickListener listener) {
    this.folderListener = listener;
  }

  @Override
  public int getItemCount() {
    // A null list shows no rows rather than failing.
    return this.folders == null ? 0 : this.folders.size();
  }

  static class FolderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView coverImage;
    private TextView titleView;
    private androidx.appcompat.widget.AppCompatRadioButton radioButton;
    private OnItemClickListener clickListener;

    @Override
    public void onClick(View v) {
      if (this.clickListener != null) {
        // Reports the holder's current adapter position, which the adapter uses directly as an
        // index into its folder list.
        this.clickListener.onItemClick(v, this.getAdapterPosition());
      }

    }

    public void bindFolder(AlbumFolder albumFolder) {
      List<AlbumFile> albumFiles = albumFolder.getAlbumFiles();
      // The title is the file count in brackets followed by the name, so twelve files give "(12) "
      // before that text.
      this.titleView.setText("(" + albumFiles.size() + ") " + albumFolder.getName());
      this.radioButton.setChecked(albumFolder.isChecked());
      // The first file is the cover, so a folder with no files throws here; folders passed in must
      // hold at least one file.
      Album.getConfig().getImageLoader().loadImage(this.coverImage, (AlbumFile)albumFiles.get(0));
    }

    private FolderItemHolder(View itemView, ColorStateList checkedColor, OnItemClickListener clickListener) {
      super(itemView);
      this.clickListener = clickListener;
      this.coverImage = (ImageView)itemView.findViewById(R.id.iv_gallery_preview_image);
      this.titleView = (TextView)itemView.findViewById(R.id.tv_gallery_preview_title);
      this.radioButton = (androidx.appcompat.widget.AppCompatRadioButton)itemView.findViewById(R.id.rb_gallery_preview_check);
      // Only the row view gets this handler; the radio button's state comes from the folder's flag
      // in bindFolder.
      itemView.setOnClickListener(this);
      // Every row uses the same tint list passed to the adapter.
      this.radioButton.setSupportButtonTintList(checkedColor);
    }
  }
}
