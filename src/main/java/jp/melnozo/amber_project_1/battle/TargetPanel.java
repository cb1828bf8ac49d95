/*
 * Builds a target-picking panel with five slots per row, one row for player faces and one for
 * enemy creatures. The constructor paints a 512x256 atlas bitmap from frame art, face images,
 * creature images and blank fillers, then uploads it as a texture. It then makes a TargetSlot for
 * each of the five positions in each row, with a null card where no actor claims the position.
 * useFaceMode or useCreatureMode picks the row that activateSlot, draw and pick act on. pick
 * records the touched slot as the selection, reset and clearSelection undo activation and
 * selection, and release frees the texture and batch and empties both maps.
 */
package jp.melnozo.amber_project_1.battle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.EnemyUnit;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.graphics2.ResourceHelper;

public final class TargetPanel {
	private SpriteBatch batch;
	private TextureRegion backgroundRect;
	/**
	 * Each region is 64x64 pixels of the 512x256 atlas, at the spots buildAtlas paints: x 4, 72,
	 * 140, 208, 276 (0.140625*512 = 72) and y 106 (0.4140625*256 = 106).
	 */
	private final TextureRegion[] faceRects = {
			new TextureRegion(0.0078125f, 0.4140625f, 0.125f, 0.25f),
			new TextureRegion(0.140625f, 0.4140625f, 0.125f, 0.25f),
			new TextureRegion(0.2734375f, 0.4140625f, 0.125f, 0.25f),
			new TextureRegion(0.40625f, 0.4140625f, 0.125f, 0.25f),
			new TextureRegion(0.5390625f, 0.4140625f, 0.125f, 0.25f),
	};
	/**
	 * Same columns as faceRects, on the creature row at y 174 (0.6796875*256 = 174).
	 */
	private final TextureRegion[] creatureRects = {
			new TextureRegion(0.0078125f, 0.6796875f, 0.125f, 0.25f),
			new TextureRegion(0.140625f, 0.6796875f, 0.125f, 0.25f),
			new TextureRegion(0.2734375f, 0.6796875f, 0.125f, 0.25f),
			new TextureRegion(0.40625f, 0.6796875f, 0.125f, 0.25f),
			new TextureRegion(0.5390625f, 0.6796875f, 0.125f, 0.25f),
	};
	/**
	 * Indexed by slot number minus one; slotCenters becomes the slot's first position pair, and
	 * slotLefts gives both its second pair and the left edge of its hit box.
	 */
	private final float[] slotCenters = { 36, 120, 204, 288, 372 };
	private final float[] slotLefts = { 32, 116, 200, 284, 368 };
	
	/**
	 * Keyed by slot number 1 to 5; once construction finishes, each map holds all five keys.
	 */
	private Map faceSlots;
	private Map creatureSlots;
	
	private boolean visible;
	/**
	 * Stays 0 until useFaceMode or useCreatureMode is called; while it is 0, draw shows only the
	 * background, and pick and activateSlot do nothing.
	 */
	private int mode;
	
	private TargetSlot selected;
	
	private static final int MODE_FACE = 1;
	private static final int MODE_CREATURE = 2;
	
	// attribute key holding the slot number (1-5)
	private static final int ATTR_FLOOR = 1001;
	
	private static final float SLOT_TOP = 452;
	private static final float SLOT_HEIGHT = 76;
	private static final float CARD_Y = 456;
	
	TargetPanel(TextureManager textureManager, List faces, List creatures) {
		// A capacity of 11 covers the background plus two sprites for each of the five slots drawn
		// in one mode.
		batch = new SpriteBatch(11, false, true);
		
		buildAtlas(textureManager, faces, creatures);
		buildFaceSlots(faces);
		buildCreatureSlots(creatures);
		
		backgroundRect = new TextureRegion(0,0,0.8671875f, 0.3984375f);
	}
	
	private void buildFaceSlots(List faces) {
		faceSlots = new HashMap();
		boolean[] used = new boolean[] { false, false, false, false, false };
		for(Iterator i = faces.iterator(); i.hasNext(); ) {
			GameSession session = (GameSession)i.next();
			int floor = session.getValue(ATTR_FLOOR);
			// A floor outside 1 to 5 throws ArrayIndexOutOfBoundsException, and a repeated floor
			// replaces the earlier slot.
			float cardX = slotCenters[floor - 1];
			float slotX = slotLefts[floor - 1];
			// SLOT_HEIGHT also serves as the width, so slot 3 is hit between x 200 and 276 and y
			// 452 and 528; with 84-pixel spacing the five boxes never overlap.
			RectF slotBounds = new RectF(slotX, SLOT_TOP, slotX + SLOT_HEIGHT, SLOT_TOP + SLOT_HEIGHT);
			faceSlots.put(floor, new TargetSlot(session, faceRects[floor - 1], cardX, CARD_Y, slotX, SLOT_TOP, slotBounds));
			used[floor - 1] = true;
		}
		for(int i = 0; i < 5; ++i) {
			if(!used[i]) {
				float cardX = slotCenters[i];
				float slotX = slotLefts[i];
				RectF slotBounds = new RectF(slotX, SLOT_TOP, slotX + SLOT_HEIGHT, SLOT_TOP + SLOT_HEIGHT);
				// Positions that no actor claimed still get a slot with a null card, so all five
				// keys exist.
				faceSlots.put(i + 1, new TargetSlot(null, faceRects[i], cardX, CARD_Y, slotX, SLOT_TOP, slotBounds));
			}
		}
	}
	
	private static void buildAtlas(TextureManager textureManager, List faces, List creatures) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		// ターゲットアトラスを作成する
		Bitmap atlasBitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
		Canvas atlasCanvas = new Canvas(atlasBitmap);
		
		// 枠線を描画
		Bitmap cardFrame = ResourceHelper.loadBitmap(R.drawable.atlas_target_face);
		// The frame art goes down first, at the origin, so the images painted after it land on
		// top.
		atlasCanvas.drawBitmap(cardFrame, 0, 0, paint);
		cardFrame.recycle();
		
		boolean[] used = new boolean[] { false, false, false, false, false };
		float[] offsets = new float[] { 4, 72, 140, 208, 276 };
		
		// フェイス画像を描画
		for(Iterator i = faces.iterator(); i.hasNext(); ) {
			GameSession session = (GameSession)i.next();
			byte[] data = session.getData();
			Bitmap face = BitmapFactory.decodeByteArray(data, 0, data.length);
			int floor = session.getValue(ATTR_FLOOR) - 1;
			// Faces go on the row at y 106 in their slot's column; a later face with the same slot
			// paints over an earlier one.
			atlasCanvas.drawBitmap(face, offsets[floor], 106, paint);
			used[floor] = true;
			face.recycle();
		}
		Bitmap faceBlank = ResourceHelper.loadBitmap(R.drawable.face_blank);
		// Columns no face filled get the blank image, so each region in faceRects has content.
		for(int i = 0; i < 5; ++i) {
			if(!used[i]) {
				atlasCanvas.drawBitmap(faceBlank, offsets[i], 106, paint);
			}
		}
		
		// クリーチャー画像を描画
		Arrays.fill(used, false);
		for(Iterator i = creatures.iterator(); i.hasNext(); ) {
			EnemyUnit session = (EnemyUnit)i.next();
			// Creature art is read from an asset whose name is built from getMaxHp2.
			String filePath = "creature/ef_" + session.getMaxHp2() + ".png";
			InputStream is = null;
			try {
				is = ResourceHelper.openAsset(filePath);
				Bitmap creature = BitmapFactory.decodeStream(is);
				int floor = session.getValue(ATTR_FLOOR) - 1;
				atlasCanvas.drawBitmap(creature, offsets[floor], 174, paint);
				used[floor] = true;
				creature.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		for(int i = 0; i < 5; ++i) {
			if(!used[i]) {
				atlasCanvas.drawBitmap(faceBlank, offsets[i], 174, paint);
			}
		}
		// Both rows share the blank bitmap, so it is recycled only after the creature fallback
		// loop.
		faceBlank.recycle();
		
		// ターゲットアトラスから画像を作成する
		textureManager.loadBitmap(R.drawable.atlas_target_face, atlasBitmap);
		atlasBitmap.recycle();		
	}
	
	private void buildCreatureSlots(List creatures) {
		creatureSlots = new HashMap();
		boolean[] used = new boolean[] { false, false, false, false, false };
		for(Iterator i = creatures.iterator(); i.hasNext(); ) {
			EnemyUnit creature = (EnemyUnit)i.next();
			int floor = creature.getValue(ATTR_FLOOR);
			float cardX = slotCenters[floor - 1];
			float slotX = slotLefts[floor - 1];
			RectF slotBounds = new RectF(slotX, SLOT_TOP, slotX + SLOT_HEIGHT, SLOT_TOP + SLOT_HEIGHT);
			creatureSlots.put(floor, new TargetSlot(creature, creatureRects[floor - 1], cardX, CARD_Y, slotX, SLOT_TOP, slotBounds));
			used[floor - 1] = true;
		}
		for(int i = 0; i < 5; ++i) {
			if(!used[i]) {
				float cardX = slotCenters[i];
				float slotX = slotLefts[i];
				RectF slotBounds = new RectF(slotX, SLOT_TOP, slotX + SLOT_HEIGHT, SLOT_TOP + SLOT_HEIGHT);
				creatureSlots.put(i + 1, new TargetSlot(null, creatureRects[i], cardX, CARD_Y, slotX, SLOT_TOP, slotBounds));
			}
		}
	}
	
	public final void show() {
		visible = true;
	}

	public final void activateSlot(int index) {
		switch(mode) {
		default:
			break;
		case TargetPanel.MODE_FACE:
			// Slot numbers missing from the map are ignored. Activate only slots that hold a card,
			// because an active slot calls isAlive on its card when it is drawn.
			if(faceSlots.containsKey(index))
				((TargetSlot)faceSlots.get(index)).activate(true);
			break;
		case TargetPanel.MODE_CREATURE:
			if(creatureSlots.containsKey(index))
				((TargetSlot)creatureSlots.get(index)).activate(true);
			break;
		}
	}
	
	public final void draw(GL10 gl, TextureManager textureManager) {
		if(visible) {
			textureManager.bindTexture(gl, R.drawable.atlas_target_face);
			
			batch.begin();
			
			// 奥のパネル
			batch.draw(backgroundRect, 18, 440, 444, 102);
			
			switch(mode) {
			default:
				break;
			case TargetPanel.MODE_FACE:
				for(Iterator i = faceSlots.keySet().iterator(); i.hasNext(); ) {
					Integer floor = (Integer)i.next();
					((TargetSlot)faceSlots.get(floor)).draw(batch);
				}
				break;
			case TargetPanel.MODE_CREATURE:
				for(Iterator i = creatureSlots.keySet().iterator(); i.hasNext(); ) {
					Integer floor = (Integer)i.next();
					((TargetSlot)creatureSlots.get(floor)).draw(batch);
				}
				break;
			}

			batch.end(gl);
			
			TextureManager.disableTexture(gl);
		}
	}

	public final void release(TextureManager textureManager) {
		textureManager.unloadResource(R.drawable.atlas_target_face);
		if(batch != null) {
			batch.dispose();
			batch = null;
		}
		faceSlots.clear();
		creatureSlots.clear();
	}

	public final boolean pick(float x, float y) {
		switch(mode) {
		default:
			break;
		case TargetPanel.MODE_FACE:
			for(Iterator i = faceSlots.keySet().iterator(); i.hasNext(); ) {
				Integer floor = (Integer)i.next();
				TargetSlot slot = (TargetSlot)faceSlots.get(floor);
				// Only active slots report a hit, and since the boxes don't overlap, at most one
				// slot matches. A miss returns false and keeps the previous selection.
				if(slot.contains(x, y)) {
					selected = slot;
					return true;
				}
			}
			break;
		case TargetPanel.MODE_CREATURE:
			for(Iterator i = creatureSlots.keySet().iterator(); i.hasNext(); ) {
				Integer floor = (Integer)i.next();
				TargetSlot slot = (TargetSlot)creatureSlots.get(floor);
				if(slot.contains(x, y)) {
					selected = slot;
					return true;
				}
			}
			break;
		}
		return false;
	}

	public final void hide() {
		visible = false;
	}

	public final void useFaceMode() {
		mode = MODE_FACE;
	}
	
	public final void useCreatureMode() {
		mode = MODE_CREATURE;
	}

	public final void reset() {
		clearSelection();
		// Both rows are reset whatever the mode, so every slot goes back to inactive and unmoved.
		for(Iterator i = faceSlots.keySet().iterator(); i.hasNext(); ) {
			Integer floor = (Integer)i.next();
			((TargetSlot)faceSlots.get(floor)).reset();
		}
		for(Iterator i = creatureSlots.keySet().iterator(); i.hasNext(); ) {
			Integer floor = (Integer)i.next();
			((TargetSlot)creatureSlots.get(floor)).reset();
		}
	}

	public final TargetSlot getSelected() {
		return selected;
	}

	public final void clearSelection() {
		// The selected slot is marked unmoved before the reference is dropped, so it draws at its
		// first position again.
		if(selected != null) {
			selected.setMoved(false);
			selected = null;
		}
	}
}
