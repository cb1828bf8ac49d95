/*
 * Handles clicks on the sound-effect mute checkbox in SoundConfigPopup by writing seMuted,
 * seVolume, the bar and the label directly. Preferences stay unchanged until the popup's confirm
 * path runs.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.CheckBox;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class SeMuteClickListener implements View.OnClickListener
{

	private SoundConfigPopup owner;

	SeMuteClickListener(SoundConfigPopup owner)
	{
		this.owner = owner;
	}

	// チェックボックスの状態に合わせてシークバーとラベルの値を変更する
	@Override
	public void onClick(View v)
	{
		CheckBox check = (CheckBox)v;
		boolean checked = check.isChecked();

		if (checked) {
			// -----
			// 効果音を無音に設定する
			//
			// Preferencesは変更しない(確定ボタン処理で実施される)
			owner.seMuted = true;

			owner.seVolume = 0;

			// setProgress notifies the bar's listener only on an actual change, so the label is
			// also set explicitly below.
			owner.seSeek.setProgress(owner.seVolume);
			// The disabled bar ignores touches, which keeps seVolume at 0 while the box stays
			// ticked.
			owner.seSeek.setEnabled(false);

			owner.seLabel.setTextColor(ResourceHelper.getColor(R.color.Gray));
			owner.seLabel.setText(ResourceHelper.formatStringInt(R.string.config_se_format, owner.seVolume));
		} else {
			// -----
			// 効果音を最大値に設定する
			//
			// Preferencesは変更しない(確定ボタン処理で実施される)
			owner.seMuted = false;

			// Unticking always restarts at 100, not at the level from before muting.
			owner.seVolume = 100;

			owner.seSeek.setProgress(owner.seVolume);
			owner.seSeek.setEnabled(true);

			owner.seLabel.setTextColor(ResourceHelper.getColor(R.color.White));
			owner.seLabel.setText(ResourceHelper.formatStringInt(R.string.config_se_format, owner.seVolume));
		}
	}
}
