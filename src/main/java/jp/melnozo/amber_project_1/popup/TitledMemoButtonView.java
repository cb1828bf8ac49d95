/*
 * Draws a popup header that is taller than a plain title: a white title line, a yellow memo
 * wrapped by TextWrapper to 400 * scale px, and a divider bitmap under the memo. The constructor
 * fixes the divider position and the view's height from the memo it receives. As in TitleView, a
 * touch that goes down and up inside the top-right area calls setActive(true) on the parent
 * BaseOverlayLayout.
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
import jp.melnozo.graphics2.TextWrapper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class TitledMemoButtonView extends View {
	private float scale;
	private String title;
	private String memo;
	private float memoWrapWidth;
	private Paint titlePaint;
	private float titleX;
	private float titleY;
	private Paint memoPaint;
	private float memoLineHeight;
	private float memoX;
	private float memoY;
	private RectF hitArea;
	private Paint dividerPaint;
	private Bitmap dividerBitmap;
	private Rect dividerSrc;
	private RectF dividerDst;
	private float dividerY;
	private int width;
	private int height;
	private boolean pressed;
	
	TitledMemoButtonView(Context context, float scale, String title, String memo) {
		super(context);
		this.scale = scale;
		this.title = title;
		this.memo = memo;
		memoWrapWidth = 400.0f * this.scale;
		titleX = 14.0f * this.scale;
		memoX = 24.0f * this.scale;
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTypeface(SceneManager.typeface);
		titlePaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		titlePaint.setTextSize(20.0f * this.scale);
		Paint.FontMetrics metrics = titlePaint.getFontMetrics();
		// Same vertical centring as TitleView: the title's visual middle lands on y = 23.5 *
		// scale.
		titleY = 23.5f * this.scale - (metrics.ascent + metrics.descent) / 2;
		memoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		memoPaint.setTypeface(SceneManager.typeface);
		memoPaint.setColor(Color.rgb(0xff, 0xff, 0));
		memoPaint.setTextSize(18.0f * this.scale);
		metrics = memoPaint.getFontMetrics();
		// One memo line is the font's full height plus 2 * scale of spacing. With ascent -17 and
		// descent 5 at scale 1 that is 24, which puts the first baseline at memoY = 80.
		memoLineHeight = (metrics.descent - metrics.ascent + 2.0f * this.scale);
		memoY = 56.0f * this.scale + memoLineHeight;
		// the divider sits below the wrapped memo text
		dividerY = 8.0f * this.scale + TextWrapper.wrappedHeight(memoPaint, this.memo, memoY, memoLineHeight, memoWrapWidth);
		hitArea = new RectF(376.0f * this.scale, 0, 448.0f * this.scale, 64.0f * this.scale);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		dividerBitmap = ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);
		dividerSrc = new Rect(0, 0, 448, 2);
		// The 448 x 2 divider strip is stretched to the scaled width and drawn 2 * scale tall from
		// dividerY.
		dividerDst = new RectF(0, dividerY, 448.0f * this.scale, dividerY + 2.0f * this.scale);
		width = (int)(448f * this.scale);
		// The height leaves 2 * scale below the divider and is truncated to int. At scale 1 with
		// dividerY 120 the view is 124 px tall.
		height = (int)(dividerY + 4.0f * this.scale);
	}
	
	public final int getItemHeight() {
		return height;
	}
	
	/**
	 * Only the memo string changes; dividerY and the height stay as computed for the constructor's
	 * memo.
	 */
	public final void setMemo(String memo) {
		this.memo = memo;
	}
	
	@Override
	protected final void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// The divider bitmap is recycled here, so the view must not draw after detach.
		dividerBitmap.recycle();
		dividerBitmap = null;
	}
	
	@Override
    protected final void onDraw(Canvas canvas) {
		canvas.drawText(title, titleX, titleY, titlePaint);
		// memoX indents the memo 10 * scale further than the title.
		TextWrapper.drawWrappedText(canvas, memoPaint, memo, memoX, memoY, memoLineHeight, memoWrapWidth);
		canvas.drawBitmap(dividerBitmap, dividerSrc, dividerDst, dividerPaint);
    }
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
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
		// Returning true keeps the whole gesture on this view once it has received ACTION_DOWN.
		return true;
	}
}
