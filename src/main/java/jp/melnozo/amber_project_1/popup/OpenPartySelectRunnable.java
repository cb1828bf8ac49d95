/*
 * Shows a PartySelectPopup at 448 by 592 dp, scaled, through showView with 1 as the first argument
 * and true as the last.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenPartySelectRunnable implements Runnable
{
	private GameScreen owner;

	OpenPartySelectRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		PartySelectPopup dialog = new PartySelectPopup(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
