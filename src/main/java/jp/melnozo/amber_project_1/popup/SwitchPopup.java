/*
 * Shows a popup that switches the UI between two display modes, stored as counter 95 in the scene
 * manager's GameState. The constructor reads the counter once into plainMode and shows the message
 * for the current mode in a text view sized to fill the space between title and button bar. On id
 * 0, onOptionSelected writes the opposite mode back and saves a snapshot. setActive closes the
 * popup, and onDetachedFromWindow frees the background bitmap.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class SwitchPopup extends BaseOverlayLayout
{

	// true->簡素、false->詳細
	private boolean plainMode;

	// Viewは親レイアウトによって破棄されるが、バッググラウンド
	// 画像は破棄されないので、こちらで解放する
	private Drawable frameDrawable;
	private Bitmap frameBitmap;

	// 基本項目
	private GameEngine host;
	private int menuId;

	// メッセージと操作説明を表示する
	SwitchPopup(Context context, GameEngine host, float dip, int menuId)
	{
		super(context);

		setGravity(Gravity.LEFT | Gravity.TOP);

		// バッググランドを設定する
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// setBackground exists only from API 16, so older devices use the deprecated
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

		// 現在のUIモードを取得する
		GameState pref = ((SceneManager)host.getSceneManager()).getScore();
		if (pref.getCounter(95) == 1) {
			// Only a counter of exactly 1 selects plain mode; 0 or any other value leaves
			// plainMode false. plainMode is not changed after this.
			plainMode = true;
		}

		// タイトル行
		TitleView title = new TitleView(context, dip, ResourceHelper.getString(R.string.config_switch_title));
		title.setId(1);
		addView(title, createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// ボタン行
		PopupButtonBar buttons = new PopupButtonBar(context, dip, 22);
		RelativeLayout.LayoutParams lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttons, lp);

		// 説明文行
		int height = (int)(320*dip - title.getItemHeight() - buttons.getBarHeight());
		TextView message = new TextView(context);
		message.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		message.setLineSpacing(0.0f, 1.1f);
		message.setHeight(height);
		// Centred gravity inside that fixed height keeps the text vertically centred between the
		// title and the buttons.
		message.setGravity(Gravity.CENTER);
		message.setTextColor(ResourceHelper.getColor(R.color.White));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dip);
		if (plainMode) {
			// Html.fromHtml renders markup in the string resource instead of showing it as raw
			// text.
			message.setText(Html.fromHtml(ResourceHelper.getString(R.string.config_switch_plainly)));
		} else {
			message.setText(Html.fromHtml(ResourceHelper.getString(R.string.config_switch_not_plainly)));
		}
		lp = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(message, lp);
	}

	// ボタン行で選択された項目に反応する
	public void onOptionSelected(int id)
	{
		GameState pref;
		GameDataStore storage;

		switch (id) {
			// Id 0 switches the mode, saves and closes. Id 1 closes with a click, and it runs on
			// into default, which only returns.
			case 0:
				// クリック音を出力する
				host.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				// UIモードを反転して保存する
				pref = ((SceneManager)host.getSceneManager()).getScore();
				// A fixed value is written rather than the stored one being flipped. A stored 2
				// gives plainMode false, so confirming writes 1.
				if (plainMode) {
					pref.setCounter(95, 0);
				} else {
					pref.setCounter(95, 1);
				}
				storage = (GameDataStore)host.getPlayTimerHost();
				storage.saveProgress(pref.snapshot());

				// キャンセル扱いにしてここで抜ける
				setActive(false);
				// The click was already played above, so the close passes false.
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
		// The flag controls only the click. Every call closes the view registered under menuId
		// through the GameScreen overlay.
		if (active) {
			// クリック音を出力する
			host.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
		}

		// ポップアップを閉じる
		GameScreen ol = (GameScreen)host.getOverlay();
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
		// The background was cleared just above, so recycling leaves no view drawing this bitmap.
		frameBitmap.recycle();
		frameBitmap = null;
		// host is null after this, so onOptionSelected and setActive must not run once the popup
		// is detached.
		host = null;
	}
}
