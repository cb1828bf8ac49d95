/*
 * Shows an ItemSelectPopup2 for the stored index at 448 by 592 dp; showView receives a fixed 1 and
 * true, not the index.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenItemSelectRunnable implements Runnable
{
	private GameScreen owner;
	private int index;

	OpenItemSelectRunnable(GameScreen parent, int idx)
	{
		owner = parent;
		index = idx;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		ItemSelectPopup2 dialog = new ItemSelectPopup2(owner.context, owner.game, owner.scale, index);
		owner.showView(1, dialog, width, height, true);
	}
}
