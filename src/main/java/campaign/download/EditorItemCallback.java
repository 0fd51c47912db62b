/*
 * Callback that receives a DatabaseEditorItem once one has been produced.
 */
package campaign.download;

import com.cytevo.android.sauce.database.DatabaseEditorItem;

public interface EditorItemCallback {
	public void onEditorItemReady(DatabaseEditorItem editorItem);
}
