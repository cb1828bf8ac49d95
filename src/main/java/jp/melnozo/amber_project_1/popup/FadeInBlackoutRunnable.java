/*
 * Brings the blackout view above everything else and fades it in. When the fade ends,
 * FadeInEndListener queues a scene command.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;

final class FadeInBlackoutRunnable implements Runnable {
	final GameScreen overlay;

	FadeInBlackoutRunnable(GameScreen o) {
		overlay = o;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(
				overlay.context, R.anim.myanim_fade_in);
		animation.setAnimationListener(new FadeInEndListener(this));
		// Alpha is reset to 1 so that a leftover view alpha does not change what the fade shows.
		overlay.blackoutView.setAlpha(1.0f);
		overlay.blackoutView.bringToFront();
		overlay.blackoutView.setVisibility(View.VISIBLE);
		overlay.blackoutView.startAnimation(animation);
	}
}
