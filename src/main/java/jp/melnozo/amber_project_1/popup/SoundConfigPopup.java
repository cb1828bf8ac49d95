/*
 * Builds a sound settings popup with mute checkboxes and 0–100 volume bars for BGM and sound
 * effects. The constructor reads the mute flags and 0.0–1.0 volumes from Preferences, scales them
 * to 0–100, and builds each bar enabled or disabled by its mute flag. The four seek listeners and
 * two click listeners write the package-private edit fields and labels directly while the user
 * edits. Nothing reaches Preferences until onOptionSelected gets id 0, which scales the values
 * back, saves them and applies them to both players. setActive closes the popup, and
 * onDetachedFromWindow frees the background bitmap.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.BgmPlayer;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.engine.SoundEffectPlayer;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class SoundConfigPopup extends BaseOverlayLayout
{

	// 編集中のBGMと効果音の設定
	//
	// 値はPreferencesでは0.0-1.0まで、このフィールドでは0-100まで

	boolean bgmMuted;  // BGMは無音であるか？
	/**
	 * These fields are package-private because the listener classes read and write them directly.
	 * They are the only edit state between the constructor's load and the save in
	 * onOptionSelected.
	 */
	int bgmVolume;     // BGMの設定音量(0-100)

	/**
	 * The sound-effect pair follows the same rules; seVolume is set to 0 whenever the constructor
	 * or the checkbox marks effects as muted.
	 */
	boolean seMuted;
	int seVolume;

	// 音量設定のシークバーとラベル
	SeekBar bgmSeek;
	/**
	 * Both the muted and the unmuted constructor branches assign these, so the listeners find them
	 * set before any user input arrives.
	 */
	SeekBar seSeek;

	TextView bgmLabel;
	TextView seLabel;

	// 表示開始時の音量
	private int initialBgmVolume;
	/**
	 * These hold the volumes at open time and seed the bars and labels. The edit fields start from
	 * them and then diverge.
	 */
	private int initialSeVolume;

	// Viewは親レイアウトによって破棄されるが、バッググラウンド
	// 画像は破棄されないので、こちらで解放する
	private Drawable frameDrawable;
	private Bitmap frameBitmap;

	// 基本項目
	private GameEngine host;
	private int menuId;

	// BgmとSoundの音量設定を保持する
	SoundConfigPopup(Context context, GameEngine host, float dip, int menuId)
	{
		super(context);

		setGravity(Gravity.LEFT | Gravity.TOP);

		// バッググランドを設定する
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// 非推奨のメソッドを利用
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}

		// 基本項目を設定する
		this.host = host;
		this.menuId = menuId;

		// BGMと効果音設定を取得する
		Preferences prefs = host.getPrefs();
		// Missing keys read as unmuted and full volume, since 1.0f maps to 100.
		bgmMuted = prefs.getBoolean("configBgmMute", false);
		if (bgmMuted) {
			initialBgmVolume = 0;
		} else {
			// 表記と音量の違いに注意！0-1.0→0-100
			float volume = prefs.getFloat("configBgmVolume", 1.0f);
			// The cast truncates: a stored 0.755f gives 75.5 and becomes 75. A muted channel shows
			// 0 whatever volume is stored.
			initialBgmVolume = (int)(volume*100);
		}
		bgmVolume = initialBgmVolume;

		seMuted = prefs.getBoolean("configSeMute", false);
		if (seMuted) {
			initialSeVolume = 0;
		} else {
			// 表記と音量の違いに注意！0-1.0→0-100
			float volume = prefs.getFloat("configSeVolume", 1.0f);
			initialSeVolume = (int)(volume*100);
		}
		seVolume = initialSeVolume;

		// タイトル行
		TitleView title = new TitleView(context, dip, ResourceHelper.getString(R.string.menu_sound_config));
		title.setId(1);
		addView(title, createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// ボタン行
		PopupButtonBar buttons = new PopupButtonBar(context, dip, 20);
		RelativeLayout.LayoutParams lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttons, lp);

		// ミュートのラベルとチェックボックス
		TextView bgmMuteText = new TextView(context);
		// Id 10 anchors the mute row. The BGM checkbox sits right of it, and the SE label and both
		// checkboxes align to its baseline.
		bgmMuteText.setId(10);
		// SceneManager in this file is the app's class, imported at the top, so typeface and sound
		// constants need no full name.
		bgmMuteText.setTypeface(SceneManager.typeface);
		bgmMuteText.setLineSpacing(0.0f, 1.1f);
		bgmMuteText.setTextColor(ResourceHelper.getColor(R.color.White));
		bgmMuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
		bgmMuteText.setText(ResourceHelper.getString(R.string.mute_bgm));
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.setMargins((int)(48*dip), (int)(14*dip), 0, 0);
		addView(bgmMuteText, lp);

		CheckBox bgmMuteCheck = new CheckBox(context);
		// The box starts in the stored mute state. BgmMuteClickListener reacts only to later
		// clicks, not to this initial setChecked.
		bgmMuteCheck.setChecked(bgmMuted);
		bgmMuteCheck.setOnClickListener(new BgmMuteClickListener(this));
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, 10);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, 10);
		addView(bgmMuteCheck, lp);

		TextView seMuteText = new TextView(context);
		seMuteText.setId(11);
		seMuteText.setTypeface(SceneManager.typeface);
		seMuteText.setLineSpacing(0.0f, 1.1f);
		seMuteText.setTextColor(ResourceHelper.getColor(R.color.White));
		seMuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
		seMuteText.setText(ResourceHelper.getString(R.string.mute_se));
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, 10);
		// A 256 dip left margin puts the SE label and checkbox in the right half of the same row
		// as BGM.
		lp.setMargins((int)(256*dip), 0, 0, 0);
		addView(seMuteText, lp);

		CheckBox seMuteCheck = new CheckBox(context);
		seMuteCheck.setChecked(seMuted);
		seMuteCheck.setOnClickListener(new SeMuteClickListener(this));
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, 11);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, 10);
		addView(seMuteCheck, lp);

		// Both branches build a label with id 20 and a 0–100 bar. The muted branch differs in grey
		// text, a disabled bar and BgmVolumeDisabledSeekListener.
		if (!bgmMuted) {
			// -----
			// BGM音量ラベルを作成する
			TextView bgmLabel = new TextView(context);
			bgmLabel.setId(20);
			bgmLabel.setTypeface(SceneManager.typeface);
			bgmLabel.setLineSpacing(0.0f, 1.1f);
			bgmLabel.setTextColor(ResourceHelper.getColor(R.color.White));
			bgmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
			bgmLabel.setText(ResourceHelper.formatStringInt(R.string.config_bgm_format, initialBgmVolume));
			lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// A fixed 112 dip top margin places the BGM row; the SE row uses 164 dip, so the rows
			// sit 52 dip apart.
			lp.setMargins(0, (int)(112*dip), 0, 0);
			addView(bgmLabel, lp);
			this.bgmLabel = bgmLabel;

			// BGM音量進捗バーを作成する
			SeekBar bgmSeek = new SeekBar(context);
			bgmSeek.setMax(100);
			bgmSeek.setProgress(initialBgmVolume);
			bgmSeek.setOnSeekBarChangeListener(new BgmVolumeSeekListener(this));
			lp = createLayoutParams((int)(300*dip), RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The bar is centred and aligned to the label's baseline, which puts it on the label's
			// own row.
			lp.addRule(RelativeLayout.ALIGN_BASELINE, 20);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(bgmSeek, lp);
			this.bgmSeek = bgmSeek;
		} else {
			// -----
			// BGM音量ラベルとシークバーを音無しに設定する
			TextView bgmLabel = new TextView(context);
			bgmLabel.setId(20);
			bgmLabel.setTypeface(SceneManager.typeface);
			bgmLabel.setLineSpacing(0.0f, 1.1f);
			bgmLabel.setTextColor(ResourceHelper.getColor(R.color.Gray));
			bgmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
			bgmLabel.setText(ResourceHelper.formatStringInt(R.string.config_bgm_format, initialBgmVolume));
			lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.setMargins(0, (int)(112*dip), 0, 0);
			addView(bgmLabel, lp);
			this.bgmLabel = bgmLabel;

			// BGM音量進捗バーを作成する
			SeekBar bgmSeek = new SeekBar(context);
			bgmSeek.setMax(100);
			bgmSeek.setProgress(initialBgmVolume);
			bgmSeek.setEnabled(false);
			// While disabled, the bar takes no touches, so this listener fires only on setProgress
			// calls until the checkbox re-enables the bar.
			bgmSeek.setOnSeekBarChangeListener(new BgmVolumeDisabledSeekListener(this));
			lp = createLayoutParams((int)(300*dip), RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BASELINE, 20);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(bgmSeek, lp);
			this.bgmSeek = bgmSeek;
		}

		// Same structure as the BGM rows, but using id 21, a 164 dip margin and the SE listeners.
		if (!seMuted) {
			// -----
			// 効果音ラベルを作成する
			TextView seLabel = new TextView(context);
			seLabel.setId(21);
			seLabel.setTypeface(SceneManager.typeface);
			seLabel.setLineSpacing(0.0f, 1.1f);
			seLabel.setTextColor(ResourceHelper.getColor(R.color.White));
			seLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
			seLabel.setText(ResourceHelper.formatStringInt(R.string.config_se_format, initialSeVolume));
			lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.setMargins(0, (int)(164*dip), 0, 0);
			addView(seLabel, lp);
			this.seLabel = seLabel;

			// 効果音進捗バーを作成する
			SeekBar seSeek = new SeekBar(context);
			seSeek.setMax(100);
			seSeek.setProgress(initialSeVolume);
			seSeek.setOnSeekBarChangeListener(new SeVolumeSeekListener(this));
			lp = createLayoutParams((int)(300*dip), RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BASELINE, 21);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(seSeek, lp);
			this.seSeek = seSeek;
		} else {
			// -----
			// 効果音ラベルとシークバーを無音に設定する
			TextView seLabel = new TextView(context);
			seLabel.setId(21);
			seLabel.setTypeface(SceneManager.typeface);
			seLabel.setLineSpacing(0.0f, 1.1f);
			seLabel.setTextColor(ResourceHelper.getColor(R.color.Gray));
			seLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
			seLabel.setText(ResourceHelper.formatStringInt(R.string.config_se_format, initialSeVolume));
			lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.setMargins(0, (int)(164*dip), 0, 0);
			addView(seLabel, lp);
			this.seLabel = seLabel;

			// 効果音進捗バーを作成する
			SeekBar seSeek = new SeekBar(context);
			seSeek.setMax(100);
			seSeek.setProgress(initialSeVolume);
			seSeek.setEnabled(false);
			seSeek.setOnSeekBarChangeListener(new SeVolumeDisabledSeekListener(this));
			lp = createLayoutParams((int)(300*dip), RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BASELINE, 21);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(seSeek, lp);
			this.seSeek = seSeek;
		}
	}

	// ボタン行で選択された項目に反応する
	public void onOptionSelected(int id)
	{
		// Id 0 applies and closes, id 1 closes with a click, and anything else does nothing. Case
		// 1 runs on into default, which only returns.
		switch (id) {
			case 0:
				// Preferencesと両プレイヤーに設定を反映する
				float bgmVolumeValue;
				float seVolumeValue;
				boolean bgmMute;
				boolean seMute;

				Preferences prefs = host.getPrefs();

				// A volume of 0 is saved as muted even when the box is unticked. Dragging to 0 and
				// confirming therefore reopens with the box ticked and the bar disabled. Example:
				// unmuted bgmVolume 37 saves false and 0.37f.
				if (bgmMuted) {
					bgmMute = true;
					bgmVolumeValue = 0.0f;
				} else if (bgmVolume <= 0) {
					bgmMute = true;
					bgmVolumeValue = 0.0f;
				} else {
					// 表記と音量の違いに注意！0-100→0-1.0
					bgmMute = false;
					bgmVolumeValue = bgmVolume/100.0f;
				}
				prefs.setBoolean("configBgmMute", bgmMute);
				// Both keys are written on each confirm, so a muted channel stores 0.0f and its
				// earlier volume is not kept.
				prefs.setFloat("configBgmVolume", bgmVolumeValue);

				if (seMuted) {
					seMute = true;
					seVolumeValue = 0.0f;
				} else if (seVolume <= 0) {
					seMute = true;
					seVolumeValue = 0.0f;
				} else {
					// 表記と音量の違いに注意！0-100→0-1.0
					seMute = false;
					seVolumeValue = seVolume/100.0f;
				}
				prefs.setBoolean("configSeMute", seMute);
				prefs.setFloat("configSeVolume", seVolumeValue);

				// BGM is stopped and reconfigured first. It is restarted below with BGM_GUILD as
				// both arguments, but only when not muted.
				BgmPlayer bgmPlayer = host.getBgmPlayer();
				bgmPlayer.stop2();
				bgmPlayer.setMuted(bgmMute);
				bgmPlayer.setVolume2(bgmVolumeValue);

				SoundEffectPlayer soundPlayer = host.getSoundEffectPlayer();
				soundPlayer.setMuted(seMute);
				soundPlayer.setVolume(seVolumeValue);

				if (!bgmMute) {
					bgmPlayer.play(SceneManager.BGM_GUILD, SceneManager.BGM_GUILD);
				}
				// The click is played after setMuted and setVolume, so it uses the new
				// sound-effect settings.
				soundPlayer.play(SceneManager.SE_SELECT);
				// Passing false because the click was already played just above.
				setActive(false);
				return;

			case 1:
				// クリック音を出力して閉じる
				setActive(true);
			default:
				return;
		}
	}

	// ポップアップを閉じる(trueの場合はクリック音を出力する)
	@Override
	public void setActive(boolean active)
	{
		// The flag controls only the click. Each call asks the overlay to close the view
		// registered under menuId.
		if (active) {
			// クリック音を出力する
			host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		}

		// ポップアップを閉じる
		GameScreen ol = (GameScreen)host.getOverlay();
		// This cast requires the host's overlay to be a GameScreen.
		ol.closeViewWithPending(menuId, 7000000, false);
	}

	// オーバーレイが不要になった時に呼び出される
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// バッググラウンドを破棄する
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// 非推奨のメソッドを利用
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
		frameDrawable = null;
		// The background is cleared before the recycle, so the view holds no drawable backed by a
		// recycled bitmap.
		frameBitmap.recycle();
		frameBitmap = null;
		// host is null after this, so the popup must not handle options once detached.
		host = null;
	}
}
