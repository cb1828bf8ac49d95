/*
 * Writes four vertices per quad into a float array and, on end, copies them to a direct buffer and
 * draws them as indexed triangles, two per quad, from an index buffer built once in the
 * constructor. begin resets the quad count and each draw variant works out four corners for put to
 * write, so calls go begin, any draws, end, with the texture bound before end. More quads than the
 * capacity between begin and end throw ArrayIndexOutOfBoundsException.
 */
package jp.melnozo.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects textured quads between begin() and end(GL10), then draws them in one call with the
 * texture bound at that time. Each vertex holds x, y, u, v and, when the batch has colour, r, g,
 * b, a. Coordinates are in the 480-wide layout with the origin at the top left.
 */
public final class SpriteBatch {
    /**
     * The stride is 8 floats even without colour; the colour slots are still written and simply
     * not pointed at.
     */
    private static final int FLOATS = 8;

    private final boolean hasColor;
    private final float[] vertices;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private int count;

    public SpriteBatch(int capacity, boolean hasColor, boolean hasTexCoords) {
        this.hasColor = hasColor;
        // Capacity quads of 4 vertices of 8 floats: 100 quads take 3200 floats, 12800 bytes.
        this.vertices = new float[capacity * 4 * FLOATS];
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Six short indices per quad; the highest vertex index, capacity times 4 minus 1, must fit
        // in a short, which caps capacity at 8192.
        indexBuffer = ByteBuffer.allocateDirect(capacity * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Corners go top-left, bottom-left, top-right, bottom-right: counter-clockwise on screen.
        for (int i = 0; i < capacity; i++) {
            // Quad 1 gives indices 4, 5, 6 and 6, 5, 7.
            short first = (short)(i * 4);
            indexBuffer.put(new short[] { first, (short)(first + 1), (short)(first + 2),
                    (short)(first + 2), (short)(first + 1), (short)(first + 3) });
        }
        // Sets the limit to the indices written and the position back to 0.
        indexBuffer.flip();
    }

    public void begin() {
        // Only the count is reset; old vertices are overwritten as new quads arrive.
        count = 0;
    }

    public void draw(TextureRegion region, float x, float y, float width, float height) {
        draw(region, x, y, width, height, 1f, 1f, 1f, 1f);
    }

    public void draw(TextureRegion region, float x, float y, float width, float height,
            float red, float green, float blue, float alpha) {
        // The corners go in the order the index buffer expects.
        put(region, x, y, x, y + height, x + width, y, x + width, y + height, red, green, blue, alpha);
    }

    /** Scales the quad about its centre. */
    public void drawScaled(TextureRegion region, float scale, float x, float y, float width, float height,
            float red, float green, float blue, float alpha) {
        // At scale 0.5, x 10 and width 100, left is 10 + 25 = 35 and the width 50, so the centre
        // stays at 60.
        float left = x + width * (1f - scale) / 2f;
        float top = y + height * (1f - scale) / 2f;
        draw(region, left, top, width * scale, height * scale, red, green, blue, alpha);
    }

    /** Turns the quad clockwise on screen about its centre. */
    public void drawRotated(TextureRegion region, float degrees, float x, float y, float width, float height) {
        float cx = x + width / 2f, cy = y + height / 2f;
        double rad = Math.toRadians(degrees);
        float cos = (float)Math.cos(rad), sin = (float)Math.sin(rad);
        float[] corners = { -width / 2f, -height / 2f, -width / 2f, height / 2f, width / 2f, -height / 2f, width / 2f, height / 2f };
        for (int i = 0; i < 8; i += 2) {
            float dx = corners[i], dy = corners[i + 1];
            // With y pointing down, a positive angle turns clockwise on screen: at 90 degrees the
            // top-left corner (-w/2, -h/2) goes to (cx + h/2, cy - w/2), the top-right.
            corners[i] = cx + dx * cos - dy * sin;
            corners[i + 1] = cy + dx * sin + dy * cos;
        }
        put(region, corners[0], corners[1], corners[2], corners[3], corners[4], corners[5], corners[6], corners[7], 1f, 1f, 1f, 1f);
    }

    private void put(TextureRegion r, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
            float red, float green, float blue, float alpha) {
        // The quad is skipped and count does not grow.
        if (r == null) {
            return; // a hidden overlay is drawn as nothing
        }
        // Each quad takes 32 floats, so quad 2 starts at 64.
        int i = count * 4 * FLOATS;
        // u follows left or right and v follows top or bottom, matching the corner order.
        i = vertex(i, x1, y1, r.u1, r.v1, red, green, blue, alpha);
        i = vertex(i, x2, y2, r.u1, r.v2, red, green, blue, alpha);
        i = vertex(i, x3, y3, r.u2, r.v1, red, green, blue, alpha);
        vertex(i, x4, y4, r.u2, r.v2, red, green, blue, alpha);
        count++;
    }

    /**
     * Returns the next free index so the four vertex calls chain.
     */
    private int vertex(int i, float x, float y, float u, float v, float red, float green, float blue, float alpha) {
        vertices[i++] = x;
        vertices[i++] = y;
        vertices[i++] = u;
        vertices[i++] = v;
        vertices[i++] = red;
        vertices[i++] = green;
        vertices[i++] = blue;
        vertices[i++] = alpha;
        return i;
    }

    /** Draws the quads collected since begin() with the bound texture. */
    public void end(GL10 gl) {
        // clear resets position and limit so put starts at 0 whatever the last draw left.
        vertexBuffer.clear();
        // Only the quads collected since begin are copied.
        vertexBuffer.put(vertices, 0, count * 4 * FLOATS);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        vertexBuffer.position(0);
        // Two-float positions with a 32-byte stride; texture coordinates start at float 2 and
        // colour at float 4.
        gl.glVertexPointer(2, GL10.GL_FLOAT, FLOATS * 4, vertexBuffer);
        vertexBuffer.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, FLOATS * 4, vertexBuffer);
        if (hasColor) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            vertexBuffer.position(4);
            gl.glColorPointer(4, GL10.GL_FLOAT, FLOATS * 4, vertexBuffer);
        }
        indexBuffer.position(0);
        // Six indices per quad; with no quads nothing is drawn.
        gl.glDrawElements(GL10.GL_TRIANGLES, count * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        if (hasColor) {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void dispose() {
        // After this, end throws NullPointerException on the missing buffers.
        vertexBuffer = null;
        indexBuffer = null;
    }
}
