/*
 * Shows the onboarding guide inside LoginActivity as a ViewPager of six images with a page
 * indicator, and hands control back to LoginActivity when the user drags past the last page. The
 * page listener and onCreateView share two static fields: scroll-state changes on the last page
 * hide the skip button and set skipRequested. The next onPageScrolled call for that same page then
 * fires skipGuideBtnClicked once.
 */
package com.qualafen.muslime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualafen.muslime.controller.utils.ViewPagerListener;
import com.qualafen.muslime.adapter.UserGuideSliderAdapter;
import com.qualafen.muslime.free.R;

import java.util.ArrayList;

public class UserGuideFragment extends Fragment {

    /**
     * Both fields are static, so every instance of this fragment shares them; onCreateView resets
     * both.
     */
    static  boolean skipRequested;
    static int currentPage;
    UserGuideSliderAdapter pagerAdapter;
    private ViewPagerListener indicator;
    private ViewPager viewPager;
    Button skipButton;

    // Scrolling on from the last page skips the guide
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        boolean  skipped = false ;
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With six pages the last index is 5. A drag on page 5 reports position 5, equal to
            // currentPage, and skips; a swipe back reports position 4 and only clears the request.
            // skipped limits the skip to one call per listener.
            if(skipRequested && position == currentPage && !skipped){
                skipRequested = false;
                skipped = true;
                ((LoginActivity)getActivity()).skipGuideBtnClicked(null);
            } else
                skipRequested = false;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(currentPage == pagerAdapter.getCount()-1){
                skipButton.setVisibility(View.GONE);
                skipRequested = true;
            }
        }
    };

    /**
     * The list reaches the adapter in this order, so its order sets the page order.
     */
    private ArrayList<Integer> getGuideImages(){
        ArrayList<Integer> resourceIds = new ArrayList<>();
        resourceIds.add(R.drawable.tutorial_pg1_welcome);
        resourceIds.add(R.drawable.tutorial_pg2_qibla);
        resourceIds.add(R.drawable.tutorial_pg3_quote);
        resourceIds.add(R.drawable.tutorial_pg4_mosque);
        resourceIds.add(R.drawable.tutorial_pg5_prayer_time);
        resourceIds.add(R.drawable.tutorial_pg6_attraction);

        return resourceIds;
    }

    /**
     * The host must be LoginActivity, because both the toolbar setup here and the skip in the page
     * listener cast to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LoginActivity)getContext()).setupToolbar(false, getString(R.string.app_name));
        View rootView = inflater.inflate(R.layout.fragment_user_guide, container, false);
        indicator = (ViewPagerListener) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        skipButton = (Button)rootView.findViewById(R.id.button_skip_guide);
        pagerAdapter = new UserGuideSliderAdapter(getActivity(),getGuideImages());
        viewPager.setAdapter(pagerAdapter);
        // A new guide starts on its first page, unarmed.
        currentPage = 0;
        skipRequested = false;
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(viewPager);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
