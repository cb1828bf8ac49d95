/*
 * Shows a FormationPopup in a 448 by 320 dp box through showView, using 1 as the first argument
 * and true as the last.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenFormationRunnable implements Runnable
{
	private GameScreen owner;

	OpenFormationRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(320 * owner.scale);
		FormationPopup dialog = new FormationPopup(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
