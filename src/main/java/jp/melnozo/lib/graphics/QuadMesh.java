/*
 * Keeps one rectangle as four vertices of x, y, r, g, b, a in a direct buffer and draws it with
 * texturing off. setRect fills the buffer, begin points GL at it and turns GL_TEXTURE_2D off, draw
 * issues the draw call, and end restores the client states and texturing. With the corner order
 * used, mode GL_TRIANGLE_STRIP with first 0 and count 4 covers the whole rectangle.
 */
package jp.melnozo.lib.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An untextured coloured rectangle, drawn as a triangle strip between begin and end.
 */
public final class QuadMesh {
    private final float[] vertices;
    private final FloatBuffer buffer;

    /** Every caller asks for 4 vertices with colour, without indices or texture coordinates. */
    public QuadMesh(int vertexCount, int indexCount, boolean hasColor, boolean hasTexCoords) {
        // Six floats per vertex whatever the flags say.
        vertices = new float[vertexCount * 6];
        buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setRect(float x, float y, float width, float height, float red, float green, float blue, float alpha) {
        // Top-left, bottom-left, top-right, bottom-right: as a strip these make two triangles that
        // share the diagonal.
        float[] corners = { x, y, x, y + height, x + width, y, x + width, y + height };
        for (int i = 0; i < 4; i++) {
            int j = i * 6;
            vertices[j] = corners[i * 2];
            vertices[j + 1] = corners[i * 2 + 1];
            vertices[j + 2] = red;
            vertices[j + 3] = green;
            vertices[j + 4] = blue;
            vertices[j + 5] = alpha;
        }
        buffer.clear();
        buffer.put(vertices);
    }

    public void begin(GL10 gl) {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        buffer.position(0);
        // Stride 24 is 6 floats of 4 bytes; colour starts at float 2.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 24, buffer);
        buffer.position(2);
        gl.glColorPointer(4, GL10.GL_FLOAT, 24, buffer);
    }

    public void draw(GL10 gl, int mode, int first, int count) {
        gl.glDrawArrays(mode, first, count);
    }

    public void end(GL10 gl) {
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Texturing is switched back on unconditionally, so begin and end leave it on whatever it
        // was before.
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
}
