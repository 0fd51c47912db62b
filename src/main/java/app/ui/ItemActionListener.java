/*
 * Callback for when a database editor item is updated or removed, passing two flags that describe
 * the change.
 */
package app.ui;

import com.cytevo.android.sauce.database.DatabaseEditorItem;

public interface ItemActionListener {
  void onItemUpdated(DatabaseEditorItem item, boolean isFromReplaceClip, boolean hasEncoded);
  void onItemRemoved(DatabaseEditorItem item, boolean isFromReplaceClip, boolean hasEncoded);
}
