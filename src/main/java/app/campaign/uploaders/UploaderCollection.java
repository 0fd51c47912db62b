package app.campaign.uploaders;

import com.cytevo.android.sauce.campaign.uploaders.Uploader;

/**
 * Callbacks of the uploaders list: its header text, who may be removed, a removal and a row tap.
 */
public interface UploaderCollection {

    int getHeaderTextId();

    boolean canRemoveUploader(Uploader uploader);

    void removeUploader(Uploader uploader);

    void onUploaderClicked(Uploader uploader);
}
