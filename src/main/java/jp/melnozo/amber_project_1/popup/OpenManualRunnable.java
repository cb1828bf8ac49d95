/*
 * Shows a ManualView built from first and second at 448 by 592 dp. first is also showView's first
 * argument and the stored flag its last, so the caller controls both.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.amber_project_1.popup2.ManualView;

final class OpenManualRunnable implements Runnable
{
	private GameScreen owner;
	private int first;
	private int second;
	private boolean cancelable;

	OpenManualRunnable(GameScreen parent, int firstValue, int secondValue, boolean cancelableFlag)
	{
		owner = parent;
		first = firstValue;
		second = secondValue;
		cancelable = cancelableFlag;
	}

	@Override
	public final void run()
	{
		int width = (int)(448 * this.owner.scale);
		int height = (int)(592 * this.owner.scale);

		ManualView dialog = new ManualView(owner.context, owner.game, owner.scale, first, second);
		owner.showView(first, dialog, width, height, cancelable);
	}
}
