/*
 * Invalidates the banner panel, then makes it VISIBLE if it is not, so it redraws even when it is
 * already shown.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class ShowBannerPanelRunnable implements Runnable {
	private GameScreen overlay;
	ShowBannerPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		overlay.bannerPanel.invalidate();
		if (overlay.bannerPanel.getVisibility() != View.VISIBLE) {
			overlay.bannerPanel.setVisibility(View.VISIBLE);
		}
	}
}
