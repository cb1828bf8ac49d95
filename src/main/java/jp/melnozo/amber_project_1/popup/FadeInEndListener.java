/*
 * Callback for FadeInBlackoutRunnable's fade: when the fade ends, it queues command 7000006 on the
 * BattleFlow scene. It ignores start and repeat.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class FadeInEndListener implements Animation.AnimationListener {
	private FadeInBlackoutRunnable owner;
	FadeInEndListener(FadeInBlackoutRunnable r) {
		owner = r;
	}
	/**
	 * Throws ClassCastException if the game's input is not a BattleFlow.
	 */
	@Override
	public final void onAnimationEnd(Animation aAnim) {
		((BattleFlow)owner.overlay.game.getInput()).getScene().queueCommand(7000006);
	}
	@Override
	public final void onAnimationRepeat(Animation aAnim) {
	}
	@Override
	public final void onAnimationStart(Animation aAnim) {
	}
}
