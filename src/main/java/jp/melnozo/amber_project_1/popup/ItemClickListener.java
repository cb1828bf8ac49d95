/*
 * Passes a tapped list row's position to GameScreen.onMenuItemClick; the clicked view and the row
 * id are ignored.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	private GameScreen overlay; 
	ItemClickListener(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void onItemClick(
			AdapterView<?> parent, View view, int position, long id) {
		overlay.onMenuItemClick(position);
	}
}
