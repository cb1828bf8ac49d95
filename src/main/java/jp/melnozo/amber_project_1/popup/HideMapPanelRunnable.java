/*
 * Sets the map panel GONE at once; the check skips the call if the panel is already GONE.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HideMapPanelRunnable implements Runnable {
	private GameScreen overlay;
	HideMapPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.mapPanel.getVisibility() != View.GONE) {
			overlay.mapPanel.setVisibility(View.GONE);
		}
	}
}
