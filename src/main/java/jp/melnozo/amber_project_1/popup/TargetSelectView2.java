/*
 * Draws a fixed-size target selection panel and turns touches on it into calls on its
 * CompanionSelectPopup parent. It starts in close-only mode, where just the title and a close
 * button are drawn. setData switches to button mode: it fills the nine text buffers (title, two
 * slashed fields, six stat numbers), recomputes right-aligned x positions, and sets which of the
 * first two buttons are disabled; showTitleOnly switches back. onTouchEvent tracks one press in
 * pressedIndex: down selects an enabled button under the finger, moving off clears it, and lifting
 * inside commits through commitPress. All bitmaps are loaded in the constructor and recycled on
 * detach.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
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

/**
 * 対象選択ビュー
 */
public final class TargetSelectView2 extends View {

    /** ボタン無効フラグ */
    private boolean[] disabledFlags = new boolean[3];

    // 背景色
    private Paint backgroundPaint;

    // ビューサイズ
    private int panelWidth;
    /**
     * Sizes are 448 by 288 times scale; onMeasure reports them regardless of the parent's
     * constraints, and getPanelHeight exposes the height.
     */
    private int panelHeight;

    // 倍率
    private float scale;

    /** ビットマップ描画用ペイント */
    private Paint bitmapPaint;

    // 背景描画範囲
    private RectF panelRect;

    // 区切り線画像
    private Bitmap dividerBitmap;
    /**
     * Variant of the divider drawn only for the middle line under the title band; the top and
     * bottom lines use dividerBitmap.
     */
    private Bitmap dividerRightBitmap;

    // 区切り線根本矩形
    private Rect dividerSrcRect;

    // 区切り線描画範囲（上部）
    private RectF dividerTopRect;

    // 区切り線描画範囲（中央）
    private RectF dividerMidRect;

    // 区切り線描画範囲（下部）
    private RectF dividerBottomRect;

    // 二箇所に使う下線画像
    private Bitmap underbarBitmap;

    // 短い下線画像
    private Bitmap underbarShortBitmap;

    // ラベル下線根本矩形
    private Rect[] labelSrcRects = new Rect[2];

    // ラベル下線描画範囲
    private RectF[] labelDstRects = new RectF[2];

    // 能力値下線根本矩形
    private Rect underbarSrcRect;

    // 能力値下線描画範囲
    private RectF[] barDstRects = new RectF[6];

    // 表示テキスト
    private StringBuffer[] texts = new StringBuffer[9];

    // ステータス表に使うペイント
    private Paint titlePaint;
    /**
     * Larger 24-unit paint for numbers, also used to measure them for right alignment; titlePaint
     * at 20 draws the title and the labels.
     */
    private Paint valuePaint;

    // 短いラベル文字列
    private String[] shortLabels;

    // 能力ラベル
    private String[] statLabels;

    // 各文字列X座標
    private float[] shortLabelX; // 短いラベル
    private float[] shortValueX; // 対応する値
    private float[] statLabelX; // ステータスラベル
    /**
     * Value x positions depend on text width, so they are recomputed whenever the texts change:
     * each is its column's right edge minus the measured width.
     */
    private float[] statValueX; // 対応する値

    // ステータスラベルY座標
    private float labelRowY;

    // ステータス値Y座標
    private float[] statRowY;

    // タイトルX座標
    private float titleX;

    // タイトルの基準線
    private float titleBaselineY;

    // 暗転フィルタのペイント
    private Paint dimPaint;

    // ボタン画像
    private Bitmap buttonBottomBitmap;

    // ボタン根本矩形
    private Rect[] buttonSrcNormal = new Rect[4]; // 通常状態
    /**
     * Button sheet cells are 130 by 58: column x 0-130 holds normal faces and x 130-260 pressed
     * faces, one row per face. Rows 0-2 belong to buttons 1-3, and row 3 is the face of button 1
     * when reversed.
     */
    private Rect[] buttonSrcPressed = new Rect[4]; // 押下状態

    // ボタン描画範囲
    private RectF[] buttonDstRects = new RectF[3];

    // 閉じるボタン画像
    private Bitmap closeButtonBitmap;
    private RectF closeButtonRect;
    /**
     * The close sheet is two 180 by 58 cells, normal on the left and pressed on the right.
     */
    private Rect closePressedRect;
    private Rect closeNormalRect;

    /** 表示モード（true = 閉じるボタンのみ, false = 選択ボタンのみ） */
    private boolean closeOnly;

    /** ボタン１の表示を切り替えるか */
    private boolean reversed;

    // 押されたボタン
    private int pressedIndex = -1;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param scale 倍率
     */
    TargetSelectView2(Context context, float scale) {
        // Order matters: scale is set before the helpers read it, and both paints exist before
        // initTexts measures with them.
        super(context);

        // 倍率
        this.scale = scale;

        // 表示範囲
        panelWidth = (int)(448f * this.scale);
        panelHeight = (int)(288f * this.scale);

        // リソース
        initBitmaps();

        // 矩形描画用ブラシ
        backgroundPaint = new Paint();

        // 背景塗りつぶし色を設定
        backgroundPaint.setColor(Color.argb(150, 51, 51, 51));

        // 描画矩形
        panelRect = new RectF(24f * this.scale,
                5f * this.scale, 424f * this.scale, 41f * this.scale);

        // ステータス表の描画に使うペイント
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(SceneManager.typeface);
        titlePaint.setColor(Color.rgb(255, 255, 255)); // 白色
        titlePaint.setTextSize(20f * this.scale);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTypeface(SceneManager.typeface);
        valuePaint.setColor(Color.rgb(255, 255, 255)); // 白色
        valuePaint.setTextSize(24f * this.scale);

        // テキスト
        initTexts();

        // ユーザーインターフェイス
        initButtons();

        // まずはCLOSEボタン
        closeOnly = true;
    }

    /**
     * ビットマップ初期化
     */
    private void initBitmaps() {
        // FILTER_BITMAP_FLAG smooths the source images as they are stretched onto the scaled
        // rects.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 区切り線画像
        dividerBitmap =
                ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2);

        dividerRightBitmap =
                ResourceHelper.loadBitmap(R.drawable.pop_divider_448_2r);

        // 下線画像
        underbarBitmap =
                ResourceHelper.loadBitmap(R.drawable.pop_underbar_184);

        // 短い下線画像
        underbarShortBitmap =
                ResourceHelper.loadBitmap(R.drawable.pop_underbar_120);

        // 区切り線根本矩形初期化
        dividerSrcRect = new Rect(0, 0, 448, 2);

        // 区切り線描画範囲初期化（上部）
        dividerTopRect = new RectF(0f, 4f * scale, 448f * scale, 6f * scale);

        // 区切り線描画範囲初期化（中央）
        dividerMidRect = new RectF(0f, 40f * scale, 448f * scale, 42f * scale);

        // 区切り線描画範囲初期化（下部）
        dividerBottomRect = new RectF(0f, 196f * scale, 448f * scale, 198f * scale);

        // ラベル下線根本矩形初期化
        labelSrcRects[0] = new Rect(0, 8, 184, 16); // 行１
        // Each label underline is an 8-pixel strip cut from the 184-wide underbar image, taken at
        // y 8 and y 24 respectively.
        labelSrcRects[1] = new Rect(0, 24, 184, 32); // 行２

        // ラベル下線描画範囲初期化（行１左）
        labelDstRects[0] = new RectF(26f * scale, 86f * scale, 210f * scale, 94f * scale);

        // ラベル下線描画範囲初期化（行１右）
        labelDstRects[1] = new RectF(236f * scale, 86f * scale, 420f * scale, 94f * scale);

        // 能力値下線根本矩形初期化
        underbarSrcRect = new Rect(0, 0, 120, 8);

        // ステータス能力値表示位置X座標
        float[] positionX = new float[]
                {
                        26f * scale, 163f * scale, 300f * scale
                };

        // ステータス能力値表示位置Y座標
        float[] positionY = new float[]
                {
                        130f * scale, 174f * scale
                };

        // ステータス能力値下線描画範囲初期化
        for (int i = 0; i < 6; i++) {
            // i % 3 picks the column and i / 3 the row, so six bars fill two rows of three.
            // Example: i = 4 gives x 163 and y 174 times scale, a 120 by 8 bar under the middle
            // stat of the second row.
            barDstRects[i] = new RectF(
                    positionX[i % 3],
                    positionY[i / 3],
                    positionX[i % 3] + (120f * scale),
                    positionY[i / 3] + (8f * scale));
        }
    }

    /** ステータスに表示する文字列を初期化 */
    private void initTexts() {
        // タイトル文字列
        texts[0] = new StringBuffer(ResourceHelper.getString(R.string.select_target)); // 対象選択

        // 初期化
        for (int i = 1; i < 9; i++) {
            // Buffers 1-8 start empty and are reused by setData through setLength, so these
            // objects persist across updates.
            texts[i] = new StringBuffer("");
        }

        // 短いラベル
        shortLabels = new String[2];
        shortLabels[0] = ResourceHelper.getString(R.string.label_hp);
        shortLabels[1] = ResourceHelper.getString(R.string.label_alp);

        // 能力ラベル
        statLabels = new String[6];
        statLabels[0] = ResourceHelper.getString(R.string.label_str);
        statLabels[1] = ResourceHelper.getString(R.string.label_int);
        statLabels[2] = ResourceHelper.getString(R.string.label_vit);
        statLabels[3] = ResourceHelper.getString(R.string.label_mnd);
        statLabels[4] = ResourceHelper.getString(R.string.label_dex);
        statLabels[5] = ResourceHelper.getString(R.string.label_agi);

        // X座標を設定
        shortLabelX = new float[2];
        shortLabelX[0] = 26f * scale;
        shortLabelX[1] = 236f * scale;

        // 右からのオフセットを指定
        shortValueX = new float[2];
        // With empty texts measureText returns 0, so the values start at their right edges, 208
        // and 418 times scale; setData redoes this once real text exists.
        shortValueX[0] = (208f * scale) - valuePaint.measureText(texts[1].toString());
        shortValueX[1] = (418f * scale) - valuePaint.measureText(texts[2].toString());

        labelRowY = 84f * scale;

        // ステータス能力値表示位置
        float[] positionX = new float[]
                {
                        26f * scale, 163f * scale, 300f * scale
                };

        // 右からのオフセットを指定
        float[] rightX = new float[]
                {
                        144f * scale, 281f * scale, 418f * scale
                };

        // ステータス表示行Y座標
        float[] positionY = new float[]
                {
                        128f * scale, 172f * scale
                };

        statLabelX = new float[6];
        statValueX = new float[6];
        statRowY = new float[6];

        // 左右上下間隔を決める
        for (int i = 0; i < 6; i++) {
            // Same column and row grid as the underbars, with text baselines at 128 and 172, two
            // scaled pixels above each bar's top; values right-align to 144, 281 and 418.
            statLabelX[i] = positionX[i % 3];

            // 右端から値の幅を引く
            statValueX[i] = rightX[i % 3] -
                    valuePaint.measureText(texts[i + 3].toString());

            statRowY[i] = positionY[i / 3];
        }

        // タイトル中央寄せ
        float titleW = titlePaint.measureText(texts[0].toString());
        // Centers the title horizontally in panelWidth; the same formula is repeated in setData
        // and showTitleOnly whenever texts[0] changes.
        titleX = (this.panelWidth - titleW) / 2f;

        // タイトル基準線
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean centers the glyph box
        // on 22.5 scaled pixels, inside the header band from 5 to 41 that panelRect fills.
        float baseline = 22.5f * scale;

        // 上下中央揃え
        titleBaselineY = baseline - ((fm.ascent + fm.descent) / 2f);
    }

    /** ユーザーインターフェイスを初期化 */
    private void initButtons() {
        // 無効化ボタン描画用フィルタ
        dimPaint = new Paint();
        // Translucent black drawn over a disabled button's normal face to dim it.
        dimPaint.setColor(Color.argb(120, 0, 0, 0));

        // ボタン画像
        buttonBottomBitmap =
                ResourceHelper.loadBitmap(R.drawable.pop_button_bottom_c);

        // 閉じるボタン画像
        closeButtonBitmap =
                ResourceHelper.loadBitmap(R.drawable.pop_button_close_180);

        // 範囲
        closeNormalRect = new Rect(0, 0, 180, 58);
        closePressedRect = new Rect(180, 0, 360, 58);

        // 描画範囲
        closeButtonRect = new RectF(134f * scale, 208f * scale, 314f * scale, 266f * scale);

        // ボタン根本矩形初期化
        for (int i = 0; i < 4; i++) {
            // Example: i = 3 gives normal cell (0, 174, 130, 232) and pressed cell (130, 174, 260,
            // 232).
            buttonSrcNormal[i] = new Rect(0, i * 58, 130, (i + 1) * 58);
            buttonSrcPressed[i] = new Rect(130, i * 58, 260, (i + 1) * 58);
        }

        // ボタン描画範囲初期化
        buttonDstRects[0] = new RectF(21f * scale, 208f * scale, 151f * scale, 266f * scale);
        // Three 130 by 58 scaled buttons on the bottom row, 8 scaled pixels apart; the close
        // button occupies the middle of the same row.
        buttonDstRects[1] = new RectF(159f * scale, 208f * scale, 289f * scale, 266f * scale);
        buttonDstRects[2] = new RectF(297f * scale, 208f * scale, 427f * scale, 266f * scale);
    }

    /** 押している状態を解除 */
    private void clearPressed() {
        // -1 means no press; the redraw reverts the button to its normal face.
        pressedIndex = -1;

        invalidate();
    }

    /** 押下を確定 */
    private void commitPress() {
        // Requires the parent to be a CompanionSelectPopup, since the cast throws otherwise. In
        // close-only mode pressedIndex can only be 0, so a commit reactivates the parent.
        // Otherwise button 1 adds to or removes from the party depending on reversed, button 2
        // applies the selection and button 3 shows status.
        CompanionSelectPopup parent = (CompanionSelectPopup)getParent();

        if (closeOnly) {
            parent.setActive(true);
        } else {
            switch (pressedIndex) {
                case 0:
                    if (!reversed) {
                        parent.addToParty();
                    } else {
                        parent.removeFromParty();
                    }

                    break;

                case 1:
                    parent.applySelection();

                    break;

                case 2:
                    parent.showStatus();

                    break;
            }
        }

        // Cleared after the parent call, so the pressed face is dropped whatever the parent did.
        clearPressed();
    }

    /**
     * ビューの高さを取得
     * 
     * @return 高さ
     */
    public final int getPanelHeight() {
        return panelHeight;
    }

    /**
     * パラメータ変更
     * 
     * @param title タイトル
     * @param sParams ステータス値
     * @param isReversed ボタン１を切り替えるか
     * @param membersRef 仲間の数
     * @param slotsRef 空き枠の数
     */
    public final void setData(String title, int[] sParams, boolean isReversed,
                        int membersRef, int slotsRef) {
        // ボタン表示に切り替え
        this.closeOnly = false;

        // Button 2 is disabled exactly when no free slots remain.
        if (slotsRef == 0) {
            disabledFlags[1] = true;
        } else {
            disabledFlags[1] = false;
        }

        // Button 1's rule depends on reversed: removing needs at least one member, adding needs
        // fewer than five. Example: membersRef 5 disables it unreversed but leaves it enabled when
        // reversed.
        if (isReversed) {
            reversed = true;

            if (membersRef <= 0) {
                disabledFlags[0] = true;
            } else {
                disabledFlags[0] = false;
            }
        } else {
            reversed = false;

            if (membersRef >= 5) {
                disabledFlags[0] = true;
            } else {
                disabledFlags[0] = false;
            }
        }

        int s1 = 0;
        int s2 = 0;

        // sParams must hold at least ten values: pairs 0-1 and 2-3 make the two slashed fields and
        // 4-9 the six stats. Example: sParams[0] 30 and sParams[1] 12 give s1 18, formatted
        // together with 30.
        s1 = sParams[0] - sParams[1];
        s2 = sParams[2] - sParams[3];

        // ステータスクリア
        for (int i = 0; i < 9; i++) {
            // Buffer 0 is cleared too, so the title is replaced by the argument.
            texts[i].setLength(0);
        }

        texts[0].append(title);

        texts[1].append(ResourceHelper.formatTwoInts(R.string.number_and_slash, s1, sParams[0])); // xx/xx
        texts[2].append(ResourceHelper.formatTwoInts(R.string.number_and_slash, s2, sParams[2])); // xx/xx

        texts[3].append(Integer.toString(sParams[4]));
        texts[4].append(Integer.toString(sParams[5]));
        texts[5].append(Integer.toString(sParams[6]));
        texts[6].append(Integer.toString(sParams[7]));
        texts[7].append(Integer.toString(sParams[8]));
        texts[8].append(Integer.toString(sParams[9]));

        // Same right alignment as initTexts, now that the values have real width.
        shortValueX[0] = (208f * scale) - valuePaint.measureText(texts[1].toString());
        shortValueX[1] = (418f * scale) - valuePaint.measureText(texts[2].toString());

        // ステータス能力値表示位置
        float[] rightX = new float[]
                {
                        144f * scale, 281f * scale, 418f * scale
                };

        // 左右上下間隔を決める
        for (int i = 0; i < 6; i++) {
            // 右端から値の幅を引く
            statValueX[i] = rightX[i % 3] -
                    valuePaint.measureText(texts[i + 3].toString());
        }

        // タイトル中央寄せ
        float titleW = titlePaint.measureText(texts[0].toString());
        titleX = (this.panelWidth - titleW) / 2f;

        // 再描画
        invalidate();
    }

    /** 二つ目のボタンを無効にする */
    public final void disableSecondRow() {
        // No invalidate here, so the dimmed face appears at the next redraw, and a later setData
        // recomputes this flag from slotsRef.
        disabledFlags[1] = true;
    }

    /** タイトルのみの表示 */
    public final void showTitleOnly() {
        // タイトル文字列のみ変更
        texts[0] = new StringBuffer(ResourceHelper.getString(R.string.select_target)); // 対象選択

        // タイトル中央寄せ
        float titleW = titlePaint.measureText(texts[0].toString());
        // Only the title buffer is replaced; the stat buffers keep their contents but are not
        // drawn while closeOnly is true.
        titleX = (this.panelWidth - titleW) / 2f;

        // モード変更
        closeOnly = true;

        // 再描画
        invalidate();
    }

    /** ビューのリソースを破棄 */
    @Override
    protected final void onDetachedFromWindow() {
        // All six bitmaps loaded by initBitmaps and initButtons are recycled here and their fields
        // nulled.
        super.onDetachedFromWindow();

        // 区切り線画像
        dividerBitmap.recycle();
        dividerBitmap = null;

        // 区切り線画像
        dividerRightBitmap.recycle();
        dividerRightBitmap = null;

        // 下線画像
        underbarBitmap.recycle();
        underbarBitmap = null;

        // 短い下線画像
        underbarShortBitmap.recycle();
        underbarShortBitmap = null;

        // ボタン画像
        buttonBottomBitmap.recycle();
        buttonBottomBitmap = null;

        // 閉じるボタン画像
        closeButtonBitmap.recycle();
        closeButtonBitmap = null;
    }

    /**
     * Painted back to front: header fill, three dividers, title, then either the close button or
     * the underbars, buttons and text, so labels sit on top of their bars.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // 背景塗りつぶし
        canvas.drawRect(panelRect, backgroundPaint);

        // 区切り線
        canvas.drawBitmap(dividerBitmap, dividerSrcRect, dividerTopRect, bitmapPaint);
        canvas.drawBitmap(dividerRightBitmap, dividerSrcRect, dividerMidRect, bitmapPaint);
        canvas.drawBitmap(dividerBitmap, dividerSrcRect, dividerBottomRect, bitmapPaint);

        // タイトル
        canvas.drawText(texts[0].toString(), titleX, titleBaselineY, titlePaint);

        // 閉じるだけ
        if (closeOnly) {
            // pressedIndex is 0 only while a touch that began on the close button has stayed
            // inside it.
            if (pressedIndex == 0) {
                canvas.drawBitmap(closeButtonBitmap, closePressedRect, closeButtonRect,
                        bitmapPaint);
            } else {
                canvas.drawBitmap(closeButtonBitmap, closeNormalRect, closeButtonRect,
                        bitmapPaint);
            }
        } else {
            // 短いラベル用下線
            for (int i = 0; i < 2; i++) {
                canvas.drawBitmap(underbarBitmap, labelSrcRects[i],
                        labelDstRects[i], bitmapPaint);
            }

            // 各ステータス能力値用下線
            for (int i = 0; i < 6; i++) {
                canvas.drawBitmap(underbarShortBitmap, underbarSrcRect, barDstRects[i],
                        bitmapPaint);
            }

            // ボタン１
            if (!reversed) {
                // 無効ボタン
                if (disabledFlags[0]) {
                    // A disabled button draws its normal face under the dim filter, even if
                    // pressedIndex happens to match.
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcNormal[0], buttonDstRects[0],
                            bitmapPaint);

                    // 暗くする
                    canvas.drawRect(buttonDstRects[0], dimPaint);

                } else if (pressedIndex == 0) {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcPressed[0],
                            buttonDstRects[0],
                            bitmapPaint);
                } else {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcNormal[0],
                            buttonDstRects[0],
                            bitmapPaint);
                }
            } else {
                // Reversed mode uses row 3 of the sheet for button 1, with the same disabled,
                // pressed and normal choice.
                if (disabledFlags[0]) {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcNormal[3], buttonDstRects[0],
                            bitmapPaint);

                    // 暗くする
                    canvas.drawRect(buttonDstRects[0], dimPaint);

                } else if (pressedIndex == 0) {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcPressed[3],
                            buttonDstRects[0],
                            bitmapPaint);
                } else {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcNormal[3],
                            buttonDstRects[0],
                            bitmapPaint);
                }
            }

            // ボタン２・３
            for (int i = 1; i < 3; i++) {
                // 無効ボタン
                if (disabledFlags[i]) {
                    // Buttons 2 and 3 use sheet rows 1 and 2 and the disabledFlags entry of their
                    // own index.
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcNormal[i], buttonDstRects[i],
                            bitmapPaint);

                    // 暗くする
                    canvas.drawRect(buttonDstRects[i], dimPaint);

                } else if (i == pressedIndex) {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcPressed[i], buttonDstRects[i],
                            bitmapPaint);
                } else {
                    canvas.drawBitmap(buttonBottomBitmap, buttonSrcNormal[i], buttonDstRects[i],
                            bitmapPaint);
                }
            }

            // 短いラベルを表示
            for (int i = 0; i < 2; i++) {
                // ラベル文字
                canvas.drawText(shortLabels[i], shortLabelX[i], labelRowY, titlePaint);

                // 値
                canvas.drawText(texts[i + 1].toString(), shortValueX[i], labelRowY, valuePaint);
            }

            // ステータスを表示
            for (int i = 0; i < 6; i++) {
                // ラベル文字
                canvas.drawText(statLabels[i], statLabelX[i], statRowY[i], titlePaint);

                // 値
                canvas.drawText(texts[i + 3].toString(), statValueX[i], statRowY[i], valuePaint);
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs and always reports the fixed scaled size.
        setMeasuredDimension(panelWidth, panelHeight);
    }

    /**
     * タッチイベント受信時の操作
     * 
     * @param event イベント
     * @return true = 処理済み
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view keeps receiving the move and up events of a gesture it
        // saw begin.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 閉じるボタンのみ
                if (closeOnly) {
                    // 閉じるボタン以外を選択不可
                    if (closeButtonRect.contains(event.getX(), event.getY())) {
                        pressedIndex = 0;

                        invalidate();
                    }
                } else {
                    // The first enabled button containing the point wins. A touch on a disabled
                    // button or outside all three leaves pressedIndex at -1, so the following move
                    // and up are ignored.
                    for (int i = 0; i < 3; i++) {
                        if (buttonDstRects[i].contains(event.getX(), event.getY())
                                // 無効中は反応させない
                                && !disabledFlags[i]) {
                            pressedIndex = i;

                            invalidate();

                            break;
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            // Cancel is handled like up: the press commits if the event's position is inside the
            // pressed rect and is cleared otherwise.
            case MotionEvent.ACTION_CANCEL:
                if (pressedIndex >= 0) {
                    if (closeOnly) {
                        if (closeButtonRect.contains(event.getX(), event.getY())) {
                            commitPress();
                        } else {
                            clearPressed();
                        }
                    } else {
                        // Rechecks only the rect that was pressed, so sliding onto another button
                        // and lifting commits nothing.
                        if (buttonDstRects[pressedIndex].contains(
                                event.getX(), event.getY())) {
                            commitPress();
                        } else {
                            clearPressed();
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging out clears the press at once; moving back in does not restore it, since
                // only ACTION_DOWN sets pressedIndex.
                if (pressedIndex >= 0) {
                    if (closeOnly) {
                        if (!closeButtonRect.contains(event.getX(), event.getY())) {
                            clearPressed();
                        }
                    } else {
                        if (!buttonDstRects[pressedIndex].contains(
                                event.getX(), event.getY())) {
                            clearPressed();
                        }
                    }
                }

                break;
        }

        return true;
    }
}
