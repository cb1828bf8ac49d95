/*
 * Forwards each selection in the first enemy slot's spinner to EnemySettingsView.setSlotValue with
 * slot number 1.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;

final class SlotSelectListener1
	implements AdapterView.OnItemSelectedListener {

	private EnemySettingsView owner;

	SlotSelectListener1(EnemySettingsView owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The row id, cast to int, indexes owner.enemyIds, so the value stored is an enemy ID and
		// not the row number.
		int value = owner.enemyIds[(int)id];
		EnemySettingsView.setSlotValue(owner, 1, value);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// 選択肢がなければ何も起こさない
	}
}
