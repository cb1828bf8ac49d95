/*
 * Starts the notify panel's scale-out. Visibility is left alone here because ScaleOutEndListener
 * hides the panel when the animation ends.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;

final class ScaleOutNotifyPanelRunnable implements Runnable {
	/**
	 * Package-visible so the end listener can reach the screen.
	 */
	final GameScreen overlay;

	ScaleOutNotifyPanelRunnable(GameScreen o) {
		overlay = o;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(
				overlay.context, R.anim.myanim_scale_out);
		animation.setAnimationListener(new ScaleOutEndListener(this));
		overlay.notifyPanel.startAnimation(animation);
	}
}
