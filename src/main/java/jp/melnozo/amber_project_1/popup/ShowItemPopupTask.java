/*
 * Runnable that builds an ItemPopup sized 448 by 592 times the host scale and shows it through the
 * host's showView with 1 and true.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.amber_project_1.enemy.ItemPopup;

//ItemPopupを表示する
final class ShowItemPopupTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ShowItemPopupTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		int width = (int) (448 * m_this.scale);
		int height = (int) (592 * m_this.scale);
		ItemPopup item = new ItemPopup(m_this.context, m_this.game, m_this.scale, 1);
		m_this.showView(1, item, width, height, true);
	}
}
