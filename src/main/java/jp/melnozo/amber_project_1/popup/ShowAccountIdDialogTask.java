/*
 * Runnable that builds an AccountIdDialog sized 448 by 592 times the host's scale and passes it to
 * the host's showView with 1 and true; at scale 1.5 that is 672 by 888 pixels.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.amber_project_1.enemy.AccountIdDialog;

//AccountIdDialogを表示する
final class ShowAccountIdDialogTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ShowAccountIdDialogTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		int width = (int) (448 * m_this.scale);
		int height = (int) (592 * m_this.scale);
		AccountIdDialog idView = new AccountIdDialog(m_this.context, m_this.game, m_this.scale, 1);
		m_this.showView(1, idView, width, height, true);
	}
}
