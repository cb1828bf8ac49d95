/*
 * Animation listener whose callbacks all do nothing; FadeInInfoViewRunnable attaches it, and the
 * constructor ignores its argument.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;

final class EmptyAnimListener implements Animation.AnimationListener {
	EmptyAnimListener(FadeInInfoViewRunnable r) {
	}
	@Override
	public final void onAnimationEnd(Animation aAnim) {
	}
	@Override
	public final void onAnimationRepeat(Animation aAnim) {
	}
	@Override
	public final void onAnimationStart(Animation aAnim) {
	}
}
