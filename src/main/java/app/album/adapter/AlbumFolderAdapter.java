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

import album.k_2;
import album.l_2;

import java.util.List;

/**
 * Folder list with a single checked folder, shown by each row's radio button.
 */
class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.FolderItemHolder> {
  private LayoutInflater inflater;
  private ColorStateList tintList;
  private List<AlbumFolder> folders;
  private ne.c_2 folderListener;

  public AlbumFolderAdapter(Context context, List<AlbumFolder> folders, ColorStateList tintList) {
    this.inflater = LayoutInflater.from(context);
    this.tintList = tintList;
    this.folders = folders;
  }

  @Override
  public FolderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layoutId = l_2.m;
    return new FolderItemHolder(this.inflater.inflate(layoutId, parent, false), this.tintList, new ne.c_2() {
      // Each created holder gets its own listener, so selectedPosition is tracked per holder and
      // starts at 0 in each.
      private int selectedPosition = 0;

      @Override
      public void a(View itemView, int position) {
        // The outside listener is told first, even when the tapped folder is already checked.
        if (AlbumFolderAdapter.this.folderListener != null) {
          AlbumFolderAdapter.this.folderListener.a(itemView, position);
        }

        AlbumFolder albumFolder = (AlbumFolder)AlbumFolderAdapter.this.folders.get(position);
        // Only an unchecked folder changes the selection: it is marked, the folder at
        // selectedPosition is unmarked, and both positions go to r().
        if (!albumFolder.g()) {
          albumFolder.u(true);
          ((AlbumFolder)AlbumFolderAdapter.this.folders.get(this.selectedPosition)).u(false);
          AlbumFolderAdapter.this.r(this.selectedPosition);
          AlbumFolderAdapter.this.r(position);
          this.selectedPosition = position;
        }

      }
    });
  }

  @Override
  public void onBindViewHolder(FolderItemHolder holder, int position) {
    AlbumFolder albumFolder = (AlbumFolder)this.folders.get(holder.getAdapterPosition());
    holder.bindFolder(albumFolder);
  }

  public void setOnFolderClickListener(ne.c_2 listener) {
    this.folderListener = listener;
  }

  @Override
  public int l() {
    return this.folders == null ? 0 : this.folders.size();
  }

  static class FolderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView coverImage;
    private TextView titleView;
    private androidx.appcompat.widget.AppCompatRadioButton radioButton;
    private ne.c_2 clickListener;

    @Override
    public void onClick(View v) {
      if (this.clickListener != null) {
        this.clickListener.a(v, this.k());
      }

    }

    public void bindFolder(AlbumFolder albumFolder) {
      List<AlbumFile> albumFiles = albumFolder.d();
      // The title is the file count in brackets followed by e(), so twelve files give "(12) "
      // before that text.
      this.titleView.setText("(" + albumFiles.size() + ") " + albumFolder.e());
      this.radioButton.setChecked(albumFolder.g());
      // The first file is the cover, so a folder with no files makes get(0) throw.
      ee.b_2.c().a().a(this.coverImage, (AlbumFile)albumFiles.get(0));
    }

    private FolderItemHolder(View itemView, ColorStateList checkedColor, ne.c_2 clickListener) {
      super(itemView);
      this.clickListener = clickListener;
      this.coverImage = (ImageView)itemView.findViewById(k_2.k);
      this.titleView = (TextView)itemView.findViewById(k_2.v);
      this.radioButton = (androidx.appcompat.widget.AppCompatRadioButton)itemView.findViewById(k_2.p);
      itemView.setOnClickListener(this);
      this.radioButton.setSupportButtonTintList(checkedColor);
    }
  }
}
