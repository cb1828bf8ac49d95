/*
 * Opens the hint page for a tapped row only once: it disables the dialog's touch under the
 * dialog's lock before asking the overlay to open the page.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.SceneManager;

final class HintItemClickListener implements AdapterView.OnItemClickListener {
	private HintOverlayDialog dialog;

	HintItemClickListener(HintOverlayDialog p_dialog) {
		super();
		dialog = p_dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dialog.host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		// Uses the same monitor as `HintOverlayDialog.setActive`, so a tap and a close cannot both
		// pass the touch check. The select sound plays even when the tap is ignored.
		synchronized (dialog) {
			if (dialog.isTouchEnabled()) {
				dialog.disableTouch();
				((GameScreen) dialog.host.getOverlay()).openPageDialog(position);
			}
		}
	}

}
