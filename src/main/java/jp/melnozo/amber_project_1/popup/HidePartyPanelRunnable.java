/*
 * Sets the party panel GONE, which removes it from layout, unless it is already GONE.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HidePartyPanelRunnable implements Runnable {
	private GameScreen overlay;
	HidePartyPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.partyPanel.getVisibility() != View.GONE) {
			overlay.partyPanel.setVisibility(View.GONE);
		}
	}
}
