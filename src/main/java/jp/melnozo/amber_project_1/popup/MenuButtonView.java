/*
 * Draws a fixed-size button from one bitmap that holds two 72 x 104 frames side by side, and shows
 * the second frame while a touch is held inside it. A touch that goes down and ends inside the
 * button queues command 7000005 on the scene of the engine's input, which must be a BattleFlow.
 * Sliding out of the button drops the press. The view reports its own scaled size and ignores the
 * measure specs.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle3.BattleFlow;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;

public final class MenuButtonView extends View {
	private GameEngine listener;
	private float scale;
	private Paint paint;
	private Bitmap bitmap;
	private Rect normalSrc;
	private Rect pressedSrc;
	private RectF dst;
	private int width;
	private int height;
	private boolean pressed;
	
	MenuButtonView(Context context, GameEngine listener, float scale) {
		super(context);
		this.listener = listener;
		this.scale = scale;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_menu_back);
		// left half normal, right half pressed
		normalSrc = new Rect(0, 0, 72, 104);
		pressedSrc = new Rect(72, 0, 144, 104);
		// Source rects stay in bitmap pixels while the destination is scaled, so at scale 1.5 each
		// frame is drawn 108 x 156.
		dst = new RectF(0, 0, 72.0f * this.scale, 104.0f * this.scale);
		height = (int)(104.0f * this.scale);
		width = (int)(72.0f * this.scale);
	}
	
	@Override
	protected final void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// The bitmap is recycled here, so the view must not be drawn after detach.
		bitmap.recycle();
		bitmap = null;
		listener = null;
	}
	
	@Override
    protected final void onDraw(Canvas canvas) {
		if(pressed) {
			canvas.drawBitmap(bitmap, pressedSrc, dst, paint);
		} else {
			canvas.drawBitmap(bitmap, normalSrc, dst, paint);
		}
    }
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!pressed) {
				if(dst.contains(event.getX(), event.getY())) {
					pressed = true;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(pressed) {
				if(!dst.contains(event.getX(), event.getY())) {
					pressed = false;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// ACTION_CANCEL takes the same path as ACTION_UP, so a cancel whose point lies inside the
		// button also queues the command.
		case MotionEvent.ACTION_CANCEL:
			if(pressed) {
				if(dst.contains(event.getX(), event.getY())) {
					pressed = false;
					invalidate();
					BattleFlow flow = (BattleFlow)listener.getInput();
					flow.getScene().queueCommand(7000005);
				} else {
					pressed = false;
					invalidate();
				}
			}
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}
}
