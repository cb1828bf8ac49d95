/*
 * Attached to the sound-effect bar when SoundConfigPopup opens unmuted. Each progress change, from
 * a drag or from setProgress, copies the bar's 0–100 progress into seVolume and rewrites the
 * label, and the release repeats the same update.
 */
package jp.melnozo.amber_project_1.popup;

import android.widget.SeekBar;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class SeVolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{

	private SoundConfigPopup owner;

	SeVolumeSeekListener(SoundConfigPopup owner)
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
