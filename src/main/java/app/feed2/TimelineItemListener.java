/*
 * Lists the edits a timeline host has to handle for its items and campaigns. confirmItemDelete and
 * confirmItemPin don't return a decision; the implementer reports the outcome later by invoking
 * onConfirm with a Boolean, so the confirmation can be asynchronous, for example after a dialog
 * closes.
 */
package app.feed2;

import com.cytevo.android.sauce.selecteditems.SelectedVideo;
import com.cytevo.android.sauce.timeline.EditItem;

import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlin.Unit;

public interface TimelineItemListener {
  void onItemAddedToCampaign(EditItem item, String campaignId);
  void onItemEdited(EditItem item, String newCaption);
  void onItemDelete(EditItem item);
  void onVideosAddedToCampaign(List<SelectedVideo> videos, String campaignId, boolean autoEdit);
  void onItemPinned(EditItem item);
  void onItemUnpinned(EditItem item);
  void onItemCaptionChanged(EditItem item, String newCaption);
  void onItemTitleChanged(EditItem item, String newTitle);
  void onItemLinkChanged(EditItem item, String newLink);
  void onCampaignSelected(String campaignId);
  void onCampaignToggled(String campaignId, boolean autoEdit);
  void confirmItemDelete(EditItem item, Function1<? super Boolean, Unit> onConfirm);
  void confirmItemPin(EditItem item, Function1<? super Boolean, Unit> onConfirm);
  void onItemPreview(EditItem item);
}
