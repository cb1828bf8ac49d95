/*
 * Attaches the shop view to the main panel, pinned to its bottom edge, in the same scaled 480 by
 * 288 box that the detail view uses.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;

final class AddShopViewRunnable implements Runnable {
	private GameScreen overlay;
	AddShopViewRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		RelativeLayout.LayoutParams params
				= overlay.createLayoutParams((int)(480.0f * overlay.scale), (int)(288.0f * overlay.scale));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		overlay.mainPanel.addView(overlay.shopView, params);
	}
}
