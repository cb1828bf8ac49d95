/*
 * Shows an AboutPopupView built from value at 448 by 592 dp. value is also showView's first
 * argument and the stored flag its last, so both come from the caller.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenSizedDialogRunnable implements Runnable
{
	private GameScreen owner;
	private int value;
	private boolean cancelable;

	OpenSizedDialogRunnable(GameScreen parent, int valueArg, boolean cancelableFlag)
	{
		owner = parent;
		value = valueArg;
		cancelable = cancelableFlag;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		AboutPopupView dialog = new AboutPopupView(owner.context, owner.game, owner.scale, value);
		owner.showView(value, dialog, width, height, cancelable);
	}
}
