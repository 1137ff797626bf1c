/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry reached here serves: a plain
 * stand-in for its renderer, with only the members the app calls.
 */
package com.github.mikephil.charting.data;

/** A slice's value; the index of its label is not needed here. */
public class Entry {
    private final float val;

    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
