/*
 * Inflates a layout into this view, looks up its three dot images and starts a staggered fade loop
 * on each one from the constructor. There is no stop or restart method, so the loops are started
 * once per instance.
 */
package com.cytevo.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import core.LoaderLayouts;
import app.core2.StockImageProvider;

/**
 * LinearLayout holding three dots, each with its own repeating fade animation.
 */
public class DotDotDotLoader extends LinearLayout {

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private AlphaAnimation animation1;
    private AlphaAnimation animation2;
    private AlphaAnimation animation3;

    public DotDotDotLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotDotDotLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this layout. The findViewById
        // lookups below depend on that, so this call must come first.
        inflater.inflate(LoaderLayouts.dot_dot_dot_loader, this);

        dot1 = (ImageView) findViewById(StockImageProvider.dot_one);
        dot2 = (ImageView) findViewById(StockImageProvider.dot_two);
        dot3 = (ImageView) findViewById(StockImageProvider.dot_three);

        //The animations will occur in the order defined here.
        animation1 = new AlphaAnimation(1.0f, 0.0f);
        // Each run fades from fully opaque (1.0) to invisible (0.0) over 1000 ms.
        animation1.setDuration(1000);
        animation1.setRepeatCount(Animation.INFINITE);
        // With REVERSE and INFINITE repeat, the alpha goes 1 to 0, then 0 to 1, and so on. One
        // full fade out and back takes 2000 ms.
        animation1.setRepeatMode(Animation.REVERSE);

        animation2 = new AlphaAnimation(1.0f, 0.0f);
        animation2.setDuration(1000);
        // The 250 ms start offset makes dot two lag dot one by a quarter of a 1000 ms fade.
        animation2.setStartOffset(250);
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setRepeatMode(Animation.REVERSE);

        animation3 = new AlphaAnimation(1.0f, 0.0f);
        animation3.setDuration(1000);
        // Dot three lags dot one by 500 ms, giving the wave 0, 250, 500 ms across the three dots.
        animation3.setStartOffset(500);
        animation3.setRepeatCount(Animation.INFINITE);
        animation3.setRepeatMode(Animation.REVERSE);

        dot1.startAnimation(animation1);
        dot2.startAnimation(animation2);
        dot3.startAnimation(animation3);
    }

}
