/*
 * Checks GlContext's byte packing and random helpers: ints and floats become four big-endian bytes
 * each and ints come back unchanged, randomInt covers both ends of an inclusive range, and
 * rollDice(3, 4) stays between 3 and 12.
 */
package com.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class GlContextTest {

    @Test
    public void packsIntsAndFloatsBigEndianAndUnpacksInts() {
        int[] values = { 1, -2, 0x01020304 };
        byte[] bytes = GlContext.toBytes(values);
        assertEquals(12, bytes.length);
        // The third int fills bytes 8 to 11, and big-endian order puts 0x01020304 there as 1, 2,
        // 3, 4.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, new byte[] { bytes[8], bytes[9], bytes[10], bytes[11] });
        assertArrayEquals(values, GlContext.toInts(bytes));
        // ByteBuffer.wrap reads big-endian by default, and offset 4 is where the second float
        // begins.
        assertEquals(2.5f, ByteBuffer.wrap(GlContext.toBytes(new float[] { 0f, 2.5f })).getFloat(4), 0f);
    }

    @Test
    public void randomIntReachesBothBoundsAndDiceStayInRange() {
        boolean low = false, high = false;
        // If each of 3, 4 and 5 gets about a third of the draws, the chance that 2000 draws miss 3
        // or 5 is about (2/3)^2000, far too small to flake.
        for (int i = 0; i < 2000; i++) {
            int r = GlContext.randomInt(3, 5);
            assertTrue(r >= 3 && r <= 5);
            low |= r == 3;
            high |= r == 5;
            int dice = GlContext.rollDice(3, 4);
            assertTrue(dice >= 3 && dice <= 12);
        }
        assertTrue(low && high);
    }
}
