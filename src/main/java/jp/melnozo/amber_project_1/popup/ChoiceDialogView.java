/*
 * Draws a fixed-size skill confirmation panel with two buttons and tells its parent dialog which
 * button was released. The constructor works out every text position and bitmap rectangle once,
 * from the scale factor, the mode and the skill. onDraw only paints those stored values, switching
 * a button's source rectangle while pressedIndex points at it. onTouchEvent follows a single press
 * from down to up. In mode 0, a release inside the pressed button calls selectOption on the
 * parent, so the parent must be a SkillDialog. Both bitmaps are recycled when the view leaves its
 * window.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * 二択ダイアログです。Activityベースのダイアログではないため,
 * Overlayに貼り付けてください。サイズは固定です。
 */
public final class ChoiceDialogView extends View {
    /**
     * Reports the scaled 448 by 254 size whatever the parent's measure specs are, so the panel
     * never stretches. At scale 1.5 that is 672 by 381.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both bitmaps are recycled and dropped here, so onDraw cannot run afterwards. The view
        // must not be attached again after it is removed.
        frameBitmap.recycle();
        frameBitmap = null;
        buttonBitmap.recycle();
        buttonBitmap = null;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view as the target of the gesture, so the
        // later MOVE and UP events arrive here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // In the compact layout either button can be pressed. The two rectangles (122–180
                // and 184–242 in unscaled y) do not overlap, so at most one index is set.
                if (compact) {
                    for (int i = 0; i < 2; ++i) {
                        if (buttonRects[i].contains(event.getX(), event.getY())) {
                            pressedIndex = i;
                            invalidate();
                        }
                    }
                } else {
                    // In the full layout only the lower button reacts. Button 0 uses the same
                    // source rectangle for normal and pressed, so it looks the same either way.
                    if (buttonRects[1].contains(event.getX(), event.getY())) {
                        pressedIndex = 1;
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (pressedIndex >= 0) {
                    // The choice counts only if the pointer is still inside the button pressed at
                    // down time. Otherwise the press is just cleared.
                    if (buttonRects[pressedIndex].contains(event.getX(),
                            event.getY())) {
                        BaseOverlayLayout parent = (BaseOverlayLayout)getParent();
                        // Only mode 0 notifies the parent. In other modes a release just clears
                        // the press.
                        switch (mode) {
                            case 0 : {
                                // 押されたボタンを親へ通知
                                ((SkillDialog)parent).selectOption(pressedIndex);
                                break;
                            }
                        }
                        resetPressed();
                    } else {
                        resetPressed();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pressedIndex >= 0) {
                    // Sliding off the pressed button cancels it for good. Sliding back in does not
                    // restore it, because only ACTION_DOWN sets pressedIndex.
                    if (buttonRects[pressedIndex].contains(event.getX(), event.getY())
                            == false) {
                        resetPressed();
                    }
                }
                break;
            }
        }
        return true;
    }
    /*
     * ボタンの押下状態を解除して再描画します
     */
    private void resetPressed() {
        pressedIndex = -1;
        invalidate();
    }

    private float titleX, titleY, labelX, labelY, rightTextX, valueX, valueY;
    private Paint paint, textPaint;
    private Bitmap frameBitmap, buttonBitmap;
    private Rect frameRect, normalRects[], pressedRects[];
    private RectF frameRectF, buttonRects[];
    /**
     * pressedIndex is -1 while no button is held, otherwise 0 (upper) or 1 (lower). It indexes
     * buttonRects and both source-rectangle arrays.
     */
    private int height, width, pressedIndex = -1, mode;
    /**
     * Because of these empty defaults, outside mode 0 the label, value and right text draw nothing
     * and only the description shows.
     */
    private String description, labelText = "", valueText = "", rightText = "";
    private boolean compact;

    @Override
    protected final void onDraw(Canvas canvas) {
        // frame
        canvas.drawBitmap(frameBitmap, frameRect, frameRectF, paint);
        // Description & Target
        canvas.drawText(description, titleX, titleY, textPaint);
        canvas.drawText(rightText, rightTextX, titleY, textPaint);
        // Fee label
        canvas.drawText(labelText, labelX, labelY, textPaint);
        // Value
        canvas.drawText(valueText, valueX, valueY, textPaint);
        // buttons
        for (int i = 0; i < 2; ++i) {
            // Both buttons come from one sprite sheet. Only the source rectangle changes between
            // the normal and the pressed look.
            if (pressedIndex == i) {
                canvas.drawBitmap(buttonBitmap, pressedRects[i], buttonRects[i], paint);
            } else {
                canvas.drawBitmap(buttonBitmap, normalRects[i], buttonRects[i], paint);
            }
        }
    }

    public ChoiceDialogView(Context context, float scale, int mode,
            SkillData skill, boolean compact) {
        super(context);
        this.mode = mode;
        // Every layout number below is in units of a 448 by 254 design multiplied by scale, so at
        // scale 1 the bitmaps map to screen pixels one to one.
        width = (int)(448f * scale);
        height = (int)(254f * scale);
        this.compact = compact;
        // The description comes from the name-indexed string "skill_des_" with skill value 0 as
        // its index.
        description = ResourceHelper.getStringByNameIndex("skill_des_", skill.getValue(0));
        switch (mode) {
            case 0 : {
                labelText = ResourceHelper.getString(R.string.label_learn_fee);
                valueText =  ResourceHelper.formatStringInt(R.string.money_format,
                        skill.getValue(1));
                rightText = ResourceHelper.formatStringAndInt(R.string.target_usage_format,
                        ResourceHelper.getStringByNameIndex("target_",
                                skill.getValue(100)),
                        skill.getValue(2));
                break;
            }
        }

        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_item_frame_398_224);
        // The whole 398 by 224 frame image is drawn into a destination of the same unscaled size
        // (26..424 by 24..248), inset from the view's edges.
        frameRect = new Rect(0, 0, 398, 224);
        frameRectF = new RectF(26f * scale, 24f * scale, 424f * scale, 248f * scale);

        buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_skill);
        // The sheet is laid out in 130 by 58 cells. Column 0 holds the normal images, column 130
        // the pressed ones, and rows start at 0, 58, 116 and 174. The lower button always uses row
        // 116. The upper one uses row 0 in compact mode 0, row 58 in other compact modes, and row
        // 174 in the full layout.
        switch (mode) {
            case 0 : {
                if (compact) {
                    normalRects = new Rect[] {
                            new Rect(   0, 0,    130, 58),
                            new Rect(   0, 116,  130, 174),
                    };
                    pressedRects = new Rect[] {
                            new Rect(130, 0,    260, 58),
                            new Rect(130, 116,  260, 174),
                    };
                } else {
                    normalRects = new Rect[] {
                            new Rect(   0, 174,  130, 232),
                            new Rect(   0, 116,  130, 174),
                    };
                    pressedRects = new Rect[] {
                            new Rect(   0, 174,  130, 232),
                            new Rect(130, 116,  260, 174),
                    };
                }
                break;
            }
            default: {
                if (compact) {
                    normalRects = new Rect[] {
                            new Rect(   0, 58,   130, 116),
                            new Rect(   0, 116,  130, 174),
                    };
                    pressedRects = new Rect[] {
                            new Rect(130, 58,   260, 116),
                            new Rect(130, 116,  260, 174),
                    };
                } else {
                    normalRects = new Rect[] {
                            new Rect(130, 174,  260, 232),
                            new Rect(   0, 116,  130, 174),
                    };
                    pressedRects = new Rect[] {
                            new Rect(130, 174,  260, 232),
                            new Rect(130, 116,  260, 174),
                    };
                }
                break;
            }
        }
        buttonRects = new RectF[] {
                new RectF(29f * scale, 122f * scale, 159f * scale, 180f * scale),
                new RectF(29f * scale, 184f * scale, 159f * scale, 242f * scale),
        };

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(SceneManager.typeface);
        textPaint.setColor(ResourceHelper.getColor(R.color.commonColor));
        textPaint.setTextSize(18f * scale);
        titleX = 26f * scale;
        titleY = 22f * scale;
        // The text size is set just above before measuring, so the target text ends exactly at x =
        // 420 * scale. Measuring earlier would use the default size.
        rightTextX = (420f * scale) - textPaint.measureText(rightText);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontHeight = metrics.descent - metrics.ascent;
        labelX = 28f * scale;
        labelY = 76f * scale;
        // The value ends at x = 164 * scale and sits one font height plus 4 * scale below the
        // label baseline. For example, at scale 1 with a 24-pixel font height, labelY 76 gives
        // valueY 24 + 76 + 4 = 104.
        valueX = (164f * scale) - textPaint.measureText(valueText);
        valueY = fontHeight + (labelY + (4f * scale));
    }
}
