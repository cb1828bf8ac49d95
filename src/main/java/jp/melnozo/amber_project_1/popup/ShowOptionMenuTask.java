/*
 * Runnable that builds an OptionMenu sized 448 by 592 times the host scale and shows it through
 * the host's showView with 1 and true.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.amber_project_1.enemy.OptionMenu;

//OptionMenuを表示する
final class ShowOptionMenuTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ShowOptionMenuTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		int width = (int) (448 * m_this.scale);
		int height = (int) (592 * m_this.scale);
		OptionMenu settings = new OptionMenu(m_this.context, m_this.game, m_this.scale, 1);
		m_this.showView(1, settings, width, height, true);
	}
}
