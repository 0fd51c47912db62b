/*
 * Callback contract for edit actions: passing on an Intent, sharing text, opening a URL, or
 * editing an EditItem.
 */
package ui.dialog;

import android.content.Intent;

import com.cytevo.android.sauce.timeline.EditItem;

public interface EditActionListener {
    void handleIntent(Intent intent);
    void onShareText(String text);
    void onOpenUrl(String url);
    void onEditItem(EditItem item);
}
