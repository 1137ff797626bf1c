/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry reached here serves: a plain
 * stand-in for its renderer, with only the members the app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Five palettes of five colours each, all different, and a blue. */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(230, 25, 75), Color.rgb(60, 180, 75), Color.rgb(255, 225, 25), Color.rgb(0, 130, 200), Color.rgb(245, 130, 48)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(145, 30, 180), Color.rgb(70, 240, 240), Color.rgb(240, 50, 230), Color.rgb(210, 245, 60), Color.rgb(250, 190, 212)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(0, 128, 128), Color.rgb(220, 190, 255), Color.rgb(170, 110, 40), Color.rgb(255, 250, 200), Color.rgb(128, 0, 0)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(170, 255, 195), Color.rgb(128, 128, 0), Color.rgb(255, 215, 180), Color.rgb(0, 0, 128), Color.rgb(128, 128, 128)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(180, 120, 200), Color.rgb(120, 200, 160), Color.rgb(200, 170, 120), Color.rgb(120, 160, 220), Color.rgb(220, 120, 140)};

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
