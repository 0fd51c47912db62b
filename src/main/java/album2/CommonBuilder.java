package album2;

import android.content.Context;
import android.view.View;

import com.yanzhenjie.album.Filter;

/**
 * Common builder class shared between album builders.
 */
public abstract class CommonBuilder<Returner extends CommonBuilder, Result, Cancel, Checked> extends AlbumBuilderBase<Returner, Result, Cancel, Checked>
{
	boolean allowCamera = true;
	boolean allowGopro = true;
	boolean allowOtherFiles = true;
	/**
	 * By default camera, GoPro, other files and filters are on, the quick option is off, and there
	 * are two columns.
	 */
	boolean allowQuickOption = false;
	int columnCount = 2;
	boolean filterVisible = true;
	/**
	 * No setter is shown for the size filter, so it stays null unless set from within the package.
	 */
	Filter<Long> sizeFilter;
	Filter<String> nameFilter;
	/**
	 * Null means the album opens without the reveal transition. When set, the context must be an
	 * Activity.
	 */
	View anchorView;

	CommonBuilder(Context context)
	{
		super(context);
	}

	/**
	 * Whether to allow camera usage.
	 */
	public Returner setAllowCamera(boolean allowCamera)
	{
		this.allowCamera = allowCamera;
		return (Returner) this;
	}

	/**
	 * If we should allow files from GoPros.
	 *
	 * @param allowGopro A flag which toggles support for Gopro file paths
	 * @return A reference to this object for chaining
	 */
	public Returner setAllowGopro(boolean allowGopro)
	{
		this.allowGopro = allowGopro;
		return (Returner) this;
	}

	/**
	 * If we should allow arbitrary file picking.
	 *
	 * @param allowOtherFiles A flag which toggles support for general file paths
	 * @return A reference to this object for chaining
	 */
	public Returner setAllowOtherFiles(boolean allowOtherFiles)
	{
		this.allowOtherFiles = allowOtherFiles;
		return (Returner) this;
	}

	/**
	 * If we should show the "quick option".
	 */
	public Returner setAllowQuickOption(boolean allowQuickOption)
	{
		this.allowQuickOption = allowQuickOption;
		return (Returner) this;
	}

	/**
	 * Number of columns that will appear in the album UI.
	 */
	public Returner setColumnCount(int count)
	{
		// Not checked; zero or a negative count is passed to the album screen as given.
		this.columnCount = count;
		return (Returner) this;
	}

	/**
	 * Whether to show the filters or not.
	 */
	public Returner setFilterVisible(boolean visible)
	{
		this.filterVisible = visible;
		return (Returner) this;
	}

	/**
	 * Set up a screen anchor view for an x / y reveal when the album UI opens.
	 */
	public Returner setAnchorView(View v)
	{
		anchorView = v;
		return (Returner) this;
	}

	/**
	 * File name filter.
	 */
	public Returner setNameFilter(Filter<String> nameFilter)
	{
		this.nameFilter = nameFilter;
		return (Returner) this;
	}
}
