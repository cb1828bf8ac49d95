/*
 * Hides the notify panel at once, without the scale-out animation, by setting it GONE when it is
 * not already.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HideNotifyPanelRunnable implements Runnable {
	private GameScreen overlay;
	HideNotifyPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.notifyPanel.getVisibility() != View.GONE) {
			overlay.notifyPanel.setVisibility(View.GONE);
		}
	}
}
