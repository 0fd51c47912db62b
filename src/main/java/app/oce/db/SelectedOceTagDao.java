/*
 * Extends the generic selected-item writer for tag selections with a Flow of selections paired
 * with their recent-tag rows and a suspending clearAll.
 */
package app.oce.db;

import java.util.List;

import database.SelectedItemWriter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public abstract class SelectedOceTagDao extends SelectedItemWriter<SelectedOceTagEntity> {
  public abstract Flow<List<SelectionAndOceTag>> observeSelectedTags();

  @Override
  public abstract Object clearAll(Continuation<? super Unit> $completion);
}
