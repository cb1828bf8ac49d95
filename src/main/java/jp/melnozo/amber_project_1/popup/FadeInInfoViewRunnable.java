/*
 * Adds the info view to the root layout with params from the caller and fades it in. Its listener
 * does nothing, so no command follows the fade.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import jp.melnozo.amber_project_1.R;

final class FadeInInfoViewRunnable implements Runnable {
	private GameScreen overlay;
	private RelativeLayout.LayoutParams params;

	FadeInInfoViewRunnable(GameScreen o, RelativeLayout.LayoutParams lp) {
		overlay = o;
		params = lp;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(overlay.context, R.anim.myanim_fade_in);
		animation.setAnimationListener(new EmptyAnimListener(this));
		// Alpha is reset to 1 so that an earlier alpha change cannot hide the fade.
		overlay.infoView.setAlpha(1.0f);
		overlay.rootLayout.addView(overlay.infoView, params);
		overlay.infoView.startAnimation(animation);
	}
}
