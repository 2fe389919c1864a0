/*
 * Supplies ViewPager pages for a user guide, one page per drawable id in imageResIds, each page
 * showing that image. The page key is the inflated view itself: instantiateItem adds the view to
 * the container and returns it, isViewFromObject compares by equals, and destroyItem removes that
 * same view.
 */
package com.qualafen.muslime.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualafen.muslime.free.R;

import java.util.ArrayList;

public class UserGuideSliderAdapter extends PagerAdapter {

    private final Context context;
    LayoutInflater inflater;
    /**
     * Its size is the page count, and page i shows the drawable at index i.
     */
    ArrayList<Integer> imageResIds;

    public UserGuideSliderAdapter(Context context, ArrayList<Integer> imageResIds){
        this.context = context;
        this.imageResIds = imageResIds;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View slidingView = inflater.inflate(R.layout.adapter_user_guide, container, false);
        assert slidingView != null;
        ((ImageView) slidingView.findViewById(R.id.image_guide)).setImageResource(imageResIds.get(position));
        // The page has to be in the container before it is returned, since ViewPager only draws
        // children the container holds.
        container.addView(slidingView, 0);
        return slidingView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view instantiateItem returned, so the same page is removed.
        container.removeView((View) object);
    }
}
