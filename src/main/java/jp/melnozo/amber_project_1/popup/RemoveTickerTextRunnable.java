/*
 * Removes the ticker text from the main panel, then calls clearTickerText.
 */
package jp.melnozo.amber_project_1.popup;

final class RemoveTickerTextRunnable implements Runnable {
	private GameScreen overlay;
	RemoveTickerTextRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		overlay.mainPanel.removeView(overlay.tickerText);
		GameScreen.clearTickerText(overlay, null);
	}
}
