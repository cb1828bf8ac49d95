/*
 * Draws a row of three image buttons under a thin divider for the prologue pages and passes a
 * completed tap to the parent PrologueView. Each button's art comes from one sprite sheet, which
 * holds a normal cell and a pressed cell per button, drawn into fixed slots scaled by the same
 * factor as the view size. enabledFlags decides which buttons take touches and are drawn bright,
 * and pressedIndex tracks the button held down. touchEnabled blocks input after a tap until
 * setStage is called again.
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
import jp.melnozo.graphics2.ResourceHelper;

public final class ChoiceView extends View {
	private int width;
	private int height;
	private float scale;
	private Bitmap dividerBitmap;
	private Bitmap buttonSheet;
	private Rect dividerSrc;
	private RectF dividerDst;
	
	private Paint bitmapPaint;
	private Paint dimPaint;
	
	private int buttonCount;
	private Rect[] normalRects;
	private Rect[] pressedRects;
	private RectF[] buttonBounds;
	// true marks a greyed-out button that ignores touches
	private boolean[] enabledFlags;
	private int pressedIndex;
	
	private boolean touchEnabled;

	/**
	 * Sizes are 448-wide design units multiplied by scale, so at scale 1.5 the view measures 672
	 * by 144 pixels. The flags set here match setStage(1): buttons 0 and 1 are greyed and button 2
	 * is live.
	 */
	ChoiceView(Context context, float scale) {
		super(context);
		touchEnabled = true;
		pressedIndex = -1;
		this.scale = scale;
		this.width = (int)(448 * this.scale);
		this.height = (int)(96 * this.scale);
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		dimPaint = new Paint();
		dimPaint.setColor(Color.argb(120, 0, 0, 0));
		
		dividerBitmap = ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);
		dividerSrc  = new Rect(0, 0, 448, 2);
		dividerDst = new RectF(0 * this.scale, 4 * this.scale, 448 * this.scale, 6 * this.scale);
		
		buttonSheet = ResourceHelper.loadBitmap(R.drawable.button_prologue);
		buttonCount = 3;
		normalRects = new Rect[buttonCount];
		pressedRects = new Rect[buttonCount];
		buttonBounds = new RectF[buttonCount];
		enabledFlags = new boolean[buttonCount];
		
		// Sheet cells are 130 by 58, with the normal look in the left column and the pressed look
		// in the right; button 1 uses the third row and button 2 the second.
		this.normalRects[0] = new Rect(0, 0, 130, 58);
		this.pressedRects[0] = new Rect(130, 0, 260, 58);
		this.normalRects[1] = new Rect(0, 116, 130, 174);
		this.pressedRects[1] = new Rect(130, 116, 260, 174);
		this.normalRects[2] = new Rect(0, 58, 130, 116);
		this.pressedRects[2] = new Rect(130, 58, 260, 116);
		
		// Slots are 130 units wide, with a 21-unit margin on each side and 8 units between them
		// (21..151, 159..289, 297..427), which fills the 448-unit width.
		this.buttonBounds[0] = new RectF(21 * this.scale, 16 * this.scale, 151 * this.scale, 74 * this.scale);
		this.buttonBounds[1] = new RectF(159 * this.scale, 16 * this.scale, 289 * this.scale, 74 * this.scale);
		this.buttonBounds[2] = new RectF(297 * this.scale, 16 * this.scale, 427 * this.scale, 74 * this.scale);
		this.enabledFlags[0] = true;
		this.enabledFlags[1] = true;
		return;
	}
	
	private void clearPressed() {
		pressedIndex = -1;
		invalidate();
		return;
	}
	
	/**
	 * Stage 1 leaves only button 2 live, stages 2 to 4 leave buttons 0 and 2 live, and stage 5
	 * leaves buttons 0 and 1 live; any other value keeps the current flags. In every case it
	 * re-enables touch, which a tap in onTouchEvent turned off.
	 */
	public final void setStage(int stage) {
		switch (stage) {
		case 5:
			enabledFlags[0] = false;
			enabledFlags[1] = false;
			enabledFlags[2] = true;
			break;
		case 2:
		case 3:
		case 4:
			enabledFlags[0] = false;
			enabledFlags[1] = true;
			enabledFlags[2] = false;
			break;
		case 1:
			enabledFlags[0] = true;
			enabledFlags[1] = true;
			enabledFlags[2] = false;
			break;
		default:
			break;
		}
		touchEnabled = true;
		invalidate();
	}
	
	/**
	 * Frees the pixel memory of both bitmaps when the view leaves the window.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dividerBitmap.recycle();
		dividerBitmap = null;
		if (buttonSheet != null) {
			buttonSheet.recycle();
			buttonSheet = null;
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawBitmap(dividerBitmap, dividerSrc, dividerDst, bitmapPaint);
		for (int i = 0; i < buttonCount; i++) {
			// A false flag draws the button live, using the pressed cell while it is the one held
			// down; a true flag draws the normal cell under a translucent black rectangle.
			if (!enabledFlags[i]) {
				if (i == pressedIndex) {
					//pressed
					canvas.drawBitmap(buttonSheet, pressedRects[i], buttonBounds[i], bitmapPaint);
				}else {
					//normal
					canvas.drawBitmap(buttonSheet, normalRects[i], buttonBounds[i], bitmapPaint);
				}
			}else {
				canvas.drawBitmap(buttonSheet, normalRects[i], buttonBounds[i], bitmapPaint);
				//disabled
				canvas.drawRect(buttonBounds[i], dimPaint);
			}
		}
		return;
	}
	
	/**
	 * Reports the fixed scaled size and ignores the parent's measure specs.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.setMeasuredDimension(width, height);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		if (touchEnabled) {
			switch (e.getAction()) {
				// Up and cancel share one path: the tap counts only if the pointer is still inside
				// the button pressed on down. Touch is turned off before navigate, so further taps
				// are ignored until setStage runs at the end of the page fade-in.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (pressedIndex >= 0) {
						if (buttonBounds[pressedIndex].contains(e.getX(), e.getY())) {
							touchEnabled = false;
							((PrologueView)getParent()).navigate(pressedIndex);
							clearPressed();
						}else {
							clearPressed();
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// Only a live button (flag false) can become pressed; the slots do not
					// overlap, so at most one matches.
					for (int i = 0; i < buttonCount; i++) {
						if (buttonBounds[i].contains(e.getX(), e.getY()) && !enabledFlags[i]) {
							pressedIndex = i;
							invalidate();
							break;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (pressedIndex >= 0) {
						// Sliding off the pressed button cancels it; sliding back on does not
						// press it again, since only a down event sets pressedIndex.
						if (!buttonBounds[pressedIndex].contains(e.getX(), e.getY())) {
							clearPressed();
						}
					}
			}
		}
		
		// Every event is consumed, even while touch is off, so nothing passes through to views
		// behind this one.
		return true;
	}
}
