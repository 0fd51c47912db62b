/*
 * Declares the selected-item operations added to the inherited writer: suspend deletes by campaign
 * and media id or by campaign alone, and a Flow of one campaign's items.
 */
package selecteditems.db;

import com.cytevo.android.sauce.util.MediaIdentifier;

import database.SelectedItemWriter;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public abstract class SelectedItemDao extends SelectedItemWriter<SelectedItemEntity> {
   public abstract Object deleteItem(String campaignId, MediaIdentifier mediaId, Continuation<? super Unit> continuation);

   public abstract Object deleteByCampaign(String campaignId, Continuation<? super Unit> continuation);

   public abstract Flow<List<SelectedItemEntity>> observeByCampaign(String campaignId);
}
