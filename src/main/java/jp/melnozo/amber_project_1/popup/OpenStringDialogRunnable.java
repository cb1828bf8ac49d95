/*
 * Builds a TypedPopupView from the two ints, title and text at 448 by 320 dp, then shows it with
 * first as showView's first argument and the stored cancelable flag last.
 */
package jp.melnozo.amber_project_1.popup;

final class OpenStringDialogRunnable implements Runnable
{
	private GameScreen owner;
	private int first;
	private int second;
	private String title;
	private String text;
	private boolean cancelable;

	OpenStringDialogRunnable(GameScreen parent, int firstValue, int secondValue, String titleText, String bodyText, boolean cancelableFlag)
	{
		owner = parent;
		first = firstValue;
		second = secondValue;
		title = titleText;
		text = bodyText;
		cancelable = cancelableFlag;
	}

	@Override
	public final void run()
	{
		// Example: scale 2.0 gives a box of 896 by 640 px.
		int width = (int)(448 * owner.scale);
		int height =  (int)(320 * owner.scale);
		TypedPopupView dialog = new TypedPopupView(owner.context, owner.game, owner.scale, first, second, title, text);
		owner.showView(first, dialog, width, height, cancelable);
	}
}
