/*
 * Attached to the sound-effect bar when SoundConfigPopup opens with effects muted. It mirrors the
 * bar's 0–100 progress into seVolume and the label on every change and on release, so it takes
 * over once the checkbox re-enables the bar.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.SeekBar;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class SeVolumeDisabledSeekListener implements SeekBar.OnSeekBarChangeListener
{

	private SoundConfigPopup owner;

	SeVolumeDisabledSeekListener(SoundConfigPopup owner)
	{
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// 効果音の音量とラベルを更新する
		owner.seVolume = seekBar.getProgress();
		owner.seLabel.setText(ResourceHelper.formatStringInt(R.string.config_se_format, owner.seVolume));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		owner.seVolume = seekBar.getProgress();
		owner.seLabel.setText(ResourceHelper.formatStringInt(R.string.config_se_format, owner.seVolume));
	}
}
