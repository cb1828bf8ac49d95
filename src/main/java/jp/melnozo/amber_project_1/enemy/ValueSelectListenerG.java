/*
 * Copies the selected spinner row into OptionMenu.valueG and leaves it unchanged when nothing is
 * selected.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;

final class ValueSelectListenerG
	implements AdapterView.OnItemSelectedListener {

	private OptionMenu owner;

	ValueSelectListenerG(OptionMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The raw zero-based position is stored, so the first row gives 0.
		owner.valueG = position;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// 選択肢がなければ何も起こさない
	}
}
