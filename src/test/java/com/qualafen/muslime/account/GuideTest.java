/*
 * Robolectric tests of the first-launch guide. launch() resolves and starts the launcher activity
 * the way the system does. shown() reads the fragment in the container, which also casts the
 * activity to LoginActivity, so a different launcher fails there. tutorialPref() reads the flag
 * that decides whether a later launch skips the guide. resetSingletons() before each test clears
 * preferences, so every test begins with the guide.
 */
package com.qualafen.muslime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.qualafen.muslime.LoginActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.UserGuideFragment;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The first-launch guide, from the manifest's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first launcher match; the test expects it to be LoginActivity.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(Activity activity) {
        return ((LoginActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_container_frame_layout);
    }

    /**
     * Null until the guide is finished, and the string "true" afterwards.
     */
    private static String tutorialPref() {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication())
                .getPreference("PREF_TUTORIAL", null);
    }

    @Test
    public void skipStoresTutorialSeenAndLaterLaunchesShowTheForm() throws Exception {
        Activity activity = launch();
        assertTrue(shown(activity) instanceof UserGuideFragment);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The guide has six pages, so the last index is 5.
        assertEquals(6, pager.getAdapter().getCount());

        // The looper is idled after the click so that the fragment change commits before the
        // checks.
        activity.findViewById(R.id.button_skip_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", tutorialPref());
        assertTrue(shown(activity) instanceof LoginFragment);

        // The preference survives within the test, so a second launch goes straight to the form.
        assertTrue(shown(launch()) instanceof LoginFragment);
    }

    @Test
    public void returningToTheGuideKeepsOneFragment() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // A full stop and restart must not add a second guide fragment over the first.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    private static void swipeLeft(ViewPager pager) {
        // The press starts at four fifths of the width, moves ten steps of width/15 each, and
        // lifts at 110 ms. At a width of 480 that runs from x=384 to x=64, two thirds of the pager
        // to the left.
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        int x = pager.getWidth() * 4 / 5;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x - i * pager.getWidth() / 15, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP,
                x - 10 * pager.getWidth() / 15, y, 0));
        // The settling scroll advances as the window draws its frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms give the scroll almost a second of looper time to settle.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.getRootView().draw(canvas);
        }
    }

    @Test
    public void swipingOnFromTheLastPageShowsTheForm() throws Exception {
        Activity activity = launch();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Five swipes from page 0 reach the last page, index 5.
        for (int page = 1; page < 6; page++) {
            swipeLeft(pager);
        }
        assertEquals(5, pager.getCurrentItem());
        // The skip button is hidden on the last page, so only another swipe can leave the guide.
        assertEquals(View.GONE, activity.findViewById(R.id.button_skip_guide).getVisibility());
        assertTrue(shown(activity) instanceof UserGuideFragment);
        // Swiping past the last page ends the guide just as skip does, storing the flag and
        // showing the form.
        swipeLeft(pager);
        assertEquals("true", tutorialPref());
        assertTrue(shown(activity) instanceof LoginFragment);
    }
}
