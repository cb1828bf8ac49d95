/*
 * Draws one save slot as a fixed 448 by 96 unit strip, with a 64 by 64 thumbnail on the left and
 * wrapped text of the save date and play time on the right. The constructor does all loading up
 * front from the GameDataStore reached through the engine's play timer host, so onDraw only paints
 * prepared values. getSlotHeight lets parent popups subtract this strip when they size the space
 * that remains.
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
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.graphics2.TextWrapper;

public final class SaveSlotView
extends View
{
	// データ表示用
	private String timeText;
	/**
	 * lineHeight is the font's ascent-to-descent height plus 12 scaled units of extra gap; textTop
	 * puts the first line one lineHeight below 16.
	 */
	private float lineHeight, textX, textTop, textWidth;

	// ペイント処理
    private Paint textPaint, bitmapPaint;
    
    // ビットマップ
    private Bitmap thumbnail;
	private Rect thumbSrc;
	private RectF thumbDest;
	
	// レイアウト要素
	private int width;
	private int slotHeight;
	private float scale;

	// セーブスロットの情報
	private int slotIndex;
	
	
	private GameEngine screen;
	
	SaveSlotView(Context context, GameEngine screen, float scale, int slotIndex)
	{
		super(context);
		this.screen = screen;
		this.scale = scale;
		width = (int)(448f * this.scale);
		slotHeight = (int)(96f * this.scale);
		this.slotIndex = slotIndex;
		
        // ペイント生成
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        // ビットマップ生成
		Rect src = new Rect(0, 0, 64, 64);
        RectF dest = new RectF(0, 0, 64, 64);
        GameDataStore gameDataStore = (GameDataStore)screen.getPlayTimerHost();
		byte[] thumbBuf = gameDataStore.loadSaveBlob(slotIndex);
		// The blob is decoded as an image, and only its top-left 64 by 64 pixels are copied into
		// the owned thumbnail; the decoded bitmap is recycled right after.
		Bitmap base = BitmapFactory.decodeByteArray(thumbBuf, 0, thumbBuf.length);
		thumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(thumbnail);
		c.drawBitmap(base, src, dest, bitmapPaint);
		base.recycle();
		
		// ソース描画情報を初期化
		thumbSrc = new Rect(0, 0, 64, 64);
		// The thumbnail is drawn 64 units square, from 32 to 96 across and 16 to 80 down, times
		// scale.
		thumbDest = new RectF(32f * this.scale, 16f * this.scale, 96f * this.scale, 80f * this.scale);
		
		// セーブデータを取得
		long[] data = gameDataStore.loadSave(slotIndex);
		// In the loaded save array, index 1 holds the epoch-millisecond timestamp and index 2 the
		// play time in milliseconds.
		long timeStamp = data[1];
		long playTime = data[2];
		
		// タイムスタンプ
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		int year, month, day, hour, minute;
		year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, so one is added for display.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		
		// プレイ時間
		int hours = (int)TimeUnit.MILLISECONDS.toHours(playTime);
		// Minutes left over after whole hours: 5,400,000 ms gives 1 hour, then 90 minus 60 = 30
		// minutes.
		int minutes = (int)TimeUnit.MILLISECONDS.toMinutes(playTime) - (int)TimeUnit.HOURS.toMinutes(hours);
		
		// テキスト類の共通情報
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTypeface(SceneManager.typeface);
        this.textPaint.setColor(Color.rgb(255, 255, 255));
        this.textPaint.setTextSize(18f * this.scale);
        
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
		lineHeight = metrics.descent - metrics.ascent + 12f * this.scale;
		textTop = 16f + lineHeight;
		textX = 104f * this.scale;
		textWidth = 320f * this.scale;
		
		// The text is formatted once here, since the slot's data does not change while the view is
		// shown.
		timeText = ResourceHelper.formatSaveSlotTime(R.string.select_save_slot_time_data, year, month, day, hour, minute, hours, minutes);
	}
	
	public int getSlotHeight()
	{
		return slotHeight;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
        // 画像解放
        if (thumbnail != null)
        {
        	// The thumbnail is recycled here, so onDraw must not run after detach.
        	thumbnail.recycle();
        	thumbnail = null;
        }
        screen = null;
	}
	
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// サムネイル表示
    	canvas.drawBitmap(thumbnail, thumbSrc, thumbDest, bitmapPaint);
    	
    	// 日時とプレイ時間を表示
    	TextWrapper.drawWrappedText(canvas, textPaint, timeText, textX, textTop, lineHeight, textWidth);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Parent constraints are ignored; the view always reports its fixed scaled size.
        setMeasuredDimension(width, slotHeight);
    }
}
