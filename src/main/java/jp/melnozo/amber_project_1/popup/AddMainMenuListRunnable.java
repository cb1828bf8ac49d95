/*
 * Adds the main menu list to the main panel with layout params from the caller, then starts the
 * caller's animation on it.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class AddMainMenuListRunnable implements Runnable {
	private GameScreen overlay;
	private RelativeLayout.LayoutParams params;
	private Animation animation;
	
	AddMainMenuListRunnable(GameScreen e, RelativeLayout.LayoutParams p, Animation m) {
		overlay = e;
		params = p;
		animation = m;
	}
	
	@Override
	public final void run() {
		overlay.mainPanel.addView(overlay.mainMenuList, params);
		// The list is attached first, so the animation runs on a view that is drawn.
		overlay.mainMenuList.startAnimation(animation);
	}
}
