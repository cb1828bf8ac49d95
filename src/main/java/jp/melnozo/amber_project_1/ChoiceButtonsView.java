/*
 * Draws both buttons from one sprite sheet and shows the pressed frame while a finger is down.
 * Only a press and a release on the same button reach the parent.
 */
package jp.melnozo.amber_project_1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.graphics2.ResourceHelper;

/**
 * OK and Cancel under the name field. A released tap on a button tells the NameEntryLayout that
 * holds this view: 0 for OK, 1 for Cancel.
 */
final class ChoiceButtonsView extends View {
	private final Bitmap sheet;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF[] bounds = new RectF[2];
	private final float scale;
	/**
	 * -1 while nothing is pressed; it is set on down and cleared on up and on cancel.
	 */
	private int pressedIndex = -1;

	ChoiceButtonsView(Context context, float scale) {
		super(context);
		this.scale = scale;
		// Sheet rows: 0 OK, 1 Back; normal frames at x 0-130, pressed at 130-260.
		sheet = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_a);
		// Each frame is 130 by 58, placed with a 16 gap between the two; at scale 1, OK spans x 86
		// to 216 and Cancel 232 to 362.
		bounds[0] = new RectF(86f * scale, 0f, 216f * scale, 58f * scale);
		bounds[1] = new RectF(232f * scale, 0f, 362f * scale, 58f * scale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (448f * scale), (int) (58f * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 2; i++) {
			// The pressed button moves its source rectangle right by one frame, and row i picks
			// which button is drawn.
			int left = i == pressedIndex ? 130 : 0;
			canvas.drawBitmap(sheet, new Rect(left, i * 58, left + 130, (i + 1) * 58), bounds[i], paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int hit = -1;
		for (int i = 0; i < 2; i++) {
			if (bounds[i].contains(event.getX(), event.getY())) {
				hit = i;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedIndex = hit;
			break;
		case MotionEvent.ACTION_UP:
			// A release on the other button or outside both sends nothing, and the press is
			// cleared either way.
			if (hit >= 0 && hit == pressedIndex) {
				((NameEntryLayout) getParent()).onActionSelected(hit);
			}
			pressedIndex = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedIndex = -1;
			break;
		}
		invalidate();
		// Always true, so this view keeps getting the later events of a gesture whose down it
		// received.
		return true;
	}
}
