/*
 * Removes the current dialog view from the main panel, clears the reference, and then starts the
 * given animation on the main menu list, which stays attached.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;

final class ViewSwapRunnable implements Runnable
{
	private GameScreen owner;
	private Animation animation;

	ViewSwapRunnable(GameScreen parent, Animation anim)
	{
		owner = parent;
		animation = anim;
	}

	@Override
	public final void run()
	{
		owner.mainPanel.removeView(owner.dialogView);
		if (owner.dialogView != null)
		{
			owner.dialogView = null;
		}
		owner.mainMenuList.startAnimation(animation);
	}
}
