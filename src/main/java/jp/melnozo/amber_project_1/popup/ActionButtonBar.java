/*
 * Draws the bottom bar of a popup and handles its touches. It has five layouts, chosen by the mode
 * that setText stores. Mode 0 shows three selector buttons. Modes 1 and 2 show a wrapped
 * description beside a single info button, and modes 3 and 4 show the description beside an arrow
 * button. Modes 2 and 4 draw the button greyed and ignore touches. A touch arms a button on down
 * and disarms it when the finger leaves. A release inside calls the parent, which must be a
 * CompanionOverlay: setMode in mode 0, confirmSkill in mode 1, applySkills in mode 3. All geometry
 * is in 448-unit design space multiplied by scale.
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
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.graphics2.TextWrapper;

public final class ActionButtonBar extends View {
	
	/**
	 * Source cells of the frame overlays, one 130x74 cell per button, stacked down the sheet's
	 * second column. A frame is drawn over whichever background its button has.
	 */
	private Rect[] frameRects = new Rect[3];

	/** ボタンRectF */
	private RectF[] buttonRects = new RectF[3];
	
	/** ラベルでのRect */
	private Rect[] labelSrcRects = new Rect[3];
	
	/** ボタンインデックス */
	private int selectedIndex;
	
	/** 押されたボタンインデックス */
	private int pressedIndex = -1;
	
	/** 矢印でのRect */
	private Rect[] arrowSrcRects = new Rect[3];
	
	/** 描画スケール */
	private float scale;
	
	/** ボタンバーの幅 */
	private int width;
	
	/** ボタンバーの高さ */
	private int barHeight;

	private Paint paint;
	
	private Bitmap buttonSheet;	
	private Rect normalSrcRect;	
	private Rect selectedSrcRect;	
	
	/** ボタンの範囲設定 */
	private RectF infoButtonRect;
	
	/** 矢印Bitmap */
	private Bitmap arrowSheet;
	
	/** 区切り線Bitmap */
	private Bitmap dividerBitmap;
	
	private Rect dividerSrc;
	private RectF dividerRect;
	private Paint textPaint;
	private float textHeight;
	private float textX, textY;
	private float textLimit;
	
	/** 表示モード */
	private int mode;
	private StringBuffer text;
	
	/**
	 * True while a finger that went down on the single info or arrow button is still over it. It
	 * selects the pressed artwork in modes 1 and 3.
	 */
	private boolean armed = false;

	ActionButtonBar(Context context, float scale, int defaultIndex) {
		super(context);
		
		this.scale = scale;
		
		selectedIndex = defaultIndex;
		
		// The bar is 448x104 design units; e.g. scale 1.5 gives 672x156 pixels, which onMeasure
		// reports as is.
		width = (int)(448f * this.scale);
		barHeight = (int)(104f * this.scale);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		
		buttonSheet = ResourceHelper.loadBitmap(
									R.drawable.pop_button_bottom_info);
		
		// The sheet's first row holds both button backgrounds side by side: normal at x 0..130 and
		// highlighted at x 130..260, each 74 tall.
		normalSrcRect = new Rect(
			0, 0,
			130, 74);
		
		selectedSrcRect = new Rect(
			130, 0,
			260, 74);
		
		frameRects[0] = new Rect(130, 74, 260, 148);
		frameRects[1] = new Rect(130, 148, 260, 222);
		frameRects[2] = new Rect(130, 222, 260, 296);
		
		/** ボタンの範囲設定 */
		float h1 = 8f * this.scale;
		// Buttons span y 8..84, so the 74-unit-tall source cells are stretched to 76 units.
		float h2 = 84f * this.scale;
	
		// Three 130-unit-wide buttons start at x 21, 159 and 297, with 8-unit gaps. They end at
		// 427, leaving 21 units at the right to match the left margin.
		buttonRects[0] = new RectF(
								21f * this.scale, h1,
								151f * this.scale, h2);
	
		buttonRects[1] = new RectF(
								159f * this.scale, h1,
								289f * this.scale, h2);
	
		buttonRects[2] = new RectF(
								297f * this.scale, h1,
								427f * this.scale, h2);
	
		// Info-button artwork, 98x74 each, in the sheet's first column: index 0 is normal, 1
		// pressed and 2 disabled, as onDraw picks them.
		labelSrcRects[0] = new Rect(0, 74, 98, 148);
		labelSrcRects[1] = new Rect(0, 148, 98, 222);
		labelSrcRects[2] = new Rect(0, 222, 98, 296);
		
		// Single button used in modes 1 to 4. It shares the right edge and height of the third
		// selector button. Its 98-unit width matches the label and arrow cells, so those are only
		// scaled, not stretched.
		infoButtonRect = new RectF(
							329f * this.scale, h1,
							427f * this.scale, h2);
		
		
		/** 矢印Bitmap */
		arrowSheet = ResourceHelper.loadBitmap(
						R.drawable.pop_button_bottom_info_arrow);
		// Arrow cells side by side: 0 normal, 1 pressed, 2 disabled.
		arrowSrcRects[0] = new Rect(0, 0, 98, 74);
		arrowSrcRects[1] = new Rect(98, 0, 196, 74);
		arrowSrcRects[2] = new Rect(196, 0, 294, 74);
		
		/** 区切り線 */
		dividerBitmap =	ResourceHelper.loadBitmap(
								R.drawable.pop_divider_448_2full);
		dividerSrc = new Rect(0, 0, 448, 2);
		dividerRect =  new RectF(0, 0, 448f * this.scale, 2f * this.scale);

		// 説明文情報
		text = new StringBuffer();
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(SceneManager.typeface);
		int color = Color.rgb(255, 255, 255);
		textPaint.setColor(color);
		textPaint.setTextSize(18f * this.scale);
					
		Paint.FontMetrics fontMetrics =
							textPaint.getFontMetrics();
		// Line height is the font's ascent-to-descent span plus 0.6 units. The first baseline sits
		// one line height plus 5.4 units down, so the first line clears the divider drawn at the
		// top.
		textHeight = fontMetrics.descent
						- fontMetrics.ascent;	
		textHeight += 0.6f * this.scale;
		
		textX = 24f * this.scale;
		
		textY = textHeight
				+ 5.4f * this.scale;
		
		// A wrap width of 288 units from x 24 ends the text at 312, short of the button that
		// starts at 329.
		textLimit = 288f * this.scale;
					
	}
	
	/**
	 * Clears both kinds of press together so neither mode's pressed artwork can linger, then
	 * schedules a redraw.
	 */
	private void resetPress() {
		pressedIndex = -1;
		armed = false;
		invalidate();
	}
		
	public final int getBarHeight() {
		return barHeight;
	}
	
	/**
	 * Replaces the description in place and switches both the drawing and the touch mode. No
	 * redraw is requested here.
	 */
	public final void setText(String text, int type) {
		this.text.setLength(0);
		this.text.append(text);
		this.mode = type;
	}
	
	public final void resetMode() {
		this.mode = 0;
	}
	
	/**
	 * Index 3 matches none of the three buttons, so all are drawn normal and any of them can be
	 * pressed. The bar also returns to selector mode.
	 */
	public final void clearSelection() {
		/** 選択を解除する */
		selectedIndex = 3;
		this.mode = 0;
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Recycles and drops all three sheets, so this view must not be drawn or attached again
		// afterwards.
		super.onDetachedFromWindow();
		
		// Bitmapの消去
		buttonSheet.recycle();
		buttonSheet = null;
		arrowSheet.recycle();
		arrowSheet = null;
		dividerBitmap.recycle();
		dividerBitmap = null;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		int i;
		// 区切り線
		canvas.drawBitmap(dividerBitmap, dividerSrc, dividerRect, paint);
		switch (this.mode) {	
		case 0:
			// 単純選択ボタン
			for (i = 0; i < 3; i++) {
				// Selected and pressed buttons share the highlighted background. Every button, in
				// all three branches, gets its frame cell layered on top.
				if (i == selectedIndex) {
					/** 選択中ボタンを描画する */
					canvas.drawBitmap(
								buttonSheet,
								selectedSrcRect,
								buttonRects[i],
								paint);
					canvas.drawBitmap(
								buttonSheet,
								frameRects[i],
								buttonRects[i],
								paint);
				} else if (i == pressedIndex) {
					/** 押されたボタンを描画する */
					canvas.drawBitmap(
							buttonSheet,
							selectedSrcRect,
							buttonRects[i],
							paint);
					canvas.drawBitmap(
							buttonSheet,
							frameRects[i],
							buttonRects[i],
							paint);
				} else {
				
				/** ボタンを描画する */
					canvas.drawBitmap(
								buttonSheet,
								normalSrcRect,
								buttonRects[i],
								paint);
					canvas.drawBitmap(
								buttonSheet,
								frameRects[i],
								buttonRects[i],
								paint);
				}
			}
			break;
		case 1:
			// 情報ボタン
			if (armed) {
				canvas.drawBitmap(
						buttonSheet,
						labelSrcRects[1],
						infoButtonRect,
						paint);
			} else {
				canvas.drawBitmap(
						buttonSheet,
						labelSrcRects[0],
						infoButtonRect,
						paint);
			}			
			// The description wraps within textLimit, starting at textX/textY, with textHeight
			// between baselines.
			TextWrapper.drawWrappedText(
									canvas,
									textPaint,
									text.toString(),
									textX,
									textY,
									textHeight,
									textLimit);
			break;
		case 2:
			// 情報ボタン（押せない状態）
			canvas.drawBitmap(
					buttonSheet,
					labelSrcRects[2],
					infoButtonRect,
					paint);
			TextWrapper.drawWrappedText(
									canvas,
									textPaint,
									text.toString(),
									textX,
									textY,
									textHeight,
									textLimit);
			break;
		case 3:
			// 矢印ボタン
			if (armed) {
				/** 押されたボタンを描画する */
				canvas.drawBitmap(
						arrowSheet,
						arrowSrcRects[1],
						infoButtonRect,
						paint);
			} else {
				canvas.drawBitmap(
						arrowSheet,
						arrowSrcRects[0],
						infoButtonRect,
						paint);
			}
			TextWrapper.drawWrappedText(
									canvas,
									textPaint,
									text.toString(),
									textX,
									textY,
									textHeight,
									textLimit);
			break;
		case 4:
			// 矢印ボタン（押せない状態）
			canvas.drawBitmap(
					arrowSheet,
					arrowSrcRects[2],
					infoButtonRect,
					paint);
			TextWrapper.drawWrappedText(
									canvas,
									textPaint,
									text.toString(),
									textX,
									textY,
									textHeight,
									textLimit);
			break;
		// An unknown mode draws only the divider.
		default:
			break;
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, barHeight);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Every path returns true, so the bar consumes the whole gesture and keeps receiving its
		// move and up events.
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			switch (this.mode) {
			case 0:
				// 通常ボタンの場合
				/** ボタンの範囲内にあるか検索する */
				if (pressedIndex < 0) {
					for (int i = 0; i < 3; i++) {
						if (buttonRects[i].contains(event.getX(), event.getY())) {
							if (i == selectedIndex) {
								/** 選択中ボタンは無効 */
								return true;
							}
							pressedIndex = i;
							invalidate();
						}
					}
				}
				return true;
			case 1:
			// Modes 1 and 3 arm the same way. Modes 2 and 4 leave the inner switch without
			// reacting and return true.
			case 3:
				// 情報ボタン・矢印ボタン
				if (!armed && infoButtonRect.contains(event.getX(), event.getY())) {
					armed = true;
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like up, so the event's last position decides whether the release
		// counts.
		case MotionEvent.ACTION_CANCEL:
			switch (this.mode) {
			case 0:
				// 通常ボタンの場合
				/** ボタンを離した */
				if (pressedIndex >= 0) {
					// A release inside the pressed button commits it. E.g. pressing button 2 while
					// 0 is selected makes 2 selected and calls setMode(2) on the parent.
					if (buttonRects[pressedIndex].contains(
											event.getX(),
											event.getY())) {
						/** 押したボタンで離された */
						selectedIndex = pressedIndex;
						
						/** 選択を親に通知 */
						((CompanionOverlay)getParent()).setMode(selectedIndex);
						resetPress();
					} else {
						/** 押したボタンと違うところで離された */
						resetPress();
						invalidate();
					}
				}
				return true;
			case 1:
				// 情報ボタン
				if (armed) {
					// In mode 1 a release inside the armed button confirms through the parent; a
					// release outside only disarms.
					if (infoButtonRect.contains(event.getX(),
												event.getY())) {
						((CompanionOverlay)getParent()).confirmSkill();
						resetPress();
					} else {
						resetPress();
						invalidate();
					}
				}
				return true;
			case 3:
				// In mode 3 a release inside the arrow button calls applySkills on the parent.
				if (armed) {
					/** ボタンを離した */
					if (infoButtonRect.contains(
							event.getX(),
							event.getY())) {
						((CompanionOverlay)getParent()).applySkills();
						resetPress();
					} else {
						resetPress();
						invalidate();
					}
				}
				return true;
			}
		// An up or cancel in modes 2 and 4 reaches this switch and returns true from its default
		// branch.
		case MotionEvent.ACTION_MOVE:
			/** ボタンをスクロールした */
			switch (this.mode) {
			case 0:
				// 通常ボタンの場合
				if (pressedIndex >= 0) {
					// Sliding off the pressed button cancels the press. Sliding back does not
					// re-arm it, because arming happens only on down.
					if (!buttonRects[pressedIndex].contains(
											event.getX(),
											event.getY())) {
						/** 押したボタンと違うところに移した */
						resetPress();
						invalidate();
					}
				}
				return true;
			case 1:
			case 3:
				// 情報ボタン・矢印ボタン
				if (armed) {
					if (!infoButtonRect.contains(event.getX(),
												event.getY())) {
						resetPress();
						invalidate();
					}
				}
				return true;
			default:
				return true;
			}
		}
		return true;
	}
}
