/*
 * Draws a fixed-size banner from one sheet, choosing the normal or pressed frame by alternate,
 * with the guide's text wrapped on top and a cursor in the lower right. The caller drives two
 * timers. advance() reports when the frame is due, and toggle() flips it and restarts the count,
 * so a loop of advance then toggle gives 5 s normal and 0.1 s pressed. advanceBlink() flips the
 * cursor every 0.5 s. The text is kept whole in a StringBuilder and drawn all at once, never typed
 * out.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.graphics2.TextWrapper;

/**
 * Two-frame message banner with the guide's text and a blinking cursor. Its size is fixed at
 * 480x120 units times the scale passed in.
 */
public final class StatusPanel extends View {
	private int width;
	private int height;
	private Paint paint;
	private Bitmap naviBitmap;
	private Rect normalSrc;
	private Rect pressedSrc;
	private RectF destRect;
	private Bitmap cursorBitmap;
	private Rect cursorSrc;
	private RectF cursorDest;
	private float scale;
	private boolean alternate;
	private float timer;
	private boolean cursorVisible;
	private float blinkTimer;
	private final StringBuilder text = new StringBuilder();
	private Paint textPaint;

	public StatusPanel(Context p_context, float p_scale) {
		super(p_context);
		scale = p_scale;
		width = (int) (480f * scale);
		height = (int) (120f * scale);		
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		naviBitmap = ResourceHelper.loadBitmap(R.drawable.msg_guild_navi);
		// The sheet holds two 456x120 frames stacked vertically. The normal frame is on top and
		// the pressed frame is below it.
		normalSrc = new Rect(0, 0, 456, 120);
		pressedSrc = new Rect(0, 120, 456, 240);
		// The 456-unit frame is centred in the 480 width with 12 on each side. At scale 2 this
		// spans 24..936.
		destRect = new RectF(12f * scale, 0f, 468f * scale, 120f * scale);
		
		cursorBitmap = ResourceHelper.loadBitmap(R.drawable.msg_cursor);
		cursorSrc = new Rect(0, 0, 24, 16);
		// The 24x16 cursor is squeezed into a 20x14 box at x 434..454, y 92..106, which at scale 2
		// is 868..908 by 184..212 px.
		cursorDest = new RectF(434f * scale, 92f * scale, 454f * scale, 106f * scale);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(SceneManager.typeface);
		// Matches the HudTextView text style: white, 20 units.
		textPaint.setTextSize(20f * scale);
		textPaint.setColor(Color.WHITE);
	}

	public void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	/** Replaces the guide's text, or adds to it when append is true. */
	public void setText(String p_text, boolean append) {
		if(!append) {
			text.setLength(0);
		}
		// p_text is appended as given, so per StringBuilder a null argument adds the text "null".
		text.append(p_text);
		invalidate();
	}
	
	public void reset() {
		// Resets only the frame timing; the text and cursor are left as they are.
		alternate = false;
		// Starts at 3 rather than 0, so the first normal frame lasts only 2 seconds before
		// advance() reports true.
		timer = 3f;
	}
	
	/**
	 * Returns true once the current frame is due to switch. Normal holds for 5 s and alternate for
	 * 0.1 s. toggle() restarts the timer.
	 */
	public boolean advance(float p_deltaSeconds) {
		// Example: after reset the timer is 3, so deltas adding up to 2 s make this return true,
		// and a toggle() call then starts the 0.1 s pressed frame.
		timer += p_deltaSeconds;
		if(!alternate) {
			return timer >= 5f;
		} else {
			return timer >= 0.1f;
		}
	}
	
	public void toggle() {
		alternate = !alternate;
		timer = 0f;
		invalidate();
	}
	
	public boolean advanceBlink(float p_deltaSeconds) {
		boolean dirty = false;
		blinkTimer += p_deltaSeconds;
		if(blinkTimer >= 0.5f) {
			cursorVisible = !cursorVisible;
			// Subtracting keeps the remainder, so the blink rate does not drift.
			blinkTimer -= 0.5f;
			dirty = true;
		}
		return dirty;
	}
	
	/**
	 * Starts the cursor visible, with a full 0.5 s before its first blink.
	 */
	public void showCursor() {
		cursorVisible = true;
		blinkTimer = 0f;
	}
	
	public void hideCursor() {
		// blinkTimer keeps running, so a later advanceBlink call can turn the cursor back on.
		cursorVisible = false;
	}
	
	/**
	 * Both bitmaps are recycled and nulled here, so onDraw must not run after this.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		naviBitmap.recycle();
		naviBitmap = null;
		cursorBitmap.recycle();
		cursorBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(alternate) {
			canvas.drawBitmap(naviBitmap, pressedSrc, destRect, paint);
		} else {
			canvas.drawBitmap(naviBitmap, normalSrc, destRect, paint);
		}
		// Text starts at x 28 with its first baseline at y 36, uses 26 units between lines and
		// wraps at 400 units, ending at 428, left of the cursor at 434.
		TextWrapper.drawWrappedText(canvas, textPaint, text.toString(), 28f * scale, 36f * scale, 26f * scale, 400f * scale);
		if(cursorVisible) {
			canvas.drawBitmap(cursorBitmap, cursorSrc, cursorDest, paint);
		}
	}

	/**
	 * The measure specs are ignored and the fixed scaled size is always reported.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
}
