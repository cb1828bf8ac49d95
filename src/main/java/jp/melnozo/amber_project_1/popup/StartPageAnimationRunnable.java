/*
 * Starts the GameScreen's scale-out animation on the overlay at viewIndex, with no getView call
 * and no path without animation.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.overlay.BaseOverlayLayout;

final class StartPageAnimationRunnable implements Runnable
{
	private GameScreen owner;

	StartPageAnimationRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		((BaseOverlayLayout)owner.views.get(owner.viewIndex)).startAnimation(owner.scaleOutAnimation);
	}
}
