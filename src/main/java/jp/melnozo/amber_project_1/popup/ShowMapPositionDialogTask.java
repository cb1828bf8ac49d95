/*
 * Runnable that builds a MapPositionDialog sized 448 by 592 times the host's scale and passes it
 * to the host's showView with 1 and true; at scale 0.5 that is 224 by 296 pixels.
 */
package jp.melnozo.amber_project_1.popup;

import jp.melnozo.amber_project_1.enemy.MapPositionDialog;

//MapPositionDialogを表示する
final class ShowMapPositionDialogTask implements Runnable
{
	private GameScreen m_this;

	//コンストラクタ
	ShowMapPositionDialogTask(GameScreen screen)
	{
		m_this = screen;
	}

	@Override
	public final void run()
	{
		int width = (int) (448 * m_this.scale);
		int height = (int) (592 * m_this.scale);
		MapPositionDialog mapView = new MapPositionDialog(m_this.context, m_this.game, m_this.scale, 1);
		m_this.showView(1, mapView, width, height, true);
	}
}
