/*
 * After the notify panel's scale-out ends, it hides the panel, calls setText(null, 0) on it and
 * queues command 7000006 on the BattleFlow scene.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.view.animation.Animation;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class ScaleOutEndListener implements Animation.AnimationListener {
	private ScaleOutNotifyPanelRunnable owner;
	ScaleOutEndListener(ScaleOutNotifyPanelRunnable r) {
		owner = r;
	}
	@Override
	public final void onAnimationEnd(Animation aAnim) {
		// The panel is hidden only after the animation, so the shrink can be seen; the GONE check
		// skips a redundant call.
		if (owner.overlay.notifyPanel.getVisibility() != View.GONE) {
			owner.overlay.notifyPanel.setVisibility(View.GONE);
		}
		owner.overlay.notifyPanel.setText(null, 0);
		((BattleFlow)owner.overlay.game.getInput()).getScene().queueCommand(7000006);
	}
	@Override
	public final void onAnimationRepeat(Animation aAnim) {
	}
	@Override
	public final void onAnimationStart(Animation aAnim) {
	}
}
