/*
 * Shows a SaveSlotPopup at 448 by 592 dp scaled by owner.scale, passing it to showView with 1 and
 * true.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenListDialogRunnable implements Runnable
{
	private GameScreen owner;

	OpenListDialogRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		SaveSlotPopup dialog = new SaveSlotPopup(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
