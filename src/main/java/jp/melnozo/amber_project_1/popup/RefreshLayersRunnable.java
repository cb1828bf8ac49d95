/*
 * Refreshes the screen's status, banner and ticker, in that order, in one run.
 */
package jp.melnozo.amber_project_1.popup;

final class RefreshLayersRunnable implements Runnable {
	private GameScreen overlay;
	RefreshLayersRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.refreshStatus();
		overlay.refreshBanner();
		overlay.refreshTicker();
	}
}
