/*
 * Collects album options through the builder chain and, in launch, opens AlbumActivity for
 * multiple selection. Callbacks and filters are handed to AlbumActivity through its static fields,
 * while the plain options go into the Intent as extras. Inherited fields come from CommonBuilder
 * and MultiChoiceBuilder, and limitCount and durationFilter are added here. When an anchor view is
 * set, the screen opens with a scene transition and the anchor's centre point is sent along with
 * it.
 */
package album2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import album.Formatter2;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumResult;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.util.ArrayList;

/**
 * Builder for the album file selection screen.
 * <p>
 * Supports multiple selection of files.
 */
public class AlbumBuilder extends MultiChoiceBuilder<AlbumBuilder, AlbumResult, String, ArrayList<AlbumFile>>
{

	/**
	 * Integer.MAX_VALUE stays in place unless setLimitCount is called, so there is no practical
	 * cap on the number of selected files.
	 */
	private int limitCount = Integer.MAX_VALUE;
	private Formatter2<Long> durationFilter;

	public AlbumBuilder(Context context)
	{
		super(context);
	}

	/**
	 * The formatter is not used for display here; launch turns it into a yes/no duration filter.
	 */
	public AlbumBuilder setDurationFilter(Formatter2<Long> durationFilter)
	{
		this.durationFilter = durationFilter;
		return this;
	}

	/**
	 * Maximum number of files that can be selected.
	 */
	public AlbumBuilder setLimitCount(int limitCount)
	{
		this.limitCount = limitCount;
		return this;
	}

	/**
	 * Start picture selection.
	 */
	public void launch()
	{
		// These are static fields, so each launch overwrites the values left by any earlier
		// launch. Listeners or filters that were never set are passed as null.
		AlbumActivity.sSizeFilter = sizeFilter;
		AlbumActivity.sMimeFilter = nameFilter;
		// A duration passes the filter only when the formatter returns a non-null value for it.
		AlbumActivity.sDurationFilter = durationFilter == null ? null : duration -> durationFilter.format(duration) != null;
		// Each selection is wrapped in an AlbumResult with false as its second argument before it
		// reaches the caller's listener.
		AlbumActivity.sResult = resultListener == null ? null : files -> resultListener.onAction(new AlbumResult(files, false));
		AlbumActivity.sCancel = cancelListener;

		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("KEY_INPUT_WIDGET", widget);
		intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedItems);
		intent.putExtra("KEY_INPUT_FUNCTION", 2);
		intent.putExtra("KEY_INPUT_CHOICE_MODE", 1);
		intent.putExtra("KEY_INPUT_COLUMN_COUNT", columnCount);
		intent.putExtra("KEY_INPUT_ALLOW_CAMERA", allowCamera);
		intent.putExtra("KEY_INPUT_ALLOW_GOPRO", allowGopro);
		intent.putExtra("KEY_INPUT_ALLOW_OTHER_FILES", allowOtherFiles);
		intent.putExtra("KEY_INPUT_ALLOW_QUICK_OPTION", allowQuickOption);
		intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
		intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisible);
		intent.putExtra("KEY_INPUT_CAMERA_QUALITY", cameraQuality);
		intent.putExtra("KEY_INPUT_CAMERA_DURATION", cameraDuration);
		intent.putExtra("KEY_INPUT_CAMERA_BYTES", cameraBytes);

		if (anchorView != null)
		{
			// This path casts the context to Activity, so an anchor view requires an Activity
			// context or the cast throws ClassCastException.
			androidx.core.app.ActivityOptionsCompat activityOptions = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, anchorView, "albumRevealTransition");

			// The centre is measured in the anchor's parent coordinates. For example, x=100 and
			// width=50 give 100 + 25 = 125. The width is halved with integer division before it is
			// added.
			int posCenterX = (int) (anchorView.getX() + (anchorView.getWidth() / 2));
			int posCenterY = (int) (anchorView.getY() + (anchorView.getHeight() / 2));
			intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", posCenterX);
			intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", posCenterY);

			androidx.core.content.ContextCompat.startActivity(context, intent, activityOptions.toBundle());
		}
		else
			context.startActivity(intent);
	}
}
