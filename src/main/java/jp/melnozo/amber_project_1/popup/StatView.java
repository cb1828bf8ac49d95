/*
 * Shows a randomly rolled character: a class, six ability scores and HP, painted over bar images
 * on a translucent 448 by 144 unit panel. rollStats fills `stats`, and initLabels turns it into
 * strings and precomputed x positions, so onDraw only paints. reroll repeats the roll and
 * refreshes just the parts that depend on the values. A tap that starts and ends in the class area
 * asks the parent StatusPopup2 to show that class's description, so this view must sit directly
 * inside one.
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

import java.util.Random;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;

public final class StatView
extends View
{
    // レイアウト情報
    private float scale;
    private int width;
    private int height;

    // パラメータデータ
    private int[] stats;
    
    // ビットマップ
    private Paint bitmapPaint;
    private Bitmap underbarLarge, underbarSmall, dividerBitmap;
    private Rect underbarSmallSrc, underbarLargeSrc, barSrc, dividerSrc;
    private RectF underbarSmallDest, underbarLargeDest, dividerDest;
    /**
     * One bar rectangle per ability, laid out as two rows of three.
     */
    private RectF[] barRects;
    
    // パラメータラベル用
    private Paint labelPaint;
    /**
     * Text x positions are precomputed because values are right-aligned, and the class name is
     * centred, by their measured widths.
     */
    private float baselineY, hpLabelX, classLabelX, hpValueX, classNameX, classNameCenterX;
    private String hpLabel, classLabel, hpText, classNameText;

    // 能力値表示用
    private Paint valuePaint;
    private String[] statLabels;
    private float[] labelXs, valueXs, rowYs;
    private String[] statValues;
    
    private Paint descPaint;
    
    private String descText;
    private float descX;
    
    // 背景の矩形表示用
    private Paint backdropPaint;
    private RectF backdropRect;
    
    // タッチ処理用
    private RectF touchRect;
    /**
     * Set when a press starts inside touchRect. Cleared when the finger leaves touchRect or the
     * gesture ends.
     */
    private boolean pressed;
    
    StatView(Context context, float scale)
    {
        super(context);
        this.scale = scale;
        width = (int)(448f * this.scale);
        height = (int)(144f * this.scale);
        // Eight entries: abilities at 0 to 5, the class id at 6 and HP at 7. Callers share the
        // same array through getStats.
        stats = new int[8];
        barRects = new RectF[6];
        statValues = new String[6];
        statLabels = new String[6];
        labelXs = new float[6];
        valueXs = new float[6];
        rowYs = new float[6];
        
        // 初期値を振る
        rollStats();
        
        // ビットマップ読み込み
        loadBitmaps();
        
        // ペイント初期化
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setTypeface(SceneManager.typeface);
        this.labelPaint.setColor(Color.rgb(255, 255, 255));
        this.labelPaint.setTextSize(20f * this.scale);
        
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.valuePaint.setTypeface(SceneManager.typeface);
        this.valuePaint.setColor(Color.rgb(255, 255, 255));
        this.valuePaint.setTextSize(24f * this.scale);
        
        // All three paints must be ready before initLabels, which measures text with them.
        // rollStats has already run by then, because initLabels reads stats.
        descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.descPaint.setTypeface(SceneManager.typeface);
        this.descPaint.setColor(Color.rgb(0, 255, 255));
        this.descPaint.setTextSize(16f * this.scale);
        
        // ラベル系データ初期化
        initLabels();
        
        // 背景矩形関連
        this.backdropPaint = new Paint();
        this.backdropPaint.setColor(Color.argb(150, 51, 51, 51));
        this.backdropRect = new RectF(24f * this.scale, 0f, 424f * this.scale, 140f * this.scale);

        // タッチ処理
        this.touchRect = new RectF(163f * this.scale, 0f * this.scale, 420f * this.scale, 64f * this.scale);
    }
    
    private void rollStats()
    {
        // クラスID決定
        Random rand = new Random();
        // The class id is drawn from 0 to 7 and selects the base stats here and the class name
        // later.
        int classId = rand.nextInt(8);
        stats[6] = classId;
        
        // クラスの基礎ステータスに乱数で能力値を決定
        int[] base = SceneManager.getBaseStats(classId);
        // Each ability is the class base value plus GlContext.rollDice(3, 4); every rollStats call
        // makes a fresh Random.
        for (int i = 0; i < 6; i++)
        	stats[i] = GlContext.rollDice(3, 4) + base[i];
        
        int[] names = { stats[0], stats[1], stats[2], stats[3], stats[4], stats[5] };
        // HP comes from SceneManager using the class id and a copy of the six abilities.
        stats[7] = SceneManager.calcHp(stats[6], names);
    }
    
    private void loadBitmaps()
    {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // ビットマップ読み込み
        underbarLarge = ResourceHelper.loadBitmap(R.drawable.pop_underbar_184);
        underbarSmall = ResourceHelper.loadBitmap(R.drawable.pop_underbar_120);
        dividerBitmap = ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);
        
        // ソース描画情報を初期化
        underbarSmallSrc = new Rect(0, 8, 120, 16);
        underbarSmallDest = new RectF(26f * scale, 32f * scale, 146f * scale, 40f * scale);
        underbarLargeSrc = new Rect(0, 16, 184, 24);
        underbarLargeDest = new RectF(163f * scale, 32f * scale, 420f * scale, 40f * scale);
        // The header underlines use rows 8 to 16 of the small image and rows 16 to 24 of the large
        // one, while the six ability bars use rows 0 to 8 of the small image.
        barSrc = new Rect(0, 0, 120, 8);
        float[] xs = { 26f * scale, 163f * scale, 300f * scale };
        float[] ys = { 80f * scale, 120f * scale };

        for (int i = 0; i < 6; i++)
        {
        	// Column comes from i % 3 and row from i / 3. For example, ability 4 lands in column 1
        	// at x 163 and row 1 at y 120, times scale.
        	float left = xs[i % 3];
        	float right = left + 120f * scale;
        	float top = ys[i / 3];
        	float bottom = top + 8f * scale;
        	barRects[i] = new RectF(left, top, right, bottom);
        }
        
        // 水平線
        dividerSrc = new Rect(0, 0, 448, 2);
        // The divider spans the full width on the view's last two unit rows, 142 to 144.
        dividerDest = new RectF(0f * scale, 142f * scale, 448f * scale, 144f * scale);
    }
    
    private void initLabels()
    {
        descText = ResourceHelper.getString(R.string.show_des_a);
        // The description is right-aligned so that it ends at 418 units.
        descX = 418f * scale - descPaint.measureText(descText);
        
        // ラベル系の文字列
        hpLabel = ResourceHelper.getString(R.string.label_hp);
        classLabel = ResourceHelper.getString(R.string.label_class);
        statLabels[0] = ResourceHelper.getString(R.string.label_str);
        statLabels[1] = ResourceHelper.getString(R.string.label_int);
        statLabels[2] = ResourceHelper.getString(R.string.label_vit);
        statLabels[3] = ResourceHelper.getString(R.string.label_mnd);
        statLabels[4] = ResourceHelper.getString(R.string.label_dex);
        statLabels[5] = ResourceHelper.getString(R.string.label_agi);
        
        // HP・クラス名の文字列
        hpText = Integer.toString(stats[7]);
        classNameText = ResourceHelper.getStringByNameIndex("class_name_", stats[6]);
        
        // 能力値文字列
        statValues[0] = Integer.toString(stats[0]);
        statValues[1] = Integer.toString(stats[1]);
        statValues[2] = Integer.toString(stats[2]);
        statValues[3] = Integer.toString(stats[3]);
        statValues[4] = Integer.toString(stats[4]);
        statValues[5] = Integer.toString(stats[5]);
        
        // 上段の描画位置
        baselineY = 30f * scale;
        hpLabelX = 26f * scale;
        classLabelX = 163f * scale;
        // The HP value is right-aligned to end at 144 units, the same edge as the first ability
        // column.
        hpValueX = 144f * scale - valuePaint.measureText(hpText);

        // クラス名はクラスラベルおよびクラス説明の中央に配置
        float classNameRight = classLabelX + labelPaint.measureText(classLabel);
        // The class name is centred halfway between the end of the class label and the start of
        // the description. With the label ending at 203 and descX at 343, the centre is 273.
        classNameCenterX = classNameRight + (descX - classNameRight) / 2;
        classNameX = classNameCenterX - labelPaint.measureText(classNameText) / 2;

        // ステータス欄
        float[] labelLeft = { 26f * scale, 163f * scale, 300f * scale };
        float[] valueRight = { 144f * scale, 281f * scale, 418f * scale };
        float[] rowTops = { 78f * scale, 118f * scale };

        for (int i = 0; i < 6; i++)
        {
        	int axis = i % 3;
        	labelXs[i] = labelLeft[axis];
        	// Values end at their column's right edge, so each x depends on the number's width;
        	// labels start at the column's left edge.
        	valueXs[i] = valueRight[axis] - valuePaint.measureText(statValues[i]);
        	int line = i / 3;
        	rowYs[i] = rowTops[line];
        }
    }
    
    public void reroll()
    {
        // ステータス再計算
        rollStats();
        
        // HPとクラス名
        hpText = Integer.toString(stats[7]);
        classNameText = ResourceHelper.getStringByNameIndex("class_name_", stats[6]);
        
        // 能力値文字列
        statValues[0] = Integer.toString(stats[0]);
        statValues[1] = Integer.toString(stats[1]);
        statValues[2] = Integer.toString(stats[2]);
        statValues[3] = Integer.toString(stats[3]);
        statValues[4] = Integer.toString(stats[4]);
        statValues[5] = Integer.toString(stats[5]);
        
        // Label and description positions do not depend on the roll, so only the value and
        // class-name positions are measured again.
        hpValueX = 144f * scale - valuePaint.measureText(hpText);
        classNameX = classNameCenterX - labelPaint.measureText(classNameText) / 2;

        // ステータス欄
        float[] valueRight = { 144f * scale, 281f * scale, 418f * scale };
        for (int i = 0; i < 6; i++)
        {
        	int axis = i % 3;
        	valueXs[i] = valueRight[axis] - valuePaint.measureText(statValues[i]);
        }
        // A redraw is requested because the new values only appear on the next onDraw.
        invalidate();
    }
    
    public int[] getStats()
    {
    	// Returns the internal array itself, so a later reroll changes what any holder of it sees.
    	return stats;
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
    	// The three bitmaps are recycled below, so the view must not be drawn after detach.
    	super.onDetachedFromWindow();

        // ビットマップ解放
        underbarLarge.recycle();
        underbarLarge = null;
        underbarSmall.recycle();
        underbarSmall = null;
        dividerBitmap.recycle();
        dividerBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // 背景画像
    	canvas.drawRect(backdropRect, backdropPaint);
        // Drawing order matters: the panel goes first, then the bar images, then all text on top.
        canvas.drawBitmap(underbarSmall, underbarSmallSrc, underbarSmallDest, bitmapPaint);
        canvas.drawBitmap(underbarLarge, underbarLargeSrc, underbarLargeDest, bitmapPaint);
        for (int i = 0; i < 6; i++)
        	canvas.drawBitmap(underbarSmall, barSrc, barRects[i], bitmapPaint);
        canvas.drawBitmap(dividerBitmap, dividerSrc, dividerDest, bitmapPaint);

        // HP・クラスラベル
        canvas.drawText(hpLabel, hpLabelX, baselineY, labelPaint);
        canvas.drawText(hpText, hpValueX, baselineY, valuePaint);
        canvas.drawText(classLabel, classLabelX, baselineY, labelPaint);
        canvas.drawText(classNameText, classNameX, baselineY, labelPaint);
        
        // 6項目のラベルと数値を表示
        for (int i = 0; i < 6; i++)
        {
        	canvas.drawText(statLabels[i], labelXs[i], rowYs[i], labelPaint);
            canvas.drawText(statValues[i], valueXs[i], rowYs[i], valuePaint);
        }
        
        // The description shares the baseline of the HP and class row.
        canvas.drawText(descText, descX, baselineY, descPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(width, height);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	switch (event.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		// touchRect spans about 163 to 420 units across and 0 to 64 down, covering the class
    		// label, class name and description.
    		if (touchRect.contains(event.getX(), event.getY()))
    			pressed = true;
    		break;
    	case MotionEvent.ACTION_CANCEL:
    	// Cancel is handled like up, so the class info still opens if the last point lies inside
    	// the area.
    	case MotionEvent.ACTION_UP:
    		if (pressed)
    		{
    			if (touchRect.contains(event.getX(), event.getY()))
    			{
	    			// The parent is cast to StatusPopup2; any other parent would throw
	    			// ClassCastException here.
	    			StatusPopup2 popup = (StatusPopup2)getParent();
	    			popup.showClassInfo(stats[6]);
    			}
    			pressed = false;
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		if (pressed)
    			if (!touchRect.contains(event.getX(), event.getY()))
    				pressed = false;
    		break;
    	default:
    		break;
    	}
    	// Returning true for every action, including a down outside the area, keeps this view
    	// receiving the rest of each gesture.
    	return true;
    }
}
