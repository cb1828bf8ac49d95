/*
 * Calls clear() on the screen's map panel when run.
 */
package jp.melnozo.amber_project_1.popup;

final class ClearMapPanelRunnable implements Runnable {
	private GameScreen overlay;
	ClearMapPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.mapPanel.clear();
	}
}
