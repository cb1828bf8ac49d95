/*
 * Calls getView for the current viewIndex. It then starts the scale-out animation on that overlay
 * when animate is set, or calls onSlideOutDone directly when it is not.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.overlay.BaseOverlayLayout;

final class ShowPageAltRunnable implements Runnable
{
	private GameScreen owner;
	private boolean animate;

	ShowPageAltRunnable(GameScreen parent, boolean animateFlag)
	{
		owner = parent;
		animate = animateFlag;
	}

	@Override
	public final void run()
	{
		owner.getView(owner.viewIndex);
		BaseOverlayLayout view;
		if (animate)
		{
			view = (BaseOverlayLayout)owner.views.get(owner.viewIndex);
			view.startAnimation(owner.scaleOutAnimation);
		}
		else
		{
			owner.onSlideOutDone();
		}
	}
}
