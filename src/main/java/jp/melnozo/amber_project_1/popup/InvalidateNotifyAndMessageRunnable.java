/*
 * Marks both the notify panel and the message panel for redraw, notify first.
 */
package jp.melnozo.amber_project_1.popup;

final class InvalidateNotifyAndMessageRunnable implements Runnable {
	private GameScreen overlay;
	InvalidateNotifyAndMessageRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.notifyPanel.invalidate();
		overlay.messagePanel.invalidate();
	}
}
