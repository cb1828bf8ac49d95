/*
 * Sets the option panel GONE if it is not already, and leaves its text as it was.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HideOptionPanelRunnable implements Runnable {
	private GameScreen overlay;
	HideOptionPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.optionPanel.getVisibility() != View.GONE) {
			overlay.optionPanel.setVisibility(View.GONE);
		}
	}
}
