/*
 * Opens a HintOverlayDialog sized 448 by 592 dp through GameScreen.showView, with 1 as the first
 * argument and true as the last.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenHintOverlayRunnable implements Runnable
{
	private GameScreen owner;

	OpenHintOverlayRunnable(GameScreen parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		HintOverlayDialog dialog = new HintOverlayDialog(owner.context, owner.game, owner.scale);
		owner.showView(1, dialog, width, height, true);
	}
}
