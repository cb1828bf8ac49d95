/*
 * Draws a fixed-size status sheet in four titled sections of label and value pairs over underbar
 * strips, built from the int[][] passed to the constructor. The constructor does all the layout
 * once: initRects places bars and headings, initTexts formats values and computes text positions,
 * and initPaths builds the shaded panels and their edge lines. onDraw then only replays these
 * precomputed coordinates. All positions are design pixels times scale, and onMeasure reports 448
 * by 984 times scale whatever the parent offers.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

public final class StatsView extends View {
    private float scale;
    private int width, height;
    private Paint bitmapPaint, textPaint, strokePaint, backgroundPaint;
    
    private Bitmap subtitleBitmap, underbarBitmap, smallUnderbarBitmap;
    /**
     * Source bands of the subtitle sheet, one 26px-tall band per section heading.
     */
    private Rect[] subtitleSrcRects = new Rect[4];
    /**
     * The underbar sheets are stacks of 8px-tall strips: 11 strips 184px wide and 7 strips 120px
     * wide.
     */
    private Rect[] underbarSrcRects = new Rect[11];
    private Rect[] smallUnderbarSrcRects = new Rect[7];
    private RectF[] subtitleDstRects = new RectF[4];
    /**
     * Bar destinations for each section; index k in each rect array pairs with label and value
     * index k of the same section.
     */
    private RectF[] statDstRects = new RectF[6];
    private RectF[] infoDstRects = new RectF[6];
    private RectF[] elementDstRects = new RectF[9];
    private RectF[] statusDstRects = new RectF[18];
    private RectF[] classDstRects = new RectF[2];
    
    private String[] statLabels = new String[6],
                     combatLabels = new String[6],
                     elementLabels = new String[9],
                     statusLabels = new String[18],
                     classLabels = new String[2];
    /**
     * combatValues has 8 slots, but only indices 0 to 5 are filled and drawn.
     */
    private String[] statValues = new String[6],
                     combatValues = new String[8],
                     elementValues = new String[9],
                     statusValues = new String[18],
                     classValues = new String[2];
    
    /**
     * Label X and Y give where each label starts and its baseline. Value X is computed so the
     * value ends at its column's right edge, and values reuse their label's Y.
     */
    private float[] statLabelX = new float[6], 
                    statLabelY = new float[6],
                    statValueX = new float[6],
                    combatLabelX = new float[6],
                    combatLabelY = new float[6],
                    combatValueX = new float[6],
                    elementLabelX = new float[9],
                    elementLabelY = new float[9],
                    elementValueX = new float[9],
                    statusLabelX = new float[18],
                    statusLabelY = new float[18],
                    statusValueX = new float[18],
                    classLabelX = new float[2],
                    classLabelY = new float[2],
                    classValueX = new float[2];
    
    private RectF[] backgroundRects = new RectF[2];
    private Path[] gridPaths = new Path[4];
    
    /**
     * Reads values rows 0 (six base stats), 1 (at least ten combat numbers), 2, 3 and 4 (nine
     * each) and 6 (class and equipment indices). At scale 1 the view is 448x984.
     */
    StatsView(Context context, float scale, int[][] values) {
        super(context);
        
        this.scale = scale;
        this.width = (int)(448f * this.scale);
        this.height = (int)(984f * this.scale);
        initRects();
        initTexts(values);
        initPaths();
    }
    
    private void initRects() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        subtitleBitmap = ResourceHelper.loadBitmap(R.drawable.pop_status_subtitle);
        
        // Heading i comes from y i*26 to (i+1)*26 of a 136px-wide sheet; for example, i 2 gives y
        // 52 to 78.
        for(int i = 0; i < 4; i++) {
            subtitleSrcRects[i] = new Rect(0, 
                                           i * 26,
                                           136,
                                           (i + 1) * 26);
        }
        // Each heading is drawn at 136x26 design px, matching its source band, at y 4, 144, 324
        // and 552.
        subtitleDstRects[0] = new RectF( 20 * scale,
                                         4  * scale,
                                         156 * scale, 
                                         30  * scale);
        subtitleDstRects[1] = new RectF( 20 * scale,
                                         144 * scale,
                                         156 * scale, 
                                         170  * scale);
        subtitleDstRects[2] = new RectF( 20 * scale,
                                         324 * scale,
                                         156 * scale, 
                                         350  * scale);
        subtitleDstRects[3] = new RectF( 20 * scale,
                                         552 * scale,
                                         156 * scale, 
                                         578  * scale);
        
        underbarBitmap = ResourceHelper.loadBitmap(R.drawable.pop_underbar_184);
        
        // i<<3 is i*8, so strip 10 spans y 80 to 88.
        for(int i = 0; i < 11; i++) {
            underbarSrcRects[i] = new Rect(0, 
                                           i << 3,
                                           184,
                                           (i + 1) << 3);
        }
        smallUnderbarBitmap = ResourceHelper.loadBitmap(R.drawable.pop_underbar_120);
        
        for(int i = 0; i < 7; i++) {
            smallUnderbarSrcRects[i] = new Rect(0,
                                                i << 3,
                                                120,
                                                (i + 1) << 3);
        }
    	
        //stats
        float[] statOX = {26 * scale, 163 * scale, 300 * scale},
                statOY = {54 * scale, 94 * scale};
        
        // Three columns by two rows: i%3 picks the column and i/3 the row, so i 4 lands at x 163,
        // y 94 (times scale).
        for(int i = 0; i < 6; i++) {
        	float x = statOX[i % 3],
                  y = statOY[i / 3]; 
            
            statDstRects[i] = new RectF(x,
                                        y,
                                        x + 120 * scale,
                                        y + 8 * scale);
        }
        
        //combat r
        float[] combatOX = {26 * scale, 236 * scale},
                combatOY = {194 * scale, 234 * scale, 274 * scale};
        
        // Two columns by three rows: i 5 is column 1, row 2, at x 236, y 274.
        for(int i = 0; i < 6; i++) {
            float x = combatOX[i % 2],
                   y = combatOY[i / 2]; 
            
            infoDstRects[i] = new RectF(x,
                                        y,
                                        x + 184 * scale,
                                        y + 8 * scale);
        }
        
        //element r
        float[] elementOY = {374 * scale, 414 * scale, 454 * scale, 494 * scale, 534 * scale};
        int c = 0;
        
        // Ten two-column slots hold nine bars. Slot 3, the right side of the second row, is
        // skipped, so entries 0 to 2 fill rows 0 and 1 and entry 3 starts row 2 on the left. c
        // counts only placed entries. initTexts repeats this exact skip, so changing one requires
        // changing the other.
        for(int i = 0; i < 10; i++) {
        	if(i == 3) continue;
        	
        	float x = combatOX[i % 2],
                   y = elementOY[i / 2]; 
            
            elementDstRects[c++] = new RectF(x,
                                             y,
                                             x + 184 * scale,
                                             y + 8 * scale);
        }
        
        //status r
        float[] statusOY = {602 * scale, 642 * scale, 682 * scale, 722 * scale, 762 * scale, 802 * scale, 842 * scale, 882 * scale, 922 * scale, 962 * scale};
        c = 0;
        
        // The same skip over 19 slots places 18 entries: entry 3 goes to slot 4 (row 2, left) and
        // entry 17 to slot 18 (row 9, left, at y 962).
        for(int i = 0; i < 19; i++) {
            if(i == 3) continue;
            
            float x = combatOX[i % 2],
                   y = statusOY[i / 2]; 
            
            statusDstRects[c++] = new RectF(x,
                                            y,
                                            x + 184 * scale,
                                            y + 8 * scale);
        }
        
        //others r
        classDstRects[0] = new RectF(statOX[1],
                                     134 * scale,
                                     420 * scale,
                                     142 * scale);
        // Both class bars end at x 420, so they differ in length: the first starts at column 163
        // and the second at 236.
        classDstRects[1] = new RectF(combatOX[1],
                                     314 * scale,
                                     420 * scale,
                                     322 * scale);
    }
    
    /**
     * Also creates textPaint, whose 20*scale text size every measureText call below depends on.
     */
    private void initTexts(int[][] values) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(SceneManager.typeface);
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setTextSize(20 * scale);
        
        // 1. base stat
        statLabels[0] = ResourceHelper.getString(R.string.label_str);
        statLabels[1] = ResourceHelper.getString(R.string.label_int);
        statLabels[2] = ResourceHelper.getString(R.string.label_vit);
        statLabels[3] = ResourceHelper.getString(R.string.label_mnd);
        statLabels[4] = ResourceHelper.getString(R.string.label_dex);
        statLabels[5] = ResourceHelper.getString(R.string.label_agi);
        
        for(int i = 0; i < 6; i++) {
        	statValues[i] = Integer.toString(values[0][i]);
        }
        
        float[] statLX = {26 * scale, 163 * scale, 300 * scale},
                statVX = {144 * scale, 281 * scale, 418 * scale},
                statLY = {52 * scale, 92 * scale}; 
        
        // Value X subtracts the measured width from the column's right edge, so at scale 1 a
        // 120px-wide value in column 0 runs from 24 to 144. Label baselines sit 2px above their
        // bars.
        for(int i = 0; i < 6; i++) { //order <- y
        	int j = i % 3;
        	statLabelX[i] = statLX[j];
        	statValueX[i] = statVX[j] - textPaint.measureText(statValues[i]);
        	statLabelY[i] = statLY[i / 3];
        }
        
        // 2. combat r
        combatLabels[0] = ResourceHelper.getString(R.string.label_atk);
        combatLabels[1] = ResourceHelper.getString(R.string.label_mag);
        combatLabels[2] = ResourceHelper.getString(R.string.label_def);
        combatLabels[3] = ResourceHelper.getString(R.string.label_res);
        combatLabels[4] = ResourceHelper.getString(R.string.label_hit);
        combatLabels[5] = ResourceHelper.getString(R.string.label_eva);
        
        // values[1] begins with two dice triples of count, sides and bonus. {2,6,3} gives "2d6+3";
        // a bonus of -1 gives "2d6-1" because Integer.toString keeps the minus sign; a bonus of 0
        // is left off.
        int bonus = values[1][2];
        if(bonus > 0) combatValues[0] = values[1][0] + "d" + values[1][1] + "+" + bonus;
        else if(bonus < 0) combatValues[0] = values[1][0] + "d" + values[1][1] + Integer.toString(bonus);
        else combatValues[0] = values[1][0] + "d" + values[1][1];
        bonus = values[1][5];
        if(bonus > 0) combatValues[1] = values[1][3] + "d" + values[1][4] + "+" + bonus;
        else if(bonus < 0) combatValues[1] = values[1][3] + "d" + values[1][4] + Integer.toString(bonus);
        else combatValues[1] = values[1][3] + "d" + values[1][4];
        // The remaining four combat values come from values[1][6] to values[1][9], offset by 4
        // from their display index.
        for(int i = 2; i < 6; i++) combatValues[i] = Integer.toString(values[1][i + 4]);
        
        float[] infoLX = {26 * scale, 236 * scale},
        		infoVX = {208 * scale, 418 * scale},
        		infoLY = {192 * scale, 232 * scale, 272 * scale};
        for(int i = 0; i < 6; i++) {
        	int j = i % 2;
        	combatLabelX[i] = infoLX[j];
        	combatValueX[i] = infoVX[j] - textPaint.measureText(combatValues[i]);
        	combatLabelY[i] = infoLY[i / 2];
        }
        
        // 3. element r
        elementLabels[0] = ResourceHelper.getString(R.string.label_slash);
        elementLabels[1] = ResourceHelper.getString(R.string.label_strike);
        elementLabels[2] = ResourceHelper.getString(R.string.label_pierce);
        elementLabels[3] = ResourceHelper.getString(R.string.label_fire);
        elementLabels[4] = ResourceHelper.getString(R.string.label_water);
        elementLabels[5] = ResourceHelper.getString(R.string.label_earth);
        elementLabels[6] = ResourceHelper.getString(R.string.label_wind);
        elementLabels[7] = ResourceHelper.getString(R.string.label_light);
        elementLabels[8] = ResourceHelper.getString(R.string.label_darkness);
        
        for(int i = 0; i < 9; i++) {
            elementValues[i] = Integer.toString(values[2][i]);
        }
        
        float[] elementLY = {372 * scale, 412 * scale, 452 * scale, 492 * scale, 532 * scale};
        int c = 0;
        // Mirrors the slot skip in initRects, so each element text lands on its own bar.
        for(int i = 0; i < 10; i++) { //order <- y
            if(i == 3) continue;
            
            int j = i % 2;
            elementLabelX[c] = infoLX[j];
            elementValueX[c] = infoVX[j] - textPaint.measureText(elementValues[c]);
            elementLabelY[c++] = elementLY[i / 2];
        }
        
        // 4. status r
        statusLabels[0] = ResourceHelper.getString(R.string.label_slash);
        statusLabels[1] = ResourceHelper.getString(R.string.label_strike);
        statusLabels[2] = ResourceHelper.getString(R.string.label_pierce);
        statusLabels[3] = ResourceHelper.getString(R.string.label_fire);
        statusLabels[4] = ResourceHelper.getString(R.string.label_water);
        statusLabels[5] = ResourceHelper.getString(R.string.label_earth);
        statusLabels[6] = ResourceHelper.getString(R.string.label_wind);
        statusLabels[7] = ResourceHelper.getString(R.string.label_light);
        statusLabels[8] = ResourceHelper.getString(R.string.label_darkness);
        statusLabels[9] = ResourceHelper.getString(R.string.label_stun);
        statusLabels[10] = ResourceHelper.getString(R.string.label_poison);
        statusLabels[11] = ResourceHelper.getString(R.string.label_blind);
        statusLabels[12] = ResourceHelper.getString(R.string.label_paralysis);
        statusLabels[13] = ResourceHelper.getString(R.string.label_daze);
        statusLabels[14] = ResourceHelper.getString(R.string.label_terror);
        statusLabels[15] = ResourceHelper.getString(R.string.label_charm);
        statusLabels[16] = ResourceHelper.getString(R.string.label_drain);
        statusLabels[17] = ResourceHelper.getString(R.string.label_faint);
        
        c = 0;
        // The 18 status values join two rows: values[3] fills entries 0 to 8 and values[4] fills
        // entries 9 to 17.
        for(int i = 0; i < 9; i++) {
            statusValues[c++] = Integer.toString(values[3][i]);
        }
        for(int i = 0; i < 9; i++) {
            statusValues[c++] = Integer.toString(values[4][i]);
        }
        
        float[] statusLY = {600 * scale, 640 * scale, 680 * scale, 720 * scale, 760 * scale, 800 * scale, 840 * scale, 880 * scale, 920 * scale, 960 * scale};
        c = 0;
        // The same 19-slot walk, skipping slot 3, as the status bars in initRects.
        for(int i = 0; i < 19; i++) { //order <- y
            if(i == 3) continue;
            
            int j = i % 2;
            statusLabelX[c] = infoLX[j];
            statusValueX[c] = infoVX[j] - textPaint.measureText(statusValues[c]);
            statusLabelY[c++] = statusLY[i / 2];
        }
        
        // 5. others
        classLabels[0] = ResourceHelper.getString(R.string.label_class);
        classLabels[1] = ResourceHelper.getString(R.string.label_weight);
        classLabelX[0] = statLX[1];
        classLabelX[1] = infoLX[1];
        classLabelY[0] = 132 * scale;
        classLabelY[1] = 312 * scale;
        
        // Class and equipment names are looked up by index from values[6] using name prefixes.
        classValues[0] = ResourceHelper.getStringByNameIndex("class_name_", values[6][0]);
        float w = textPaint.measureText(classLabels[0]);
        
        // centre the class name in the space right of its label
        float x1 = classLabelX[0] + w,
               x2 = x1 + (257 * scale - w) / 2;
        
        // The label starts at 163, and the span ends at 163+257 = 420. At scale 1 with a 60px
        // label, x1 is 223 and x2 is 321.5, the midpoint of 223 and 420; half the value's width is
        // subtracted to centre it there.
        classValueX[0] = x2 - textPaint.measureText(classValues[0]) / 2;
        
        classValues[1] = ResourceHelper.getStringByNameIndex("equipment_type_", values[6][1]);
        // The equipment type is right-aligned like the other values.
        classValueX[1] = infoVX[1] - textPaint.measureText(classValues[1]);
    }
    
    private void initPaths() {
        backgroundPaint = new Paint();
        // Translucent grey fill at alpha 150 of 255.
        backgroundPaint.setColor(Color.argb(150, 51, 51, 51));
        
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1f * scale);
        strokePaint.setColor(Color.rgb(144, 144, 144));
        
        float l = 15 * scale,
              r = 433 * scale,
              t = 18 * scale,
              d = 158 * scale,
              t2 = 340 * scale,
              d2 = 568 * scale;
        
        // Shaded panels cover only the first section (y 18 to 158) and the third (y 340 to 568);
        // the four paths trace each panel's top and bottom edges.
        backgroundRects[0] = new RectF(l, t, r, d);
        backgroundRects[1] = new RectF(l, t2, r, d2);
        
        for(int i = 0; i < 4; i++) gridPaths[i] = new Path();    
        
        gridPaths[0].moveTo(l, t);
        gridPaths[0].lineTo(r, t);
        gridPaths[1].moveTo(l, d);
        gridPaths[1].lineTo(r, d);
        gridPaths[2].moveTo(l, t2);
        gridPaths[2].lineTo(r, t2);
        gridPaths[3].moveTo(l, d2);
        gridPaths[3].lineTo(r, d2);
    }
    
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are loaded only in the constructor, so once recycled and nulled here they are
        // not reloaded.
        subtitleBitmap.recycle();
        subtitleBitmap = null;
        underbarBitmap.recycle();
        underbarBitmap = null;
        smallUnderbarBitmap.recycle();
        smallUnderbarBitmap = null;
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        // Panels are drawn first so that lines, bars and text appear on top of them.
        for(int i = 0; i < 2; i++) {
            canvas.drawRect(backgroundRects[i], backgroundPaint);
        }
        
        // Edge line i and heading i share one loop because both arrays have exactly four entries.
        for(int i = 0; i < 4; i++) {
            canvas.drawPath(gridPaths[i], strokePaint);
            canvas.drawBitmap(subtitleBitmap, subtitleSrcRects[i], subtitleDstRects[i], bitmapPaint);
        }
        
        for(int i = 0; i < 6; i++) {
            // Every base stat uses strip 0 of the 120px sheet, scaled into its bar.
            canvas.drawBitmap(smallUnderbarBitmap, smallUnderbarSrcRects[0], statDstRects[i], bitmapPaint);
            canvas.drawText(statLabels[i], statLabelX[i], statLabelY[i], textPaint);
            canvas.drawText(statValues[i], statValueX[i], statLabelY[i], textPaint);
        }
        
        for(int i = 0; i < 6; i++) {
            canvas.drawBitmap(underbarBitmap, underbarSrcRects[0], infoDstRects[i], bitmapPaint);
            canvas.drawText(combatLabels[i], combatLabelX[i], combatLabelY[i], textPaint);
            canvas.drawText(combatValues[i], combatValueX[i], combatLabelY[i], textPaint);
        }
        
        for(int i = 0; i < 3; i++) {
            canvas.drawBitmap(underbarBitmap, underbarSrcRects[0], elementDstRects[i], bitmapPaint);
            canvas.drawText(elementLabels[i], elementLabelX[i], elementLabelY[i], textPaint);
            canvas.drawText(elementValues[i], elementValueX[i], elementLabelY[i], textPaint);
        }
        // Entries 3 to 8 use strips 5 to 10 (i+2), one strip each, while entries 0 to 2 use strip
        // 0.
        for(int i = 3; i < 9; i++) {
            canvas.drawBitmap(underbarBitmap, underbarSrcRects[i + 2], elementDstRects[i], bitmapPaint);
            canvas.drawText(elementLabels[i], elementLabelX[i], elementLabelY[i], textPaint);
            canvas.drawText(elementValues[i], elementValueX[i], elementLabelY[i], textPaint);
        }
        
        for(int i = 0; i < 3; i++) {
            canvas.drawBitmap(underbarBitmap, underbarSrcRects[0], statusDstRects[i], bitmapPaint);
            canvas.drawText(statusLabels[i], statusLabelX[i], statusLabelY[i], textPaint);
            canvas.drawText(statusValues[i], statusValueX[i], statusLabelY[i], textPaint);
        }
        for(int i = 3; i < 9; i++) {
            canvas.drawBitmap(underbarBitmap, underbarSrcRects[i + 2], statusDstRects[i], bitmapPaint);
            canvas.drawText(statusLabels[i], statusLabelX[i], statusLabelY[i], textPaint);
            canvas.drawText(statusValues[i], statusValueX[i], statusLabelY[i], textPaint);
        }
        // Entries 9 to 17, filled from values[4], go back to strip 0.
        for(int i = 9; i < 18; i++) {
            canvas.drawBitmap(underbarBitmap, underbarSrcRects[0], statusDstRects[i], bitmapPaint);
            canvas.drawText(statusLabels[i], statusLabelX[i], statusLabelY[i], textPaint);
            canvas.drawText(statusValues[i], statusValueX[i], statusLabelY[i], textPaint);
        }
        
        // The class row uses strip 2 of the 184px sheet, scaled to its 257-unit-wide bar.
        canvas.drawBitmap(underbarBitmap, underbarSrcRects[2], classDstRects[0], bitmapPaint);
        canvas.drawText(classLabels[0], classLabelX[0], classLabelY[0], textPaint);
        canvas.drawText(classValues[0], classValueX[0], classLabelY[0], textPaint);
        
        canvas.drawBitmap(underbarBitmap, underbarSrcRects[0], classDstRects[1], bitmapPaint);
        canvas.drawText(classLabels[1], classLabelX[1], classLabelY[1], textPaint);
        canvas.drawText(classValues[1], classValueX[1], classLabelY[1], textPaint);
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view always takes its precomputed width and height.
        setMeasuredDimension(width, height);
    }
}
