/*
 * When an animation ends, it builds a new MenuButtonView as the screen's dialog view, adds it at
 * the main panel's right edge, then queues command 7000006 on the BattleFlow scene.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class ShowDialogViewListener implements Animation.AnimationListener {
	private GameScreen overlay;
	ShowDialogViewListener(GameScreen e) {
		overlay = e;
	}
	@Override
	public final void onAnimationEnd(Animation a) {
		// Each end callback builds a fresh view and replaces the dialogView reference.
		overlay.dialogView = new MenuButtonView(
				overlay.context, overlay.game, overlay.scale);
		RelativeLayout.LayoutParams params
				= overlay.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// A top margin of 200 scaled units is 300 pixels at scale 1.5.
		params.setMargins(0, (int)(200.0f * overlay.scale), 0, 0);
		overlay.mainPanel.addView(overlay.dialogView, params);
		((BattleFlow)overlay.game.getInput()).getScene().queueCommand(7000006);
	}
	@Override
	public final void onAnimationRepeat(Animation aAnim) {
	}
	@Override
	public final void onAnimationStart(Animation aAnim) {
	}
}
