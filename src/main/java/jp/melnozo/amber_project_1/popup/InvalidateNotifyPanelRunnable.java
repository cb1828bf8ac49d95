/*
 * Requests a redraw of the notify panel only, without touching its visibility.
 */
package jp.melnozo.amber_project_1.popup;

final class InvalidateNotifyPanelRunnable implements Runnable {
	private GameScreen overlay;
	InvalidateNotifyPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.notifyPanel.invalidate();
	}
}
