/*
 * Builds a framed popup with a title, white explanatory text and the activity's +1 button, centred
 * below the text, above a button bar. The button object comes from MainActivity and is taken out
 * of this layout on detach, so it no longer has this popup as its parent. setActive always closes
 * with the mode value 1.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

import jp.melnozo.amber_project_1.MainActivity;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class PlusOnePopup extends BaseOverlayLayout {
	private Bitmap frameBitmap;
	private Drawable frameDrawable;

	@SuppressWarnings("deprecation")
	PlusOnePopup(Context context, GameEngine screen, float scale, int mode) {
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
		// Set to 1 whatever mode argument is passed. This value is the first argument of
		// closeViewWithPending in setActive.
		this.mode = 1;

		TitleView titleView = new TitleView(context, scale, ResourceHelper.getString(R.string.plus_one_title));
		titleView.setId(1);
		this.addView(titleView, this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		PopupButtonBar popupButtonBar = new PopupButtonBar(context, scale, 100);
		RelativeLayout.LayoutParams params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(popupButtonBar, params);

		TextView memoText = new TextView(context);
		// Ids 1 and 2 chain the layout: the text goes below the title, and the button goes below
		// the text.
		memoText.setId(2);
		memoText.setTypeface(SceneManager.typeface);
		memoText.setLineSpacing(0f, 1.1f);
		memoText.setWidth((int)(384f * scale));
		memoText.setTextColor(ResourceHelper.getColor(R.color.White));
		memoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
		memoText.setText(ResourceHelper.getString(R.string.plus_one_text));

		params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, titleView.getId());
		// At scale 1 the text block is 384 wide with a 32 left margin, so 32 + 384 + 32 = 448, the
		// frame width.
		params.setMargins((int)(32f * scale), (int)(12f * scale), 0, 0);
		this.addView(memoText, params);

		// The returned button is added directly. If it still had another parent, Android's addView
		// would throw an IllegalStateException.
		plusOneButton = ((MainActivity)this.screen.getActivity()).getPlusOneButton();
		params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, memoText.getId());
		params.setMargins(0, (int)(40f * scale), 0, 0);
		this.addView(plusOneButton, params);

	}

	/*
	 * メンバ
	 */
	// +1ボタン
	private PlusOneButton plusOneButton;

	// モード
	private int mode;

	// スクリーンオブジェクト
	private GameEngine screen;

	/*
	 * メソッド
	 */

	@Override
	public final void setActive(boolean playSE) {
		if (playSE) {
			this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		}

		((GameScreen)this.screen.getOverlay()).closeViewWithPending(this.mode, 7000000, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removed from this layout before the references are dropped, so the button object no
		// longer sits in this popup's view hierarchy.
		this.removeView(plusOneButton);
		plusOneButton = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// v14/v15 [API14, API15]
			this.setBackgroundDrawable(null);
		} else {
			// v16 or later [API16]
			this.setBackground(null);
		}

		this.frameDrawable = null;
		this.frameBitmap.recycle();
		this.frameBitmap = null;

		this.screen = null;
	}
}
