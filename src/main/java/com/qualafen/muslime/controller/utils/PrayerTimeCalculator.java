/*
 * Computes seven daily sun-based times (Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha) for a
 * date and location from a low-precision model of the sun's position, and returns them as strings.
 * getPrayerTimes stores the latitude, longitude, time zone and a longitude-shifted Julian date in
 * fields. computeFinalTimes then starts from fixed hour guesses, refines them with iterateTimes,
 * moves them to the zone's clock with adjustTimes, adds per-time minute offsets and formats them.
 * Every helper reads the chosen method's row in methodParams and those stored fields, so the
 * settings must be in place before a call and stay unchanged during it.
 */
package com.qualafen.muslime.controller.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PrayerTimeCalculator {
    /**
     * Key into methodParams. The constructor registers keys 0 to 8; any other value makes
     * methodParams.get return null, so the first lookup in iterateTimes throws
     * NullPointerException.
     */
    private int calcMethod;
    /**
     * Used as 0 or 1; iterateTimes passes it plus one as the shadow-length factor for Asr.
     */
    private int asrJuristic;
    /**
     * Minutes added to Dhuhr in adjustTimes, after the zone shift.
     */
    private int dhuhrMinutes;
    /**
     * Compared against the high-latitude ids; the constructor selects 1, the midnight rule.
     */
    private int highLatMethod;
    /**
     * formatTimes compares it only with the 12-hour, 24-hour and raw ids, so any other value
     * reaches formatTime through the final else.
     */
    private int timeFormat;
    /**
     * Julian date of the requested day minus longitude / 360, written by computeTimes; helpers add
     * a day fraction to it for each sun position.
     */
    private double julianDate;
    private double latitude;
    private double longitude;
    /**
     * Hours ahead of UTC; adjustTimes adds it to every time.
     */
    private double timeZone;
    /**
     * Method ids assigned 0 to 8 in the constructor; they also serve as the keys of methodParams.
     */
    public int jafariMethod;
    public int karachiMethod;
    public int isnaMethod;
    public int mwlMethod;
    public int makkahMethod;
    public int egyptMethod;
    public int tehranMethod;
    public int fajr18Isha17Method;
    public int fajr20Isha18Method;
    public int shafiiJuristic;
    public int hanafiJuristic;
    /**
     * High-latitude ids 0 to 3, matched in adjustTimes and computeNightPortion.
     */
    public int noHighLatMethod;
    public int midnightHighLatMethod;
    public int oneSeventhHighLatMethod;
    public int angleHighLatMethod;
    public int defaultFormat;
    public int twelveHourFormat;
    public int twentyFourHourFormat;
    public int rawFormat;
    /**
     * Number of refinement passes in computeFinalTimes. With 0, the fixed hour guesses would go
     * unrefined into adjustTimes.
     */
    private int iterationCount;
    // per method: {fajr angle, maghrib selector (0 = angle, 1 = minutes), maghrib value,
    // isha selector (0 = angle, 1 = minutes), isha value}
    private HashMap<Integer, double[]> methodParams;
    /**
     * Minutes added to each of the seven times, in timeNames order, by applyManualOffsets.
     */
    private int[] manualOffsets;

    /**
     * Returned by both formatters for a NaN time, which the solar formula yields when the sun
     * never reaches the needed angle.
     */
    private String invalidTimeString;
    /**
     * Labels in the same order as the returned list, so index i in both refers to the same time.
     */
    public ArrayList<String> timeNames;

    public PrayerTimeCalculator() {
        setJafariMethod(0);
        setKarachiMethod(1);
        setIsnaMethod(2);
        setMwlMethod(3);
        setMakkahMethod(4);
        setEgyptMethod(5);
        setTehranMethod(6);
        setFajr18Isha17Method(7);
        setFajr20Isha18Method(8);
        setShafiiJuristic(0);
        setHanafiJuristic(1);
        setNoHighLatMethod(0);
        setMidnightHighLatMethod(1);
        setOneSeventhHighLatMethod(2);
        setAngleHighLatMethod(3);
        setDefaultFormat(0);
        setTwelveHourFormat(1);
        setTwentyFourHourFormat(2);
        setRawFormat(3);
        timeNames = new ArrayList<>();
        timeNames.add("Fajr");
        timeNames.add("Sunrise");
        timeNames.add("Dhuhr");
        timeNames.add("Asr");
        timeNames.add("Sunset");
        timeNames.add("Maghrib");
        timeNames.add("Isha");
        invalidTimeString = "-----";
        // Defaults: Jafari method, Asr factor 1, no Dhuhr delay, midnight high-latitude rule,
        // default text format and one refinement pass.
        setCalcMethod(0);
        setAsrJuristic(0);
        setDhuhrMinutes(0);
        setHighLatMethod(1);
        setTimeFormat(0);
        setIterationCount(1);
        // One slot per entry of timeNames; setManualOffsets writes into this array.
        manualOffsets = new int[7];
        manualOffsets[0] = 0;
        manualOffsets[1] = 0;
        manualOffsets[2] = 0;
        manualOffsets[3] = 0;
        manualOffsets[4] = 0;
        manualOffsets[5] = 0;
        manualOffsets[6] = 0;
        methodParams = new HashMap<>();
        // Jafari puts Maghrib at 4 degrees below the horizon. Karachi's Maghrib selector 1 with
        // value 0 places Maghrib at sunset. Makkah's Isha selector 1 places Isha 90 minutes after
        // Maghrib.
        methodParams.put(getJafariMethod(), new double[]{16.0, 0, 4.0, 0, 14.0});
        methodParams.put(getKarachiMethod(), new double[]{18.0, 1.0, 0, 0, 18.0});
        methodParams.put(getIsnaMethod(), new double[]{15.0, 1.0, 0, 0, 15.0});
        methodParams.put(getMwlMethod(), new double[]{18.0, 1.0, 0, 0, 17.0});
        methodParams.put(getMakkahMethod(), new double[]{18.5, 1.0, 0, 1.0, 90.0});
        methodParams.put(getEgyptMethod(), new double[]{19.5, 1.0, 0, 0, 17.5});
        methodParams.put(getTehranMethod(), new double[]{17.7, 0, 4.5, 0, 14.0});
        methodParams.put(getFajr20Isha18Method(), new double[]{20.0, 0, 0.8333333, 0, 18.0});
        methodParams.put(getFajr18Isha17Method(), new double[]{18.0, 1.0, 0, 0, 17.0});
    }

    private double arcTan2Degrees(double y, double x) {
        return radToDeg(Math.atan2(y, x));
    }

    /**
     * Returns the Julian date at 0h for a Gregorian date. January and February count as months 13
     * and 14 of the year before, and floor(century / 4) + 2 - century is the Gregorian century
     * correction. Example: 2000-01-01 gives 2451544.5.
     */
    private double toJulianDate(int year, int month, int day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        double century = Math.floor(year / 100.0);
        return Math.floor(century / 4) + (2 - century) +
                Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day - 1524.5;
    }

    private ArrayList<String> computeTimes(int year, int month, int day, double lat, double lng, double tZone) {
        // Later helpers read location only through these fields, so the setters must run before
        // computeFinalTimes.
        setLatitude(lat);
        setLongitude(lng);
        setTimeZone(tZone);

        setJulianDate(toJulianDate(year, month, day));
        // shift the Julian date by the longitude
        double longitudeShift = getLongitude() / 360.0;

        // Dividing by 360 turns degrees into days. Longitude 90 gives a shift of 0.25 day.
        setJulianDate(getJulianDate() - longitudeShift);
        return computeFinalTimes();
    }

    /**
     * Each pass converts the hour guesses to day fractions in place, so each sun position is taken
     * at getJulianDate() plus that fraction. Each solver returns hours again, ready for the next
     * pass.
     */
    private double[] iterateTimes(double[] times) {
        double[] fractions = toDayFractions(times);
        // sin(180 - a) equals sin(a), so the depression stays the same, while an angle above 90
        // places the result before noon. An 18-degree method passes 162.
        fractions[0] = computeTimeForAngle(180.0 - methodParams.get(getCalcMethod())[0], fractions[0]);
        // The sunset depression 0.833 mirrored the same way, so sunrise falls before noon.
        fractions[1] = computeTimeForAngle(179.167, fractions[1]);
        fractions[2] = computeNoonTime(fractions[2]);
        fractions[3] = computeAsrTime(getAsrJuristic() + 1, fractions[3]);
        fractions[4] = computeTimeForAngle(0.833, fractions[4]);
        // For methods whose Maghrib or Isha selector is 1, this value is a minute count, and
        // adjustTimes replaces the result.
        fractions[5] = computeTimeForAngle(methodParams.get(getCalcMethod())[2], fractions[5]);
        fractions[6] = computeTimeForAngle(methodParams.get(getCalcMethod())[4], fractions[6]);
        return fractions;
    }

    /**
     * Solves cos H = (-sin a - sin d sin lat) / (cos d cos lat) for the hour angle H at which the
     * sun is a degrees below the horizon, then converts it at 15 degrees per hour. A cosine
     * outside [-1, 1] makes Math.acos return NaN, and the time stays NaN.
     */
    private double computeTimeForAngle(double angle, double time) {
        double declination = computeSunDeclination(getJulianDate() + time);
        double noon = computeNoonTime(time);

        double cosine = (-sinDeg(angle) - sinDeg(declination) * sinDeg(getLatitude())) / (
                cosDeg(declination) * cosDeg(getLatitude()));


        double hoursFromNoon = acosDeg(cosine) / 15.0;
        // Angles above 90 mark the morning times, which lie before noon.
        if (angle > 90.0) {
            hoursFromNoon = -hoursFromNoon;
        }
        return noon + hoursFromNoon;
    }

    /**
     * Turns model hours into clock hours of the zone by adding zone minus longitude / 15. For
     * example, zone 3 at longitude 45 adds 0 hours.
     */
    private double[] adjustTimes(double[] times) {
        for (int i = 0; i < times.length; i++) {
            times[i] += getTimeZone() - getLongitude() / 15.0;
        }

        times[2] += getDhuhrMinutes() / 60.0;

        // Selector 1 means minutes: Maghrib becomes sunset plus the value.
        if (methodParams.get(getCalcMethod())[1] == 1.0) {
            times[5] = (times[4] + methodParams.get(getCalcMethod())[2] / 60.0);
        }
        // Minute-based Isha counts from the Maghrib just set, which is why the Maghrib step comes
        // first. For Makkah, Isha is Maghrib plus 1.5 hours.
        if (methodParams.get(getCalcMethod())[3] == 1.0) {
            times[6] = (times[5] + methodParams.get(getCalcMethod())[4] / 60.0);
        }
        // Skipped only for the none id (0); the constructor's default runs it.
        if (getHighLatMethod() != getNoHighLatMethod()) {
            times = adjustHighLats(times);
        }
        return times;
    }

    /**
     * Shadow factor 1 or 2, plus tan of the noon zenith distance, gives the cotangent of the
     * required altitude. Example: latitude equal to declination gives tan 0 = 0, and factor 1
     * gives arccot 1 = 45, so the angle is -45. The negative sign makes computeTimeForAngle treat
     * it as an altitude above the horizon, after noon.
     */
    private double computeAsrTime(double factor, double time) {
        double declination = computeSunDeclination(getJulianDate() + time);

        factor = -arcCotDegrees(factor + tanDeg(Math.abs(getLatitude() - declination)));
        return computeTimeForAngle(factor, time);
    }

    private ArrayList<String> formatTimes(double[] times) {
        ArrayList<String> formatted = new ArrayList<>();
        // The raw format turns every array entry into String.valueOf text; the other formats
        // handle the first seven entries.
        if (getTimeFormat() == getRawFormat()) {
            for (double d : times) {
                formatted.add(String.valueOf(d));
            }
        } else {
            for (int i = 0; i < 7; i++) {
                if (getTimeFormat() == getTwelveHourFormat()) {
                    formatted.add(formatTimeWithAmPm(times[i], false));
                } else if (getTimeFormat() == getTwentyFourHourFormat()) {
                    formatted.add(formatTimeWithAmPm(times[i], true));
                } else {
                    formatted.add(formatTime(times[i]));
                }
            }
        }
        return formatted;
    }

    /**
     * Hours from time1 forward to time2, wrapped into [0, 24); 22 to 6 gives 8.
     */
    private double getHourDifference(double time1, double time2) {
        return normalizeHours(time2 - time1);
    }

    /**
     * Limits Fajr, Isha and Maghrib to a share of the night from sunset (index 4) to sunrise
     * (index 1), and fills in NaN times. With the midnight rule and a 10-hour night, Fajr begins
     * no earlier than 5 hours before sunrise.
     */
    private double[] adjustHighLats(double[] times) {
        double nightLength = getHourDifference(times[4], times[1]);
        double portion = computeNightPortion(methodParams.get(getCalcMethod())[0]) * nightLength;
        if ((Double.isNaN(times[0])) || (getHourDifference(times[0], times[1]) > portion)) {
            times[0] = (times[1] - portion);
        }
        // Minute-based Isha has no angle, so its share is taken for 18 degrees.
        double ishaAngle;
        if (methodParams.get(getCalcMethod())[3] == 0.0) {
            ishaAngle = methodParams.get(getCalcMethod())[4];
        } else {
            ishaAngle = 18.0;
        }
        portion = computeNightPortion(ishaAngle) * nightLength;
        if ((Double.isNaN(times[6])) || (getHourDifference(times[4], times[6]) > portion)) {
            times[6] = (times[4] + portion);
        }
        // Maghrib uses its own angle when angle-based and 4 degrees otherwise. Under the angle
        // rule, 4 / 60 of a 10-hour night is 40 minutes.
        portion = computeNightPortion(methodParams.get(getCalcMethod())[1] == 0.0 ? methodParams.get(getCalcMethod())[2] : 4.0) * nightLength;
        if ((Double.isNaN(times[5])) || (getHourDifference(times[4], times[5]) > portion)) {
            times[5] = (times[4] + portion);
        }
        return times;
    }

    /**
     * Divides in place and returns the same array.
     */
    private double[] toDayFractions(double[] times) {
        for (int i = 0; i < 7; i++) {
            times[i] /= 24.0;
        }
        return times;
    }

    /**
     * Wraps into [0, 360): -30 gives 330, and 725 gives 5.
     */
    private double normalizeDegrees(double angle) {
        angle -= 360.0 * Math.floor(angle / 360.0);
        if (angle < 0.0) {
            angle += 360.0;
        }
        return angle;
    }

    private void setJafariMethod(int value) {
        jafariMethod = value;
    }

    private double[] applyManualOffsets(double[] times) {
        for (int i = 0; i < times.length; i++) {
            // Offsets are in minutes, hence / 60.
            times[i] += manualOffsets[i] / 60.0;
        }
        return times;
    }

    /**
     * Wraps into [0, 24): -1 gives 23, and 25.5 gives 1.5.
     */
    private double normalizeHours(double hours) {
        hours -= 24.0 * Math.floor(hours / 24.0);
        if (hours < 0.0) {
            hours += 24.0;
        }
        return hours;
    }

    private void setKarachiMethod(int value) {
        karachiMethod = value;
    }

    private double radToDeg(double radians) {
        return radians * 180.0 / Math.PI;
    }

    private void setIsnaMethod(int value) {
        isnaMethod = value;
    }

    private double degToRad(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    private void setMwlMethod(int value) {
        mwlMethod = value;
    }

    private double sinDeg(double degrees) {
        return Math.sin(degToRad(degrees));
    }

    private void setMakkahMethod(int value) {
        makkahMethod = value;
    }

    private double cosDeg(double degrees) {
        return Math.cos(degToRad(degrees));
    }

    private ArrayList<String> computeFinalTimes() {
        // Starting guesses in hours, in timeNames order.
        double[] times = {5.0, 6.0, 12.0, 13.0, 18.0, 18.0, 18.0};

        for (int i = 1; i <= getIterationCount(); i++) {
            times = iterateTimes(times);
        }
        // Zone shift and minute rules act on refined hours; manual offsets come last, after
        // high-latitude limits.
        times = adjustTimes(times);

        times = applyManualOffsets(times);

        return formatTimes(times);
    }

    private void setEgyptMethod(int value) {
        egyptMethod = value;
    }

    private double tanDeg(double degrees) {
        return Math.tan(degToRad(degrees));
    }

    private int getJafariMethod() {
        return jafariMethod;
    }

    private void setFajr18Isha17Method(int value) {
        fajr18Isha17Method = value;
    }

    private double asinDeg(double value) {
        return radToDeg(Math.asin(value));
    }

    private int getKarachiMethod() {
        return karachiMethod;
    }

    private void setFajr20Isha18Method(int value) {
        fajr20Isha18Method = value;
    }

    private double acosDeg(double value) {
        return radToDeg(Math.acos(value));
    }

    private int getIsnaMethod() {
        return isnaMethod;
    }

    private void setTehranMethod(int value) {
        tehranMethod = value;
    }

    private double arcCotDegrees(double value) {
        // atan2(1, x) gives the arccotangent in (0, 180) degrees, positive for every x.
        return radToDeg(Math.atan2(1.0, value));
    }

    private int getMwlMethod() {
        return mwlMethod;
    }

    private void setShafiiJuristic(int value) {
        shafiiJuristic = value;
    }

    private int getMakkahMethod() {
        return makkahMethod;
    }

    private void setHanafiJuristic(int value) {
        hanafiJuristic = value;
    }

    // returns {declination, equation of time}
    private double[] computeSunPosition(double jd) {
        // Days from the J2000.0 epoch, Julian date 2451545.0.
        double daysSinceJ2000 = jd - 2451545.0;

        // Mean anomaly and mean longitude advance about 0.9856 degrees a day. The ecliptic
        // longitude adds the equation-of-center terms, and the obliquity shrinks slowly with time.
        double meanAnomaly = normalizeDegrees(357.529 + 0.98560028 * daysSinceJ2000);
        double meanLongitude = normalizeDegrees(280.459 + 0.98564736 * daysSinceJ2000);
        double eclipticLongitude = normalizeDegrees(meanLongitude + 1.915 * sinDeg(meanAnomaly) + 0.02 * sinDeg(2.0 * meanAnomaly));
        double obliquity = 23.439 - 3.6E-7 * daysSinceJ2000;

        double declination = asinDeg(sinDeg(obliquity) * sinDeg(eclipticLongitude));

        // Equation of time in hours: mean longitude minus right ascension, each divided by 15
        // degrees per hour, with right ascension wrapped into [0, 24).
        double equationOfTime = meanLongitude / 15.0 - normalizeHours(arcTan2Degrees(cosDeg(obliquity) * sinDeg(eclipticLongitude), cosDeg(eclipticLongitude)) / 15.0);
        return new double[]{declination, equationOfTime};
    }

    private double computeEquationOfTime(double jd) {
        double[] position = computeSunPosition(jd);
        return position[1];
    }

    private int getEgyptMethod() {
        return egyptMethod;
    }

    private void setNoHighLatMethod(int i) {
        noHighLatMethod = i;
    }

    /**
     * Each wrapper recomputes the whole sun position and keeps one element.
     */
    private double computeSunDeclination(double jd) {
        double[] position = computeSunPosition(jd);
        return position[0];
    }

    private int getFajr18Isha17Method() {
        return fajr18Isha17Method;
    }

    private void setMidnightHighLatMethod(int i) {
        midnightHighLatMethod = i;
    }

    private void setOneSeventhHighLatMethod(int i) {
        oneSeventhHighLatMethod = i;
    }

    private double computeNoonTime(double time) {
        // Solar noon in hours: 12 minus the equation of time, wrapped into [0, 24).
        return normalizeHours(12.0 - computeEquationOfTime(getJulianDate() + time));
    }

    private int getFajr20Isha18Method() {
        return fajr20Isha18Method;
    }

    /**
     * Share of the night under the active rule: angle / 60 (18 degrees gives 0.3), one half, or
     * about one seventh. Unknown ids give 0, which in adjustHighLats moves a NaN time onto sunrise
     * or sunset.
     */
    private double computeNightPortion(double angle) {
        double portion = 0.0;
        if (highLatMethod == angleHighLatMethod) {
            portion = angle / 60.0;
        } else if (highLatMethod == midnightHighLatMethod) {
            portion = 0.5;
        } else if (highLatMethod == oneSeventhHighLatMethod) {
            portion = 0.14286;
        }
        return portion;
    }

    private int getTehranMethod() {
        return tehranMethod;
    }

    private void setAngleHighLatMethod(int i) {
        angleHighLatMethod = i;
    }

    private int getNoHighLatMethod() {
        return noHighLatMethod;
    }

    private void setDefaultFormat(int i) {
        defaultFormat = i;
    }

    private int getTwelveHourFormat() {
        return twelveHourFormat;
    }

    private void setTwelveHourFormat(int i) {
        twelveHourFormat = i;
    }

    private int getTwentyFourHourFormat() {
        return twentyFourHourFormat;
    }

    private void setTwentyFourHourFormat(int i) {
        twentyFourHourFormat = i;
    }

    private int getRawFormat() {
        return rawFormat;
    }

    private void setRawFormat(int i) {
        rawFormat = i;
    }

    private int getIterationCount() {
        return iterationCount;
    }

    private void setIterationCount(int i) {
        iterationCount = i;
    }

    public int getCalcMethod() {
        return calcMethod;
    }

    public String formatTime(double time) {
        String str;
        if (Double.isNaN(time)) {
            return invalidTimeString;
        }else{

        // Adds half a minute (1/120 hour) so that flooring the minutes rounds to the nearest
        // minute, then wraps. For example, 5.995 hours (5:59.7) becomes 6.0033 and prints 06:00.
        time = normalizeHours(time + 0.0083333333333333332D);

        int hours = (int) Math.floor(time);
        double minutes = Math.floor((time - hours) * 60);
        // Hours and minutes from 0 to 9 get a leading zero, so 9.25 prints 09:15.
        if ((hours >= 0) && (hours <= 9) && (minutes >= 0) && (minutes <= 9)) {
            str = "0" + hours + ":0" + Math.round(minutes);
        }
        else if ((hours >= 0) && (hours <= 9)) {
            str = "0" + hours + ":" + Math.round(minutes);
        } else if ((minutes >= 0) && (minutes <= 9)) {
            str = hours + ":0" + Math.round(minutes);
        } else {
            str = hours + ":" + Math.round(minutes);
        }
        return str;
    }}

    /**
     * Rounds and wraps like formatTime. With is24hFormat true, the text has the same HH:mm form as
     * formatTime; with false, the hour is on a 12-hour clock and am or pm is appended.
     */
    public String formatTimeWithAmPm(double time, boolean is24hFormat) {
        String str;

        if (Double.isNaN(time)) {
            return invalidTimeString;
        }

        time = normalizeHours(time + 0.0083333333333333332D);
        int hours = (int) Math.floor(time);
        double minutes = Math.floor((time - hours) * 60);
        String suffix = hours >= 12 ? "pm" : "am";


        // Maps 0 to 12, 13 to 1 and 12 to 12. The 12-hour text is still zero-padded, so 13.5
        // prints 01:30 pm.
        int displayHour = (hours + 12 - 1) % 12 + 1;
        // The 24-hour format keeps the hour as it is, from 0 to 23.
        if (is24hFormat) {
            displayHour = hours;
        }
        if (!is24hFormat) {
            if ((displayHour >= 0) && (displayHour <= 9) && (minutes >= 0) && (minutes <= 9)) {
                str = "0" + displayHour + ":0" + Math.round(minutes) + " " + suffix;
            }else if ((displayHour >= 0) && (displayHour <= 9)) {
                str = "0" + displayHour + ":" + Math.round(minutes) + " " + suffix;
            }else if ((minutes >= 0) && (minutes <= 9)) {
                str = displayHour + ":0" + Math.round(minutes) + " " + suffix;
            } else {
                str = displayHour + ":" + Math.round(minutes) + " " + suffix;
            }

        }else if ((displayHour >= 0) && (displayHour <= 9) && (minutes >= 0) && (minutes <= 9)) {
            str = "0" + displayHour + ":0" + Math.round(minutes);
        }else if ((displayHour >= 0) && (displayHour <= 9)) {
            str = "0" + displayHour + ":" + Math.round(minutes);
        }else if ((minutes >= 0) && (minutes <= 9)) {
            str = displayHour + ":0" + Math.round(minutes);
        } else {
            str = displayHour + ":" + Math.round(minutes);
        }



        return str;
    }

    public ArrayList<String> getPrayerTimes(Calendar calendar, double lat, double lng, double tZone) {
        // Calendar.MONTH counts from 0, hence + 1. Only the date fields are read; the zone comes
        // from tZone, not from the calendar.
        return computeTimes(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), lat, lng, tZone);
    }

    public void setCalcMethod(int value) {
        calcMethod = value;
    }

    public void setManualOffsets(int[] offsets) {
        // Copies minute offsets in timeNames order. A shorter array leaves the other slots
        // unchanged; a longer one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < offsets.length; i++) {
            manualOffsets[i] = offsets[i];
        }
    }

    public int getAsrJuristic() {
        return asrJuristic;
    }

    public void setLatitude(double value) {
        latitude = value;
    }

    public void setAsrJuristic(int value) {
        asrJuristic = value;
    }

    public int getDhuhrMinutes() {
        return dhuhrMinutes;
    }

    public void setLongitude(double value) {
        longitude = value;
    }

    public void setDhuhrMinutes(int value) {
        dhuhrMinutes = value;
    }

    public int getHighLatMethod() {
        return highLatMethod;
    }

    public void setTimeZone(double value) {
        timeZone = value;
    }

    public void setHighLatMethod(int value) {
        highLatMethod = value;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setJulianDate(double value) {
        julianDate = value;
    }

    public void setTimeFormat(int value) {
        timeFormat = value;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public double getJulianDate() {
        return julianDate;
    }

    public ArrayList<String> getTimeNames() {
        return timeNames;
    }
}
