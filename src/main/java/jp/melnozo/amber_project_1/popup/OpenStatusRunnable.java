/*
 * Opens a StatusPopup at 448 by 592 dp times owner.scale through showView with 1 and true.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenStatusRunnable implements Runnable
{
	private GameScreen owner;

	OpenStatusRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		StatusPopup dialog = new StatusPopup(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
