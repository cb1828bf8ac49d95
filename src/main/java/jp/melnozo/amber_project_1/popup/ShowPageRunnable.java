/*
 * For the current viewIndex, calls getView, then starts the screen's scale-out animation on that
 * overlay when animate is set, or otherwise calls onSlideOutDone straight away.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.overlay.BaseOverlayLayout;

final class ShowPageRunnable implements Runnable
{
	private GameScreen owner;
	private boolean animate;

	ShowPageRunnable(GameScreen parent, boolean animateFlag)
	{
		owner = parent;
		animate = animateFlag;
	}

	@Override
	public final void run()
	{
		owner.getView(owner.viewIndex);
		if (animate)
		{
			((BaseOverlayLayout)owner.views.get(owner.viewIndex)).startAnimation(owner.scaleOutAnimation);
		}
		else
		{
			owner.onSlideOutDone();
		}
	}
}
