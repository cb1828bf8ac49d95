/*
 * Attaches the detail view to the main panel, pinned to the panel's bottom edge.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;

final class AddDetailViewRunnable implements Runnable {
	private GameScreen overlay;
	AddDetailViewRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		RelativeLayout.LayoutParams params
				= overlay.createLayoutParams((int)(480.0f * overlay.scale), (int)(288.0f * overlay.scale));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		overlay.mainPanel.addView(overlay.detailView, params);
	}
}
