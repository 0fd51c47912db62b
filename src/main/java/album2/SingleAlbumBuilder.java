/*
 * Binds the generic types for single selection, where the pre-checked item is one AlbumFile and
 * not a list.
 */
package album2;

import android.content.Context;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumResult;

/**
 * Builder for selecting a single file.
 */
public class SingleAlbumBuilder extends MultiChoiceBuilder<SingleAlbumBuilder, AlbumResult, String, AlbumFile>
{
	public SingleAlbumBuilder(Context context)
	{
		super(context);
	}
}
