/*
 * Shows a short-lived battle popup in one of three forms: a number built from digit sprites in one
 * of three styles, a single label sprite, or one of 36 message sprites. All of them are cut from
 * one 512-pixel sprite sheet, with pixel coordinates divided by 512. A show method must run first:
 * it sets the mode and size, centers the popup on the given point, builds the sprite batch and
 * optionally starts a hidden delay. After that, update(dt) and draw(gl) are called each frame.
 * update counts the delay down, then moves the popup by decreasing posY, fades it out and reports
 * when it can be removed. draw renders it only while it is visible and no delay is running, and
 * release disposes of the batch.
 */
package jp.melnozo.amber_project_1.battle;

import javax.microedition.khronos.opengles.GL10;
import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureRegion;

/**
 * スコア表示
 */
public final class ScoreDisplay {

    /**
     * 数字のスプライト・シートでのX座標と幅
     */
    private static final float[][] digitRects = {
            {2, 26},
            {30, 22},
            {54, 25},
            {81, 25},
            {108, 27},
            {137, 29},
            {168, 27},
            {197, 26},
            {225, 24},
            {251, 27}
    };

    /** 数字のスプライト */
    private static final TextureRegion[] digitSpritesFirst = {
            new TextureRegion(
                    digitRects[0][0] / 512f, 2 / 512f,
                    digitRects[0][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[1][0] / 512f, 2 / 512f,
                    digitRects[1][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[2][0] / 512f, 2 / 512f,
                    digitRects[2][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[3][0] / 512f, 2 / 512f,
                    digitRects[3][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[4][0] / 512f, 2 / 512f,
                    digitRects[4][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[5][0] / 512f, 2 / 512f,
                    digitRects[5][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[6][0] / 512f, 2 / 512f,
                    digitRects[6][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[7][0] / 512f, 2 / 512f,
                    digitRects[7][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[8][0] / 512f, 2 / 512f,
                    digitRects[8][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[9][0] / 512f, 2 / 512f,
                    digitRects[9][1] / 512f, 34 / 512f
            )
    };

    /** 数字のスプライト */
    private static final TextureRegion[] digitSpritesSecond = {
            new TextureRegion(
                    digitRects[0][0] / 512f, 40 / 512f,
                    digitRects[0][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[1][0] / 512f, 40 / 512f,
                    digitRects[1][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[2][0] / 512f, 40 / 512f,
                    digitRects[2][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[3][0] / 512f, 40 / 512f,
                    digitRects[3][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[4][0] / 512f, 40 / 512f,
                    digitRects[4][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[5][0] / 512f, 40 / 512f,
                    digitRects[5][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[6][0] / 512f, 40 / 512f,
                    digitRects[6][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[7][0] / 512f, 40 / 512f,
                    digitRects[7][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[8][0] / 512f, 40 / 512f,
                    digitRects[8][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[9][0] / 512f, 40 / 512f,
                    digitRects[9][1] / 512f, 34 / 512f
            )
    };

    /** 数字のスプライト */
    private static final TextureRegion[] digitSpritesThird = {
            new TextureRegion(
                    digitRects[0][0] / 512f, 78 / 512f,
                    digitRects[0][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[1][0] / 512f, 78 / 512f,
                    digitRects[1][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[2][0] / 512f, 78 / 512f,
                    digitRects[2][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[3][0] / 512f, 78 / 512f,
                    digitRects[3][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[4][0] / 512f, 78 / 512f,
                    digitRects[4][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[5][0] / 512f, 78 / 512f,
                    digitRects[5][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[6][0] / 512f, 78 / 512f,
                    digitRects[6][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[7][0] / 512f, 78 / 512f,
                    digitRects[7][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[8][0] / 512f, 78 / 512f,
                    digitRects[8][1] / 512f, 34 / 512f
            ),
            new TextureRegion(
                    digitRects[9][0] / 512f, 78 / 512f,
                    digitRects[9][1] / 512f, 34 / 512f
            )
    };

    /** Scoreのスプライト座標 */
    private static final float[] labelRect = {280, 2, 72, 36};

    /** Scoreのスプライト */
    private static final TextureRegion labelSprite = new TextureRegion(
            labelRect[0] / 512f, labelRect[1] / 512f,
            labelRect[2] / 512f, labelRect[3] / 512f);

    /**
     * メッセージ・スプライトの座標
     */
    private static final float[][] messageRects = {
            {2, 116},
            {116, 116},
            {230, 116},
            {344, 116},
            {2, 160},
            {116, 160},
            {230, 160},
            {344, 160},
            {2, 204},
            {116, 204},
            {230, 204},
            {344, 204},
            {2, 248},
            {116, 248},
            {230, 248},
            {344, 248},
            {2, 292},
            {116, 292},
            {230, 292},
            {344, 292},
            {230, 380},
            {344, 380},
            {2, 336},
            {116, 336},
            {230, 336},
            {344, 336},
            {2, 380},
            {116, 380},
            {2, 424},
            {116, 424},
            {230, 424},
            {2, 468},
            {116, 468},
            {230, 468},
            {344, 468},
            {344, 424},
    };

    /** メッセージのスプライト */
    private static final TextureRegion[] messageSprites = {
            new TextureRegion(
                    messageRects[0][0] / 512f, messageRects[0][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[1][0] / 512f, messageRects[1][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[2][0] / 512f, messageRects[2][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[3][0] / 512f, messageRects[3][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[4][0] / 512f, messageRects[4][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[5][0] / 512f, messageRects[5][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[6][0] / 512f, messageRects[6][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[7][0] / 512f, messageRects[7][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[8][0] / 512f, messageRects[8][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[9][0] / 512f, messageRects[9][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[10][0] / 512f, messageRects[10][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[11][0] / 512f, messageRects[11][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[12][0] / 512f, messageRects[12][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[13][0] / 512f, messageRects[13][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[14][0] / 512f, messageRects[14][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[15][0] / 512f, messageRects[15][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[16][0] / 512f, messageRects[16][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[17][0] / 512f, messageRects[17][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[18][0] / 512f, messageRects[18][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[19][0] / 512f, messageRects[19][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[20][0] / 512f, messageRects[20][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[21][0] / 512f, messageRects[21][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[22][0] / 512f, messageRects[22][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[23][0] / 512f, messageRects[23][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[24][0] / 512f, messageRects[24][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[25][0] / 512f, messageRects[25][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[26][0] / 512f, messageRects[26][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[27][0] / 512f, messageRects[27][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[28][0] / 512f, messageRects[28][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[29][0] / 512f, messageRects[29][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[30][0] / 512f, messageRects[30][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[31][0] / 512f, messageRects[31][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[32][0] / 512f, messageRects[32][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[33][0] / 512f, messageRects[33][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[34][0] / 512f, messageRects[34][1] / 512f,
                    112 / 512f, 40 / 512f
            ),
            new TextureRegion(
                    messageRects[35][0] / 512f, messageRects[35][1] / 512f,
                    112 / 512f, 40 / 512f
            )
    };

    /** スプライト・バッチ */
    private SpriteBatch batch;

    /** 表示可能か否か */
    private boolean visible;

    /** 時間制限があるか否か */
    private boolean hasTimer;

    /** 描画モード */
    private int mode;

    /** 数字のタイプ */
    private int digitStyle;

    /** 数字 */
    private int[] digits;

    /** スプライトの枚数 */
    private int digitCount;

    /** スプライトの添え字 */
    private int spriteIndex;

    /** 全体サイズ */
    private float totalWidth, height;

    /** 表示位置 */
    private float posX, posY;

    /** 透明度 */
    private float alpha = 1.0f;

    /** 経過時間 */
    private float elapsed;

    /** タイマー */
    private float timer;

    /** 描画処理用の作業領域 */
    private float drawX;

    /**
     * 指定された位置に表示する
     *
     * @param pos
     *            表示位置
     */
    private void centerAt(final float[] pos) {
        // Turns the center point into the corner where draw starts. With totalWidth 77, height 34
        // and pos {100, 200}: posX = 100 - 38.5 = 61.5 and posY = 200 - 17 = 183. pos needs at
        // least two entries, and every show method sets totalWidth and height before calling this.
        posX = pos[0] - totalWidth / 2;
        posY = pos[1] - height / 2;
    }

    /**
     * リソース解放
     */
    public final void release() {
        // batch is only assigned by the show methods, so release must come after one of them. Once
        // it is nulled, any later draw that reaches batch.begin throws until a show method builds
        // a new batch.
        batch.dispose();
        batch = null;
    }

    /**
     * 数値を表示する<br>
     * モードを設定し、時間経過で自動的に表示位置を移動させる
     *
     * @param num
     *            数値
     * @param pos
     *            表示位置
     * @param time
     *            表示時間
     * @param visible
     *            表示可能か否か
     */
    public final void showNumber(final int num, final float[] pos,
                                 final float time, final boolean visible) {

        // 数字表示モード
        mode = 0;

        // Style 0 picks digitSpritesFirst, the top digit row on the sheet at y 2; draw reads this
        // field for every digit.
        this.digitStyle = 0;

        // 数字を設定
        String numStr = String.valueOf(num);
        // num must be zero or more. For a negative value the string starts with '-', and
        // Integer.parseInt rejects that character with NumberFormatException in the loop below.
        // Example: 307 gives "307" and digitCount 3.
        digitCount = numStr.length();
        digits = new int[digitCount];
        for (int i = 0; i < digitCount; i++) {
            // Each character becomes its value from 0 to 9, which indexes both digitRects and the
            // sprite arrays; "307" gives digits {3, 0, 7}.
            digits[i] = Integer.parseInt(String.valueOf(numStr.charAt(i)));

            // Widths are added onto the current totalWidth. Starting from 0, 307 adds 25 + 26 + 26
            // = 77, the same amount draw advances drawX by, so the centering fits the drawn run.
            totalWidth += digitRects[digits[i]][1];
        }
        // 34 is the height of every digit cell on the sheet, and draw uses the same value.
        height = 34;

        // 表示位置を設定
        centerAt(pos);

        // スプライト・バッチ生成
        batch = new SpriteBatch(digitCount, true, true);

        // 時間制限を設定
        this.timer = time;
        // Only a positive time starts the hidden delay; zero or a negative time leaves hasTimer as
        // it was. timer keeps the raw value either way, and update counts it down.
        if (time > 0) {
            hasTimer = true;
        }

        // 表示可能か否か
        this.visible = visible;
    }

    /**
     * 描画処理<br>
     * 時間制限中は描画しない
     *
     * @param gl
     *            GLコンテキスト
     */
    public final void draw(final GL10 gl) {

        // Nothing is drawn while the popup is not visible or while the delay is still running.
        // update clears hasTimer when timer reaches zero, so the popup first appears after the
        // delay. batch must exist here, so a show method has to run before the first visible draw.
        if (visible && !hasTimer) {

            // begin and end(gl) bracket every sprite drawn this frame; end receives the GL
            // context.
            batch.begin();

            // mode picks what is rendered: 0 the digits, 1 the label, 2 a message. Any other value
            // draws nothing but still runs begin and end.
            switch (mode) {
                case 0:
                    // 数値を左から順に描画
                    drawX = posX;
                    // Digits are laid out left to right from posX. With the 307 example from
                    // centerAt, they start at x 61.5, 86.5 and 112.5.
                    for (int i = 0; i < digitCount; i++) {
                        // All three styles share the x offsets and widths in digitRects, so only
                        // the sprite array changes between the cases.
                        switch (digitStyle) {
                            case 0:
                                // The drawn size equals the cell size on the sheet: the digitRects
                                // width by 34. alpha, which update lowers during the fade, is the
                                // last argument in every draw call here.
                                batch.draw(digitSpritesFirst[digits[i]], drawX, posY,
                                        digitRects[digits[i]][1], 34.0f, 1.0f, 1.0f, 1.0f, alpha);
                                break;
                            case 1:
                                batch.draw(digitSpritesSecond[digits[i]], drawX, posY,
                                        digitRects[digits[i]][1], 34.0f, 1.0f, 1.0f, 1.0f, alpha);
                                break;
                            case 2:
                                batch.draw(digitSpritesThird[digits[i]], drawX, posY,
                                        digitRects[digits[i]][1], 34.0f, 1.0f, 1.0f, 1.0f, alpha);
                                break;
                            // An unknown style draws no digit, yet drawX below still advances by
                            // that digit's width.
                            default:
                                break;
                        }
                        // Advancing by each digit's own width, which ranges from 22 to 29, keeps
                        // digits of different widths next to each other without overlap.
                        drawX += digitRects[digits[i]][1];
                    }
                    break;
                // The label is drawn at its sheet size from labelRect, 72 by 36, at the centered
                // position.
                case 1:
                    // ラベルを描画
                    batch.draw(labelSprite, posX, posY, labelRect[2], labelRect[3],
                            1.0f, 1.0f, 1.0f, alpha);
                    break;
                // spriteIndex must lie between 0 and 35, the 36 entries of messageSprites, or this
                // access throws ArrayIndexOutOfBoundsException. Every message cell is 112 by 40.
                case 2:
                    // メッセージを描画
                    batch.draw(messageSprites[spriteIndex], posX, posY, 112.0f, 40.0f,
                            1.0f, 1.0f, 1.0f, alpha);
                    break;
                default:
                    break;
            }

            // end is reached on every path inside the if, so it always pairs with the begin above.
            batch.end(gl);
        }
    }

    /**
     * 数値を別の種類の数字で表示する
     * @param num 数値
     * @param pos 表示位置
     * @param time 表示時間
     * @param visible 表示可能か否か
     */
    public final void showNumberVariantOne(final int num, final float[] pos, final float time, final boolean visible) {

        // 数字表示モード
        mode = 0;

        // Same steps as showNumber, but style 1 picks digitSpritesSecond, whose cells start at y
        // 40 on the sheet instead of 2.
        this.digitStyle = 1;

        // 数字を設定
        String numStr = String.valueOf(num);
        digitCount = numStr.length();

        digits = new int[digitCount];

        for (int i = 0; i < digitCount; i++) {
            // Same rule as showNumber: a negative num makes the '-' character throw
            // NumberFormatException here.
            digits[i] = Integer.parseInt(String.valueOf(numStr.charAt(i)));

            // Widths come from the shared digitRects, so a given number gets the same totalWidth
            // and centering in every style.
            totalWidth += digitRects[digits[i]][1];
        }
        height = 34;

        // 表示位置を設定
        centerAt(pos);

        // スプライト・バッチ生成
        batch = new SpriteBatch(digitCount, true, true);

        // 時間制限を設定
        this.timer = time;
        // A positive time keeps the number hidden until update counts timer down to zero.
        if (time > 0) {
            hasTimer = true;
        }

        // 表示可能か否か
        this.visible = visible;
    }

    /**
     * 数値を別の種類の数字で表示する
     * @param num 数値
     * @param pos 表示位置
     * @param time 表示時間
     * @param visible 表示可能か否か
     */
    public final void showNumberVariantTwo(final int num, final float[] pos, final float time, final boolean visible) {

        // 数字表示モード
        mode = 0;

        // Style 2 picks digitSpritesThird at y 78. Width and centering are worked out exactly as
        // for the other two styles.
        this.digitStyle = 2;

        // 数字を設定
        String numStr = String.valueOf(num);
        digitCount = numStr.length();

        digits = new int[digitCount];

        for (int i = 0; i < digitCount; i++) {
            // Each character is parsed on its own, so 45 gives digits {4, 5} and adds widths 27 +
            // 29 = 56.
            digits[i] = Integer.parseInt(String.valueOf(numStr.charAt(i)));

            totalWidth += digitRects[digits[i]][1];
        }
        height = 34;

        // 表示位置を設定
        centerAt(pos);

        // スプライト・バッチ生成
        batch = new SpriteBatch(digitCount, true, true);

        // 時間制限を設定
        this.timer = time;
        // As in the other setters, a time of zero or less leaves hasTimer unchanged.
        if (time > 0) {
            hasTimer = true;
        }

        // 表示可能か否か
        this.visible = visible;
    }

    /**
     * 表示設定
     *
     * @param spriteIndex
     *            スプライトの添え字
     * @param pos
     *            表示位置
     * @param time
     *            表示時間
     * @param visible
     *            表示可能か否か
     */
    public final void showMessage(final int spriteIndex, final float[] pos,
                                  final float time, final boolean visible) {

        // メッセージ表示モード
        mode = 2;

        // The index is stored without a check; it is first used in draw, which needs a value from
        // 0 to 35.
        this.spriteIndex = spriteIndex;

        // サイズ設定
        totalWidth = 112;
        // Every message cell is 112 by 40, so centering uses that fixed size whatever the index.
        // The batch below is created with 1 because mode 2 draws a single sprite.
        height = 40;

        // 表示位置を設定
        centerAt(pos);

        // スプライト・バッチ生成
        batch = new SpriteBatch(1, true, true);

        // 時間制限を設定
        this.timer = time;
        // Same delay rule as the number setters: only time > 0 sets hasTimer.
        if (time > 0) {
            hasTimer = true;
        }

        // 表示可能か否か
        this.visible = visible;
    }

    /**
     * 表示設定
     *
     * @param pos
     *            表示位置
     * @param time
     *            表示時間
     * @param visible
     *            表示可能か否か
     */
    public final void showLabel(final float[] pos, final float time,
                                final boolean visible) {

        // ラベル表示モード
        mode = 1;

        // サイズを設定
        totalWidth = labelRect[2];
        // The size comes from labelRect, 72 by 36, so pos {100, 200} puts the label's drawing
        // corner at 64, 182.
        height = labelRect[3];

        // 表示位置を設定
        centerAt(pos);

        // スプライト・バッチ生成
        batch = new SpriteBatch(1, true, true);

        // 時間制限を設定
        this.timer = time;
        // A positive time hides the label until update's countdown ends; a single sprite is drawn,
        // hence the batch created with 1 above.
        if (time > 0) {
            hasTimer = true;
        }

        // 表示可能か否か
        this.visible = visible;
    }

    /**
     * 更新処理
     *
     * @param dt
     *            単位時間
     * @return 消去可能か否か
     */
    public final boolean update(final float dt) {

        // Starts false, so a popup that is visible and still in its delay, rise or early fade
        // reports that it must stay.
        boolean removable = false;

        // A popup set up with visible false is never drawn, and the first update reports it
        // removable.
        if (visible) {
            // Case 0 and case 1 have no break, so modes 0, 1 and 2 share one body. Mode 999 has
            // its own shorter ending. While visible, any other mode always returns false.
            switch (mode) {
                case 0:
                    // 数値を表示
                case 1:
                    // ラベルを表示
                case 2:

                    // -----------------------------
                    // 時間制限を持つ場合
                    // -----------------------------

                    if (hasTimer) {

                        // 制限時間を減算
                        timer -= dt;

                        // 0になったら時間制限を終了
                        if (timer <= 0) {
                            // Clearing the flag here lets the block below run in the same call, so
                            // the frame where timer crosses zero already starts moving. Example:
                            // time 0.5 with dt 0.2 gives timer 0.3, then 0.1, then -0.1, which
                            // clears hasTimer on the third call.
                            hasTimer = false;
                        }
                    }

                    // -----------------------------
                    // 時間制限が無ければ
                    // -----------------------------

                    if (!hasTimer) {

                        // 上に移動させる
                        posY -= 100 * dt;

                        // 0.3秒経過したら
                        elapsed += dt;
                        // elapsed only grows once the delay is over, so the fade starts 0.3 s
                        // after the popup appears. Meanwhile posY has dropped by 100 per second,
                        // about 30 units over those 0.3 s.
                        if (elapsed >= 0.3f) {

                            // 半透明にする
                            alpha -= 4 * dt;
                            // alpha drops by 4 per second, so from 1.0 it reaches 0.2 about 0.2 s
                            // into the fade. From the end of the delay to removal is therefore
                            // about 0.5 s, over which posY drops about 50 units.
                            if (alpha <= 0.2f) {

                                // 表示終了
                                removable = true;
                            }
                        }
                    }
                    break;


                // Mode 999 uses the same delay countdown but neither moves nor fades. It becomes
                // removable once 0.3 s have built up after the delay, at whatever alpha it has.
                case 999:

                    // -----------------------------
                    // 時間制限を持つ場合
                    // -----------------------------
                    if (hasTimer) {

                        // 制限時間を減算
                        timer -= dt;

                        // 0になったら時間制限を終了
                        if (timer <= 0) {
                            // As in the shared branch, clearing here lets elapsed start counting
                            // in the same call.
                            hasTimer = false;
                        }
                    }

                    // -----------------------------
                    // 時間制限が無ければ
                    // -----------------------------
                    if (!hasTimer) {

                        elapsed += dt;
                        // Uses the same 0.3 s threshold at which the other modes begin fading, but
                        // here it ends the popup at once.
                        if (elapsed >= 0.3f) {

                            // 表示終了
                            removable = true;
                        }
                    }
                    break;

                default:
                    break;
            }

        } else {
            // 表示不可ならすぐに消去可能
            removable = true;
        }

        // true means the popup is finished: it was not visible from the start, it faded to alpha
        // 0.2 or below, or in mode 999 0.3 s passed after the delay. Later calls keep returning
        // true because elapsed stays at or above 0.3.
        return removable;
    }
}
