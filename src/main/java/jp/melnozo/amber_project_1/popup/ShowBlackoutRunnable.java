/*
 * Puts the blackout view on top at full alpha and makes it visible at once, with no animation and
 * no queued command.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowBlackoutRunnable implements Runnable {
	private GameScreen overlay;
	ShowBlackoutRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.blackoutView.bringToFront();
		overlay.blackoutView.setAlpha(1.0f);
		if (overlay.blackoutView.getVisibility() != View.VISIBLE) {
			overlay.blackoutView.setVisibility(View.VISIBLE);
		}
	}
}
