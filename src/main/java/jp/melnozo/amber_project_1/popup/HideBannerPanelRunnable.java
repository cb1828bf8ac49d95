/*
 * Hides the banner panel by setting it GONE, which also frees its layout space; a panel that is
 * already GONE is left untouched.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

final class HideBannerPanelRunnable implements Runnable {
	private GameScreen overlay;
	HideBannerPanelRunnable(GameScreen o) {
		overlay = o;
	}
	@Override
	public final void run() {
		if (overlay.bannerPanel.getVisibility() != View.GONE) {
			overlay.bannerPanel.setVisibility(View.GONE);
		}
	}
}
