/*
 * Stores the top-left and bottom-right corners, so u 0.25 with width 0.5 gives u1 0.25 and u2
 * 0.75.
 */
package jp.melnozo.graphics;

/**
 * A rectangle of a texture in texture units (0 to 1), top-left origin.
 */
public final class TextureRegion {
    final float u1, v1, u2, v2;

    public TextureRegion(float u, float v, float width, float height) {
        this.u1 = u;
        this.v1 = v;
        this.u2 = u + width;
        this.v2 = v + height;
    }
}
