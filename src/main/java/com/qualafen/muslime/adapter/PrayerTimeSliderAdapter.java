/*
 * Supplies ViewPager pages, one per image resource id, each showing a prayer's image, time, name
 * and the current location. The page count comes from imageResIds, while prayerTimes and the
 * prayerTimeName string array are read at the same position, so once prayer times are present each
 * list needs at least as many entries as imageResIds. When prayerTimes is null or empty, a page
 * shows only its inflated layout with the set-location hint visible. Each page's key object is the
 * View itself, which isViewFromObject and destroyItem rely on.
 */
package com.qualafen.muslime.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualafen.muslime.free.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PrayerTimeSliderAdapter extends PagerAdapter {

    private final Context context;
    String location;
    LayoutInflater inflater;
    ArrayList<Integer> imageResIds;
    ArrayList<String> prayerTimes;
    ArrayList<String> prayerTimeNames;

    public PrayerTimeSliderAdapter(Context context, ArrayList<Integer> imageResIds,
                                   ArrayList<String> prayerTimes, String location){
        this.context = context;
        this.imageResIds = imageResIds;
        this.prayerTimes = prayerTimes;
        // Names are loaded once from resources; the name at index i labels the time at index i of
        // prayerTimes.
        this.prayerTimeNames = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.prayerTimeName)));
        this.location = location;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a view belongs to a key only when
        // they are the same view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View slidingView = inflater.inflate(R.layout.adapter_image_slide, container, false);
        assert slidingView != null;
        TextView setLocationHint = (TextView) slidingView.findViewById(R.id.text_setLocation);
        // The location hint is only hidden once prayer times are available
        if(prayerTimes != null && prayerTimes.size() != 0) {
            setLocationHint.setVisibility(View.GONE);
            ((ImageView) slidingView.findViewById(R.id.image_display)).setImageResource(imageResIds.get(position));
            ((TextView) slidingView.findViewById(R.id.text_prayTime)).setText(prayerTimes.get(position));
            ((TextView) slidingView.findViewById(R.id.text_prayTimeName)).setText(prayerTimeNames.get(position));
            ((TextView) slidingView.findViewById(R.id.text_currentLocation)).setText(location);
        }
        // The page has to be in the container before it is returned, since ViewPager only draws
        // children the container holds.
        container.addView(slidingView, 0);
        return slidingView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so the same page is removed.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state, so restoreState below has nothing to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
