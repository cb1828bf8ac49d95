/*
 * Sets the stored text and flag on the GameScreen's status panel, then shows its cursor, in that
 * order.
 */
package jp.melnozo.amber_project_1.popup;

final class SetTextRunnable implements Runnable
{
	private GameScreen owner;
	private String text;
	private boolean flag;

	SetTextRunnable(GameScreen parent, String str, boolean flagValue)
	{
		owner = parent;
		text = str;
		flag = flagValue;
	}

	@Override
	public final void run()
	{
		owner.statusPanel.setText(text, flag);
		owner.statusPanel.showCursor();
	}
}
