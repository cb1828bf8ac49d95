/*
 * Attached to the BGM bar when SoundConfigPopup opens with BGM muted. It copies the bar's 0–100
 * progress into bgmVolume and the label on each change and on release, so the bar drives the value
 * once the checkbox re-enables it.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.SeekBar;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class BgmVolumeDisabledSeekListener implements SeekBar.OnSeekBarChangeListener
{

	private SoundConfigPopup owner;

	BgmVolumeDisabledSeekListener(SoundConfigPopup owner)
	{
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// BGM音量とラベルを更新する
		owner.bgmVolume = seekBar.getProgress();
		owner.bgmLabel.setText(ResourceHelper.formatStringInt(R.string.config_bgm_format, owner.bgmVolume));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		owner.bgmVolume = seekBar.getProgress();
		owner.bgmLabel.setText(ResourceHelper.formatStringInt(R.string.config_bgm_format, owner.bgmVolume));
	}
}
