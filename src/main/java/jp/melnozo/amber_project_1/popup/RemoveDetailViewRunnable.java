/*
 * Detaches the detail view from the main panel and calls clearDetailView; it does nothing when
 * detailView is null.
 */
package jp.melnozo.amber_project_1.popup;

final class RemoveDetailViewRunnable implements Runnable {
	private GameScreen overlay;
	RemoveDetailViewRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.detailView != null) {
			overlay.mainPanel.removeView(overlay.detailView);
			GameScreen.clearDetailView(overlay, null);
		}
	}
}
