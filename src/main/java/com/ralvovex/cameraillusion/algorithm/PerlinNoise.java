/*
 * Produces smooth two-dimensional gradient noise from lookup tables filled with java.util.Random
 * on the first noise call. init builds a shuffled permutation of 0–255 and random unit gradient
 * vectors, duplicating the front of each table so hashed indices need no wrapping. noise hashes
 * the four lattice corners around a point, takes dot products with their 2D gradients and blends
 * them with a smoothstep curve. The Random is unseeded, so the pattern differs between runs.
 */
package com.ralvovex.cameraillusion.algorithm;

import java.util.Random;

/**
 * Two-dimensional gradient noise.
 */
public final class PerlinNoise {

    private static Random random = new Random();

    static int[] permutation;
    static float[][] gradients3;
    static float[][] gradients2;
    static float[] gradients1;
    // true while the tables still have to be filled
    static boolean needsInit;

    static {
        // Size 514 leaves room for the duplicated entries, since nested lookups reach at most
        // permutation[255] + 255 = 510.
        permutation = new int[514];
        gradients3 = new float[514][3];
        gradients2 = new float[514][2];
        gradients1 = new float[514];
        needsInit = true;
    }

    static void init() {
        needsInit = false;
        int i, j, k;

        for (i = 0; i < 0x100; i++) {
            permutation[i] = i;

            // nextRandom() % 512 lies in 0–511, so subtracting 256 and dividing by 256 gives a
            // value in [-1, 1).
            gradients1[i] = (nextRandom() % 0x200 - 0x100) / (float) 0x100;

            for (j = 0; j < 2; j++)
                gradients2[i][j] = (nextRandom() % 0x200 - 0x100)
                        / (float) 0x100;
            float length2 =
                    (float) Math.sqrt(gradients2[i][0] * gradients2[i][0]
                            + gradients2[i][1] * gradients2[i][1]);
            // Scales the vector to unit length, so only its direction is random.
            gradients2[i][0] /= length2;
            gradients2[i][1] /= length2;

            for (j = 0; j < 3; j++)
                gradients3[i][j] = (nextRandom() % 0x200 - 0x100)
                        / (float) 0x100;
            float length3 =
                    (float) Math.sqrt(gradients3[i][0] * gradients3[i][0]
                            + gradients3[i][1] * gradients3[i][1]
                            + gradients3[i][2] * gradients3[i][2]);
            gradients3[i][0] /= length3;
            gradients3[i][1] /= length3;
            gradients3[i][2] /= length3;
        }

        // Swaps each slot, from the top down, with a randomly chosen slot in 0–255, which shuffles
        // the identity permutation.
        for (i = 255; i >= 0; i--) {
            k = permutation[i];
            permutation[i] = permutation[j = nextRandom() % 256];
            permutation[j] = k;
        }

        // Copies the first 258 entries to indices 256–513, so an index i above 255 reads the same
        // as i - 256.
        for (i = 0; i < 0x102; i++) {
            permutation[0x100 + i] = permutation[i];
            gradients1[0x100 + i] = gradients1[i];

            for (j = 0; j < 2; j++)
                gradients2[0x100 + i][j] = gradients2[i][j];
            for (j = 0; j < 3; j++)
                gradients3[0x100 + i][j] = gradients3[i][j];
        }
    }

    private static float fade(float t) {
        // Smoothstep 3t² - 2t³ is 0 at 0 and 1 at 1, with zero slope at both ends; fade(0.5) =
        // 0.5.
        return t * t * (3 - 2 * t);
    }

    public static float noise(float x, float y) {
        if (needsInit)
            init();

        int bx0, bx1, by0, by1, b00, b10, b01, b11;
        float rx0, rx1, ry0, ry1;

        // The 4096 offset keeps t positive for x above -4096, so the int cast floors it, and &
        // 0xff repeats the lattice every 256 units. For x = 2.25: t = 4098.25, bx0 = 2, bx1 = 3,
        // rx0 = 0.25 and rx1 = -0.75.
        float t = x + 0x1000;
        bx0 = (int) (t) & 0xff;
        bx1 = (bx0 + 1) & 0xff;
        rx0 = t - (int) t;
        rx1 = rx0 - 1;

        t = y + 0x1000;
        by0 = (int) (t) & 0xff;
        by1 = (by0 + 1) & 0xff;
        ry0 = t - (int) t;
        ry1 = ry0 - 1;

        // Hashes each lattice corner through the permutation twice to pick its gradient.
        b00 = permutation[permutation[bx0] + by0];
        b10 = permutation[permutation[bx1] + by0];
        b01 = permutation[permutation[bx0] + by1];
        b11 = permutation[permutation[bx1] + by1];

        float sx, sy, a, b;

        sx = fade(rx0);
        sy = fade(ry0);

        float u, v;

        int i, j;

        i = b00;
        // Each corner contributes the dot product of its gradient with the offset from that
        // corner. a blends the lower pair along x, b blends the upper pair, and r blends a and b
        // along y.
        u = rx0 * gradients2[i][0] + ry0 * gradients2[i][1];
        i = b10;
        v = rx1 * gradients2[i][0] + ry0 * gradients2[i][1];
        a = u + sx * (v - u);

        i = b01;
        u = rx0 * gradients2[i][0] + ry1 * gradients2[i][1];
        i = b11;
        v = rx1 * gradients2[i][0] + ry1 * gradients2[i][1];
        b = u + sx * (v - u);

        float r = a + sy * (b - a);

        // The 1.5 factor widens the output, which can therefore exceed ±1.
        return r * 1.5f;
    }

    private static int nextRandom() {
        // Clears the sign bit so the % operations in init never produce negative values.
        return random.nextInt() & 0x7fffffff;
    }

}
