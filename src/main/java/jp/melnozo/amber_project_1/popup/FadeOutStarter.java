/*
 * Runnable that starts the blackout fade-out on its GameScreen, passing itself to a
 * FadeOutListener so the listener can reach the same screen when the animation ends.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;

final class FadeOutStarter implements Runnable
{
	final GameScreen owner;

	FadeOutStarter(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		Animation anim = AnimationUtils.loadAnimation(owner.context, R.anim.myanim_fade_out);
		anim.setAnimationListener(new FadeOutListener(this));
		// Alpha is reset so the fade always starts fully opaque.
		owner.blackoutView.setAlpha(1.0f);
		owner.blackoutView.startAnimation(anim);
	}
}
