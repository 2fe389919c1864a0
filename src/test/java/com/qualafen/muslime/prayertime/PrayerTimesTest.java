/*
 * Runs MainActivity under Robolectric with controlled location, permission, network and time zone.
 * Checks the home slider, the alarms the app schedules, the alarm receivers, the week view and its
 * reminder switches, and the prompts shown when something is missing. Expected times come from
 * PrayerTimeCalculator with the app's settings. The alarm checks allow for the clock moving while
 * the code runs: t0 and t1 bracket each launch, and only times clearly before or after that window
 * are asserted.
 */
package com.qualafen.muslime.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.controller.utils.AlarmReceiver;
import com.qualafen.muslime.controller.utils.DailyReceiver;
import com.qualafen.muslime.controller.utils.PrayerTimeCalculator;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.fragment.HomeFragment;
import com.qualafen.muslime.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Home slider and alarms, alarm receivers, weekly times, reminders and location checks. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    /**
     * Latitude and longitude only; the times helper derives the zone offset from the device zone.
     */
    private static final double[] KL = {3.139, 101.687}, LONDON = {51.5, -0.13};
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /** Wall clock before and after the code under test ran: its "now" lies between them. */
    private long t0, t1;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // Every test starts with fine location granted and GPS on, so each test removes only what
        // it checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // t0 marks the start, and launch sets t1 once the activity is idle.
        t0 = System.currentTimeMillis();
    }

    /** MainActivity with this network fix (null: none), idle. */
    private MainActivity launch(double[] fix) {
        // A null fix clears the last known network location, so the activity finds none.
        Location location = fix == null ? null : new Location(LocationManager.NETWORK_PROVIDER);
        if (fix != null) {
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
        }
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted during startup before t1 is read.
        idle();
        t1 = System.currentTimeMillis();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's settings (fajr20Isha18, Shafii, angle high-latitude rule, 24h, the device's zone). */
    private static List<String> times(Calendar day, double[] place) {
        PrayerTimeCalculator c = new PrayerTimeCalculator();
        c.setCalcMethod(c.fajr20Isha18Method);
        c.setHighLatMethod(c.angleHighLatMethod);
        // The offset is converted from milliseconds to hours for that day, so 28,800,000 ms
        // becomes 8.0.
        return c.getPrayerTimes(day, place[0], place[1], TimeZone.getDefault().getOffset(day.getTimeInMillis()) / 3600000.0);
    }

    /** Name and time of each prayer, then the given texts, as the slides and rows show them. */
    private static List<String> labelled(List<String> times, String... after) {
        // labelled(times, "Not Set") gives Fajr, its time, Not Set, then Sunrise, its time, Not
        // Set, and so on.
        List<String> names = Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            out.add(names.get(i));
            out.add(times.get(i));
            out.addAll(Arrays.asList(after));
        }
        return out;
    }

    private static long today(String time) {
        // Returns today's date at that HH:mm in the default zone as epoch milliseconds, with
        // seconds at zero.
        return LocalDate.now().atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private ScheduledAlarm alarm(Class<?> receiver, int requestCode) {
        // Matches on receiver class name and PendingIntent request code; returns null when no such
        // alarm is scheduled.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())
                    && shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        return null;
    }

    /** Prayer i's alarm: at its time, waking the device, with STARTID i if still ahead, none if passed. */
    private void assertAlarm(int i, String time) {
        ScheduledAlarm a = alarm(AlarmReceiver.class, i);
        // A time after t1 must have an alarm to the second, and a time more than a second before
        // t0 must have none. A time inside that window could fall on either side of the code's
        // now, so it is left unchecked.
        if (today(time) > t1) {
            assertEquals(time, today(time) / 1000, a.triggerAtTime / 1000);
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            assertEquals(i, shadowOf(a.operation).getSavedIntent().getIntExtra("STARTID", -1));
        } else if (today(time) + 1000 < t0) {
            assertNull(time, a);
        }
    }

    /** The texts of every slide, in page order. */
    private static List<String> slides(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The ViewPager keeps neighbouring pages laid out, so only the child whose left edge
            // equals the scroll offset is the page on show.
            pager.setCurrentItem(i, false);
            idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    out.addAll(TestSupport.texts(pager.getChildAt(c)));
                }
            }
        }
        return out;
    }

    private static View prayerTimesButton(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Prayer Times", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws when no view with that text exists.
        return found.get(0);
    }

    @Test
    public void homeShowsTodaysTimesAndSetsAlarms() {
        MainActivity activity = launch(KL);
        List<String> times = times(Calendar.getInstance(), KL);
        // The page of the latest time already passed (page 0 before Fajr).
        int page = ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
        // latest[0] is judged at t0 and latest[1] at t1; the page the activity chose must match
        // one of them, since its now lies between the two.
        int[] latest = new int[2];
        for (int i = 0; i < times.size(); i++) {
            latest[0] = today(times.get(i)) <= t0 ? i : latest[0];
            latest[1] = today(times.get(i)) <= t1 ? i : latest[1];
            assertAlarm(i, times.get(i));
        }
        assertTrue(page == latest[0] || page == latest[1]);
        ScheduledAlarm daily = alarm(DailyReceiver.class, 0);
        LocalDateTime reset = LocalDate.now().atTime(1, 0);
        // The daily reset fires at 01:00, today if that is still ahead of t0 and otherwise
        // tomorrow, and repeats every day.
        reset = today("01:00") < t0 ? reset.plusDays(1) : reset;
        assertEquals(reset.atZone(ZoneId.systemDefault()).toEpochSecond(), daily.triggerAtTime / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // Robolectric's geocoder finds no locality.
        assertEquals(labelled(times, "Not Set"), slides(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_loading_ad).getVisibility());

        // Without a live fix: the stored coordinate and city.
        TestSupport.resetSingletons();
        SessionManager.getInstance(app).savePreference("PREF_COORDINATE", "51.5;-0.13");
        SessionManager.getInstance(app).savePreference("PREF_LOCATION", "London");
        assertEquals(labelled(times(Calendar.getInstance(), LONDON), "London"), slides(launch(null)));
    }

    @Test
    public void alarmNotifiesAndDailyResetRecomputes() {
        // STARTID 3 is Asr's index in the time list, and the notification id follows that index.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("STARTID", 3));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Asr", shadowOf(manager).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        launch(KL);
        shadowOf(alarms).fireAlarm(alarm(DailyReceiver.class, 0));
        idle();
        // The cleared times are checked on a new HomeFragment instance, not on the one on screen.
        assertTrue(HomeFragment.newInstance().getPrayerTimes().isEmpty());
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Cancelling every alarm leaves only the alarms set by the next launch for the checks
            // below.
            alarms.cancel(a.operation); // the day's alarms have gone off
        }
        // The next home screen computes the times again (here for a new fix) and sets their alarms.
        MainActivity activity = launch(LONDON);
        List<String> london = times(Calendar.getInstance(), LONDON);
        assertEquals(labelled(london, "Not Set"), slides(activity));
        for (int i = 0; i < london.size(); i++) {
            assertAlarm(i, london.get(i));
        }
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for all seven rows
    public void weekShowsEachDaysTimesAndRemindersSetAlarms() {
        MainActivity activity = launch(KL);
        prayerTimesButton(activity).performClick();
        idle();
        // The parent of the dates row: child 1 holds the day names and child 2 the date numbers,
        // seven columns each.
        ViewGroup dates = (ViewGroup) activity.findViewById(R.id.text_lastDate).getParent();
        ViewGroup list = activity.findViewById(R.id.recycleView_prayerTime);
        assertEquals(labelled(times(Calendar.getInstance(), KL)), TestSupport.texts(list));
        for (int k = 0; k < 7; k++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, k);
            // Dates from today on, each under its day name; today in bold.
            int column = day.get(Calendar.DAY_OF_WEEK) - 1;
            TextView date = (TextView) ((ViewGroup) dates.getChildAt(2)).getChildAt(column);
            assertEquals(String.format("%02d", day.get(Calendar.DATE)), date.getText().toString());
            assertEquals(String.format(Locale.US, "%ta", day),
                    ((TextView) ((ViewGroup) dates.getChildAt(1)).getChildAt(column)).getText().toString());
            assertEquals(k == 0, date.getTypeface() != null && date.getTypeface().getStyle() == Typeface.BOLD);
            // Clicking a date shows that day's times in the list.
            date.performClick();
            idle();
            assertEquals(labelled(times(day, KL)), TestSupport.texts(list));
        }

        // Isha's switch: off saves "false" and cancels its alarm; on saves "true" and sets it,
        // today at the shown time.
        View row = list.getChildAt(6);
        String isha = ((TextView) row.findViewById(R.id.text_prayerTime)).getText().toString();
        Switch reminder = row.findViewById(R.id.switch_enabledNotification);
        assertTrue(reminder.isChecked());
        reminder.performClick();
        assertEquals("false", SessionManager.getInstance(app).getPreference("isha", ""));
        assertNull(alarm(AlarmReceiver.class, 6));
        // t0 and t1 are reset around the click so that assertAlarm judges Isha against the moment
        // the alarm was set.
        t0 = System.currentTimeMillis();
        reminder.performClick();
        t1 = System.currentTimeMillis();
        assertEquals("true", SessionManager.getInstance(app).getPreference("isha", ""));
        assertAlarm(6, isha);

        // Isha off again, then a date: the rows are bound anew and no other row's switch fires.
        reminder.performClick();
        ((ViewGroup) dates.getChildAt(2)).getChildAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1).performClick();
        idle();
        assertEquals("false", SessionManager.getInstance(app).getPreference("isha", ""));
        // An empty fajr preference shows that rebinding the rows never toggled Fajr's switch.
        assertEquals("", SessionManager.getInstance(app).getPreference("fajr", ""));
        assertNull(alarm(AlarmReceiver.class, 6));
    }

    @Test
    public void alarmsFollowTheDeviceZoneAndWakeIt() {
        // A zone where it is now 02:xx, and a place on the equator with its noon near 12:00 there:
        // all seven times still lie ahead today.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24), zone = hour > 14 ? 26 - hour : 2 - hour;
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", zone)));
        try {
            // A longitude of 15 degrees per hour of offset puts local solar noon near 12:00.
            double[] place = {0, 15 * zone};
            MainActivity activity = launch(place);
            List<String> times = times(Calendar.getInstance(), place);
            for (int i = 0; i < times.size(); i++) {
                assertTrue(today(times.get(i)) > t1);
                assertAlarm(i, times.get(i));
            }
            // The week view's reminder switch sets its alarm the same way.
            prayerTimesButton(activity).performClick();
            idle();
            Switch fajr = ((ViewGroup) activity.findViewById(R.id.recycleView_prayerTime)).getChildAt(0)
                    .findViewById(R.id.switch_enabledNotification);
            // Switching off cancels Fajr's alarm, and switching on sets it again at the computed
            // time.
            fajr.performClick();
            assertNull(alarm(AlarmReceiver.class, 0));
            fajr.performClick();
            assertAlarm(0, times.get(0));
        } finally {
            // Restoring the device zone in finally keeps the changed default from reaching other
            // tests.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void weekAsksForWhatIsMissing() {
        // Each click has exactly one requirement missing, in this order: GPS, then network, then
        // permission, then a fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch(null);
        View button = prayerTimesButton(activity);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        button.performClick();
        assertSettingsDialog(activity, R.string.msg_enabled_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        assertSettingsDialog(activity, R.string.msg_enabled_network, Settings.ACTION_WIFI_SETTINGS);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        button.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        button.performClick(); // no fix yet
        idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        // With everything else present but no fix, a snackbar reports the location error and the
        // home screen stays shown.
        assertEquals(activity.getString(R.string.error_getting_location), snackbar.getText().toString());
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_container_frame_layout) instanceof HomeFragment);
    }

    private static void assertSettingsDialog(MainActivity activity, int message, String action) {
        // Reads the latest dialog's message, presses its positive button and checks which settings
        // screen is started.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(action, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
