/*
 * Sets the option panel's text before making it VISIBLE, so the panel does not appear showing its
 * previous text.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowOptionPanelTextRunnable implements Runnable {
	private GameScreen overlay;
	private String text;
	ShowOptionPanelTextRunnable(GameScreen o, String s) {
		overlay = o;
		text = s;
	}
	@Override
	public final void run() {
		overlay.optionPanel.setText(text);
		if (overlay.optionPanel.getVisibility() != View.VISIBLE) {
			overlay.optionPanel.setVisibility(View.VISIBLE);
		}
	}
}
