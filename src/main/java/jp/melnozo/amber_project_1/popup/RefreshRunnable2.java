/*
 * Toggles the owning GameScreen's status panel each time it runs.
 */
package jp.melnozo.amber_project_1.popup;

final class RefreshRunnable2 implements Runnable
{
	private GameScreen owner;

	RefreshRunnable2(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		owner.statusPanel.toggle();
	}
}
