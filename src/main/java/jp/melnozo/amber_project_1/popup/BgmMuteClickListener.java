/*
 * Handles clicks on the BGM mute checkbox in SoundConfigPopup by rewriting the popup's edit state
 * directly. Nothing goes to Preferences here; that happens only when the popup's confirm path
 * runs.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.CheckBox;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class BgmMuteClickListener implements View.OnClickListener
{

	private SoundConfigPopup owner;

	BgmMuteClickListener(SoundConfigPopup owner)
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
			// BGMを無音に設定する
			//
			// Preferencesは変更しない(確定ボタン処理で実施される)
			owner.bgmMuted = true;

			owner.bgmVolume = 0;

			// setProgress notifies the bar's listener only when the value changes. The label is
			// therefore also set explicitly below, for the case where the bar already sits at this
			// value.
			owner.bgmSeek.setProgress(owner.bgmVolume);
			// Disabling the bar stops touch input, so a muted BGM volume stays at 0 until the box
			// is unticked.
			owner.bgmSeek.setEnabled(false);

			owner.bgmLabel.setTextColor(ResourceHelper.getColor(R.color.Gray));
			owner.bgmLabel.setText(ResourceHelper.formatStringInt(R.string.config_bgm_format, owner.bgmVolume));
		} else {
			// -----
			// BGMを最大値に設定する
			//
			// Preferencesは変更しない(確定ボタン処理で実施される)
			owner.bgmMuted = false;

			// Unticking does not restore the level from before muting; it always jumps to 100.
			owner.bgmVolume = 100;

			owner.bgmSeek.setProgress(owner.bgmVolume);
			owner.bgmSeek.setEnabled(true);

			owner.bgmLabel.setTextColor(ResourceHelper.getColor(R.color.White));
			owner.bgmLabel.setText(ResourceHelper.formatStringInt(R.string.config_bgm_format, owner.bgmVolume));
		}
	}
}
