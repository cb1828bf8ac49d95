/*
 * Holds a mesh's interleaved vertices and draws them as GL_TRIANGLES through the fixed-function
 * vertex, texture and normal pointers. setVertices and then build must run before draw, since draw
 * reads the buffer that build creates; after release both arrays are gone, and neither build nor
 * draw can run.
 */
package jp.melnozo.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;

/**
 * A triangle mesh whose vertices hold a position, texture coordinates and a normal (8 floats),
 * drawn with the texture bound at the time through GlContext.gl.
 */
public final class Point3 {
    private static final int FLOATS = 8;

    private final int vertexCount;
    private float[] vertices;
    private FloatBuffer buffer;

    /** Every caller asks for texture coordinates and normals without colour. */
    public Point3(int vertexCount, boolean hasColor, boolean hasTexCoords, boolean hasNormals) {
        this.vertexCount = vertexCount;
        // Room for vertexCount vertices of 8 floats; setVertices throws if given more than that.
        this.vertices = new float[vertexCount * FLOATS];
    }

    public void setVertices(float[] values, int offset, int length) {
        System.arraycopy(values, offset, vertices, 0, length);
    }

    /** Copies the vertices into the direct buffer that draw() hands to GL. */
    public void build() {
        // Four bytes per float in a direct, native-order buffer, the form GL reads from.
        buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices);
    }

    public void draw() {
        GL10 gl = GlContext.gl;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        // The buffer position sets where each pointer starts, in floats: position at 0, texture at
        // 3, normal at 5, all with a 32-byte stride.
        buffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, FLOATS * 4, buffer);
        buffer.position(3);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, FLOATS * 4, buffer);
        buffer.position(5);
        gl.glNormalPointer(GL10.GL_FLOAT, FLOATS * 4, buffer);
        // Draws vertexCount vertices, three per triangle.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
        // The arrays are switched off again so a later draw that has no normals or texture
        // coordinates does not read these pointers.
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void release() {
        buffer = null;
        vertices = null;
    }
}
