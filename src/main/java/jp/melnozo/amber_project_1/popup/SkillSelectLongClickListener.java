/*
 * Handles a long press on the skill grid: it puts the held slot's description, found under
 * skill_des_ plus the slot's skill id, into the popup's description text.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.graphics2.ResourceHelper;

final class SkillSelectLongClickListener implements AdapterView.OnItemLongClickListener {
	
	private SkillSelectView skillView;
	
	SkillSelectLongClickListener(SkillSelectView view) {
		this.skillView = view;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		SkillSlotView slotView = (SkillSlotView)view;
		// Unavailable slots leave the current description as it is.
		if (slotView.isAvailable()) {
			skillView.descriptionView.setText(ResourceHelper.getStringByNameIndex("skill_des_", slotView.getSkillId()));
			skillView.descriptionView.invalidate();
		}
		// Returning true consumes the long press, so the grid does not also run a click for it.
		return true;
	}

}
