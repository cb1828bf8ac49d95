/*
 * Makes the message panel VISIBLE when needed, then invalidates it, so it redraws whether or not
 * it was already shown.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowMessagePanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowMessagePanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.messagePanel.getVisibility() != View.VISIBLE) {
			overlay.messagePanel.setVisibility(View.VISIBLE);
		}

		overlay.messagePanel.invalidate();
	}
}
