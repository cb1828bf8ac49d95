/*
 * Holds a string and passes it to the map panel's setText when run.
 */
package jp.melnozo.amber_project_1.popup;

final class SetMapPanelTextRunnable implements Runnable {
	private GameScreen overlay;
	private String text;
	SetMapPanelTextRunnable(GameScreen o, String s) {
		overlay = o;
		text = s;
	}
	@Override
	public final void run() {
		overlay.mapPanel.setText(text);
	}
}
