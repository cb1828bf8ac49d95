/*
 * Loads an OBJ mesh into one flat float array, transforms it in place and hands it on as a Point3
 * mesh to draw. Lines are read in order, so the v, vt and vn entries a face refers to must come
 * before that f line, and each face is fanned into triangles around its first corner. translate
 * and rotate change this instance's array, and getValues returns that same array, so copy() is the
 * way to transform without touching the original.
 */
package jp.melnozo.graphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.melnozo.graphics2.ResourceHelper;

/**
 * A model read from a Wavefront OBJ asset (v, vt, vn and f lines; polygons are split into
 * triangles), kept as triangle vertices of 8 floats: position, texture coordinates, normal.
 * translate and rotate move the vertices themselves, in the order they are called.
 */
public final class Matrix4 {
    /**
     * Vertex stride: position at 0 to 2, texture coordinates at 3 and 4, normal at 5 to 7.
     */
    private static final int FLOATS = 8;

    private float[] values;

    public Matrix4(String objAsset) {
        List<float[]> positions = new ArrayList<float[]>();
        List<float[]> texCoords = new ArrayList<float[]>();
        List<float[]> normals = new ArrayList<float[]>();
        List<Float> out = new ArrayList<Float>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ResourceHelper.openAsset(objAsset), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // A blank line yields an empty first part and comment or unknown lines match no
                // case, so all are skipped.
                String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                case "v":
                    positions.add(floats(parts, 3));
                    break;
                case "vt":
                    texCoords.add(floats(parts, 2));
                    break;
                case "vn":
                    normals.add(floats(parts, 3));
                    break;
                case "f":
                    // A fan around the first corner: face 1 2 3 4 gives triangles (1,2,3) and
                    // (1,3,4), and a polygon of n corners gives n minus 2 triangles.
                    for (int i = 2; i + 1 < parts.length; i++) {
                        for (String corner : new String[] { parts[1], parts[i], parts[i + 1] }) {
                            // Each corner must have all three 1-based indices as v/vt/vn; "v//vn"
                            // throws NumberFormatException on the empty part, a lone "v" throws
                            // ArrayIndexOutOfBoundsException, and negative relative indices throw
                            // from get.
                            String[] index = corner.split("/");
                            float[] p = positions.get(Integer.parseInt(index[0]) - 1);
                            float[] t = texCoords.get(Integer.parseInt(index[1]) - 1);
                            float[] n = normals.get(Integer.parseInt(index[2]) - 1);
                            // OBJ counts v from the bottom; textures here start at the top.
                            for (float f : new float[] { p[0], p[1], p[2], t[0], 1f - t[1], n[0], n[1], n[2] }) {
                                out.add(f);
                            }
                        }
                    }
                    break;
                }
            }
        } catch (IOException e) {
            // Only read failures land here; a malformed number surfaces as NumberFormatException
            // instead.
            throw new IllegalStateException("cannot read " + objAsset, e);
        }
        // The boxed floats are unboxed into the primitive array the transforms and Point3 work on.
        values = new float[out.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = out.get(i);
        }
    }

    /**
     * Keeps the given array itself; copy() passes a clone so the two never share.
     */
    private Matrix4(float[] values) {
        this.values = values;
    }

    private static float[] floats(String[] parts, int count) {
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            result[i] = Float.parseFloat(parts[i + 1]);
        }
        return result;
    }

    public Matrix4 copy() {
        return new Matrix4(values.clone());
    }

    public void translate(float x, float y, float z) {
        // Only positions move; normals are directions and stay as they are.
        for (int i = 0; i < values.length; i += FLOATS) {
            values[i] += x;
            values[i + 1] += y;
            values[i + 2] += z;
        }
    }

    /** Turns positions and normals by the angle in degrees about the axis through the origin. */
    public void rotate(float degrees, float axisX, float axisY, float axisZ) {
        // An axis of length zero divides by zero and turns every transformed value into NaN.
        double length = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        double x = axisX / length, y = axisY / length, z = axisZ / length;
        double rad = Math.toRadians(degrees), c = Math.cos(rad), s = Math.sin(rad), t = 1 - c;
        // The axis-angle rotation matrix, row by row; a positive angle turns counter-clockwise
        // seen from the axis tip, so 90 degrees about z takes (1,0,0) to (0,1,0), as m[0] is 0 and
        // m[3] is 1.
        double[] m = {
            t * x * x + c,     t * x * y - s * z, t * x * z + s * y,
            t * x * y + s * z, t * y * y + c,     t * y * z - s * x,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c };
        for (int i = 0; i < values.length; i += FLOATS) {
            turn(m, i);
            // Normals take the same matrix; a rotation keeps their length, so no renormalising
            // follows.
            turn(m, i + 5);
        }
    }

    private void turn(double[] m, int i) {
        // All three coordinates are read before any is written, since each output uses the old x,
        // y and z.
        float x = values[i], y = values[i + 1], z = values[i + 2];
        values[i] = (float)(m[0] * x + m[1] * y + m[2] * z);
        values[i + 1] = (float)(m[3] * x + m[4] * y + m[5] * z);
        values[i + 2] = (float)(m[6] * x + m[7] * y + m[8] * z);
    }

    /** The number of vertices. */
    public int size() {
        return values.length / FLOATS;
    }

    /** size() * 8 floats. */
    public float[] getValues() {
        // The live array: changes through it are changes to this model.
        return values;
    }

    /** A mesh of these vertices, ready to draw. */
    public Point3 getVector() {
        // Point3 copies the values into its own array, so transforms made here after this call
        // leave the built mesh unchanged.
        Point3 mesh = new Point3(size(), false, true, true);
        mesh.setVertices(values, 0, values.length);
        mesh.build();
        return mesh;
    }
}
