/*
 * Holds a string and passes it to the map panel's setLabel when run.
 */
package jp.melnozo.amber_project_1.popup;

final class SetMapPanelLabelRunnable implements Runnable {
	private GameScreen overlay;
	private String text;
	SetMapPanelLabelRunnable(GameScreen o, String s) {
		overlay = o;
		text = s;
	}
	@Override
	public final void run() {
		overlay.mapPanel.setLabel(text);
	}
}
