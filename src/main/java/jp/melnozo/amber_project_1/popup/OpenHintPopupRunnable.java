/*
 * Shows the HintPopupView for the stored index at 448 by 592 dp; unlike the hint overlay, showView
 * gets a fixed 2 and false.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenHintPopupRunnable implements Runnable
{
	private GameScreen owner;
	private int index;

	OpenHintPopupRunnable(GameScreen parent, int idx)
	{
		owner = parent;
		index = idx;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		HintPopupView dialog = new HintPopupView(owner.context, owner.game, owner.scale, index);
		owner.showView(2, dialog, width, height, false);
	}
}
