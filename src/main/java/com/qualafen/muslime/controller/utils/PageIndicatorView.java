/*
 * Draws a row of circular dots, one per adapter page. setViewPager() registers this view as the
 * pager's page listener and rebuilds the dots. onPageSelected() then recolours them, and it is the
 * only listener callback that does anything.
 */
package com.qualafen.muslime.controller.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot per page of the pager given to setViewPager; the current page's dot is white and
 * selected, the others grey.
 */
public class PageIndicatorView extends LinearLayout implements ViewPagerListener {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Removed first, so setting the same pager again does not register this view twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        // Eight density-independent pixels, truncated; at density 2.75 this gives 22 px dots with
        // 11 px margins on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // The pager must already have an adapter. The count is read here only, so pages added
        // later get dots only when setViewPager() is called again.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // Colours the dots at once, since no selection event arrives for the page already shown.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == position);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
