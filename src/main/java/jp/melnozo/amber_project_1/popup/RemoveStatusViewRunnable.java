/*
 * Detaches the status view from the root layout, not the main panel, then calls clearStatusView; a
 * null statusView is skipped.
 */
package jp.melnozo.amber_project_1.popup;

final class RemoveStatusViewRunnable implements Runnable {
	private GameScreen overlay;
	RemoveStatusViewRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.statusView != null) {
			overlay.rootLayout.removeView(overlay.statusView);
			GameScreen.clearStatusView(overlay, null);
		}
	}
}
