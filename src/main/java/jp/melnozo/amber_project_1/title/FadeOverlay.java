package jp.melnozo.amber_project_1.title;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.lib.graphics.QuadMesh;

/**
 * Two independent full-rect overlays: the fade quad, drawn only while active, and the background
 * quad, drawn only while visible. Each keeps its own color array and alpha bound, so both can
 * animate at the same time.
 */
public final class FadeOverlay {

    // フェード用矩形
    private QuadMesh quad;

    // 背景用矩形
    private QuadMesh backQuad;

    // 大きさ0の矩形
    private QuadMesh blankQuad;

    // フェード矩形の色
    private float[] colorA;
    // 背景矩形の色
    private float[] colorB;

    // フェードイン・アウトアクティブ
    private boolean active;

    // 背景表示中
    private boolean visible;

    // フェードイン・アウトの限界
    private float alphaTarget;

    // 背景フェードの限界
    private float alphaLimit;

    public FadeOverlay() {
        // The color arrays exist from construction, but the quads do not. createQuads must run
        // before any show, begin, step or draw call.
        colorA = new float[4];
        colorB = new float[4];
    }

    /**
     * Returns a flag indicating whether the background overlay is visible.
     *
     * @return {@code true} if the overlay is visible; {@code false} otherwise.
     */
    public boolean isBackgroundVisible() {
        return visible;
    }

    /**
     * Hides the background overlay.
     */
    public void hideBackground() {
        visible = false;
    }

    /**
     * Draws the background overlay if it is visible.
     *
     * @param gl An OpenGL ES 1.x interface.
     */
    public void drawBackground(GL10 gl) {
        if (visible) {
            backQuad.begin(gl);
            backQuad.draw(gl, GL10.GL_TRIANGLE_STRIP, 0, 4);
            backQuad.end(gl);
        }
    }

    /**
     * Shows the background overlay in black with the given alpha.
     * The color components are ignored.
     *
     * @param r1 Red component (ignored).
     * @param g1 Green component (ignored).
     * @param b1 Blue component (ignored).
     * @param a1 Alpha component.
     */
    public void showBackground(float r1, float g1, float b1, float a1) {
        colorB[0] = 0.0f;
        colorB[1] = 0.0f;
        colorB[2] = 0.0f;
        colorB[3] = a1;

        backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
            colorB[0], colorB[1], colorB[2], colorB[3]);

        visible = true;
    }

    /**
     * Starts fading in the background over time.
     *
     * @param r1 Red component of the start color.
     * @param g1 Green component of the start color.
     * @param b1 Blue component of the start color.
     * @param a1 Alpha component of the start color.
     * @param a2 Alpha component of the target color.
     */
    public void beginBackFadeIn(float r1, float g1,
                                float b1, float a1, float a2) {
        colorB[0] = r1;
        colorB[1] = g1;
        colorB[2] = b1;
        colorB[3] = a1;

        // The step method stops at this bound, so a2 is expected above a1. If a2 is already at or
        // below a1, the first step clamps straight to a2 and reports done.
        alphaLimit = a2;

        backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
            colorB[0], colorB[1], colorB[2], colorB[3]);

        visible = true;
    }

    /**
     * Advances the background fade-in animation.
     *
     * @param elapsed Elapsed time.
     * @return {@code true} if the fade reached its target; {@code false}
     *         otherwise.
     */
    public boolean stepBackFadeIn(float elapsed) {
        boolean flag;

        // Alpha moves 2.0 per unit of elapsed, so a fade from 0 to 1 takes 0.5 units. With elapsed
        // 0.1 per call, that is five calls.
        colorB[3] += 2.00f * elapsed;

        // Clamping puts alpha exactly on the bound instead of past it. visible stays true, so the
        // background keeps drawing at the reached alpha.
        if (colorB[3] >= alphaLimit) {
            colorB[3] = alphaLimit;
            backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorB[0], colorB[1], colorB[2], colorB[3]);
            flag = true;

        } else {
            backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorB[0], colorB[1], colorB[2], colorB[3]);
            flag = false;
        }

        return flag;
    }

    /**
     * Starts fading out the background over time.
     *
     * @param r1 Red component of the start color.
     * @param g1 Green component of the start color.
     * @param b1 Blue component of the start color.
     * @param a1 Alpha component of the start color.
     * @param a2 Alpha component of the target color.
     */
    public void beginBackFadeOut(float r1, float g1,
                                 float b1, float a1, float a2) {
        colorB[0] = r1;
        colorB[1] = g1;
        colorB[2] = b1;
        colorB[3] = a1;

        // Here a2 is expected below a1 so alpha falls to it.
        alphaLimit = a2;

        backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
            colorB[0], colorB[1], colorB[2], colorB[3]);

        visible = true;
    }

    /**
     * Advances the background fade-out animation.
     *
     * @param elapsed Elapsed time.
     * @return {@code true} if the fade is finished; {@code false} otherwise.
     */
    public boolean stepBackFadeOut(float elapsed) {
        boolean flag;

        colorB[3] -= 2.00f * elapsed;

        if (colorB[3] <= alphaLimit) {
            colorB[3] = alphaLimit;
            backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorB[0], colorB[1], colorB[2], colorB[3]);
            // Apart from hideBackground, a finished fade-out is the only way the background stops
            // drawing, even when alphaLimit is above zero.
            visible = false;
            flag = true;

        } else {
            backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorB[0], colorB[1], colorB[2], colorB[3]);
            flag = false;
        }

        return flag;
    }

    /**
     * Forces the fade effect to stop.
     */
    public void stopFade() {
        active = false;
    }

    /**
     * Draws the fade overlay.
     *
     * @param gl An OpenGL ES 1.x interface.
     */
    public void drawQuad(GL10 gl) {
        if (active) {
            quad.begin(gl);
            quad.draw(gl, GL10.GL_TRIANGLE_STRIP, 0, 4);
            quad.end(gl);
        }
    }

    /**
     * Starts fading in the overlay over time.
     *
     * @param r1 Red component of the start color.
     * @param g1 Green component of the start color.
     * @param b1 Blue component of the start color.
     * @param a1 Alpha component of the start color.
     * @param a2 Alpha component of the target color.
     */
    public void beginFadeIn(float r1, float g1,
                            float b1, float a1, float a2) {
        colorA[0] = r1;
        colorA[1] = g1;
        colorA[2] = b1;
        colorA[3] = a1;

        // alphaTarget and colorA are shared by both fade directions, so starting either one
        // replaces the color and bound of a fade in progress.
        alphaTarget = a2;

        quad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
            colorA[0], colorA[1], colorA[2], colorA[3]);

        active = true;
    }

    /**
     * Advances the fade-in animation.
     *
     * @param elapsed Elapsed time.
     * @return {@code true} if the fade reached its target; {@code false}
     *         otherwise.
     */
    public boolean stepFadeIn(float elapsed) {
        boolean flag;

        colorA[3] += 2.00f * elapsed;

        // A finished fade-in leaves active set. The overlay keeps covering the rect at alphaTarget
        // until a fade-out finishes or stopFade is called.
        if (colorA[3] >= alphaTarget) {
            colorA[3] = alphaTarget;
            quad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorA[0], colorA[1], colorA[2], colorA[3]);
            flag = true;

        } else {
            quad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorA[0], colorA[1], colorA[2], colorA[3]);
            flag = false;
        }

        return flag;
    }

    /**
     * Starts fading out the overlay over time.
     *
     * @param r1 Red component of the start color.
     * @param g1 Green component of the start color.
     * @param b1 Blue component of the start color.
     * @param a1 Alpha component of the start color.
     * @param a2 Alpha component of the target color.
     */
    public void beginFadeOut(float r1, float g1,
                             float b1, float a1, float a2) {
        colorA[0] = r1;
        colorA[1] = g1;
        colorA[2] = b1;
        colorA[3] = a1;

        alphaTarget = a2;

        quad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
            colorA[0], colorA[1], colorA[2], colorA[3]);

        active = true;
    }

    /**
     * Advances the fade-out animation.
     *
     * @param elapsed Elapsed time.
     * @return {@code true} if the fade is finished; {@code false} otherwise.
     */
    public boolean stepFadeOut(float elapsed) {
        boolean flag;

        colorA[3] -= 2.00f * elapsed;

        if (colorA[3] <= alphaTarget) {
            colorA[3] = alphaTarget;
            quad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorA[0], colorA[1], colorA[2], colorA[3]);
            // Only a completed fade-out or stopFade clears active and stops drawQuad.
            active = false;
            flag = true;

        } else {
            quad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
                colorA[0], colorA[1], colorA[2], colorA[3]);
            flag = false;
        }

        return flag;
    }

    /**
     * Allocates the geometry used by the overlay.
     */
    public void createQuads() {
        // Every quad starts as opaque black over the same 480 x 384 rect, so drawing before any
        // begin call shows solid black.
        quad = new QuadMesh(4, 0, true, false);
        quad.setRect(0.0f, 0.0f, 480.0f, 384.0f, 0.0f, 0.0f, 0.0f, 1.0f);

        backQuad = new QuadMesh(4, 0, true, false);
        backQuad.setRect(0.0f, 0.0f, 480.0f, 384.0f,
            0.0f, 0.0f, 0.0f, 1.0f);

        blankQuad = new QuadMesh(4, 0, true, false);
        blankQuad.setRect(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Releases the overlay geometry.
     */
    public void release() {
        // After release, drawing with active or visible still set needs createQuads to run again
        // first.
        quad = null;
        backQuad = null;
    }
}
