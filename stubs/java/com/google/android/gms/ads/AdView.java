/*
 * Plain stand-in for Google Play services (analytics, ads, API client), which are not rebuilt
 * here. Nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
