/*
 * Sets the log panel to GONE unless it already is; no redraw or animation is involved.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HideLogPanelRunnable implements Runnable {
	private GameScreen overlay;
	HideLogPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.logPanel.getVisibility() != View.GONE) {
			overlay.logPanel.setVisibility(View.GONE);
		}
	}
}
