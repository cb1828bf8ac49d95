/*
 * Shows a ConfirmPopupView built from value at 448 by 320 dp; value also goes to showView first,
 * followed by the size and true.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenValueDialogRunnable implements Runnable
{
	private GameScreen owner;
	private int value;

	OpenValueDialogRunnable(GameScreen parent, int valueArg)
	{
		owner = parent;
		value = valueArg;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(320 * owner.scale);
		ConfirmPopupView dialog = new ConfirmPopupView(owner.context, owner.game, owner.scale, value);
		owner.showView(value, dialog, width, height, true);
	}
}
