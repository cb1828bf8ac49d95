/*
 * Sets the status panel GONE when it is visible or invisible; a panel that is already GONE is left
 * as is.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HideStatusPanelRunnable implements Runnable {
	private GameScreen overlay;
	HideStatusPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.statusPanel.getVisibility() != View.GONE) {
			overlay.statusPanel.setVisibility(View.GONE);
		}
	}
}
