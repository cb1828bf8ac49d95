/*
 * Draws a divider strip and one line of white text in a 448-unit-wide label whose height follows
 * the font. The constructor and setText both place the text by align: 0 starts it 24 units from
 * the left, 2 ends it at 424 units, and 1 centres it across 448. The height is fixed in the
 * constructor, so setText changes only the text and its x position.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;

public final class PopupLabelView extends View {
    private float scale;
    private int height;
    private int width;
    private Bitmap dividerBitmap;
    private Paint bitmapPaint;
    private Rect dividerSrc;
    private RectF dividerDest;
    private Paint textPaint;
    /**
     * Reused by setText, which empties and refills it in place.
     */
    private StringBuffer text;
    private float baseline;
    private float textSize;
    private float textX;
    private int align;

    PopupLabelView(Context context, float scale, String text, float xMargin, int align) {
        super(context);
        this.scale = scale;
        this.textSize = 18.0f;
        this.align = align;
        // Bitmap filtering is for the stretched divider.
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.dividerBitmap = ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);
        this.dividerSrc = new Rect(0, 0, 448, 2);
        this.dividerDest = new RectF(0.0f, 4.0f * this.scale, this.scale * 448.0f, 6.0f * this.scale);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTypeface(SceneManager.typeface);
        this.textPaint.setColor(Color.rgb(255, 255, 255));
        this.textPaint.setTextSize(this.textSize * this.scale);
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full line height; the glyph tops then sit
        // descent + 8·scale pixels down, below the divider that ends at 6·scale.
        this.baseline = (fontMetrics.descent - fontMetrics.ascent) + (8.0f * this.scale);
        this.text = new StringBuffer(text);
        // Any other align value leaves textX at 0.
        switch (this.align) {
            case 0:
                this.textX = 24.0f * this.scale;
                break;
            case 2:
                // Right alignment: a text 100 pixels wide at scale 1 gives textX = 424 - 100 =
                // 324, so it ends 24 units from the right edge.
                this.textX = (424.0f * this.scale) - this.textPaint.measureText(this.text.toString());
                break;
            case 1:
                // Centring: at scale 1 a 100-pixel text gives (448 - 100) / 2 = 174.
                this.textX = (this.scale * 448.0f) - this.textPaint.measureText(this.text.toString());
                this.textX /= 2.0f;
                break;
        }
        // Leaves 24 units of space below the baseline.
        this.height = (int) (this.baseline + (24.0f * this.scale));
        this.width = (int) (448.0f * this.scale);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.dividerBitmap, this.dividerSrc, this.dividerDest, this.bitmapPaint);
        canvas.drawText(this.text.toString(), this.textX, this.baseline, this.textPaint);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dividerBitmap.recycle();
        this.dividerBitmap = null;
    }

    public final int getLabelHeight() {
        return this.height;
    }

    /**
     * Recomputes textX for the new text but not the height, and does not invalidate, so the change
     * shows at the next redraw.
     */
    public final void setText(String text) {
        this.text.setLength(0);
        this.text.append(text);
        switch (this.align) {
            case 0:
                this.textX = this.scale * 24.0f;
                return;
            case 2:
                this.textX = (424.0f * this.scale) - this.textPaint.measureText(this.text.toString());
                return;
            case 1:
                this.textX = (this.scale * 448.0f) - this.textPaint.measureText(this.text.toString());
                this.textX /= 2.0f;
                return;
        }
    }
}
