/*
 * Opens an ItemListPopup sized 448 by 592 dp times owner.scale, through showView with 1 and true.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenItemListRunnable implements Runnable
{
	private GameScreen owner;

	OpenItemListRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		ItemListPopup dialog = new ItemListPopup(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
