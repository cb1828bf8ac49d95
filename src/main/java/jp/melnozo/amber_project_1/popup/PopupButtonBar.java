/*
 * Draws a fixed 448-by-96-unit button bar, scaled by scale, with a divider strip and one to three
 * sprite buttons, and sends a completed tap to whichever popup type the mode belongs to. The
 * constructor picks the sprite sheet, button count and layout from the mode it is given, and
 * setMode swaps to one of three layouts at runtime and invalidates. Each layout fills the parallel
 * arrays normalRects, pressedRects, hitAreas and selected, sized by allocateArrays from
 * buttonCount. onDraw chooses each button's sprite from selected and pressedIndex, and
 * onTouchEvent tracks pressedIndex from down to up before casting the parent by mode and calling
 * its handler.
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

public final class PopupButtonBar extends View {
    /**
     * Mode values pick the layout in the constructor or setMode and the parent handler in
     * onTouchEvent; mode 5 is used as a bare literal in both switches.
     */
    private static final int MODE_B_YN = 1;
    private static final int MODE_B_STATUS = 2;
    private static final int MODE_A_NAME_SELECT = 3;
    private static final int MODE_A_FACE_STORE_SELECT = 4;
    private static final int MODE_C_STATUS = 7;
    private static final int MODE_A_FACE_BACK_SELECT = 8;
    private static final int MODE_D_YN = 9;
    private static final int MODE_D_CONFIRM = 10;
    private static final int MODE_D_MESSAGE = 11;
    private static final int MODE_A_DELETE_YN = 12;
    private static final int MODE_A_FACE_SELECT = 13;
    private static final int MODE_A_SOUND_CONFIG = 20;
    private static final int MODE_A_LEVEL_OPTION = 21;
    private static final int MODE_A_SWITCH_CONFIG = 22;
    private static final int MODE_B_up = 30;
    private static final int MODE_INFO_CLOSE = 100;
    /**
     * Multiplier from design units to pixels; with scale 2 the bar measures 896 by 192 pixels.
     */
    private float scale;
    private int mode;
    private int buttonCount;
    /**
     * Source rectangles inside buttonBitmap, one pair per button, with the pressed sprite beside
     * the normal one in the same row.
     */
    private Rect[] normalRects;
    private Rect[] pressedRects;
    /**
     * Each entry is both the destination of a button's sprite and its touch target.
     */
    private RectF[] hitAreas;
    /**
     * Selected buttons are drawn dimmed and ignore presses; every allocateArrays call resets them
     * all to false.
     */
    private boolean[] selected;
    /**
     * Index of the button held down, or -1 when none is.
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

    /**
     * Builds the layout for the given mode directly; unlike setMode there is no earlier sheet to
     * recycle.
     */
    PopupButtonBar(Context context, float scale, int mode) {
        super(context);
        this.pressedIndex = -1;
        this.scale = scale;
        this.mode = mode;
        this.width = (int) (448.0f * this.scale);
        this.height = (int) (96.0f * this.scale);
        // Bitmap filtering smooths the sprites stretched into hitAreas.
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.overlayPaint = new Paint();
        // Black at alpha 120 of 255, drawn over selected buttons.
        this.overlayPaint.setColor(Color.argb(120, 0, 0, 0));
        this.dividerBitmap = ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);
        this.dividerSrc = new Rect(0, 0, 448, 2);
        // Stretches the 448-by-2 divider sprite over the full width between 4 and 6 units down.
        this.dividerDest = new RectF(0.0f, 4.0f * this.scale, 448.0f * this.scale, this.scale * 6.0f);
        // Modes that share a case get identical layouts but can still reach different parents in
        // onTouchEvent; mode 2 has no case here and is built only by setMode.
        switch (this.mode) {
            case MODE_A_NAME_SELECT /*3*/:
            case 5:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_a);
                this.buttonCount = 2;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                this.normalRects[1] = new Rect(0, 58, 130, 116);
                this.pressedRects[1] = new Rect(130, 58, 260, 116);
                // Two 130-unit buttons 16 units apart, centred: 86 + 130 = 216, 216 + 16 = 232,
                // 232 + 130 = 362, leaving 86 units at each edge of the 448-unit bar.
                this.hitAreas[0] = new RectF(86.0f * this.scale, this.scale * 16.0f, 216.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(232.0f * this.scale, this.scale * 16.0f, 362.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_A_FACE_STORE_SELECT /*4*/:
            case MODE_A_FACE_BACK_SELECT /*8*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_a);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                // A single 130-unit button centred: (448 - 130) / 2 = 159, so it spans 159 to 289.
                this.hitAreas[0] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_INFO_CLOSE /*100*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_close_180);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 180, 58);
                this.pressedRects[0] = new Rect(180, 0, 360, 58);
                // The 180-unit close button spans (448 - 180) / 2 = 134 to 314.
                this.hitAreas[0] = new RectF(134.0f * this.scale, this.scale * 16.0f, 314.0f * this.scale, this.scale * 74.0f);
                return;
            // Modes 12, 22 and 30 share the yes/no sheet and the two-button layout.
            case MODE_A_DELETE_YN /*12*/:
            case MODE_A_SWITCH_CONFIG /*22*/:
            case MODE_B_up /*30*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_yn);
                this.buttonCount = 2;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                this.normalRects[1] = new Rect(0, 58, 130, 116);
                this.pressedRects[1] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(86.0f * this.scale, this.scale * 16.0f, 216.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(232.0f * this.scale, this.scale * 16.0f, 362.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_D_MESSAGE /*11*/:
                // Same 180-unit centred layout as the close button, drawn from the confirm sheet.
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_confirm);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 180, 58);
                this.pressedRects[0] = new Rect(180, 0, 360, 58);
                this.hitAreas[0] = new RectF(134.0f * this.scale, this.scale * 16.0f, 314.0f * this.scale, this.scale * 74.0f);
                return;
            // Modes 9 and 10 share the layout of modes 12, 22 and 30 but report to different popup
            // types.
            case MODE_D_YN /*9*/:
            case MODE_D_CONFIRM /*10*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_yn);
                this.buttonCount = 2;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                this.normalRects[1] = new Rect(0, 58, 130, 116);
                this.pressedRects[1] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(86.0f * this.scale, this.scale * 16.0f, 216.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(232.0f * this.scale, this.scale * 16.0f, 362.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_A_FACE_SELECT /*13*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_face_load);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                this.normalRects[1] = new Rect(0, 58, 130, 116);
                this.pressedRects[1] = new Rect(130, 58, 260, 116);
                this.normalRects[2] = new Rect(0, 116, 130, 174);
                this.pressedRects[2] = new Rect(130, 116, 260, 174);
                // Three 130-unit buttons 8 units apart: 21 to 151, 159 to 289 and 297 to 427,
                // leaving 21 units at each edge.
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            // Sound and level modes use the same two-button layout and sheet as modes 3 and 5.
            case MODE_A_SOUND_CONFIG /*20*/:
            case MODE_A_LEVEL_OPTION /*21*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_a);
                this.buttonCount = 2;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                this.normalRects[1] = new Rect(0, 58, 130, 116);
                this.pressedRects[1] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(86.0f * this.scale, this.scale * 16.0f, 216.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(232.0f * this.scale, this.scale * 16.0f, 362.0f * this.scale, this.scale * 74.0f);
                return;
            // Status layout: three buttons drawn from rows 0, 116 and 58 of the same sheet as
            // modes 3 and 5.
            case MODE_C_STATUS /*7*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_a);
                this.buttonCount = 3;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                // Buttons 1 and 2 take the sheet's third and second rows, so the middle button
                // shows the 116-to-174 sprite and the right one the 58-to-116 sprite.
                this.normalRects[1] = new Rect(0, 116, 130, 174);
                this.pressedRects[1] = new Rect(130, 116, 260, 174);
                this.normalRects[2] = new Rect(0, 58, 130, 116);
                this.pressedRects[2] = new Rect(130, 58, 260, 116);
                this.hitAreas[0] = new RectF(21.0f * this.scale, this.scale * 16.0f, 151.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(159.0f * this.scale, this.scale * 16.0f, 289.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[2] = new RectF(297.0f * this.scale, this.scale * 16.0f, 427.0f * this.scale, this.scale * 74.0f);
                return;
            case MODE_B_YN /*1*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_d);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 320, 58);
                this.pressedRects[0] = new Rect(320, 0, 640, 58);
                // One wide 320-unit button centred: (448 - 320) / 2 = 64, so it spans 64 to 384.
                this.hitAreas[0] = new RectF(64.0f * this.scale, this.scale * 16.0f, 384.0f * this.scale, this.scale * 74.0f);
                return;
            default:
                return;
        }
    }

    /**
     * Recycles the current sheet and rebuilds the arrays for modes 2, 100 or 1, then invalidates
     * so the new buttons show; rebuilding clears every selected flag.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.buttonBitmap.recycle();
        this.buttonBitmap = null;
        this.normalRects = null;
        this.pressedRects = null;
        this.hitAreas = null;
        switch (this.mode) {
            // Mode 2 is laid out only here; its two buttons sit in the two-button positions and
            // use rows 0 and 116 of their own sheet, skipping the second row.
            case MODE_B_STATUS /*2*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_b);
                this.buttonCount = 2;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 130, 58);
                this.pressedRects[0] = new Rect(130, 0, 260, 58);
                this.normalRects[1] = new Rect(0, 116, 130, 174);
                this.pressedRects[1] = new Rect(130, 116, 260, 174);
                this.hitAreas[0] = new RectF(86.0f * this.scale, this.scale * 16.0f, 216.0f * this.scale, this.scale * 74.0f);
                this.hitAreas[1] = new RectF(232.0f * this.scale, this.scale * 16.0f, 362.0f * this.scale, this.scale * 74.0f);
                break;
            case MODE_INFO_CLOSE /*100*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_close_180);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 180, 58);
                this.pressedRects[0] = new Rect(180, 0, 360, 58);
                this.hitAreas[0] = new RectF(134.0f * this.scale, this.scale * 16.0f, 314.0f * this.scale, this.scale * 74.0f);
                break;
            case MODE_B_YN /*1*/:
                this.buttonBitmap = ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_d);
                this.buttonCount = 1;
                allocateArrays();
                this.normalRects[0] = new Rect(0, 0, 320, 58);
                this.pressedRects[0] = new Rect(320, 0, 640, 58);
                this.hitAreas[0] = new RectF(64.0f * this.scale, this.scale * 16.0f, 384.0f * this.scale, this.scale * 74.0f);
                break;
        }
        invalidate();
    }

    /**
     * Must follow the setting of buttonCount, which fixes every array length; the fresh selected
     * array is all false.
     */
    private void allocateArrays() {
        this.normalRects = new Rect[this.buttonCount];
        this.pressedRects = new Rect[this.buttonCount];
        this.hitAreas = new RectF[this.buttonCount];
        this.selected = new boolean[this.buttonCount];
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the fixed scaled size regardless of the parent's specs.
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.dividerBitmap, this.dividerSrc, this.dividerDest, this.bitmapPaint);
        for (int i = 0; i < this.buttonCount; i++) {
            // Selected outranks pressed: a dimmed normal sprite first, then the pressed sprite,
            // otherwise the normal sprite.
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
        // Releases the pixel memory of both bitmaps on detach; buttonBitmap is still null if the
        // constructor's mode matched no case.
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
        // Case 0 is ACTION_DOWN; the action is not masked, so events from extra pointers match no
        // case.
        switch (event.getAction()) {
            case 0:
                // The first unselected button containing the touch becomes pressed; a touch
                // anywhere else leaves pressedIndex at -1.
                for (i = 0; i < this.buttonCount; i++) {
                    if (this.hitAreas[i].contains(event.getX(), event.getY()) && !this.selected[i]) {
                        this.pressedIndex = i;
                        invalidate();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP /*1*/:
            // Cancel takes the release path, so it also fires the handler when its coordinates are
            // inside the pressed button.
            case MotionEvent.ACTION_CANCEL /*3*/:
                if (this.pressedIndex >= 0) {
                    if (this.hitAreas[this.pressedIndex].contains(event.getX(), event.getY())) {
                        // The cast in each case throws ClassCastException if the parent is not the
                        // popup type that mode expects.
                        BaseOverlayLayout parent = (BaseOverlayLayout) getParent();
                        switch (this.mode) {
                            case MODE_B_YN /*1*/:
                                ((SaveSlotPopup) parent).onOption(this.pressedIndex);
                                break;
                            case MODE_B_STATUS /*2*/:
                                ((SaveSlotPopup) parent).onConfirmSlot(this.pressedIndex);
                                break;
                            // Modes 3 and 4 both go to NameEntryPopup, though the constructor
                            // builds two buttons for 3 and one for 4; the index tells the handler
                            // which button was hit.
                            case MODE_A_NAME_SELECT /*3*/:
                            case MODE_A_FACE_STORE_SELECT /*4*/:
                                ((NameEntryPopup) parent).onMenuButton(this.pressedIndex);
                                break;
                            // Modes 5 and 8 go to FaceSelectPopup in the same way, with two
                            // buttons for 5 and one for 8.
                            case 5:
                            case MODE_A_FACE_BACK_SELECT /*8*/:
                                ((FaceSelectPopup) parent).onMenuButton(this.pressedIndex);
                                break;
                            case MODE_C_STATUS /*7*/:
                                ((StatusPopup2) parent).handleOption(this.pressedIndex);
                                break;
                            case MODE_D_YN /*9*/:
                                ((TypedPopupView) parent).onOptionSelected(this.pressedIndex);
                                break;
                            case MODE_D_CONFIRM /*10*/:
                                ((ConfirmPopupView) parent).onOptionSelected(this.pressedIndex);
                                break;
                            // The message and close modes ignore the index and just call
                            // setActive(true), mode 11 after casting to MessagePopupView and mode
                            // 100 on the BaseOverlayLayout itself.
                            case MODE_D_MESSAGE /*11*/:
                                ((MessagePopupView) parent).setActive(true);
                                break;
                            case MODE_A_DELETE_YN /*12*/:
                                ((DeleteSlotPopup) parent).onOptionClicked(this.pressedIndex);
                                break;
                            case MODE_A_FACE_SELECT /*13*/:
                                ((FaceLoadPopup) parent).onOptionSelected(this.pressedIndex);
                                break;
                            case MODE_A_SOUND_CONFIG /*20*/:
                                ((SoundConfigPopup) parent).onOptionSelected(this.pressedIndex);
                                break;
                            case MODE_A_LEVEL_OPTION /*21*/:
                                ((BattleLevelPopup) parent).onOptionSelected(this.pressedIndex);
                                break;
                            case MODE_A_SWITCH_CONFIG /*22*/:
                                ((SwitchPopup) parent).onOptionSelected(this.pressedIndex);
                                break;
                            case MODE_B_up /*30*/:
                                ((AboutPopupView) parent).onOptionSelected(this.pressedIndex);
                                break;
                            case MODE_INFO_CLOSE /*100*/:
                                parent.setActive(true);
                                break;
                        }
                        // The press is cleared only after the handler returns.
                        clearPressed();
                        break;
                    }
                    // A release outside the pressed button drops the tap without calling the
                    // parent.
                    clearPressed();
                }
                break;
            case MotionEvent.ACTION_MOVE /*2*/:
                // Sliding off the pressed button cancels it; sliding back does not re-press it,
                // because only a down event sets pressedIndex.
                if (this.pressedIndex >= 0 && !this.hitAreas[this.pressedIndex].contains(event.getX(), event.getY())) {
                    clearPressed();
                    break;
                }
        }
        // Claiming every event keeps the later move and up events coming to this view.
        return true;
    }

    private void clearPressed() {
        this.pressedIndex = -1;
        invalidate();
    }

    /**
     * Same scaled height as the measured one, for the parent's layout.
     */
    public final int getBarHeight() {
        return this.height;
    }
}
