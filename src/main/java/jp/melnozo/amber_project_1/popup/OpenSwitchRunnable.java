/*
 * Shows a SwitchPopup for the stored index at 448 by 320 dp, passing the same index as showView's
 * first argument and false last.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenSwitchRunnable implements Runnable
{
	private GameScreen owner;
	private int index;

	OpenSwitchRunnable(GameScreen parent, int idx)
	{
		owner = parent;
		index = idx;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height =  (int)(320 * owner.scale);

		SwitchPopup dialog = new SwitchPopup(owner.context, owner.game, owner.scale, index);
		owner.showView(index, dialog, width, height, false);
	}
}
