/*
 * Requests a redraw of the party panel without changing whether it is shown.
 */
package jp.melnozo.amber_project_1.popup;

final class InvalidatePartyPanelRunnable implements Runnable {
	private GameScreen overlay;
	InvalidatePartyPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.partyPanel.invalidate();
	}
}
