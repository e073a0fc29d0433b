package com.quabelia.multinet.utils;

/**
 * Part of the MultiNet stand-in: a seeded generator that gives every device the same sequence of
 * non-negative ints for the same seed (a 48-bit linear congruential generator).
 */
public class MNRandom {
    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long MASK = (1L << 48) - 1;

    private long state;

    public void srand(int seed) {
        state = (seed ^ MULTIPLIER) & MASK;
    }

    public int rand() {
        state = (state * MULTIPLIER + 0xBL) & MASK;
        return (int) (state >>> 17);
    }
}
