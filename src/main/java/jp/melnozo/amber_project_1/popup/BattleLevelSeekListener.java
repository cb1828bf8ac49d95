/*
 * Listens to BattleLevelPopup's seek bar and acts only when the user releases it. It then copies
 * the bar's progress into the popup's selectedLevel and refreshes the level label.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.SeekBar;

import jp.melnozo.graphics2.ResourceHelper;

final class BattleLevelSeekListener implements SeekBar.OnSeekBarChangeListener
{

	private BattleLevelPopup owner;

	BattleLevelSeekListener(BattleLevelPopup owner)
	{
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// ここで表示テキストを更新する
		owner.selectedLevel = + seekBar.getProgress();
		owner.levelLabel.setText(ResourceHelper.getStringByNameIndex("battle_level_", owner.selectedLevel));
	}
}
