/*
 * Shows a SkillPopup for the stored index at 448 by 592 dp; showView gets a fixed 1 and true
 * rather than the index.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenSkillRunnable implements Runnable
{
	private GameScreen owner;
	private int index;

	OpenSkillRunnable(GameScreen parent, int idx)
	{
		owner = parent;
		index = idx;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		SkillPopup dialog = new SkillPopup(owner.context, owner.game, owner.scale, index);
		owner.showView(1, dialog, width, height, true);
	}
}
