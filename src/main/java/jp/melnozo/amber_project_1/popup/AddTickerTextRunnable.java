/*
 * Adds the ticker text to the main panel at full width and content height, then gives it focus.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.RelativeLayout;

final class AddTickerTextRunnable implements Runnable {
	private GameScreen overlay;
	AddTickerTextRunnable(GameScreen o) {
		this.overlay = o;
	}
	@Override
	public final void run() {
		RelativeLayout.LayoutParams params
				= overlay.createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		overlay.mainPanel.addView(overlay.tickerText, params);
		// Focus is requested only after the view is in the panel.
		overlay.tickerText.requestFocus();
	}
}
