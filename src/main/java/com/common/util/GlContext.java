/*
 * Collects the static helpers the game shares: the GL handle that the renderer publishes, dice
 * built on one shared Random, and packing of int and float arrays into big-endian byte arrays and
 * back.
 */
package com.common.util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL context of the running surface, random numbers and the big-endian byte packing that the
 * save data uses.
 */
public final class GlContext {
    /** Set by GameRenderer.onSurfaceCreated; everything that draws outside a draw(GL10) call reads it. */
    public static GL10 gl;

    private static final Random random = new Random();

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // max must be at least min, because nextInt rejects a bound below 1; randomInt(3, 5) asks
        // nextInt for 0 to 2 and adds 3.
        return min + random.nextInt(max - min + 1);
    }

    /** The sum of count dice with the given number of sides. */
    public static int rollDice(int count, int sides) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            // Each die is rolled on its own, so rollDice(3, 4) ranges from 3 to 12; a count of 0
            // or less gives 0.
            sum += randomInt(1, sides);
        }
        return sum;
    }

    /** Four big-endian bytes per value. */
    public static byte[] toBytes(int[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        buffer.asIntBuffer().put(values);
        return buffer.array();
    }

    /** Four big-endian bytes per value, read back with ByteBuffer.wrap(bytes).getFloat(). */
    public static byte[] toBytes(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        FloatBuffer floats = buffer.asFloatBuffer();
        floats.put(values);
        return buffer.array();
    }

    /** The inverse of toBytes(int[]); a null column stays null. */
    public static int[] toInts(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        IntBuffer ints = ByteBuffer.wrap(bytes).asIntBuffer();
        // A length not divisible by four loses its trailing bytes: 10 bytes give two ints.
        int[] values = new int[ints.remaining()];
        ints.get(values);
        return values;
    }
}
