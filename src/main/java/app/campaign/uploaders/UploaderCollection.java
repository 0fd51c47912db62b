package app.campaign.uploaders;

import com.cytevo.android.sauce.campaign.uploaders.Uploader;

/**
 * Count and membership operations over a group of uploaders.
 */
public interface UploaderCollection {

    int getUploaderCount();

    boolean containsUploader(Uploader uploader);

    void addUploader(Uploader uploader);

    void removeUploader(Uploader uploader);
}
