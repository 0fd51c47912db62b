/*
 * Binds PathBuilderBase's type parameter to itself and passes the context on.
 */
package album2;

import android.content.Context;

/**
 * Builder for a video source.
 */
public class VideoBuilder extends PathBuilderBase<VideoBuilder>
{

	public VideoBuilder(Context context)
	{
		super(context);
	}
}
