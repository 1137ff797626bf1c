/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry reached here serves: a plain
 * stand-in for its renderer, with only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
