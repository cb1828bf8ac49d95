/*
 * Copies the area ID at the selected spinner position into MapPositionDialog.mapId, so position 5
 * stores 100.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;
import android.widget.AdapterView;

final class AreaSelectedListener
implements AdapterView.OnItemSelectedListener {
	private MapPositionDialog dialog;

	AreaSelectedListener(final MapPositionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {
		final int mapId = dialog.areaIds[position];
		dialog.mapId = mapId;
	}

	/**
	 * When nothing is selected, mapId keeps its previous value.
	 */
	@Override
	public final void onNothingSelected(final AdapterView parent) {
	}
}
