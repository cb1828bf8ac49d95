/*
 * Checks SpriteBatch by handing end() a GL10 proxy that records the vertex buffer and the index
 * buffer the batch submits. The tests then read the vertices back, 8 floats each (x, y, u, v, r,
 * g, b, a), together with their indices.
 */
package jp.melnozo.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class SpriteBatchTest {
    private FloatBuffer vertices;
    private ShortBuffer indices;
    private int indexCount;

    /** Keeps the vertex array and the indices that the batch hands to GL. */
    private GL10 recordingGl() {
        // Every GL call does nothing and returns null. Only the buffer given to glVertexPointer
        // (argument 3) and the count and buffer given to glDrawElements are kept. They are
        // duplicated so that reading them moves no position in the batch's own buffers.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
            if (m.getName().equals("glVertexPointer")) {
                vertices = ((FloatBuffer) a[3]).duplicate();
            } else if (m.getName().equals("glDrawElements")) {
                indexCount = (Integer) a[1];
                indices = ((ShortBuffer) a[3]).duplicate();
            }
            return null;
        });
    }

    private float[] vertex(int n) {
        float[] out = new float[8];
        for (int i = 0; i < 8; i++) {
            out[i] = vertices.get(n * 8 + i);
        }
        return out;
    }

    @Test
    public void turnsEachDrawIntoTwoTrianglesAndSkipsAMissingRegion() {
        SpriteBatch batch = new SpriteBatch(3, true, true);
        batch.begin();
        batch.draw(new TextureRegion(0.5f, 0.25f, 0.25f, 0.5f), 10, 20, 30, 40);
        // A null region is skipped, so the third draw becomes quad 1, which holds vertices 4 to 7.
        batch.draw(null, 0, 0, 5, 5);
        batch.draw(new TextureRegion(0f, 0f, 1f, 1f), 100, 100, 8, 8, 1f, 0f, 0f, 0.5f);
        batch.end(recordingGl());

        // Two quads × 6 indices = 12.
        assertEquals(12, indexCount);
        // top-left, bottom-left, top-right, bottom-right, each x y u v r g b a
        assertArrayEquals(new float[] { 10, 20, 0.5f, 0.25f, 1, 1, 1, 1 }, vertex(0), 0f);
        // Bottom-right is (x + w, y + h) = (10 + 30, 20 + 40). Its uv is (0.5 + 0.25, 0.25 + 0.5).
        assertArrayEquals(new float[] { 40, 60, 0.75f, 0.75f, 1, 1, 1, 1 }, vertex(3), 0f);
        // Vertex 5 is the second quad's bottom-left: y = 100 + 8, v = 1, and its colour is red at
        // half alpha.
        assertArrayEquals(new float[] { 100, 108, 0f, 1f, 1, 0, 0, 0.5f }, vertex(5), 0f);
        short[] second = new short[6];
        indices.position(6);
        indices.get(second);
        // The second quad repeats the index pattern 0, 1, 2, 2, 1, 3 shifted by its first vertex,
        // 4.
        assertArrayEquals(new short[] { 4, 5, 6, 6, 5, 7 }, second);
    }

    @Test
    public void scalesAboutTheCentreAndRotatesClockwise() {
        SpriteBatch batch = new SpriteBatch(2, false, true);
        batch.begin();
        batch.drawScaled(new TextureRegion(0, 0, 1, 1), 0.5f, 0, 0, 100, 40, 1, 1, 1, 1);
        batch.drawRotated(new TextureRegion(0, 0, 1, 1), 90f, 0, 0, 20, 10);
        batch.end(recordingGl());
        // Scaling the 100×40 quad by 0.5 about its centre (50, 20) gives a 50×20 quad whose
        // top-left is (25, 10).
        assertArrayEquals(new float[] { 25, 10 }, new float[] { vertex(0)[0], vertex(0)[1] }, 1e-4f);
        // the top-left corner of a 20x10 quad turned 90 degrees about (10, 5) lands top-right
        assertArrayEquals(new float[] { 15, -5 }, new float[] { vertex(4)[0], vertex(4)[1] }, 1e-4f);
    }
}
