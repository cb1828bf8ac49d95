/*
 * Builds a 448x592-unit frame with a title, a bottom label and a face grid between them, backed by
 * a CompanionAdapter over the adventurers outside the party. A tap disables touch, picks the face
 * and opens a confirmation dialog on the GameScreen. releaseCompanion() then deletes the picked
 * adventurer and reloads the grid with the selection cleared. On detach the frame bitmap, adapter
 * and engine are released.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * The guild's release screen: the adventurers outside the party as a grid of faces. A tap asks
 * for confirmation (TypedPopupView type 4), and yes deletes the adventurer with their equipment
 * and skills.
 */
public final class ItemListPopup extends BaseOverlayLayout {
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	private GameEngine screen;
	private GridView grid;

	ItemListPopup(Context context, GameEngine screen, float scale) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.TOP);

		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(frameDrawable);
		} else {
			this.setBackground(frameDrawable);
		}

		this.screen = screen;

		TitleView titleView = new TitleView(context, scale, ResourceHelper.getString(R.string.release_title));
		titleView.setId(1);
		this.addView(titleView, this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		PopupLabelView bottomView = new PopupLabelView(context, scale, ResourceHelper.getString(R.string.release_bottom), 18, 0);
		RelativeLayout.LayoutParams params = this.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(bottomView, params);

		// The grid takes the height the title and bottom label leave: at scale 1, with a 56-unit
		// title and a 40-unit label, that is 592 - 96 = 496.
		int gridHeight = (int)(592f * scale - titleView.getItemHeight() - bottomView.getLabelHeight());
		View wrapper = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_select_face, this, false);
		this.grid = (GridView)wrapper.findViewById(R.id.gridView);
		this.grid.setHorizontalSpacing((int)(8f * scale));
		this.grid.setVerticalSpacing((int)(8f * scale));
		// Spacing and padding of 8 units surround the 64-unit faces.
		this.grid.setPadding((int)(8f * scale), (int)(8f * scale), (int)(8f * scale), (int)(8f * scale));
		// The grid is 400 units wide, centered in the 448-unit frame, and placed below the title
		// by the title's id.
		params = this.createLayoutParams((int)(400f * scale), gridHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, titleView.getId());
		this.addView(this.grid, params);

		// The adapter starts from loadItems(), so it holds only adventurers outside the party.
		this.grid.setAdapter(new CompanionAdapter(context, screen, scale, loadItems()));
		this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Locking the popup means two quick taps cannot both pass the touch check, because
				// the first one disables touch.
				synchronized (ItemListPopup.this) {
					if (ItemListPopup.this.isTouchEnabled()) {
						ItemListPopup.this.disableTouch();
						GameEngine game = ItemListPopup.this.screen;
						game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
						CompanionAdapter adapter = (CompanionAdapter)ItemListPopup.this.grid.getAdapter();
						// A second tap on the same face keeps it picked, since a refused release leaves it so.
						int companionId = adapter.getSelectedPosition() == position ? adapter.getSelectedCompanionId() : adapter.selectItem(position);
						adapter.notifyDataSetChanged();
						// The dialog names the adventurer found in the data store by the picked
						// id.
						String name = ((GameDataStore)game.getPlayTimerHost()).loadItem(companionId).getName();
						((GameScreen)game.getOverlay()).openStringDialog(2, 4, ResourceHelper.getString(R.string.confirm_title),
								ResourceHelper.getStringWithArg(R.string.confirm_release, name), false);
					}
				}
			}
		});
	}

	// パーティ外の仲間
	private List<Map<String,Object>> loadItems() {
		// Party ids come from the stage layer and go to the data store, which returns rows of
		// {companionId, partyInFlg}.
		int[] partyIds = ((jp.melnozo.engine.SceneManager)screen.getSceneManager()).getStageLayer().getIds();
		int[][] series = ((GameDataStore)screen.getPlayTimerHost()).getCompanionTable(partyIds);
		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < series.length; i++) {
			// Rows with flag 1 are left out, so CompanionAdapter draws every cell here dimmed.
			if (series[i][1] != 1) {
				Map<String,Object> item = new HashMap<String,Object>();
				item.put("companionId", series[i][0]);
				item.put("partyInFlg", series[i][1]);
				items.add(item);
			}
		}
		return items;
	}

	// 仲間の解雇
	public final void releaseCompanion() {
		screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
		// The picked id must be read before setItems clears the selection, and reloading after the
		// delete removes the adventurer from the grid.
		CompanionAdapter adapter = (CompanionAdapter)this.grid.getAdapter();
		((GameDataStore)screen.getPlayTimerHost()).deleteItem(adapter.getSelectedCompanionId());
		adapter.setItems(loadItems(), true);
		adapter.notifyDataSetChanged();
	}

	// 閉じる
	@Override
	public final void setActive(boolean playSE) {
		if (playSE) {
			this.screen.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		((GameScreen)this.screen.getOverlay()).closeViewWithPending(1, 7000000, true);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The background is detached before its bitmap is recycled, so the view no longer draws
		// from it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(null);
		} else {
			this.setBackground(null);
		}
		this.frameDrawable = null;
		this.frameBitmap.recycle();
		this.frameBitmap = null;
		// The adapter leaves the grid before release() nulls its list, so the grid cannot call
		// getCount on it afterwards.
		Releasable adapter = (Releasable)this.grid.getAdapter();
		this.grid.setAdapter(null);
		adapter.release();
		// Once the engine is dropped, the tap listener cannot run, since it reads the engine
		// through this field.
		this.screen = null;
	}
}
