/*
 * Draws a fixed 480x210-unit message box whose text is revealed over time: after setText or
 * appendText, the caller drives advanceText and advanceBlink with frame deltas, and each returns
 * true when the cursor toggled or all text is shown. The fields state and selection link these
 * calls to touch. onTouchEvent records on press what was hit in the current state and acts on
 * release, either by fast-forwarding the typing or by queuing a command on the scene of the
 * engine's BattleFlow input. onDraw reads the same fields and draws the typed prefix of textBuffer
 * plus either the cursor or the two choice buttons. Bitmaps and the engine are dropped on detach.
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
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle3.BattleFlow;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.graphics2.TextWrapper;

/**
 * Message box that types text out one character at a time, then shows a cursor or a two-button
 * choice. Touches are turned into controller events.
 */
public final class NotifyPanel extends View {
	/**
	 * Used only to reach the BattleFlow input when a tap or choice is released; nulled on detach.
	 */
	private GameEngine engine;
	private Paint paint;
	private Bitmap cursorBitmap;
	private Rect cursorSrc;
	private RectF cursorDest;
	private Bitmap buttonBitmap;
	/**
	 * normalRects and alternateRects index the button sheet by button, and buttonRects are where
	 * the two buttons are drawn and hit-tested.
	 */
	private Rect[] normalRects = new Rect[2];
	private Rect[] alternateRects = new Rect[2];
	private RectF[] buttonRects = new RectF[2];
	private Paint[] textPaints = new Paint[3];
	/**
	 * Holds the full message; only its first visibleChars characters are drawn.
	 */
	private StringBuffer textBuffer;
	/**
	 * Picks which of textPaints draws the text: 0 white, 1 yellow, 2 cyan.
	 */
	private int colorIndex;
	/**
	 * Cached length of textBuffer, updated by setText, appendText and setFullText.
	 */
	private int textLength;
	private float textX;
	private float textY;
	private float wrapWidth;
	/**
	 * visibleChars is derived from charProgress, which counts milliseconds of typing, at 30 ms per
	 * character and is capped at textLength.
	 */
	private int visibleChars;
	private double charProgress;
	private float lineHeight;
	private int width;
	private int height;
	/**
	 * cursorOn is the cursor phase that advanceBlink flips every 0.5 s, timed by blinkTimer.
	 */
	private boolean cursorOn;
	private float blinkTimer;
	private float density;
	/**
	 * -1 is idle after reset() or a choice. 0 is typing, 1 is text complete, 2 is choice buttons
	 * shown.
	 */
	private int state;
	/**
	 * -1 means none. 0 is a tap while typing, 1 is a tap after completion, and 2 or 3 is button 0
	 * or 1 held down.
	 */
	private int selection = -1;

	public NotifyPanel(Context p_context, GameEngine p_engine, float p_density) {
		super(p_context);
		engine = p_engine;
		density = p_density;
		// At density 2 the box is 960x420 px, and onMeasure reports that size whatever the parent
		// asks.
		width = (int) (480f * density);
		height = (int) (210f * density);
		initRects();
		initPaints();
		setBackgroundColor(Color.argb(230, 0, 0, 0));
	}

	private void initRects() {
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		cursorBitmap = ResourceHelper.loadBitmap(R.drawable.msg_cursor);
		// The 24x16 cursor is drawn at the same size, scaled, at 448..472 by 188..204 units, in
		// the lower-right corner of the 480x210 box.
		cursorSrc = new Rect(0, 0, 24, 16);
		cursorDest = new RectF(448f * density, 188f * density, 472f * density, 204f * density);
		
		buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_yn);
		for(int i = 0; i < 2; i++) {
			// Button sheet: row i is button i, 130x58 each. Column 0 is the normal frame and x
			// 130..260 is the pressed frame.
			normalRects[i] = new Rect(0, i * 58, 130, (i + 1) * 58);
			alternateRects[i] = new Rect(130, i * 58, 260, (i + 1) * 58);
		}
		
		// Both buttons are 130x58 units to match one sheet frame, side by side at y 138..196, with
		// a 24-unit gap and 98 units of margin on each side.
		buttonRects[0] = new RectF(98f * density, 138f * density, 228f * density, 196f * density);
		buttonRects[1] = new RectF(252f * density, 138f * density, 382f * density, 196f * density);
	}
	
	private void initPaints() {
		textBuffer = new StringBuffer();
		
		for(int i = 0; i < 3; i++) {
			// All three paints share typeface and size, so lineHeight, measured from paint 0,
			// holds whichever colorIndex is used.
			textPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaints[i].setTypeface(SceneManager.typeface);
			textPaints[i].setTextSize(20f * density);
		}
		textPaints[0].setColor(Color.rgb(255, 255, 255));
		textPaints[1].setColor(Color.rgb(255, 255, 0));
		textPaints[2].setColor(Color.rgb(0, 255, 255));
		
		Paint.FontMetrics metrics = textPaints[0].getFontMetrics();
		// Line height is the font height plus a 2-unit gap. textY is the first baseline, one line
		// plus 4 units down.
		lineHeight = metrics.descent - metrics.ascent + 2f * density;
		textX = 4f * 2f * density;
		textY = lineHeight + 4f * 1f * density;
		// With textX at 8 units and a wrap width of 424, lines end at 432 units, before the cursor
		// at 448.
		wrapWidth = 424f * density;
	}
	
	/**
	 * Clears the text and cursor and goes idle; in state -1 a press records no selection.
	 */
	public void reset() {
		textBuffer.setLength(0);
		visibleChars = 0;
		charProgress = 0;
		cursorOn = false;
		state = -1;
	}

	/**
	 * Keeps visibleChars and charProgress, so typing continues after the text already shown. A
	 * null argument changes nothing.
	 */
	public void appendText(String p_text) {
		if(p_text != null) {
			textBuffer.append(p_text);
			textLength = textBuffer.length();
			cursorOn = false;
			state = 0;
		}
	}

	/**
	 * colorIndex selects textPaints and must be 0..2. Null text becomes empty, and the next
	 * advanceText() finishes at once.
	 */
	public void setText(String p_text, int p_colorIndex) {
		colorIndex = p_colorIndex;
		textBuffer.setLength(0);
		if(p_text != null) {
			textBuffer.append(p_text);
		}
		textLength = textBuffer.length();
		// Zeroing charProgress restarts typing from the first character, so 40 characters take 1.2
		// s to appear.
		visibleChars = 0;
		charProgress = 0;
		cursorOn = false;
		state = 0;
	}
	
	public boolean advanceBlink(float p_deltaSeconds) {
		// Returns true only when cursorOn changed, which is when a redraw is needed.
		boolean dirty = false;
		blinkTimer += p_deltaSeconds;
		if(blinkTimer >= 0.5f) {
			cursorOn = !cursorOn;
			blinkTimer -= 0.5f;
			// A delta over 1 s would leave the timer still due. It is reset so a long stall gives
			// one toggle, not a burst.
			if(blinkTimer >= 0.5f) {
				blinkTimer = 0f;
			}
			dirty = true;
		}
		return dirty;
	}
	
	/**
	 * 30 ms per character: 0.1 s adds 100 to charProgress, which shows 3 characters. Once
	 * complete, every further call returns true and sets state 1 again.
	 */
	public boolean advanceText(float p_deltaSeconds, boolean p_control) {
		boolean finished = false;
		charProgress += 1000f * p_deltaSeconds;
		visibleChars = (int)Math.floor(charProgress / 30.0);
		// Empty text, with textLength 0, completes on the first call for any delta, even zero.
		if(visibleChars >= textLength) {
			visibleChars = textLength;
			// p_control decides whether the waiting cursor appears when typing ends.
			if(p_control) {
				cursorOn = true;
			} else {
				cursorOn = false;
			}
			// Zeroing blinkTimer gives the cursor a full 0.5 s before its first blink.
			blinkTimer = 0f;
			state = 1;
			finished = true;
		}
		return finished;
	}
	
	public void setTypeface(Typeface typeface) {
		for(Paint textPaint : textPaints) {
			textPaint.setTypeface(typeface);
		}
		invalidate();
	}

	/**
	 * Only switches drawing and touch to the buttons; the text stays drawn behind them.
	 */
	public void showChoices() {
		state = 2;
	}
	
	/**
	 * Shows all text at once without touching charProgress.
	 */
	public void setFullText(String p_text, int p_colorIndex) {
		// Skips typing and enters state 1 with the cursor on, so the next press counts as a tap
		// after completion.
		colorIndex = p_colorIndex;
		textBuffer.setLength(0);
		if(p_text != null) {
			textBuffer.append(p_text);
		}
		textLength = textBuffer.length();
		visibleChars = textLength;
		cursorOn = true;
		state = 1;
	}
	
	/**
	 * After this runs, the panel must not be drawn or released by touch, because onDraw uses the
	 * bitmaps and the release handler uses the engine.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cursorBitmap.recycle();
		cursorBitmap = null;
		buttonBitmap.recycle();
		buttonBitmap = null;
		engine = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch(state) {
		case 2:
			// The held button is drawn with its pressed frame. The cursor is never drawn while
			// choices are shown.
			switch(selection) {
			case 2:
				canvas.drawBitmap(buttonBitmap, alternateRects[0], buttonRects[0], paint);
				canvas.drawBitmap(buttonBitmap, normalRects[1], buttonRects[1], paint);
				break;
			case 3:
				canvas.drawBitmap(buttonBitmap, normalRects[0], buttonRects[0], paint);
				canvas.drawBitmap(buttonBitmap, alternateRects[1], buttonRects[1], paint);
				break;
			default:
				canvas.drawBitmap(buttonBitmap, normalRects[0], buttonRects[0], paint);
				canvas.drawBitmap(buttonBitmap, normalRects[1], buttonRects[1], paint);
				break;
			}
			break;
		default:
			// States -1, 0 and 1 draw only the cursor, and only while cursorOn; advanceText turns
			// it on at completion only when p_control is true.
			if(cursorOn) {
				canvas.drawBitmap(cursorBitmap, cursorSrc, cursorDest, paint);
			}
			break;
		}
		// Text is drawn in every state, including behind the choice buttons.
		if(visibleChars > 0) {
			// Only the first visibleChars characters go to the wrapper, starting at textX and the
			// first baseline textY.
			TextWrapper.drawWrappedText(canvas, textPaints[colorIndex], textBuffer.substring(0, visibleChars), textX, textY, lineHeight, wrapWidth);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed at 480x210 units; the measure specs are ignored.
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		// Only records what was touched. The action fires on release, so the view must keep
		// consuming events.
		case MotionEvent.ACTION_DOWN:
			switch(state) {
			case 0:
				selection = 0;
				break;
			case 1:
				selection = 1;
				break;
			case 2:
				// Button i maps to selection i + 2, and the loop stops at the first button hit.
				for(int i = 0; i < 2; i++) {
					if(buttonRects[i].contains(event.getX(), event.getY())) {
						selection = i + 2;
						invalidate();
						break;
					}
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release with selection -1 does nothing.
			switch(selection) {
			case 0:
				// Makes the next advanceText() reveal the whole text. 30 * textLength floors back
				// to exactly textLength.
				charProgress = 30.0 * textLength;
				selection = -1;
				break;
			// A tap on complete text queues command 7000002 on the scene of the engine's input,
			// which must be a BattleFlow.
			case 1:
				((BattleFlow) engine.getInput()).getScene().queueCommand(7000002);
				selection = -1;
				break;
			case 2:
				// A choice fires only if the release is inside the same button that was pressed.
				// State is cleared first, so later taps are ignored.
				if(buttonRects[0].contains(event.getX(), event.getY())) {
					state = -1;
					selection = -1;
					invalidate();
					((BattleFlow) engine.getInput()).getScene().queueCommand(7000003);
				}
				break;
			case 3:
				// Same as button 0, but queues 7000004.
				if(buttonRects[1].contains(event.getX(), event.getY())) {
					state = -1;
					selection = -1;
					invalidate();
					((BattleFlow) engine.getInput()).getScene().queueCommand(7000004);
				}
				break;
			}
			break;
		}

		// Always consumes the event, so that ACTION_UP and ACTION_CANCEL arrive here.
		return true;
	}
}
