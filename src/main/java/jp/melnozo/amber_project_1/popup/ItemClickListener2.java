/*
 * Passes the tapped row position of the equipment list to CompanionOverlay.onEquipItemClick;
 * showItemList installs it on the list.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener2 implements AdapterView.OnItemClickListener {
	private CompanionOverlay owner;

	ItemClickListener2(CompanionOverlay owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		owner.onEquipItemClick(position);
	}
}
