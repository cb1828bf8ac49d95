/*
 * Calls reset() on the screen's map panel each time it runs.
 */
package jp.melnozo.amber_project_1.popup;

final class ResetMapPanelRunnable implements Runnable {
	private GameScreen overlay;
	ResetMapPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.mapPanel.reset();
	}
}
