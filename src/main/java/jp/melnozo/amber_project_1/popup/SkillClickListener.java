/*
 * Passes the tapped row position of the skill list to CompanionOverlay.onSkillItemClick;
 * showSkillList installs it on the list.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

final class SkillClickListener implements AdapterView.OnItemClickListener {
	private CompanionOverlay owner;

	SkillClickListener(CompanionOverlay owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		owner.onSkillItemClick(position);
	}
}
