/*
 * Runnable that builds a PlusOnePopup of the shorter 448 by 320 size, scaled by the host's scale,
 * and shows it through showView with 1 and true.
 */
package jp.melnozo.amber_project_1.popup;

//PlusOnePopupを表示する
final class ShowSmallPopupTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ShowSmallPopupTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		int width = (int) (448 * m_this.scale);
		int height = (int) (320 * m_this.scale);
		PlusOnePopup plusOne = new PlusOnePopup(m_this.context, m_this.game, m_this.scale, 1);
		m_this.showView(1, plusOne, width, height, true);
	}
}
