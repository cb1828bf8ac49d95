/*
 * Adds the status view to the root layout, sized to its content and placed below a computed top
 * margin.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;

final class AddStatusViewRunnable implements Runnable {
	private GameScreen overlay;
	private float topOffset;
	
	AddStatusViewRunnable(GameScreen o, float topOffset) {
		this.overlay = o;
		this.topOffset = topOffset;
	}
	@Override
	public final void run() {
		RelativeLayout.LayoutParams params
				= overlay.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// topOffset is added in pixels after scaling, so scale 2 and offset 10 give a margin of
		// 874 pixels.
		params.setMargins(0, (int)(432.0f * overlay.scale + topOffset), 0, 0);
		overlay.rootLayout.addView(overlay.statusView, params);
	}
}
