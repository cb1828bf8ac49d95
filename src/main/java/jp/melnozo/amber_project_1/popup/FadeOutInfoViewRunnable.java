/*
 * Starts a fade-out on the info view; its end listener removes the view and queues the next scene
 * command. Nothing happens when there is no info view.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;

final class FadeOutInfoViewRunnable implements Runnable {
	/**
	 * Package-visible so the end listener can reach the screen.
	 */
	final GameScreen overlay;

	FadeOutInfoViewRunnable(GameScreen o) {
		overlay = o;
	}

	@Override
	public final void run() {
		if (overlay.infoView != null) {
			Animation animation
					= AnimationUtils.loadAnimation(overlay.context, R.anim.myanim_fade_out);
			animation.setAnimationListener(new FadeOutInfoViewEndListener(this));
			overlay.infoView.setAlpha(1.0f);
			overlay.infoView.startAnimation(animation);
		}
	}
}
