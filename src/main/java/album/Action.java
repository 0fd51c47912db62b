/*
 * Declares a callback that receives an Android context and one value.
 */
package album;

import android.content.Context;

public interface Action<T> {

    void apply(Context context, T t);

}
