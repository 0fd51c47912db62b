/*
 * Holds the camera quality, duration and byte limits that AlbumBuilder.launch copies into Intent
 * extras. Only the duration has a setter here. Long.MAX_VALUE defaults leave duration and size
 * effectively unbounded.
 */
package album2;

import android.content.Context;

/**
 * Builder base that adds camera settings.
 */
public abstract class MultiChoiceBuilder<Returner extends MultiChoiceBuilder, Result, Cancel, Checked> extends CommonBuilder<Returner, Result, Cancel, Checked>
{
	int cameraQuality = 1;
	long cameraDuration = Long.MAX_VALUE;
	long cameraBytes = Long.MAX_VALUE;

	MultiChoiceBuilder(Context context)
	{
		super(context);
	}

	/**
	 * The value is stored as given, and launch sends it without any unit conversion.
	 */
	public Returner setCameraDuration(long durationSeconds)
	{
		this.cameraDuration = durationSeconds;
		return (Returner) this;
	}
}
