/*
 * Runnable that slides the host's status panel in from the left. The panel is reset and its
 * visibility cycled before the animation starts. When the animation ends, the listener queues
 * command 7000006 on the battle scene, so the next step waits for the slide to finish.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle3.BattleFlow;

//ステータスパネルをスライドイン表示する
final class SlideInPanelTask implements Runnable
{
	final GameScreen host;

	SlideInPanelTask(GameScreen screen)
	{
		host = screen;
	}

	@Override
	public final void run()
	{
		Animation slideInAnim = AnimationUtils.loadAnimation(host.context, R.anim.myanim_slide_in_from_left);
		// The command is queued only in onAnimationEnd, so the switch takes place after the panel
		// is fully in view.
		slideInAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public final void onAnimationEnd(Animation anim)
			{
				//アニメーション終了後にモードを切り替える
				((BattleFlow)host.game.getInput()).getScene().queueCommand(7000006);
			}
			@Override
			public final void onAnimationRepeat(Animation anim) {}
			@Override
			public final void onAnimationStart(Animation anim) {}
		});
		host.statusPanel.reset();
		// When the panel is already visible, it is hidden first so it goes through a hidden state
		// before it is shown and animated again.
		if (host.statusPanel.getVisibility() == View.VISIBLE)
			host.statusPanel.setVisibility(View.GONE);
		host.statusPanel.setVisibility(View.VISIBLE);
		host.statusPanel.startAnimation(slideInAnim);
	}
}
