/*
 * Shows a DeleteSlotPopup for the stored index at 448 by 320 dp, calling showView with a fixed 2
 * and false rather than the index.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenIndexDialogRunnable implements Runnable
{
	private GameScreen owner;
	private int index;

	OpenIndexDialogRunnable(GameScreen parent, int idx)
	{
		owner = parent;
		index = idx;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(320 * owner.scale);
		DeleteSlotPopup dialog = new DeleteSlotPopup(owner.context, owner.game, owner.scale, index);
		owner.showView(2, dialog, width, height, false);
	}
}
