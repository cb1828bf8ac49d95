/*
 * Makes the map panel VISIBLE if it is not; no redraw is requested.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowMapPanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowMapPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.mapPanel.getVisibility() != View.VISIBLE) {
			overlay.mapPanel.setVisibility(View.VISIBLE);
		}
	}
}
