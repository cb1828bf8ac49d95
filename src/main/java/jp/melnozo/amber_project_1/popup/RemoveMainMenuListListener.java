/*
 * When the menu list's animation ends, it removes the list from the main panel, then queues
 * command 7000006 on the BattleFlow scene.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class RemoveMainMenuListListener implements Animation.AnimationListener {
	private GameScreen overlay;
	RemoveMainMenuListListener(GameScreen e) {
		overlay = e;
	}
	/**
	 * Removal waits for the end so that the exit animation plays in full.
	 */
	@Override
	public final void onAnimationEnd(Animation a) {
		overlay.mainPanel.removeView(overlay.mainMenuList);
		((BattleFlow)overlay.game.getInput()).getScene().queueCommand(7000006);
	}
	@Override
	public final void onAnimationRepeat(Animation aAnim) {
	}
	@Override
	public final void onAnimationStart(Animation aAnim) {
	}
}
