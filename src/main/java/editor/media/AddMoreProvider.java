package editor.media;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.cytevo.android.editor.util.AddMoreHandler;

import java.util.List;

/**
 * What the editor's "add more" buttons need from their host: whether more may be added, the extra
 * sources to offer, the fragment that starts activities, and where picked media goes.
 */
public interface AddMoreProvider {

    boolean canAddMore();

    List<AddMoreHandler> getAddMoreHandlers();

    Fragment getFragment();

    void setSelectedMedia(List<Uri> uris);
}
