/*
 * Runnable that builds an EnemySettingsView sized 448 by 592 times the host's scale and passes it
 * to the host's showView with 1 and true; at scale 2 that is 896 by 1184 pixels.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.amber_project_1.enemy.EnemySettingsView;

//EnemySettingsViewを表示する
final class ShowLargePopupTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ShowLargePopupTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		int width = (int) (448 * m_this.scale);
		int height = (int) (592 * m_this.scale);
		EnemySettingsView settings = new EnemySettingsView(m_this.context, m_this.game, m_this.scale, 1);
		m_this.showView(1, settings, width, height, true);
	}
}
