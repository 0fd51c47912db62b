package album2;

import android.content.Context;

import com.yanzhenjie.album.Action;

import com.yanzhenjie.album.api.widget.Widget;

/**
 * Base class shared between different builders.
 */
public abstract class AlbumBuilderBase<Returner extends AlbumBuilderBase, Result, Cancel, Checked>
{
	final Context context;
	Widget widget;
	Checked checkedItems;
	Action<Result> resultListener;
	Action<Cancel> cancelListener;

	AlbumBuilderBase(Context context)
	{
		this.context = context;
		// Defaults the widget from the context, so launch has one even if setWidget is never
		// called.
		this.widget = Widget.getDefaultWidget(context);
	}

	/**
	 * Set the widget used for the album UI.
	 */
	public final Returner setWidget(Widget widget)
	{
		this.widget = widget;
		// Returner must be the subclass itself, as in AlbumBuilder. Otherwise a chained call fails
		// at the caller with ClassCastException.
		return (Returner) this;
	}

	/**
	 * Picture selection results.
	 */
	public final Returner setResultListener(Action<Result> result)
	{
		this.resultListener = result;
		return (Returner) this;
	}

	/**
	 * Callback after canceling selection.
	 */
	public final Returner setCancelListener(Action<Cancel> cancel)
	{
		this.cancelListener = cancel;
		return (Returner) this;
	}
}
