/*
 * Builds a popup where the player picks a battle level from 0 to 6 on a seek bar and saves it into
 * the game state. The constructor reads the stored level (value 30 of the scene manager's
 * GameState) and shows it in both a label and the bar. The views are stacked by BELOW rules that
 * refer to the ids 1, 2 and 3. BattleLevelSeekListener writes the chosen level and label text back
 * into this object when a drag ends. onOptionSelected either saves that level or just closes,
 * setActive closes through the overlay, and onDetachedFromWindow frees the background bitmap.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * selectedLevel and levelLabel are package-private because BattleLevelSeekListener writes them
 * directly. selectedLevel keeps the loaded level until a drag on the bar ends, and it is the value
 * that onOptionSelected saves.
 */
public final class BattleLevelPopup extends BaseOverlayLayout
{

	// 選択されたレベル(0-6)
	int selectedLevel;

	// 選択されたレベルを表示するだけのレイアウト
	TextView levelLabel;

	// Viewは親レイアウトによって破棄されるが、バッググラウンド
	// 画像は破棄されないので、こちらで解放する
	private Drawable frameDrawable;
	private Bitmap frameBitmap;

	// 基本項目
	private GameEngine host;
	private int menuId;

	// 表示開始時のレベル
	private int initialLevel;

	// メッセージと操作説明を表示する
	BattleLevelPopup(Context context, GameEngine host, float dip, int menuId)
	{
		super(context);

		setGravity(Gravity.LEFT | Gravity.TOP);

		// バッググランドを設定する
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// setBackground exists only from API 16 (Jelly Bean), so older devices fall back to the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// 非推奨のメソッドを利用
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}

		// 基本項目を設定する
		this.host = host;
		this.menuId = menuId;

		// 設定されたレベルを取得する
		GameState pref = ((SceneManager)host.getSceneManager()).getScore();
		// The imported SceneManager is the engine class used for this cast. Typeface and sound
		// constants come from the app's own SceneManager, which is why that class is written out
		// in full below.
		int level = pref.getValue(30);
		initialLevel = level;
		// One value seeds selectedLevel, the label text and the bar position, so all three agree
		// when the popup opens.
		selectedLevel = level;

		// タイトル行
		TitleView title = new TitleView(context, dip, ResourceHelper.getString(R.string.config_battle_title));
		// The BELOW rules further down point at ids 1, 2 and 3. Changing an id means changing
		// every rule that refers to it.
		title.setId(1);
		addView(title, createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// ボタン行
		PopupButtonBar buttons = new PopupButtonBar(context, dip, 21);
		RelativeLayout.LayoutParams lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button bar is pinned to the bottom edge, outside the chain of views hung below the
		// title.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttons, lp);

		// 現在のレベルラベル
		TextView levelLabel = new TextView(context);
		levelLabel.setId(2);
		levelLabel.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		levelLabel.setLineSpacing(0.0f, 1.1f);
		levelLabel.setTextColor(ResourceHelper.getColor(R.color.White));
		levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
		// The label text is looked up from the prefix and the current level. The listener repeats
		// this same lookup after each drag.
		levelLabel.setText(ResourceHelper.getStringByNameIndex("battle_level_", level));
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.setMargins(0, (int)(24*dip), 0, 0);
		addView(levelLabel, lp);
		this.levelLabel = levelLabel;

		// シークバー
		SeekBar seek = new SeekBar(context);
		seek.setId(3);
		// A max of 6 gives seven positions, 0 through 6, which matches the range of selectedLevel.
		seek.setMax(6);
		seek.setProgress(level);
		// The listener holds this popup and updates selectedLevel and levelLabel only when the
		// user releases the bar.
		seek.setOnSeekBarChangeListener(new BattleLevelSeekListener(this));
		// The width is 300 dip converted to pixels, e.g. 600 px when dip is 2.0.
		lp = createLayoutParams((int)(300*dip), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 2);
		lp.setMargins(0, (int)(24*dip), 0, 0);
		addView(seek, lp);

		// 説明文
		TextView description = new TextView(context);
		description.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		description.setLineSpacing(0.0f, 1.1f);
		description.setTextColor(ResourceHelper.getColor(R.color.Yellow));
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
		description.setText(ResourceHelper.getString(R.string.setting_battle_des));
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 3);
		lp.setMargins(0, (int)(16*dip), 0, 0);
		addView(description, lp);
	}

	// ボタン行で選択された項目に反応する
	public void onOptionSelected(int id)
	{
		GameState pref;
		GameDataStore storage;
		// Id 0 saves and closes, id 1 closes with a click sound, and any other id does nothing.
		// Case 1 runs on into default, which only returns.
		switch (id) {
			// The click is played here, so the close below passes false to avoid a second click.
			case 0:
				// クリック音を出力する
				host.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				// 選択されたレベルを保存する
				pref = ((SceneManager)host.getSceneManager()).getScore();
				// The level is written into the in-memory GameState first. A snapshot of it is
				// then persisted through the GameDataStore taken from the host.
				pref.setValue(30, selectedLevel);
				storage = (GameDataStore)host.getPlayTimerHost();
				storage.saveProgress(pref.snapshot());

				// キャンセル扱いにしてここで抜ける
				setActive(false);
				// Passing false only suppresses the click sound; the popup closes either way.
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
		// The flag controls only the sound. Every call ends by asking the overlay to close the
		// view registered under menuId.
		if (active) {
			// クリック音を出力する
			host.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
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
		// The background is cleared before the recycle, so the view no longer holds a drawable
		// that points at a recycled bitmap.
		frameBitmap.recycle();
		frameBitmap = null;
		// host is null after this, so onOptionSelected and setActive must not run once the popup
		// has left the window.
		host = null;
	}
}
