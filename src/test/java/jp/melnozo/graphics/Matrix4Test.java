/*
 * Checks the mesh loaded from obj/wall_a.obj. Faces become triangles of 8 floats per vertex
 * (position, uv, normal), and rotation and translation change only a copy.
 */
package jp.melnozo.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melnozo.graphics2.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class Matrix4Test {

    private Matrix4 load() {
        // ResourceHelper must be initialised before Matrix4 reads the asset.
        ResourceHelper.init(RuntimeEnvironment.getApplication());
        return new Matrix4("obj/wall_a.obj");
    }

    @Test
    public void splitsEachQuadFaceIntoTwoTrianglesOfPositionUvNormal() {
        Matrix4 wall = load();
        // Two quads, each split into two triangles of three vertices: 2 × 2 × 3 = 12 vertices, or
        // 96 floats.
        assertEquals(12, wall.size());
        float[] v = wall.getValues();
        assertEquals(12 * 8, v.length);
        // first corner of the first face: position 1, texture 1 (v flipped), normal 1
        assertArrayEquals(new float[] { 0f, -0.5f, -0.5f, 0.01f, 0.24f, 1f, 0f, 0f }, slice(v, 0), 1e-6f);
        // the fan repeats the first corner: the second triangle starts at vertex 1 again
        assertArrayEquals(slice(v, 0), slice(v, 3), 1e-6f);
        assertArrayEquals(new float[] { 0f, 0.5f, 0.5f, 0.24f, 0.01f, 1f, 0f, 0f }, slice(v, 2), 1e-6f);
        // the second face carries the opposite normal
        assertEquals(-1f, v[6 * 8 + 5], 0f);
    }

    @Test
    public void rotatesPositionsAndNormalsThenTranslatesOnlyPositionsOfACopy() {
        Matrix4 wall = load();
        Matrix4 turned = wall.copy();
        turned.rotate(90f, 0f, 1f, 0f);
        turned.translate(2f, 0f, 3.5f);
        // (0, -0.5, -0.5) turned 90 degrees about Y lands on (-0.5, -0.5, 0), then moves
        assertArrayEquals(new float[] { 1.5f, -0.5f, 3.5f, 0.01f, 0.24f, 0f, 0f, -1f }, slice(turned.getValues(), 0), 1e-5f);
        // the original is untouched
        assertArrayEquals(new float[] { 0f, -0.5f, -0.5f, 0.01f, 0.24f, 1f, 0f, 0f }, slice(wall.getValues(), 0), 1e-6f);
    }

    private static float[] slice(float[] values, int vertex) {
        float[] out = new float[8];
        // Copies the 8 floats of one vertex, starting at index vertex × 8.
        System.arraycopy(values, vertex * 8, out, 0, 8);
        return out;
    }
}
