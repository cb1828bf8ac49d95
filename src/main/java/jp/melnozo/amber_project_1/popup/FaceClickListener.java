/*
 * Handles taps on the face grid of FaceSelectPopup. The tapped position goes to the adapter, and
 * the decide sound plays only when selectFace returns true.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.SceneManager;

final class FaceClickListener implements AdapterView.OnItemClickListener {
	FaceClickListener(FaceSelectPopup target) {
		this.popup = target;
	}

	private FaceSelectPopup popup;

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FaceGridAdapter adapter = (FaceGridAdapter)this.popup.grid.getAdapter();
		if (adapter.selectFace(position)) {
			this.popup.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		}

		// The grid is redrawn even when selectFace returns false.
		adapter.notifyDataSetChanged();
	}

}
