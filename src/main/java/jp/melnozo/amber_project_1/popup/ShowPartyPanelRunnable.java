/*
 * Invalidates the party panel, then sets it VISIBLE only if it is not already.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowPartyPanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowPartyPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.partyPanel.invalidate();
		if (overlay.partyPanel.getVisibility() != View.VISIBLE) {
			overlay.partyPanel.setVisibility(View.VISIBLE);
		}
	}
}
