/*
 * Handles a long press on the item grid: it puts the held slot's description, found under
 * item_des_ plus the slot's skill id, into the popup's description text.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.graphics2.ResourceHelper;

final class ItemSelectLongClickListener implements AdapterView.OnItemLongClickListener {
	
	private ItemSelectView itemView;
	
	ItemSelectLongClickListener(ItemSelectView view) {
		this.itemView = view;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ItemSlotView slotView = (ItemSlotView)view;
		// Empty and used-up slots leave the current description as it is.
		if (slotView.isAvailable()) {
			itemView.descriptionView.setText(ResourceHelper.getStringByNameIndex("item_des_", slotView.getSkillId()));
			itemView.descriptionView.invalidate();
		}
		// Returning true consumes the long press, so the grid does not also run a click for it.
		return true;
	}

}
