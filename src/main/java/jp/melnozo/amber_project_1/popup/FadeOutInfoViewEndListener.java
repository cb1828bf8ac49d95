/*
 * Runs when the info view's fade-out ends: it detaches the view, calls clearInfoView, then queues
 * command 7000006 on the BattleFlow scene.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class FadeOutInfoViewEndListener implements Animation.AnimationListener {
	private FadeOutInfoViewRunnable owner;
	FadeOutInfoViewEndListener(FadeOutInfoViewRunnable r) {
		owner = r;
	}
	@Override
	public final void onAnimationEnd(Animation aAnim) {
		// The view is removed while infoView still refers to it; clearInfoView is then passed
		// null.
		owner.overlay.rootLayout.removeView(owner.overlay.infoView);
		GameScreen.clearInfoView(owner.overlay, null);
		((BattleFlow)owner.overlay.game.getInput()).getScene().queueCommand(7000006);
	}
	@Override
	public final void onAnimationRepeat(Animation aAnim) {
	}
	@Override
	public final void onAnimationStart(Animation aAnim) {
	}
}
