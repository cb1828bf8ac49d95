/*
 * Makes the status panel VISIBLE if it is not; unlike the party panel, it requests no invalidate.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowStatusPanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowStatusPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.statusPanel.getVisibility() != View.VISIBLE) {
			overlay.statusPanel.setVisibility(View.VISIBLE);
		}
	}
}
