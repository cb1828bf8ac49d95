/*
 * Runnable that invalidates the host screen's status panel so that it redraws.
 */
package jp.melnozo.amber_project_1.popup;

//ステータスパネルを再読み込みする
final class ReloadPanelTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ReloadPanelTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		m_this.statusPanel.invalidate();
	}
}
