/*
 * Shows the day's prayer times in a swipeable pager and sets a wake-up alarm for each prayer still
 * ahead today whose reminder preference is on. On each resume, scheduleAlarms picks a location and
 * falls back to a stored coordinate if needed. It fills the static prayerTimes and backgrounds
 * lists, and the pager adapter is built from them. The page for the latest prayer already passed
 * is then selected, and the 01:00 daily broadcast is registered again. Both lists are static, so
 * they outlive any one fragment instance, and scheduleAlarms recomputes times only while
 * prayerTimes is empty. The interstitial ad is created on resume and released on pause.
 */
package com.qualafen.muslime.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.controller.utils.AlarmReceiver;
import com.qualafen.muslime.controller.utils.DailyReceiver;
import com.qualafen.muslime.controller.utils.PrayerTimeCalculator;
import com.qualafen.muslime.controller.utils.ViewPagerListener;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.adapter.PrayerTimeSliderAdapter;
import com.qualafen.muslime.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeFragment extends Fragment {

    public static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Set in onCreateView and used in onResume, so onResume relies on the view having been created
     * first.
     */
    private ViewPagerListener indicator;
    private ViewPager viewPager;

    /**
     * Shared by all instances and handed to the pager adapter; it holds only the placeholder until
     * loadBackgrounds runs.
     */
    static ArrayList<Integer> backgrounds = new ArrayList<>();
    /**
     * Times as "H:M" strings in the order of the calculator's time names, so an index here matches
     * an index in timenames and the alarm request code.
     */
    static ArrayList<String> prayerTimes = new ArrayList<>();

    private InterstitialAd interstitialAd;
    private final int startPage = 1;

    /**
     * Returns the given location unchanged when it is non-null. A null location is replaced from
     * the stored "lat;lng" preference only if fine-location permission is granted; "3.1;101.7"
     * gives latitude 3.1 and longitude 101.7, and a missing preference gives 0,0. Without
     * permission, a null location stays null and scheduleAlarms does nothing.
     */
    private Location resolveLocation(Location location) {
        Location storedLocation = new Location("PREF_LOCATION");
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (location == null) {
                String coord = SessionManager.getInstance(getContext()).getPreference("PREF_COORDINATE", "0;0");
                String[] latLng = coord.split(";");
                storedLocation.setLatitude(Double.parseDouble(latLng[0]));
                storedLocation.setLongitude(Double.parseDouble(latLng[1]));
                location = storedLocation;
            }
        }
        return location;
    }

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Scans from the last time backwards and selects the first one not later than now. With times
     * 04:30, 06:00, 12:00 and 15:20 at 13:00, index 2 is chosen. Before the first time, nothing is
     * selected and the pager keeps its current item.
     */
    private void selectCurrentPage(ArrayList<String> prayerTimes) {
        int index = prayerTimes.size() - 1;
        while (index >= 0) {
            String time = prayerTimes.get(index);
            Calendar prayerCal = parseTime(time);
            if (System.currentTimeMillis() >= prayerCal.getTimeInMillis()) {
                viewPager.setCurrentItem(index);
                break;
            }
            index--;
        }
    }

    /**
     * Repeats daily at 01:00:00, from tomorrow once today's has passed, so it never fires
     * right away.
     */
    private void scheduleDailyAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent resetIntent = new Intent(getActivity(), DailyReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every resume,
        // and setRepeating replaces an alarm set with an equal PendingIntent, so repeated calls do
        // not stack alarms.
        PendingIntent resetAlarm = PendingIntent.getBroadcast(getActivity(),
                0, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager resetMgr = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        resetMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, resetAlarm);
    }

    private void loadBackgrounds() {
        // Cleared first so repeated loads do not grow the list; this also drops the placeholder
        // added in onCreate(Bundle).
        backgrounds.clear();
        backgrounds.add(R.drawable.prayer_bg_fajr);
        backgrounds.add(R.drawable.prayer_bg_sunrise);
        backgrounds.add(R.drawable.prayer_bg_dhuhr);
        backgrounds.add(R.drawable.prayer_bg_asr);
        backgrounds.add(R.drawable.prayer_bg_sunset);
        backgrounds.add(R.drawable.prayer_bg_maghrib);
        backgrounds.add(R.drawable.prayer_bg_isha);
    }

    /**
     * Builds today's date at the given hour and minute with seconds set to 0; "13:05" becomes
     * today at 13:05:00. It needs a 24-hour "H:M" string, since both parts go through
     * Integer.parseInt.
     */
    private Calendar parseTime(String prayerString) {
        String hourMinute[] = prayerString.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        ((MainActivity) getContext()).setupToolbar(false, getString(R.string.action_home), true);
        ((MainActivity) getContext()).getNavigationView().setCheckedItem(R.id.nav_home);

        indicator = (ViewPagerListener) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is static, so only the first instance, or one created after it was emptied,
        // adds the placeholder.
        if (backgrounds.size() <= 0)
            backgrounds.add(R.drawable.mosque_purple);
    }

    public void scheduleAlarms() {
        //bila location kosong maka pake sama dengan gps default location
        Location location = resolveLocation(((MainActivity) getActivity()).getLocation());

        if (location != null) {
            // Times are computed and alarms set only when the shared list is empty.
            if (prayerTimes.size() <= 0) {
                PrayerTimeCalculator prayerTimeCalculator = new PrayerTimeCalculator();
                prayerTimeCalculator.setTimeFormat(prayerTimeCalculator.defaultFormat);
                prayerTimeCalculator.setCalcMethod(prayerTimeCalculator.fajr20Isha18Method);
                prayerTimeCalculator.setAsrJuristic(prayerTimeCalculator.shafiiJuristic);
                prayerTimeCalculator.setHighLatMethod(prayerTimeCalculator.angleHighLatMethod);
                // Seven zero offsets, one per computed time, so calculated times are used
                // unadjusted.
                prayerTimeCalculator.setManualOffsets(new int[]{0, 0, 0, 0, 0, 0, 0});

                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // The device's time zone offset on this date, in hours: the alarms below use its clock.
                ArrayList<String> timings = prayerTimeCalculator.getPrayerTimes(calendar, location.getLatitude(), location.getLongitude(), calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 3600000.0);
                ArrayList<String> timenames = prayerTimeCalculator.getTimeNames();

                // Cleared before refilling so the list holds exactly this computation's times.
                prayerTimes.clear();
                loadBackgrounds();

                for (int index = 0; index < timings.size(); index++) {
                    prayerTimes.add(timings.get(index));
                    String prayerTimeName = timenames.get(index).toLowerCase();
                    // The key is the lowercased time name with default "true", so a reminder stays
                    // on unless a stored value other than "true" in any case is found.
                    String reminderOn = SessionManager.getInstance(getActivity()).getPreference(prayerTimeName.toLowerCase(), "true");

                    if (Boolean.valueOf(reminderOn)) {
                        Calendar prayerCal = parseTime(timings.get(index));
                        long scheduleTime = prayerCal.getTimeInMillis();
                        // Times already passed today get no alarm; at 14:00, the Fajr, sunrise and
                        // Dhuhr entries are skipped.
                        if (scheduleTime >= System.currentTimeMillis()) {
                            Intent intent = new Intent(getActivity(), AlarmReceiver.class);
                            intent.putExtra("STARTID", index);
                            // The index serves as both request code and extra, so each time gets
                            // its own PendingIntent, and setting the same index again replaces
                            // that prayer's earlier alarm.
                            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), index, intent, 0);
                            AlarmManager am = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                            // From KitKat, set is inexact, so setExact is used to fire at the
                            // stated time. RTC would not wake the device, so delivery would wait until
                            // it is awake.
                            // RTC_WAKEUP is used, so the alarm wakes the device and fires on time.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Log.d("##MUSLIME", "Set Prayer Time: " + timenames.get(index) + " - " + timings.get(index));
                                am.setExact(AlarmManager.RTC_WAKEUP, prayerCal.getTimeInMillis(), pi);
                            } else {
                                Log.d("##MUSLIME", "Set Prayer Time: " + timenames.get(index) + " - " + timings.get(index));
                                am.set(AlarmManager.RTC_WAKEUP, prayerCal.getTimeInMillis(), pi);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the shared static list itself, which stays empty until scheduleAlarms has filled it.
     */
    public ArrayList<String> getPrayerTimes() {
        return prayerTimes;
    }

    @Override
    public void onResume() {
        super.onResume();

        final AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd = new InterstitialAd(getContext());
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Waits 15000 ms, then calls show() only if the ad field is still held and isLoaded()
                // returns true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // the ad is released when the fragment pauses
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                }, 15000);
            }

            @Override
            public void onAdClosed() {
                // Reuses the same request so another interstitial is ready after this one closes.
                interstitialAd.loadAd(adRequest);
            }
        });

        // "Not Set" is passed to the adapter when no city name is stored.
        String city = SessionManager.getInstance(getContext()).getPreference("PREF_LOCATION", "Not Set");

        // Must run before setAdapter, because the adapter takes the lists this call fills.
        scheduleAlarms();
        viewPager.setAdapter(new PrayerTimeSliderAdapter(getActivity(), backgrounds, prayerTimes, city));
        indicator.setViewPager(viewPager);
        // Runs after setAdapter, because the pager can select a page only once it has an adapter.
        selectCurrentPage(prayerTimes);
        scheduleDailyAlarm();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field makes the delayed show check in onResume find null and skip showing.
        interstitialAd.setAdListener(null);
        interstitialAd = null;
    }
}
