/*
 * Draws a 448x112-unit card with the item name at the top left and two 130x58 buttons cut from one
 * sheet, the pressed one taken from the sheet's right column. onTouchEvent hit-tests every event
 * and keeps pressedIndex from the press. It fires on release only when the finger lifts on that
 * same button and the parent ItemInfoPanel accepts touch. Every event ends in invalidate(), so the
 * drawn frame follows the press state.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * The item's name with the panel's two buttons: 0 the action of the panel's mode (dimmed and
 * inert when it is not allowed) and 1 back. A released tap tells the ItemInfoPanel that holds it.
 */
final class ItemCardView extends View {
	private final float scale;
	private final boolean actionEnabled;
	private final String name;
	private final Bitmap sheet;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Copies the flags of paint, with an alpha of 96 for the disabled action button.
	 */
	private final Paint dimPaint = new Paint(paint);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF[] bounds = new RectF[2];
	private int pressedIndex = -1;

	ItemCardView(Context context, float scale, int mode, ItemData item, boolean actionEnabled) {
		super(context);
		this.scale = scale;
		this.actionEnabled = actionEnabled;
		name = item.getDisplayName();
		// Sheet rows: 0 OK, 1 Back; normal frames at x 0-130, pressed at 130-260.
		sheet = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_a);
		dimPaint.setAlpha(96);
		textPaint.setTypeface(SceneManager.typeface);
		textPaint.setTextSize(22f * scale);
		textPaint.setColor(Color.WHITE);
		// Buttons are 130x58 units at y 48..106, with 16 units between them.
		bounds[0] = new RectF(86f * scale, 48f * scale, 216f * scale, 106f * scale);
		bounds[1] = new RectF(232f * scale, 48f * scale, 362f * scale, 106f * scale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (448f * scale), (int) (112f * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(name, 24f * scale, 32f * scale, textPaint);
		for (int i = 0; i < 2; i++) {
			// An x of 130 selects the pressed frame of row i.
			int left = i == pressedIndex ? 130 : 0;
			canvas.drawBitmap(sheet, new Rect(left, i * 58, left + 130, (i + 1) * 58), bounds[i],
					i == 0 && !actionEnabled ? dimPaint : paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int hit = -1;
		for (int i = 0; i < 2; i++) {
			// A disabled action button never counts as hit, so it can neither show pressed nor
			// fire.
			if (bounds[i].contains(event.getX(), event.getY()) && (i == 1 || actionEnabled)) {
				hit = i;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedIndex = hit;
			break;
		case MotionEvent.ACTION_UP:
			// Example: with the action enabled, pressing Back (hit 1), sliding onto OK and lifting
			// gives hit 0, which differs from pressedIndex 1, so nothing fires.
			if (hit >= 0 && hit == pressedIndex && ((ItemInfoPanel) getParent()).isTouchEnabled()) {
				((ItemInfoPanel) getParent()).onButtonClick(hit);
			}
			pressedIndex = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel clears the pressed frame without firing.
			pressedIndex = -1;
			break;
		}
		invalidate();
		return true;
	}
}
