/*
 * Runs GameScreen.refreshScreen once each time it is executed.
 */
package jp.melnozo.amber_project_1.popup;

final class RefreshRunnable implements Runnable {
	private GameScreen overlay;
	RefreshRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.refreshScreen();
	}
}
