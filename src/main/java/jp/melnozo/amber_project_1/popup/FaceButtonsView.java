/*
 * Draws three stacked buttons, each a sprite from one sheet with a label centered below it, and
 * passes a completed tap to the CompanionOverlay that contains it. On ACTION_DOWN, onTouchEvent
 * stores the button under the finger in pressedIndex and drops it if the finger leaves that
 * button. A release inside calls onNameEntered, onFaceCleared or loadFace, and onDraw shows the
 * pressed button with its down sprite.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

public final class FaceButtonsView extends View {
	private Bitmap buttonsBitmap;
	private Paint bitmapPaint;
	private float scale;
	private int width;
	private int height;
	private Paint textPaint;
	private int buttonCount;
	private String[] labels;
	private float[] labelX;
	private float[] labelY;
	private Rect[] upRects;
	private Rect[] downRects;
	private RectF[] hitRects;
	private int pressedIndex;

	FaceButtonsView(Context context, float scale) {
		super(context);
		labels = new String[3];
		labelX = new float[3];
		labelY = new float[3];
		pressedIndex = -1;
		this.scale = scale;
		width = (int) (448 * this.scale);
		height = (int) (352 * this.scale);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		buttonsBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_remodel);
		buttonCount = 3;

		upRects = new Rect[buttonCount];
		downRects = new Rect[buttonCount];
		hitRects = new RectF[buttonCount];

		// Each row of the sheet is one button: the left 320x74 cell is its normal look and the
		// right cell its pressed look.
		upRects[0] = new Rect(0, 0, 320, 74);
		downRects[0] = new Rect(320, 0, 640, 74);
		upRects[1] = new Rect(0, 74, 320, 148);
		downRects[1] = new Rect(320, 74, 640, 148);
		upRects[2] = new Rect(0, 148, 320, 222);
		downRects[2] = new Rect(320, 148, 640, 222);

		// On screen each button is a 320x74 cell, 64 in from the left and 113 apart vertically,
		// scaled. These rectangles serve both for drawing and for hit tests.
		hitRects[0] = new RectF(64 * this.scale, 16 * this.scale, 384 * this.scale, 90 * this.scale);
		hitRects[1] = new RectF(64 * this.scale, 129 * this.scale, 384 * this.scale, 203 * this.scale);
		hitRects[2] = new RectF(64 * this.scale, 242 * this.scale, 384 * this.scale, 316 * this.scale);

		initLabels();
	}

	private void initLabels() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(SceneManager.typeface);
		textPaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		textPaint.setTextSize(16 * scale);

		labels[0] = ResourceHelper.getString(R.string.rename_des);
		labels[1] = ResourceHelper.getString(R.string.reface_des);
		labels[2] = ResourceHelper.getString(R.string.face_load_des);

		// Label baselines sit 22 design pixels below each button's bottom edge (90, 203 and 316).
		labelY[0] = 112 * scale;
		labelY[1] = 225 * scale;
		labelY[2] = 338 * scale;

		for (int i = 0; i < 3; i++) {
			// Centered across the 448-wide view: a 200-pixel label at scale 1 starts at x = 124.
			labelX[i] = (448 * scale - textPaint.measureText(labels[i])) / 2;
		}
	}

	private void clearPress() {
		pressedIndex = -1;
		invalidate();
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		buttonsBitmap.recycle();
		buttonsBitmap = null;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		for (int i = 0; i < buttonCount; i++) {
			if (i == pressedIndex) {
				canvas.drawBitmap(buttonsBitmap, downRects[i], hitRects[i], bitmapPaint);
			} else {
				canvas.drawBitmap(buttonsBitmap, upRects[i], hitRects[i], bitmapPaint);
			}
		}

		for (int i = 0; i < 3; i++) {
			canvas.drawText(labels[i], labelX[i], labelY[i], textPaint);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view always takes 448x352 scaled and ignores the parent's measure specs.
		setMeasuredDimension(width, height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < buttonCount; i++) {
					if (hitRects[i].contains(event.getX(), event.getY())) {
						pressedIndex = i;
						invalidate();
						break;
					}
				}

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// ACTION_CANCEL is handled like ACTION_UP. The action fires only if the pointer is
				// still inside the pressed button, and the press is cleared either way.
				if (pressedIndex >= 0) {
					if (hitRects[pressedIndex].contains(event.getX(), event.getY())) {
						// The parent must be a CompanionOverlay, since buildContent adds this view
						// to it directly.
						CompanionOverlay overlay = (CompanionOverlay) getParent();

						switch (pressedIndex) {
							case 0:
								overlay.onNameEntered();
								break;
							case 1:
								overlay.onFaceCleared();
								break;
							case 2:
								overlay.loadFace();
								break;
						}

						clearPress();
					} else {
						clearPress();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedIndex >= 0) {
					if (!hitRects[pressedIndex].contains(event.getX(), event.getY())) {
						clearPress();
					}
				}
				break;
		}

		// Returning true for every event keeps the later MOVE and UP events of the gesture coming
		// to this view.
		return true;
	}
}
