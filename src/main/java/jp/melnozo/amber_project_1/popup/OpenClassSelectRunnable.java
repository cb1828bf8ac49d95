/*
 * Shows a ClassSelectPopup at 448 by 592 dp through GameScreen.showView, with 1 as the first
 * argument and true as the last.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenClassSelectRunnable implements Runnable
{
	private GameScreen owner;

	OpenClassSelectRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		ClassSelectPopup dialog = new ClassSelectPopup(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
