/*
 * Draws a fixed 448-by-96-unit bar, scaled by scale, holding a thin divider strip and one or three
 * sprite buttons, and turns a completed tap into a call on the parent popup. The constructor lays
 * out a single close button. setMode replaces the sprite sheet and rebuilds the parallel arrays
 * normalRects, pressedRects, hitAreas and selected, which allocateArrays sizes from buttonCount.
 * onDraw picks each button's source rectangle from selected and pressedIndex. onTouchEvent moves
 * pressedIndex through down, move and up, and on a release inside the pressed button casts the
 * parent according to mode and calls its handler; both bitmaps are recycled when the view is
 * detached.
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
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class PopupBelongingsView extends View {
    /**
     * The mode values choose both the sprite row of the first button in setMode and which parent
     * method onTouchEvent calls; MODE_CLOSE is the starting mode.
     */
    private static final int MODE_DISCARD = 3;
    private static final int MODE_SELL = 4;
    private static final int MODE_STORE = 5;
    private static final int MODE_BT_DEFEND = 0;
    private static final int MODE_BT_MOVE = 1;
    private static final int MODE_USE_ITEM = 2;
    private static final int MODE_CLOSE = 100;
    /**
     * Multiplier from the 448-unit design width to pixels; every destination rectangle and the
     * measured size come from it, so scale 1.5 gives a 672 by 144 pixel bar.
     */
    private float scale;
    private int buttonCount;
    /**
     * Source rectangles inside buttonBitmap; entry i belongs to the button drawn into hitAreas[i],
     * with the normal sprite in the left column and the pressed sprite beside it in the same row.
     */
    private Rect[] normalRects;
    private Rect[] pressedRects;
    /**
     * Each entry is both where button i is drawn and where it accepts touches, so the visible
     * button and its touch target match.
     */
    private RectF[] hitAreas;
    private int mode;
    /**
     * A selected button is drawn dimmed and ignores presses; allocateArrays replaces this array
     * with all-false flags, so flags set before a setMode call are lost.
     */
    private boolean[] selected;
    /**
     * Index of the button currently held down, or -1 when none is.
     */
    private int pressedIndex;
    private int width;
    private int height;
    private Bitmap dividerBitmap;
    private Rect dividerSrc;
    private RectF dividerDest;
    private Bitmap buttonBitmap;
    private Paint bitmapPaint;
    private Paint overlayPaint;

    PopupBelongingsView(Context context, float scale) {
        super(context);
        this.pressedIndex = -1;
        this.scale = scale;
        this.mode = MODE_CLOSE;
        this.width = (int) (448.0f * this.scale);
        this.height = (int) (96.0f * this.scale);
        // Bitmap filtering is for the sprites stretched into hitAreas.
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.overlayPaint = new Paint();
        // Black at alpha 120 of 255, laid over selected buttons to dim them.
        this.overlayPaint.setColor(Color.argb(120, 0, 0, 0));
        this.dividerBitmap = ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);
        this.dividerSrc = new Rect(0, 0, 448, 2);
        // The 448-by-2 divider sprite is stretched to the full scaled width in the strip from 4 to
        // 6 units down.
        this.dividerDest = new RectF(0.0f, 4.0f * this.scale, this.scale * 448.0f, 6.0f * this.scale);
        this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_close_180);
        // The starting layout is the same as the MODE_CLOSE case of setMode, without the recycle
        // of an earlier bitmap.
        this.buttonCount = 1;
        allocateArrays();
        this.normalRects[0] = new Rect(0, 0, 180, 58);
        this.pressedRects[0] = new Rect(180, 0, 360, 58);
        // The 180-unit close button is centred: (448 - 180) / 2 = 134, so it spans 134 to 314, and
        // its height 74 - 16 = 58 matches the sprite rows.
        this.hitAreas[0] = new RectF(134.0f * this.scale, 16.0f * this.scale, 314.0f * this.scale, 74.0f * this.scale);
    }

    /**
     * Recycles the current button sheet before loading the next one, then rebuilds all four arrays
     * for the new mode; because the arrays are reallocated, selected flags must be set again
     * afterwards.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.buttonBitmap.recycle();
        this.buttonBitmap = null;
        this.normalRects = null;
        this.pressedRects = null;
        this.hitAreas = null;
        // The five three-button modes load the same sheet and differ only in the sheet row used
        // for button 0; buttons 1 and 2 take rows 0 to 58 and 58 to 116 in each of them.
        switch (this.mode) {
            case MODE_BT_DEFEND /*0*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_belongings);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 116, 130, 174);
                this.pressedRects[0] = new Rect(130, 116, 260, 174);
                this.normalRects[1] = new Rect(0, 0, 130, 58);
                this.pressedRects[1] = new Rect(130, 0, 260, 58);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                // Three 130-unit buttons with 8-unit gaps: 21 + 130 = 151, 151 + 8 = 159, 159 +
                // 130 = 289, 289 + 8 = 297, 297 + 130 = 427, leaving 21 units at each edge of the
                // 448-unit bar.
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_BT_MOVE /*1*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_belongings);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 522, 130, 580);
                this.pressedRects[0] = new Rect(130, 522, 260, 580);
                this.normalRects[1] = new Rect(0, 0, 130, 58);
                this.pressedRects[1] = new Rect(130, 0, 260, 58);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_DISCARD /*3*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_belongings);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 464, 130, 522);
                this.pressedRects[0] = new Rect(130, 464, 260, 522);
                this.normalRects[1] = new Rect(0, 0, 130, 58);
                this.pressedRects[1] = new Rect(130, 0, 260, 58);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_SELL /*4*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_belongings);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 174, 130, 232);
                this.pressedRects[0] = new Rect(130, 174, 260, 232);
                this.normalRects[1] = new Rect(0, 0, 130, 58);
                this.pressedRects[1] = new Rect(130, 0, 260, 58);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_STORE /*5*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_belongings);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 232, 130, 290);
                this.pressedRects[0] = new Rect(130, 232, 260, 290);
                this.normalRects[1] = new Rect(0, 0, 130, 58);
                this.pressedRects[1] = new Rect(130, 0, 260, 58);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            // Rebuilds the same single close button as the constructor.
            case MODE_CLOSE /*100*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_close_180);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 180, 58);
                this.pressedRects[0] = new Rect(180, 0, 360, 58);
                this.hitAreas[0] = new RectF(134.0f * this.scale, this.scale * 16.0f, 314.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_USE_ITEM /*2*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_belongings);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 406, 130, 464);
                this.pressedRects[0] = new Rect(130, 406, 260, 464);
                this.normalRects[1] = new Rect(0, 0, 130, 58);
                this.pressedRects[1] = new Rect(130, 0, 260, 58);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            default:
                return;
        }
    }

    /**
     * Must run after buttonCount is set, since all four arrays take their length from it; the new
     * selected array starts all false.
     */
    private void allocateArrays() {
        this.normalRects = new Rect[this.buttonCount];
        this.pressedRects = new Rect[this.buttonCount];
        this.hitAreas = new RectF[this.buttonCount];
        this.selected = new boolean[this.buttonCount];
    }

    /**
     * Indices at or past the current button count are ignored, while a negative index throws
     * ArrayIndexOutOfBoundsException. Nothing here invalidates, so the flag shows at the next
     * redraw.
     */
    public final void setSelected(int index, boolean flag) {
        if (index < this.selected.length) {
            this.selected[index] = flag;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and reports the scaled 448-by-96 size.
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.dividerBitmap, this.dividerSrc, this.dividerDest, this.bitmapPaint);
        for (int i = 0; i < this.buttonCount; i++) {
            // Selected outranks pressed: a selected button shows its normal sprite under the dark
            // overlay, a pressed one its pressed sprite, and any other its normal sprite.
            if (this.selected[i]) {
                canvas.drawBitmap(this.buttonBitmap, this.normalRects[i], this.hitAreas[i], this.bitmapPaint);
                canvas.drawRect(this.hitAreas[i], this.overlayPaint);
            } else if (i == this.pressedIndex) {
                canvas.drawBitmap(this.buttonBitmap, this.pressedRects[i], this.hitAreas[i], this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.buttonBitmap, this.normalRects[i], this.hitAreas[i], this.bitmapPaint);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pixel memory of both bitmaps at detach and drops the references.
        this.dividerBitmap.recycle();
        this.dividerBitmap = null;
        if (this.buttonBitmap != null) {
            this.buttonBitmap.recycle();
            this.buttonBitmap = null;
        }
    }

    // A release inside the pressed button passes its index to the parent popup of the current mode.
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int i;
        // Case 0 is ACTION_DOWN; because getAction is not masked, events from additional pointers
        // carry index bits and match none of the cases.
        switch (event.getAction()) {
            case 0:
                // The first unselected button whose area holds the touch becomes pressed; a touch
                // outside every button, or on a selected one, leaves pressedIndex at -1 and the
                // later release does nothing.
                for (i = 0; i < this.buttonCount; i++) {
                    if (this.hitAreas[i].contains(event.getX(), event.getY()) && !this.selected[i]) {
                        this.pressedIndex = i;
                        invalidate();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP /*1*/:
            // A cancel goes down the same path as a release, so it too fires the handler when its
            // coordinates lie inside the pressed button.
            case MotionEvent.ACTION_CANCEL /*3*/:
                if (this.pressedIndex >= 0) {
                    if (this.hitAreas[this.pressedIndex].contains(event.getX(), event.getY())) {
                        // The parent must be the popup type the mode expects, or the cast in that
                        // case throws ClassCastException.
                        BaseOverlayLayout parent = (BaseOverlayLayout) getParent();
                        switch (this.mode) {
                            // Modes 0 and 1 share one handler and differ only in the flag, true
                            // for MODE_BT_DEFEND and false for MODE_BT_MOVE.
                            case MODE_BT_DEFEND /*0*/:
                                ((ItemSelectPopup) parent).onAction(this.pressedIndex, true);
                                break;
                            case MODE_BT_MOVE /*1*/:
                                ((ItemSelectPopup) parent).onAction(this.pressedIndex, false);
                                break;
                            case MODE_USE_ITEM /*2*/:
                                ((ItemSelectPopup2) parent).onActionChosen(this.pressedIndex);
                                break;
                            case MODE_DISCARD /*3*/:
                                ((ItemSelectPopup2) parent).onDropChosen(this.pressedIndex);
                                break;
                            case MODE_SELL /*4*/:
                                ((ItemSelectPopup2) parent).onStoreChosen(this.pressedIndex);
                                break;
                            case MODE_STORE /*5*/:
                                ((ItemSelectPopup2) parent).onTakeChosen(this.pressedIndex);
                                break;
                            // The close mode needs no index; it only calls setActive(true) on the
                            // parent.
                            case MODE_CLOSE /*100*/:
                                parent.setActive(true);
                                break;
                        }
                        // The press is cleared after the handler runs, so the button is drawn
                        // unpressed again.
                        clearPressed();
                        break;
                    }
                    // A release outside the pressed button drops the tap without calling the
                    // parent.
                    clearPressed();
                }
                break;
            case MotionEvent.ACTION_MOVE /*2*/:
                // Sliding off the pressed button cancels it for good; sliding back does not
                // re-press it, since only a down event sets pressedIndex.
                if (this.pressedIndex >= 0 && !this.hitAreas[this.pressedIndex].contains(event.getX(), event.getY())) {
                    clearPressed();
                    break;
                }
        }
        // Returning true on every event keeps the gesture routed here, which the move and up cases
        // rely on.
        return true;
    }

    /**
     * Resets to no pressed button and requests a redraw so the pressed sprite disappears.
     */
    private void clearPressed() {
        this.pressedIndex = -1;
        invalidate();
    }

    /**
     * The scaled height the parent can use to place the bar; it equals the measured height.
     */
    public final int getBarHeight() {
        return this.height;
    }
}
