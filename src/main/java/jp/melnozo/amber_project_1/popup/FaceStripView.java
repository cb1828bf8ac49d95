/*
 * Decodes each stage-layer member's data into a face bitmap once, at construction, and draws the
 * faces in a row across a fixed 448x80-unit strip.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.engine.GameEngine;

/**
 * The faces of the party that is about to set out, in a row.
 */
final class FaceStripView extends View {
	private final float scale;
	private final Bitmap[] faces;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect faceSrc = new Rect(0, 0, 64, 64);

	@SuppressWarnings("unchecked")
	FaceStripView(Context context, GameEngine game, float scale) {
		super(context);
		this.scale = scale;
		// The engine's scene manager must be the engine SceneManager, and its stage layer's
		// sprites are read as GameSession entries.
		List<GameSession> members = ((jp.melnozo.engine.SceneManager) game.getSceneManager()).getStageLayer().getSprites();
		faces = new Bitmap[members.size()];
		for (int i = 0; i < faces.length; i++) {
			byte[] data = members.get(i).getData();
			faces[i] = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}

	final int getItemHeight() {
		return (int) (80f * scale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (448f * scale), getItemHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < faces.length; i++) {
			// Faces step 80 units from x 24, each 64 units square with an 8-unit top margin; at
			// scale 1, face 2 spans x 184..248.
			float left = (24f + i * 80f) * scale;
			canvas.drawBitmap(faces[i], faceSrc, new RectF(left, 8f * scale, left + 64f * scale, 72f * scale), paint);
		}
	}
}
