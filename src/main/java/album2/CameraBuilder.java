/*
 * Opens CameraActivity to capture a file at the path set on the builder. The result and cancel
 * listeners are handed over through static fields on the activity, and the path travels as an
 * Intent extra.
 */
package album2;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.album.app.camera.CameraActivity;

/**
 * Builder that opens the camera.
 */
public class CameraBuilder extends PathBuilderBase<CameraBuilder>
{

	public CameraBuilder(Context context)
	{
		super(context);
	}

	/**
	 * Start camera selection.
	 */
	public void launch()
	{
		// Static hand-off means a later launch replaces these listeners, and null is passed when
		// none was set.
		CameraActivity.sResult = resultListener;
		CameraActivity.sCancel = cancelListener;

		Intent intent = new Intent(context, CameraActivity.class);
		intent.putExtra("KEY_INPUT_FUNCTION", 0);
		intent.putExtra("KEY_INPUT_FILE_PATH", path);
		context.startActivity(intent);
	}
}
