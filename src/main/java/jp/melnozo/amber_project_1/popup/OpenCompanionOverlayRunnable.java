/*
 * Shows a CompanionOverlay built from first, a fixed true and second, sized 448 by 592 dp. It is
 * handed to showView with 1 and true, whatever the stored values are.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenCompanionOverlayRunnable implements Runnable
{
	private GameScreen owner;
	private int first;
	private int second;

	OpenCompanionOverlayRunnable(GameScreen parent, int firstValue, int secondValue)
	{
		owner = parent;
		first = firstValue;
		second = secondValue;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * owner.scale);
		int height = (int)(592 * owner.scale);
		CompanionOverlay dialog = new CompanionOverlay(owner.context, owner.game, owner.scale, first, true, second);
		owner.showView(1, dialog, width, height, true);
	}
}
