/*
 * Detaches the shop view from the main panel and calls clearShopView, skipping both when shopView
 * is null.
 */
package jp.melnozo.amber_project_1.popup;

final class RemoveShopViewRunnable implements Runnable {
	private GameScreen overlay;
	RemoveShopViewRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.shopView != null) {
			overlay.mainPanel.removeView(overlay.shopView);
			GameScreen.clearShopView(overlay, null);
		}
	}
}
