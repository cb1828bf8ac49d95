/*
 * Handles the end of the blackout fade-out: it clears the finished animation, hides the
 * GameScreen's blackout view, and queues command 7000006 on the scene of the engine's BattleFlow
 * input. Repeat and start events are ignored.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.view.animation.Animation;

import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class FadeOutListener implements Animation.AnimationListener
{
	private FadeOutStarter starter;

	FadeOutListener(FadeOutStarter fadeOutStarter)
	{
		starter = fadeOutStarter;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		starter.owner.blackoutView.clearAnimation();
		starter.owner.blackoutView.setVisibility(View.GONE);
		((BattleFlow)starter.owner.game.getInput()).getScene().queueCommand(7000006);
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public final void onAnimationStart(Animation animation)
	{

	}
}
