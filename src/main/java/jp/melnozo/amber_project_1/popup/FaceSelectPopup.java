/*
 * Builds a framed popup for picking a face from a grid, in one of three modes. Modes 0 and 1 share
 * a title and a button bar, and mode 2 uses a different title and bar. The chosen face id is saved
 * to preferences under "selectedFaceId". In modes 0 and 1, the decide button then starts a page
 * animation on the overlay. In mode 2, the popup tells the CompanionOverlay at slotIndex to
 * rebuild its face image, then closes. FaceClickListener reads the grid and screen fields
 * directly, so they are package-private.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class FaceSelectPopup extends BaseOverlayLayout {
	private Bitmap frameBitmap;
	private Drawable frameDrawable;

	@SuppressWarnings("deprecation")
	FaceSelectPopup(Context context, GameEngine screen, float scale, int mode, int companionId, int slotIndex) {
		super(context);
		this.setGravity(Gravity.LEFT | Gravity.TOP);

		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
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

		// mode must be 0, 1 or 2. Any other value leaves titleMemoButtonView null, and setId below
		// throws a NullPointerException.
		switch(this.mode) {
		case 0:
		case 1:
			titleMemoButtonView = new TitledMemoButtonView(
					context,
					scale,
					ResourceHelper.getString(R.string.select_face_title),
					ResourceHelper.getString(R.string.select_face_memo));
			break;
		case 2:
			titleMemoButtonView = new TitledMemoButtonView(
					context,
					scale,
					ResourceHelper.getString(R.string.reface_title),
					ResourceHelper.getString(R.string.select_face_memo));
			break;
		}

		titleMemoButtonView.setId(1);
		this.addView(titleMemoButtonView, this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		switch(this.mode) {
		case 0:
		case 1:
			// The int argument selects the bar's button set, and modes 0 and 1 use the same one.
			popupButtonBar = new PopupButtonBar(context, scale, 5);
			break;
		case 2:
			popupButtonBar = new PopupButtonBar(context, scale, 8);
			break;
		}

		RelativeLayout.LayoutParams params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(popupButtonBar, params);

		// Same height split as the companion popup: the frame height minus the title and the bar.
		int gridHeight = (int)(592f * scale - titleMemoButtonView.getItemHeight() - popupButtonBar.getBarHeight());

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View wrapper = inflater.inflate(R.layout.grid_select_face, this, false);
		this.grid = (GridView)wrapper.findViewById(R.id.gridView);
		this.grid.setHorizontalSpacing((int)(8f * scale));
		this.grid.setVerticalSpacing((int)(8f * scale));
		this.grid.setPadding((int)(8f * scale), (int)(8f * scale), (int)(8f * scale), (int)(8f * scale));
		params = this.createLayoutParams((int)(400f * scale), gridHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, titleMemoButtonView.getId());
		this.addView(this.grid, params);

		FaceGridAdapter adapter = new FaceGridAdapter(context, screen, scale);
		this.grid.setAdapter(adapter);
		this.grid.setOnItemClickListener(new FaceClickListener(this));
	}

	/*
	 * メンバ
	 */
	// フェイス選択グリッドビュー
	GridView grid;

	// スクリーンオブジェクト
	GameEngine screen;

	// フェイス選択メモボタンビュー
	private TitledMemoButtonView titleMemoButtonView;

	// ボタンバー
	private PopupButtonBar popupButtonBar;

	// モード
	private int mode;

	/**
	 * Passed unchanged as the first argument of every overlay call this popup makes.
	 */
	private int companionId;

	// スロットインデックス
	private int slotIndex;

	/*
	 * メソッド
	 */
	// フェイス決定
	private void decideFace() {
		// Only reached from modes 0 and 1. Each mode starts a different page animation after the
		// id is saved.
		this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);

		// フェイスアドレスリストから選択アイテムを取得
		FaceGridAdapter adapter = (FaceGridAdapter)grid.getAdapter();
		int selectedId = adapter.getSelectedId();

		Preferences prefs = this.screen.getPrefs();
		// Stored before the animation starts, so the page that follows can read it from
		// preferences.
		prefs.setInt("selectedFaceId", selectedId);

		GameScreen sm = (GameScreen)this.screen.getOverlay();
		switch(this.mode) {
		case 0:
			sm.startPageAnimation(this.companionId, 12);
			break;
		case 1:
			sm.startPageAnimation(this.companionId, 22);
			break;
		}
	}

	/**
	 * Goes back with the cancel sound. Mode 0 passes 10 and mode 1 passes 20.
	 */
	private void openLinkedPopup(int id) {
		this.screen.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		GameScreen sm = (GameScreen)this.screen.getOverlay();
		sm.startPageAnimation(this.companionId, id);
	}

	// メニューボタン
	public final void onMenuButton(int pos) {
		// pos is the index of the tapped bar button. In modes 0 and 1, only positions 0 and 1 do
		// anything. In mode 2, any position saves the face and closes.
		switch(this.mode) {
		case 0:
			switch(pos) {
			case 0:
				// 決定
				decideFace();
				break;
			case 1:
				openLinkedPopup(10);
				break;
			}
			break;
		case 1:
			switch(pos) {
			case 0:
				// 決定
				decideFace();
				break;
			case 1:
				openLinkedPopup(20);
				break;
			}
			break;
		case 2:
			// フェイスアドレスリストから選択アイテムを取得
			FaceGridAdapter adapter = (FaceGridAdapter)grid.getAdapter();
			int selectedId = adapter.getSelectedId();

			Preferences prefs = this.screen.getPrefs();
			prefs.setInt("selectedFaceId", selectedId);

			// The view at slotIndex must be a CompanionOverlay, or this cast throws.
			CompanionOverlay cicv = (CompanionOverlay)((GameScreen)this.screen.getOverlay()).getView(this.slotIndex);
			cicv.createFaceImage();

			// Closes without a sound, because the view at slotIndex has already been updated.
			this.setActive(false);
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
		switch(mode) {
		case 0:
		case 1:
			sm.closeViewWithPending(this.companionId, 7000000, true);
			break;
		case 2:
			// In mode 2, touch is turned back on for the view at slotIndex, if there is one, and
			// the popup is then closed without pending.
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

		this.frameDrawable = null;
		this.frameBitmap.recycle();
		this.frameBitmap = null;

		// The adapter is cleared from the grid before it is released, as in the companion popup.
		if (this.grid.getAdapter() != null) {
			Releasable adapter = (Releasable)this.grid.getAdapter();
			this.grid.setAdapter(null);
			adapter.release();
		}

		this.screen = null;
	}
}
