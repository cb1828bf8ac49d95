/*
 * Invalidates the log panel and makes it VISIBLE, setting visibility only when it differs.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowLogPanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowLogPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.logPanel.invalidate();
		if (overlay.logPanel.getVisibility() != View.VISIBLE) {
			overlay.logPanel.setVisibility(View.VISIBLE);
		}
	}
}
