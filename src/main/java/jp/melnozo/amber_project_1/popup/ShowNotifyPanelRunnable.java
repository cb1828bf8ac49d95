/*
 * Sets the notify panel VISIBLE without animation, skipping the call when it is already visible.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowNotifyPanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowNotifyPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.notifyPanel.getVisibility() != View.VISIBLE) {
			overlay.notifyPanel.setVisibility(View.VISIBLE);
		}
	}
}
