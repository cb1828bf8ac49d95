/*
 * Backs a GridView with a list of maps and tracks two list indexes into it: selectedPosition, the
 * current pick, and markedPosition, the first half of a reorder. Both use -1 for none, and both
 * are cleared when setItems is asked to reset or when a swap completes. getView builds each cell
 * from scratch: it loads the adventurer's icon bytes from the game data store, draws them with a
 * plain or highlighted frame into a new 64x64 bitmap, and dims those outside the party. release()
 * drops the list, engine and context, and after that the adapter cannot serve the grid.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * The guild's adventurers as a grid of faces, each item {companionId, partyInFlg}. A tap picks a
 * face; members of the party are shown bright and the others dimmed. Reordering takes two
 * commits: the first marks the picked adventurer, the second swaps it with the one picked then.
 */
final class CompanionAdapter extends BaseAdapter implements Releasable {
	private Context context;
	private GameEngine game;
	private final float scale;
	private List<Map<String, Object>> items;
	/**
	 * Both frames are loaded once and drawn on every cell; frameSelected marks both the picked
	 * cell and the marked cell.
	 */
	private final Bitmap frame;
	private final Bitmap frameSelected;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Faces and frames are both 64x64 px, so one rect serves as both source and destination.
	 */
	private final Rect faceRect = new Rect(0, 0, 64, 64);
	private int selectedPosition = -1;
	private int markedPosition = -1;

	CompanionAdapter(Context context, GameEngine game, float scale, List<Map<String, Object>> items) {
		this.context = context;
		this.game = game;
		this.scale = scale;
		this.items = items;
		frame = ResourceHelper.loadBitmap(R.drawable.face_frame);
		frameSelected = ResourceHelper.loadBitmap(R.drawable.face_frame_selected);
	}

	/**
	 * Without resetSelection the old positions are kept and now index into the new list.
	 */
	final void setItems(List<Map<String, Object>> items, boolean resetSelection) {
		this.items = items;
		if (resetSelection) {
			selectedPosition = -1;
			markedPosition = -1;
		}
	}

	/** Picks the face at position, or unpicks it when it is picked; the picked id or 0. */
	final int selectItem(int position) {
		// Example: with position 3 picked, selectItem(3) unpicks it and returns 0, and
		// selectItem(5) then picks 5 and returns its id.
		selectedPosition = position == selectedPosition ? -1 : position;
		return getSelectedCompanionId();
	}

	final int getSelectedPosition() {
		return selectedPosition;
	}

	final int getSelectedCompanionId() {
		// 0 means no pick; otherwise the result is the map's companionId, which must be an
		// Integer.
		return selectedPosition < 0 ? 0 : (Integer) items.get(selectedPosition).get("companionId");
	}

	final Map<String, Object> getSelectedItem() {
		// Needs a pick: with selectedPosition -1 the list lookup throws.
		return items.get(selectedPosition);
	}

	final void setSelectedInParty(boolean inParty) {
		// Stores 1 or 0 in the picked map, which getView reads as full or 0.6 alpha.
		getSelectedItem().put("partyInFlg", inParty ? 1 : 0);
	}

	/**
	 * {remaining, firstId, secondId}: the first commit marks the picked adventurer ({1, id, id}),
	 * the second swaps the marked one and the picked one ({0, markedId, pickedId}) and unpicks both.
	 */
	final int[] commitSelection() {
		int pickedId = getSelectedCompanionId();
		// Example: with nothing marked and position 2 (id 7) picked, this marks 2 and returns {1,
		// 7, 7}; with position 5 (id 9) picked next, it swaps entries 2 and 5 and returns {0, 7,
		// 9}. Committing the marked position again only marks it again.
		if (markedPosition < 0 || markedPosition == selectedPosition) {
			markedPosition = selectedPosition;
			return new int[] { 1, pickedId, pickedId };
		}
		int markedId = (Integer) items.get(markedPosition).get("companionId");
		Collections.swap(items, markedPosition, selectedPosition);
		markedPosition = -1;
		selectedPosition = -1;
		return new int[] { 0, markedId, pickedId };
	}

	@Override
	public final void release() {
		// After release, getCount and getView throw on the null fields, so the grid must drop the
		// adapter first.
		items = null;
		game = null;
		context = null;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they change after a swap or a reload.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused, but its layout params and bitmap are replaced on every call.
		ImageView cell = convertView == null ? new ImageView(context) : (ImageView) convertView;
		int size = (int) (64f * scale);
		cell.setLayoutParams(new GridView.LayoutParams(size, size));
		Map<String, Object> item = items.get(position);
		// The object behind getPlayTimerHost must be a GameDataStore, and the icon is looked up by
		// companionId.
		byte[] data = ((GameDataStore) game.getPlayTimerHost()).loadItemIcon((Integer) item.get("companionId"));
		Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		// Only the top-left 64x64 of the decoded icon is drawn.
		canvas.drawBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), faceRect, faceRect, paint);
		canvas.drawBitmap(position == selectedPosition || position == markedPosition ? frameSelected : frame, faceRect, faceRect, paint);
		cell.setImageBitmap(face);
		// Party members (flag 1) are opaque, and everyone else is drawn at 0.6 alpha.
		cell.setAlpha((Integer) item.get("partyInFlg") == 1 ? 1f : 0.6f);
		return cell;
	}
}
