/*
 * Shared state for builders that produce a single file path, such as CameraBuilder. Each setter
 * returns the subclass type through an unchecked cast so calls can be chained.
 */
package album2;

import android.content.Context;

import com.yanzhenjie.album.Action;

public abstract class PathBuilderBase<Returner extends PathBuilderBase>
{
	Context context;
	Action<String> resultListener;
	Action<String> cancelListener;
	/**
	 * CameraBuilder sends this as the file path extra, and it stays null if setPath is never
	 * called.
	 */
	String path;

	public PathBuilderBase(Context context)
	{
		this.context = context;
	}

	/**
	 * Picture file save path.
	 */
	public Returner setPath(String path)
	{
		this.path = path;
		return (Returner) this;
	}

	/**
	 * Picture selection results.
	 */
	public final Returner setResultListener(Action<String> result)
	{
		this.resultListener = result;
		return (Returner) this;
	}
}
