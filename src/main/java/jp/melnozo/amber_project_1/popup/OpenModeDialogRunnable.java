/*
 * Shows a NameEntryPopup at 448 by 320 dp whose arguments depend on mode: 0 and 1 use 1 and -1 and
 * call showView with 1 and true, while 2 uses 3 and 2 and calls it with 3 and false.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenModeDialogRunnable implements Runnable
{
	private GameScreen owner;
	private int mode;

	OpenModeDialogRunnable(GameScreen parent, int modeValue)
	{
		owner = parent;
		mode = modeValue;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(320 * owner.scale);
		NameEntryPopup dialog;
		// Any other mode matches no case, so nothing is shown.
		switch (mode)
		{
			case 0:
			case 1:
				dialog = new NameEntryPopup(owner.context, owner.game, owner.scale, mode, 1, -1);
				owner.showView(1, dialog, width, height, true);
				break;
			case 2:
				dialog = new NameEntryPopup(owner.context, owner.game, owner.scale, mode, 3, 2);
				owner.showView(3, dialog, width, height, false);
				break;
		}
	}
}
