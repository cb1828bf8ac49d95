/*
 * Draws one party member's row in a status popup and handles the row's single button. The row
 * shows a 64x64 portrait decoded from bytes and two labelled text values over background bars.
 * Each value is the first array element minus the second, then " / ", then the first. The mode
 * given at construction picks the button's artwork and action. Mode 0 uses the sheet's second row
 * and calls showMoveDialog on release; any other mode uses the first row and calls
 * showFaceButtons. Mode 1 also dims the button and ignores touches. The parent must be a
 * CompanionOverlay. setValues and setPortrait replace the shown data after construction.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * パーティメンバーステータス
 */
public final class CharacterStatusView extends View {

	/** 描画 */
	private Paint paint, highlightPaint;
	
	/** パーティ肖像画 */
	private Bitmap portraitBitmap;
	
	/** ボタンシート */
	private Bitmap buttonSheet;
	
	/** バーの下地 */
	private Bitmap underbarBitmap;
	
	private Bitmap dividerBitmap;
	
	/** 肖像画のRect */
	private Rect portraitSrc;
	private RectF portraitRect;
	
	/** 通常時の背景のRect */
	private Rect normalSrcRect;
	
	/** 押された状態の背景のRect */
	private Rect pressedSrcRect;
	
	/** ボタンのRectF */
	private RectF buttonRect;
	
	/** 区切り線のRect */
	private Rect dividerSrc;
	private RectF dividerRect;
	
	/** バーの下地１と２ */
	private Rect[] iconSrcRects = new Rect[2];
	private RectF[] iconRects = new RectF[2];
	
	/** 押されたかどうか */
	private int pressed = -1;

	/** 描画スケール */
	private float scale;
	
	/**
	 * Measured size: 448x78 design units times scale.
	 */
	private int width, height;
	
	/** 描画テキスト */
	private Paint textPaint;
	/**
	 * Right-aligned value strings, built by the constructor and rebuilt by setValues.
	 */
	private StringBuffer hpText, alpText;
	
	/** 座標位置 */
	private float labelX, hpLabelY, alpLabelY;
	private float hpValueX, alpValueX;
	
	/** 表示モード　1：ボタン無効 */
	private int mode;
	
	/**
	 * statusValue and exp must each hold at least two elements, and portrait must be non-null
	 * encoded image bytes.
	 */
	CharacterStatusView(
					Context context,
					float scale,
					int mode,
					byte[] portrait,
					int[] statusValue,
					int[] exp) {
		super(context);
		
		this.scale = scale;
		this.mode = mode;
		
		width = (int)(448f * this.scale);
		height = (int)(78f * this.scale);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG
								| Paint.FILTER_BITMAP_FLAG);
		
		highlightPaint = new Paint();
		// Black at alpha 120 of 255, drawn over the button in mode 1 to dim it.
		highlightPaint.setColor(Color.argb(120, 0, 0, 0));
		
		portraitBitmap = BitmapFactory.decodeByteArray(portrait,
														0,
														portrait.length);

		/** ボタンのBitmapをコンストラクト */
		buttonSheet = ResourceHelper.loadBitmap(
									R.drawable.pop_button_remodel_line);
		
		/** 下地 */
		underbarBitmap = ResourceHelper.loadBitmap(
									R.drawable.pop_underbar_184);
		
		/** 区切り線 */
		dividerBitmap =	ResourceHelper.loadBitmap(
								R.drawable.pop_divider_448_2full);
		
		// パーティーのフェイスアイコン
		portraitSrc = new Rect(0, 0, 64, 64);			
		// The portrait cell is the top-left 64x64 of the decoded bitmap, drawn at x 26..90 and y
		// 4..68.
		portraitRect = new RectF(26f * this.scale,
								4f * this.scale,
								90f * this.scale,
								68f * this.scale);
		
		// Mode 0 takes the sheet's second 58-unit row; every other mode takes the first. Each row
		// holds normal at x 0..130 and pressed at x 130..260.
		switch (this.mode) {
		case 0:
			normalSrcRect = new Rect(0, 58, 130, 116);				
			pressedSrcRect = new Rect(130, 58, 260, 116);
			break;
		default:
			normalSrcRect = new Rect(0, 0, 130, 58);				
			pressedSrcRect = new Rect(130, 0, 260, 58);
			break;
		}
		
		// The button covers x 296..426 and y 10..68, a 130x58 area matching the source cells.
		buttonRect = new RectF(296f * this.scale,
				10f * this.scale,
				426f * this.scale,
				68f * this.scale);
		
		// バーの下地
		iconSrcRects[0] = new Rect(0, 8, 184, 16);
		// Both bars come from the same 184-wide strip, rows 8..16 and 24..32. They are drawn at x
		// 102..286, just below the text lines whose baselines are at y 24 and 58.
		iconSrcRects[1] = new Rect(0, 24, 184, 32);
		iconRects[0] = new RectF(102f * this.scale,
										26f * this.scale,
										286f * this.scale,
										34f * this.scale);
		iconRects[1] = new RectF(102f * this.scale,
										60f * this.scale,
										286f * this.scale,
										68f * this.scale);
		// 区切り線
		dividerSrc = new Rect(0, 0, 448, 2);
		// The divider sits on the last two units of the 78-unit row.
		dividerRect =  new RectF(0,
								76f * this.scale,
								448f * this.scale,
								78f * this.scale);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(SceneManager.typeface);
		int color = Color.rgb(255, 255, 255);
		textPaint.setColor(color);
		textPaint.setTextSize(20f * this.scale);
		
		/** テキスト表示をコンストラクト */
		int value = statusValue[0] - statusValue[1];
		// E.g. statusValue {120, 30} gives "90 / 120"; exp is formatted the same way.
		hpText = new StringBuffer(value
									+ " / "
									+ statusValue[0]);
		value = exp[0] - exp[1];
		alpText = new StringBuffer(value
									+ " / "
									+ exp[0]);
		labelX = 102f * this.scale;
		hpLabelY = 24f * this.scale;
		alpLabelY = 58f * this.scale;
		// Values are right-aligned to x 284 by subtracting their measured width. E.g. a 60-pixel
		// string at scale 1 starts at x 224.
		hpValueX = 284f * this.scale
						- textPaint.measureText(hpText.toString());
		alpValueX = 284f * this.scale
						- textPaint.measureText(alpText.toString());
	}
	
	/**
	 * Drops the press and requests a redraw so the normal artwork returns.
	 */
	private void resetPressed() {
		pressed = -1;
		invalidate();
	}
	
	public final int getViewHeight() {
		return height;
	}
	
	/**
	 * Recycles the current portrait before decoding the new bytes. No redraw is requested here.
	 */
	public final void setPortrait(byte[] portrait) {
		if (portraitBitmap != null) {
			portraitBitmap.recycle();
			portraitBitmap = null;
		}
		portraitBitmap = BitmapFactory.decodeByteArray(portrait,
														0,
														portrait.length);
	}
	
	/**
	 * Rebuilds both strings and their right-aligned x positions from new arrays laid out like the
	 * constructor's. No redraw is requested here.
	 */
	public final void setValues(int[] statusValue, int[] exp) {
		hpText.setLength(0);
		alpText.setLength(0);
		
		/** テキスト表示を再フォーマット */
		int value = statusValue[0] - statusValue[1];
		hpText = new StringBuffer(value
									+ " / "
									+ statusValue[0]);
		value = exp[0] - exp[1];
		alpText = new StringBuffer(value
									+ " / "
									+ exp[0]);
		hpValueX = 284f * scale
						- textPaint.measureText(hpText.toString());
		alpValueX = 284f * scale
						- textPaint.measureText(alpText.toString());
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Recycles all four bitmaps, the portrait included, so the view must not be drawn or
		// attached again.
		super.onDetachedFromWindow();
		
		// Bitmapの消去
		portraitBitmap.recycle();
		portraitBitmap = null;
		buttonSheet.recycle();
		buttonSheet = null;
		underbarBitmap.recycle();
		underbarBitmap = null;
		dividerBitmap.recycle();
		dividerBitmap = null;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Draw order is bars, divider, button, optional dimming, portrait, then labels and values,
		// so the text lands on top of the bars.
		for (int i = 0; i < 2; i++) {
			canvas.drawBitmap(underbarBitmap,
							iconSrcRects[i],
							iconRects[i],
							paint);
		}
		
		canvas.drawBitmap(dividerBitmap,
						dividerSrc,
						dividerRect,
						paint);
		
		/** ボタンを描画する */
		if (pressed == 0) {
			canvas.drawBitmap(buttonSheet,
					pressedSrcRect,
					buttonRect,
					paint);
		} else {
			canvas.drawBitmap(buttonSheet,
					normalSrcRect,
					buttonRect,
					paint);
		}
		
		// ボタンがクリック不可能状態の場合
		if (mode == 1) {
			// 半透明で覆う
			canvas.drawRect(buttonRect, highlightPaint);
		}
				
		/** パーティ肖像画を描画する */
		canvas.drawBitmap(portraitBitmap,
						portraitSrc,
						portraitRect,
						paint);
		
		/** テキストを描画する */
		canvas.drawText(ResourceHelper.getString(R.string.label_hp),
							labelX,
							hpLabelY,
							textPaint);

		canvas.drawText(ResourceHelper.getString(R.string.label_alp),
				labelX,
				alpLabelY,
				textPaint);
		
		/** 値を描画する */
		canvas.drawText(hpText.toString(), hpValueX, hpLabelY, textPaint);
		canvas.drawText(alpText.toString(), alpValueX, alpLabelY, textPaint);	
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Every event returns true, so the row keeps the whole gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/** ボタンの範囲内にあるか検索する */
			if (pressed < 0) {
				// In mode 1 a down is consumed but never arms, so no later up can trigger an
				// action.
				if (mode == 1) {
					/** ボタン無効のモードでは無視する */
					return true;
				}
				if (buttonRect.contains(event.getX(),
										event.getY())) {
					pressed = 0;
					invalidate();		
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			/** ボタンを離した */
			if (pressed >= 0) {
				// A release or cancel inside the armed button fires the mode's action on the
				// parent and then disarms. One outside only disarms.
				if (buttonRect.contains(event.getX(),
										event.getY())) {
					/** 押したボタンで離された */
					switch (mode) {
					case 0:
						((CompanionOverlay)getParent())
												.showMoveDialog();
						break;						
					default:
						((CompanionOverlay)getParent())
												.showFaceButtons();
						break;
					}					
					resetPressed();
				} else {
					/** 押したボタンと違うところで離された */
					resetPressed();
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			/** ボタンをスクロールした */
			if (pressed >= 0) {
				// Leaving the button while it is held disarms it; re-entering does not re-arm it.
				if (!buttonRect.contains(event.getX(),
											event.getY())) {
					/** 押したボタンと違うところに移した */
					resetPressed();
				}
			}
			return true;
		}
		return true;
	}
}
