/*
 * A page-change listener that can also be handed the ViewPager it serves.
 */
package com.qualafen.muslime.controller.utils;

import android.support.v4.view.ViewPager;

public interface ViewPagerListener extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager viewPager);

}
