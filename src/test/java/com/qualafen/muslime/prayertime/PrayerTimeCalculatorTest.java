/*
 * Checks PrayerTimeCalculator's seven daily times against fixed expected strings for Kuala Lumpur
 * and London on two dates, changing one setting at a time. The times helper applies the app's
 * default settings and then a single override, so each result differs from the baseline only by
 * that setting. The calculator is given the date, the latitude, the longitude and the zone offset
 * in hours.
 */
package com.qualafen.muslime.prayertime;

import static org.junit.Assert.assertEquals;

import com.qualafen.muslime.controller.utils.PrayerTimeCalculator;

import org.junit.Test;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** Reference times worked out independently (Kuala Lumpur and London, 2026). */
public class PrayerTimeCalculatorTest {
    /**
     * Each entry holds latitude, longitude and the zone offset in hours east of UTC.
     */
    private static final double[] KL = {3.139, 101.687, 8}, LONDON = {51.5, -0.13, 0};

    /** The app's settings (fajr20Isha18, Shafii, angle high-lat, 24h) with one setting changed. */
    private static List<String> times(double[] place, int month, int day, String setting, int value) {
        PrayerTimeCalculator c = new PrayerTimeCalculator();
        c.setTimeFormat(c.defaultFormat);
        c.setCalcMethod(c.fajr20Isha18Method);
        c.setAsrJuristic(c.shafiiJuristic);
        c.setHighLatMethod(c.angleHighLatMethod);
        // A setting name that matches no case, such as the empty string, leaves the defaults in
        // place, which the baseline rows rely on.
        switch (setting) {
            case "method": c.setCalcMethod(value); break;
            case "asr": c.setAsrJuristic(value); break;
            case "highLat": c.setHighLatMethod(value); break;
            case "format": c.setTimeFormat(value); break;
            // Offsets 1 to 7 add that many minutes to each time in order; for Kuala Lumpur in
            // June, Fajr moves from 05:41 to 05:42 and Isha from 20:40 to 20:47.
            case "offsets": c.setManualOffsets(new int[]{1, 2, 3, 4, 5, 6, 7}); break;
        }
        // GregorianCalendar months start at 0, so June is passed as 5.
        return c.getPrayerTimes(new GregorianCalendar(2026, month - 1, day), place[0], place[1], place[2]);
    }

    private static List<String> list(String... times) {
        return Arrays.asList(times);
    }

    @Test
    public void methodsAndAsrJuristic() {
        PrayerTimeCalculator c = new PrayerTimeCalculator();
        assertEquals(list("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"), c.getTimeNames());
        assertEquals(list("05:41", "07:06", "13:15", "16:42", "19:24", "19:24", "20:40"), times(KL, 6, 21, "", 0));
        assertEquals(list("05:46", "07:10", "13:08", "16:32", "19:07", "19:07", "20:21"), times(KL, 12, 15, "", 0));
        // The Hanafi juristic moves Asr from 16:42 to 17:41 on the same day.
        assertEquals("17:41", times(KL, 6, 21, "asr", c.hanafiJuristic).get(3));
        List<String> mwl = times(KL, 6, 21, "method", c.mwlMethod);
        // MWL changes only the twilight times: Fajr moves from 05:41 to 05:50 and Isha from 20:40
        // to 20:35.
        assertEquals(list("05:50", "20:35"), list(mwl.get(0), mwl.get(6)));
        // Makkah: Isha 90 minutes after Maghrib rather than an angle.
        assertEquals("20:54", times(KL, 6, 21, "method", c.makkahMethod).get(6));
    }

    @Test
    public void highLatitudeAdjustment() {
        PrayerTimeCalculator c = new PrayerTimeCalculator();
        int[] methods = {c.noHighLatMethod, c.midnightHighLatMethod, c.oneSeventhHighLatMethod, c.angleHighLatMethod};
        // In London at the June solstice, Fajr and Isha come out as dashes without adjustment, and
        // each other rule gives its own pair. Sunrise, Dhuhr and sunset are the same under every
        // rule.
        String[][] fajrIsha = {{"-----", "-----"}, {"00:02", "00:02"}, {"02:40", "21:25"}, {"01:16", "22:34"}};
        for (int i = 0; i < methods.length; i++) {
            List<String> t = times(LONDON, 6, 21, "highLat", methods[i]);
            assertEquals(list(fajrIsha[i]), list(t.get(0), t.get(6)));
            assertEquals(list("03:43", "12:02", "20:22"), list(t.get(1), t.get(2), t.get(4)));
        }
    }

    @Test
    public void formatsAndOffsets() {
        PrayerTimeCalculator c = new PrayerTimeCalculator();
        List<String> twelve = times(KL, 6, 21, "format", c.twelveHourFormat);
        // Twelve-hour format writes Dhuhr's 13:15 as 01:15 pm, with a leading zero and a lowercase
        // suffix.
        assertEquals(list("05:41 am", "01:15 pm"), list(twelve.get(0), twelve.get(2)));
        assertEquals(list("05:42", "08:00", "11:56", "13:35", "15:52", "15:52", "17:56"),
                times(LONDON, 12, 15, "format", c.twentyFourHourFormat));
        assertEquals(list("05:42", "07:08", "13:18", "16:46", "19:29", "19:30", "20:47"), times(KL, 6, 21, "offsets", 0));
    }
}
