/*
 * Builds a framed popup that shows companions in a grid, with a title on top and a party panel
 * fixed to the bottom, and lets the player add, remove, swap or inspect the selected companion.
 * The constructor and refresh both ask the game data store for a companion table, using the ids
 * held by the stage layer's sprite manager, and turn each row into a map with "companionId" and
 * "partyInFlg". The grid's CompanionAdapter holds the selection. PartyItemClickListener,
 * addToParty, removeFromParty and refresh read that selection and pass its name, page values,
 * party flag and the sprite count to the party panel. onDetachedFromWindow frees the frame and the
 * adapter and clears screen, so the popup cannot be used after it is detached.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SpriteManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class CompanionSelectPopup extends BaseOverlayLayout {
	/**
	 * Kept as a field so the same bitmap can be recycled in onDetachedFromWindow.
	 */
	private Bitmap frameBitmap;
	private Drawable frameDrawable;

	@SuppressWarnings("deprecation")
	CompanionSelectPopup (Context context, GameEngine screen, float scale) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.TOP);

		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);

		// setBackground only exists from API 16 (JELLY_BEAN), so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// v14/v15 [API14, API15]
			this.setBackgroundDrawable(frameDrawable);
		} else {
			// v16 or later [API16]
			this.setBackground(frameDrawable);
		}

		this.screen = screen;

		titleView = new TitleView(context, scale, ResourceHelper.getString(R.string.organization_title));
		// The id lets the grid be placed under the title with a BELOW rule.
		titleView.setId(1);
		this.addView(titleView, this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		partyPanel = new TargetSelectView2(context, scale);
		RelativeLayout.LayoutParams params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(partyPanel, params);

		// The grid gets whatever height is left of the 592-unit frame after the title and the
		// party panel. For example, at scale 1 a 64 title and a 128 panel leave 400.
		int gridHeight = (int)(592f * scale - this.titleView.getItemHeight() - this.partyPanel.getPanelHeight());

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching to this layout; only the view with id gridView is configured
		// and added.
		View wrapper = inflater.inflate(R.layout.grid_select_face, this, false);
		this.grid = (GridView)wrapper.findViewById(R.id.gridView);
		this.grid.setHorizontalSpacing((int)(8f * scale));
		this.grid.setVerticalSpacing((int)(8f * scale));
		this.grid.setPadding((int)(8f * scale), (int)(8f * scale), (int)(8f * scale), (int)(8f * scale));
		// 400 units wide and centred, inside the 448-unit frame.
		params = this.createLayoutParams((int)(400f * scale), gridHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, titleView.getId());
		this.addView(this.grid, params);

		// グリッドビュー
		SpriteManager sprites = ((jp.melnozo.engine.SceneManager)this.screen.getSceneManager()).getStageLayer();
		GameDataStore prefs = (GameDataStore)screen.getPlayTimerHost();
		// Each row is read as [companion id, party flag]. The flag means "in party" when it equals
		// 1, as the checks in the other methods show.
		int[][] series = prefs.getCompanionTable(sprites.getIds());

		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

		int len = series.length;

		for (int i=0; i<len; i++) {
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("companionId", series[i][0]);	// 仲間ID
			item.put("partyInFlg", series[i][1]);					// パーティ内フラグ
			items.add(item);
		}

		CompanionAdapter adapter = new CompanionAdapter(context, screen, scale, items);
		this.grid.setAdapter(adapter);
		this.grid.setOnItemClickListener(new PartyItemClickListener(this));
	}

	/*
	 * メンバ
	 */
	// 仲間選択ビュー
	TargetSelectView2 partyPanel;

	// グリッド
	GridView grid;

	// スクリーンオブジェクト
	GameEngine screen;

	// タイトルテキスト
	private TitleView titleView;

	/*
	 * メソッド
	 */
	// 状態更新
	public final void refresh() {
		// Rebuilds the rows in the same way as the constructor and gives them to the existing
		// adapter, then refills the party panel for the current selection. The adapter must
		// already have a selected item, because its map is read directly.
		SpriteManager sprites = ((jp.melnozo.engine.SceneManager)this.screen.getSceneManager()).getStageLayer();
		GameDataStore prefs = (GameDataStore)screen.getPlayTimerHost();
		int[][] series = prefs.getCompanionTable(sprites.getIds());

		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

		int len = series.length;

		for (int i=0; i<len; i++) {
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("companionId", series[i][0]);	// 仲間ID
			item.put("partyInFlg", series[i][1]);	// パーティ内フラグ
			items.add(item);
		}


		CompanionAdapter adapter = (CompanionAdapter)this.grid.getAdapter();
		adapter.setItems(items, false);
		adapter.notifyDataSetChanged();
		int selectedPos = adapter.getSelectedPosition();

		int companionId = adapter.getSelectedCompanionId();

		int spriteCount = sprites.getCount();

		Map<String,Object> item = adapter.getSelectedItem();
		// partyInFlg is stored as a boxed Integer, so it is unboxed before the comparison.
		boolean inParty = (Integer)item.get("partyInFlg") == 1;	// パーティ内フラグ

		jp.melnozo.amber_project_1.battle2.GameSession os = prefs.loadItem(companionId);
		String name = os.getName();
		int[] status = os.getPageValues();

		this.partyPanel.setData(name, status, inParty, spriteCount, selectedPos);
	}

	// 閉じる
	@Override
	public final void setActive(boolean playSE) {
		// The sound plays only when asked. The popup then closes through the overlay with fixed
		// arguments.
		if (playSE) {
			this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		}

		((GameScreen)this.screen.getOverlay()).closeViewWithPending(1, 7000000, true);
	}

	// 仲間追加
	public final void addToParty() {
		this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		CompanionAdapter adapter = (CompanionAdapter)this.grid.getAdapter();
		int companionId = adapter.getSelectedCompanionId();
		adapter.setSelectedInParty(true);

		SpriteManager sprites = ((jp.melnozo.engine.SceneManager)this.screen.getSceneManager()).getStageLayer();
		sprites.addSprite((GameDataStore)screen.getPlayTimerHost(), this.screen.getRenderState(), this.screen.getGlView(), companionId);

		int spriteCount = sprites.getCount();
		Map<String,Object> item = adapter.getSelectedItem();
		boolean inParty = (Integer)item.get("partyInFlg") == 1;	// パーティ内フラグ
		jp.melnozo.amber_project_1.battle2.GameSession os = ((GameDataStore)screen.getPlayTimerHost()).loadItem(companionId);
		String name = os.getName();
		int[] status = os.getPageValues();

		this.partyPanel.setData(name, status, inParty, spriteCount, adapter.getSelectedPosition());
		adapter.notifyDataSetChanged();
	}

	// 仲間削除
	public final void removeFromParty() {
		// Mirrors addToParty: clears the flag, removes the sprite, and then reads back the new
		// count and flag for the panel.
		this.screen.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		CompanionAdapter adapter = (CompanionAdapter)this.grid.getAdapter();
		int companionId = adapter.getSelectedCompanionId();
		adapter.setSelectedInParty(false);

		SpriteManager sprites = ((jp.melnozo.engine.SceneManager)this.screen.getSceneManager()).getStageLayer();
		sprites.removeSprite((GameDataStore)screen.getPlayTimerHost(), this.screen.getRenderState(), this.screen.getGlView(), companionId);

		int spriteCount = sprites.getCount();
		Map<String,Object> item = adapter.getSelectedItem();
		boolean inParty = (Integer)item.get("partyInFlg") == 1;	// パーティ内フラグ
		jp.melnozo.amber_project_1.battle2.GameSession os = ((GameDataStore)screen.getPlayTimerHost()).loadItem(companionId);
		String name = os.getName();
		int[] status = os.getPageValues();

		this.partyPanel.setData(name, status, inParty, spriteCount, adapter.getSelectedPosition());
		adapter.notifyDataSetChanged();
	}

	// 選択内容をデータに反映し、残りがなければ表示をリセット
	public final void applySelection() {
		this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		CompanionAdapter adapter = (CompanionAdapter)this.grid.getAdapter();
		// commitSelection returns at least three ints. Entries 1 and 2 go to swapItemData, and
		// entry 0 decides whether the panel is reset.
		int[] data = adapter.commitSelection();
		GameDataStore prefs = (GameDataStore)screen.getPlayTimerHost();
		prefs.swapItemData(data[1], data[2]);

		if (data[0] <= 0) {
			partyPanel.showTitleOnly();
			this.partyPanel.invalidate();
		}

		adapter.notifyDataSetChanged();
	}

	public final void showStatus() {
		this.screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		// Opens the companion view on the overlay, using the id and party flag of the selected
		// entry.
		Map<String,Object> target = ((CompanionAdapter)this.grid.getAdapter()).getSelectedItem();
		int companionId = (Integer)target.get("companionId");
		int partyInFlg = (Integer)target.get("partyInFlg");	// パーティ内フラグ
		boolean inParty = partyInFlg == 1;
		((GameScreen)this.screen.getOverlay()).showCompanion(companionId, inParty);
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
		// The bitmap is recycled only after it has been removed as the background, so the view no
		// longer draws it.
		this.frameBitmap.recycle();
		this.frameBitmap = null;

		// The adapter is detached from the grid before it is released, so the grid does not ask a
		// released adapter for views.
		if (this.grid.getAdapter() != null) {
			Releasable adapter = (Releasable)this.grid.getAdapter();
			this.grid.setAdapter(null);
			adapter.release();
		}

		// After this, every method that uses screen would throw a NullPointerException.
		this.screen = null;
	}
}
