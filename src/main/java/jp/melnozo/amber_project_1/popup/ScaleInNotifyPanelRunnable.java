/*
 * Shows the notify panel with a scale-in animation; when the animation ends, ScaleInEndListener
 * queues a scene command.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;

final class ScaleInNotifyPanelRunnable implements Runnable {
	final GameScreen overlay;
	/**
	 * When this is true, setText(null, 0) is called on the panel before it appears. The animation
	 * plays either way.
	 */
	private boolean animate;

	ScaleInNotifyPanelRunnable(GameScreen o, boolean b) {
		overlay = o;
		animate = b;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(
				overlay.context, R.anim.myanim_scale_in);
		animation.setAnimationListener(new ScaleInEndListener(this));
		if (animate) {
			overlay.notifyPanel.setText(null, 0);
		}
		overlay.notifyPanel.setVisibility(View.VISIBLE);
		overlay.notifyPanel.startAnimation(animation);
	}
}
