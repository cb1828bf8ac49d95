/*
 * Draws a popup's title bar: one line of text centred vertically in the bar, plus a close area
 * over the top-right corner. Releasing a touch that started in that area and stayed there calls
 * setActive(true) on the parent, so the parent must be a BaseOverlayLayout. The size is fixed at
 * 448 x 56 design pixels times scale.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.overlay.BaseOverlayLayout;

public final class TitleView extends View {
	private float scale;
	private StringBuffer text;
	private Paint textPaint;
	private float textX;
	private float textY;
	private RectF hitArea;
	private int width;
	private int height;
	private boolean pressed;
	
	public TitleView(Context context, float scale, String text) {
		super(context);
		this.scale = scale;
		this.text = new StringBuffer(text);
		textX = 14.0f * this.scale;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(SceneManager.typeface);
		textPaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		textPaint.setTextSize(20.0f * this.scale);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Subtracting half of ascent + descent puts the text's visual middle on y = 23.5 * scale.
		// With ascent -16 and descent 4 at scale 1, textY is 23.5 + 6 = 29.5.
		textY = 23.5f * this.scale - (metrics.ascent + metrics.descent) / 2;
		// close area in the top-right corner
		hitArea = new RectF(376.0f * this.scale, 0, 448.0f * this.scale, 64.0f * this.scale);
		width = (int)(448f * this.scale);
		height = (int)(56.0f * this.scale);
	}
	
	public final int getItemHeight() {
		return height;
	}
	
	/**
	 * Reuses the same StringBuffer; the new text appears the next time the view is drawn.
	 */
	public final void setText(String text) {
		this.text.setLength(0);
    	this.text.append(text);
	}
	
	@Override
	protected final void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}
	
	@Override
    protected final void onDraw(Canvas canvas) {
		canvas.drawText(text.toString(), textX, textY, textPaint);
    }
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press counts only if it starts inside the close area; presses elsewhere in the bar
			// are absorbed without effect.
			if(hitArea.contains(event.getX(), event.getY())) {
				pressed = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(pressed) {
				if(!hitArea.contains(event.getX(), event.getY())) {
					pressed = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(pressed) {
				if(hitArea.contains(event.getX(), event.getY())) {
					((BaseOverlayLayout)getParent()).setActive(true);
				} else {
					pressed = false;
				}
			}
			break;
		}
		// Returning true keeps the gesture coming to this view after ACTION_DOWN, even when the
		// press lands outside the close area.
		return true;
	}
}
