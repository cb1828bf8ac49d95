/*
 * Builds a framed popup where a name is entered, with a different title and button bar in each of
 * three modes. The text is not typed here. Tapping the field makes NameFieldClickListener start an
 * edit activity, and the text is read back from the "enteredName" preference in the constructor
 * and in refresh. decideName checks that text and shows a short toast on error. On success it
 * either starts a page animation (modes 0 and 1) or makes the CompanionOverlay at slotIndex
 * restore its name and closes (mode 2). NameFieldClickListener reads mode and screen directly.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class NameEntryPopup extends BaseOverlayLayout {
	private Bitmap frameBitmap;
	private Drawable frameDrawable;

	@SuppressWarnings("deprecation")
	NameEntryPopup(Context context, GameEngine screen, float scale, int mode, int companionId, int slotIndex) {
		super(context);
		this.setGravity(Gravity.LEFT | Gravity.TOP);

		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// v14/v15 [API14, API15]
			this.setBackgroundDrawable(frameDrawable);
		} else {
			// v16 or later [API16]
			this.setBackground(frameDrawable);
		}

		this.screen = screen;
		this.mode = mode;
		this.companionId = companionId;
		this.slotIndex = slotIndex;

		Preferences prefs = this.screen.getPrefs();
		// A single buffer is kept, so refresh can replace its contents in place.
		this.enteredName = new StringBuffer(prefs.getString("enteredName", ""));

		switch(this.mode) {
		case 0:
			this.titleMemoView = new TitledMemoButtonView(
					context,
					scale,
					ResourceHelper.getString(R.string.welcome_msg),
					ResourceHelper.getString(R.string.enter_your_name));
			break;
		case 1:
			this.titleMemoView = new TitledMemoButtonView(
					context,
					scale,
					ResourceHelper.getString(R.string.registration_title),
					ResourceHelper.getString(R.string.registration_memo));
			break;
		case 2:
			this.titleMemoView = new TitledMemoButtonView(
					context,
					scale,
					ResourceHelper.getString(R.string.rename_title),
					ResourceHelper.getString(R.string.registration_memo));
			break;
		}

		this.addView(this.titleMemoView, this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		nameText = new TextView(context);
		this.nameText.setWidth((int)(320f * scale));
		this.nameText.setHeight((int)(48f * scale));
		this.nameText.setGravity(Gravity.CENTER);
		this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * scale);
		this.nameText.setTypeface(SceneManager.typeface);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// v14/v15 [API14, API15]
			this.nameText.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.text_box_320_48));
		} else {
			// v16 or later [API16]
			this.nameText.setBackground(ResourceHelper.getDrawable(R.drawable.text_box_320_48));
		}

		// An empty name shows the twelve_or_less hint in grey (170, 170, 170) instead of black
		// text.
		if (this.enteredName.length() > 0) {
			this.nameText.setTextColor(Color.rgb(0, 0, 0));
			this.nameText.setText(this.enteredName.toString());
		} else {
			this.nameText.setTextColor(Color.rgb(170, 170, 170));
			this.nameText.setText(R.string.twelve_or_less);
		}

		this.nameText.setOnClickListener(new NameFieldClickListener(this));

		RelativeLayout.LayoutParams params = this.createLayoutParams(
				(int)(320f * scale),
				(int)(48f * scale));
		// At scale 1 the 320-wide field sits 64 from the left, so 64 + 320 + 64 = 448 centres it
		// in the frame. It sits 132 down from the top.
		params.setMargins((int)(64f * scale), (int)(132f * scale), 0, 0);
		this.addView(nameText, params);

		switch(this.mode) {
		case 0:
			this.popupButtonBar = new PopupButtonBar(context, scale, 3);
			break;
		case 1:
		case 2:
			this.popupButtonBar = new PopupButtonBar(context, scale, 4);
			break;
		}

		params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(this.popupButtonBar, params);

	}

	/*
	 * メンバ
	 */
	// メモボタンビュー
	private TitledMemoButtonView titleMemoView;

	// スクリーンオブジェクト
	GameEngine screen;

	// 入力済みネーム
	private StringBuffer enteredName;

	// 名前フィールド
	private TextView nameText;

	// ボタンバー
	private PopupButtonBar popupButtonBar;

	// モード
	int mode;

	private int companionId;

	private int slotIndex;

	/*
	 * メソッド
	 */
	// 入力状態
	public final void refresh() {
		// Rereads the stored name into the same buffer and repaints the field with the same rules
		// as the constructor.
		Preferences prefs = this.screen.getPrefs();

		this.enteredName.setLength(0);
		this.enteredName.append(prefs.getString("enteredName", ""));

		if (this.enteredName.length() > 0) {
			this.nameText.setTextColor(Color.rgb(0, 0, 0));
			this.nameText.setText(this.enteredName.toString());
		} else {
			this.nameText.setTextColor(Color.rgb(170, 170, 170));
			this.nameText.setText(R.string.twelve_or_less);
		}

		this.invalidate();
	}

	// 決定
	private void decideName() {
		boolean validName = false;

		// Spaces, ideographic spaces (U+3000) and tabs are removed first, so a name made only of
		// these, such as a lone U+3000, counts as blank.
		if (this.enteredName.toString().replaceAll("[ \u3000\t]", "").length() <= 0) {
			this.screen.getHelper().showShort(ResourceHelper.getString(R.string.error_blank_name), Gravity.CENTER);
		} else if (!this.enteredName.toString().matches(".*[0-9!-/:-@].*")) {
			// 有効な文字のみ
			validName = true;
		} else {
			// Reached when the name contains an ASCII digit or a character in the ranges '!'..'/'
			// or ':'..'@'. For example, "Taro1" and "a-b" are both rejected.
			this.screen.getHelper().showShort(ResourceHelper.getString(R.string.error_unavailable_characters), Gravity.CENTER);
		}

		// An invalid name leaves the popup open, because only the toast was shown.
		if (validName) {
			GameScreen sm = (GameScreen)this.screen.getOverlay();
			switch(this.mode) {
			case 0:
				this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
				sm.startPageAnimation(this.companionId, 11);
				break;
			case 1:
				this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
				sm.startPageAnimation(this.companionId, 21);
				break;
			// Mode 2 plays no sound here and closes silently once the overlay at slotIndex has
			// restored its name.
			case 2:
				CompanionOverlay cicv = (CompanionOverlay)sm.getView(this.slotIndex);
				cicv.restoreName();

				this.setActive(false);
				break;
			}
		}
	}

	// メニューボタン
	public final void onMenuButton(int pos) {
		// Only mode 0 has a second button, which returns to page 1 with the cancel sound. Every
		// other mode reacts only to position 0.
		switch(this.mode) {
		case 0:
			switch(pos) {
			case 0:
				// 決定
				decideName();
				break;
			case 1:
				this.screen.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
				GameScreen sm = (GameScreen)this.screen.getOverlay();
				sm.startPageAnimation(this.companionId, 1);
				break;
			}
			break;
		default:
			switch(pos) {
			case 0:
				// 決定
				decideName();
				break;
			}
			break;
		}
	}

	// 閉じる
	@Override
	public final void setActive(boolean playSE) {
		if (playSE) {
			this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		}

		GameScreen sm = (GameScreen)this.screen.getOverlay();
		// Same closing rules as the face popup: in mode 2, touch is turned back on for the view at
		// slotIndex before the close.
		switch(mode) {
		case 0:
		case 1:
			sm.closeViewWithPending(this.companionId, 7000000, true);
			break;
		case 2:
			BaseOverlayLayout overlay = sm.getView(this.slotIndex);
			if (overlay != null) {
				overlay.enableTouch();
			}

			sm.closeView(this.companionId, -1, false);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// v14/v15 [API14, API15]
			this.setBackgroundDrawable(null);
		} else {
			// v16 or later [API16]
			this.setBackground(null);
		}

		// This popup has no adapter, so only the frame is freed.
		this.frameDrawable = null;
		this.frameBitmap.recycle();
		this.frameBitmap = null;

		this.screen = null;
	}

}
