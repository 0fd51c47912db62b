/*
 * Binds CommonBuilder's type parameters for multiple selection: callers get an AlbumResult, a
 * String on cancel, and an ArrayList of AlbumFile as the pre-checked items.
 */
package album2;

import android.content.Context;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumResult;

import java.util.ArrayList;

/**
 * 多选接口有以下几种：
 * 1、最多多少张图片
 * 2、是否可以拍摄
 * 3、默认选中的文件路径集合
 * 4、过滤掉小于文件尺寸
 * 5、过滤掉包含特征字符的文件名
 * 6、结果回调
 * 7、取消回调
 * 8、Widget
 */
public final class MultipleAlbumBuilder extends CommonBuilder<MultipleAlbumBuilder, AlbumResult, String, ArrayList<AlbumFile>>
{
	private int limitCount = Integer.MAX_VALUE;

	public MultipleAlbumBuilder(Context context)
	{
		super(context);
	}

}
