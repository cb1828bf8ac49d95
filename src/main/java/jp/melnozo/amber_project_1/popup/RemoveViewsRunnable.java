/*
 * Removes the current dialog view and the main menu list from the main panel, and clears the
 * dialogView reference between the two removals.
 */
package jp.melnozo.amber_project_1.popup;

final class RemoveViewsRunnable implements Runnable
{
	private GameScreen owner;

	RemoveViewsRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		owner.mainPanel.removeView(owner.dialogView);
		if (owner.dialogView != null)
		{
			owner.dialogView = null;
		}
		this.owner.mainPanel.removeView(owner.mainMenuList);
	}
}
