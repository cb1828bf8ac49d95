/*
 * Draws the party's faces in a row, each with a frame and a name, and tracks which one is picked.
 * The members are the sprites of the engine scene manager's stage layer, and one index ties a
 * member, its decoded face and its place on screen. A tap counts only on ACTION_UP while the
 * holding popup takes touches, and the picked member, or null, goes to that popup according to
 * mode.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * The party's faces in a row, for the guild's training, skill and class popups. A tap picks a
 * member for the popup that holds the row, a tap on the picked one unpicks it: mode 0 tells
 * StatusPopup.setStatus, mode 1 SkillPopup.setTarget, mode 2 ClassSelectPopup.setBuildClass.
 */
final class StatusSelector extends View {
	private final int mode;
	private final float scale;
	private final List<GameSession> members;
	private final Bitmap[] faces;
	private final Bitmap frame;
	private final Bitmap frameSelected;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect faceSrc = new Rect(0, 0, 64, 64);
	/**
	 * -1 means nothing is picked; otherwise an index into members and faces.
	 */
	private int selected = -1;

	@SuppressWarnings("unchecked")
	StatusSelector(Context context, GameEngine game, float scale, int mode) {
		super(context);
		this.mode = mode;
		this.scale = scale;
		// The unchecked cast takes the stage layer's sprites as GameSession members; their count
		// fixes how many faces are drawn.
		members = ((jp.melnozo.engine.SceneManager) game.getSceneManager()).getStageLayer().getSprites();
		faces = new Bitmap[members.size()];
		for (int i = 0; i < faces.length; i++) {
			byte[] data = members.get(i).getData();
			// Faces are decoded once here, so refreshLabel redraws names read afresh from the
			// members but keeps these bitmaps.
			faces[i] = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		frame = ResourceHelper.loadBitmap(R.drawable.face_frame);
		frameSelected = ResourceHelper.loadBitmap(R.drawable.face_frame_selected);
		namePaint.setTypeface(SceneManager.typeface);
		namePaint.setTextSize(14f * scale);
		namePaint.setColor(Color.WHITE);
	}

	final int getPanelHeight() {
		// The face ends at 72 and the name baseline sits at 92, leaving 12 units below; at scale
		// 1.5 the panel is 156 px tall.
		return (int) (104f * scale);
	}

	/** Draws the row again after a member's values changed. */
	final void refreshLabel() {
		invalidate();
	}

	private RectF faceRect(int index) {
		// Faces step 80 units from a 24-unit margin, each 64 square: index 2 at scale 1 spans x
		// 184 to 248, y 8 to 72.
		float left = (24f + index * 80f) * scale;
		return new RectF(left, 8f * scale, left + 64f * scale, 72f * scale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the fixed 448-unit width holds five faces, as index 4
		// ends at 408.
		setMeasuredDimension((int) (448f * scale), getPanelHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < faces.length; i++) {
			RectF dst = faceRect(i);
			// Only the top-left 64 by 64 pixels of each face and frame bitmap are used, stretched
			// to the scaled rectangle.
			canvas.drawBitmap(faces[i], faceSrc, dst, paint);
			canvas.drawBitmap(i == selected ? frameSelected : frame, faceSrc, dst, paint);
			canvas.drawText(members.get(i).getName(), dst.left, dst.bottom + 20f * scale, namePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The selector must sit directly in a BaseOverlayLayout, and for modes 0 to 2 in the
		// matching popup class, or the casts throw ClassCastException.
		BaseOverlayLayout parent = (BaseOverlayLayout) getParent();
		if (event.getAction() == MotionEvent.ACTION_UP && parent.isTouchEnabled()) {
			for (int i = 0; i < faces.length; i++) {
				if (faceRect(i).contains(event.getX(), event.getY())) {
					// Toggles: with 1 picked, a tap on face 1 gives -1 and a tap on face 3 gives
					// 3.
					selected = i == selected ? -1 : i;
					GameSession member = selected < 0 ? null : members.get(selected);
					// Any other mode changes the pick and redraws but tells no popup.
					switch (mode) {
					case 0:
						((StatusPopup) parent).setStatus(member);
						break;
					case 1:
						((SkillPopup) parent).setTarget(member);
						break;
					case 2:
						((ClassSelectPopup) parent).setBuildClass(member);
						break;
					}
					invalidate();
				}
			}
		}
		// Returning true for every event, ACTION_DOWN included, is what makes the later ACTION_UP
		// arrive here.
		return true;
	}
}
