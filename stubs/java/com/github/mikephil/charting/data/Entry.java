/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry reached here serves: a plain
 * stand-in for its renderer, with only the members the app calls.
 */
package com.github.mikephil.charting.data;

/** A value and the index of its label. */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }
}
