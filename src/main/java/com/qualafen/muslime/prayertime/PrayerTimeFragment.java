/*
 * Shows today's date, a week strip of date views found by their "date" and "dayOfWeek" tags, and a
 * list of prayer times. On creation it computes seven days of times, from today onward, into
 * prayerTimesByDay, keyed by day offset 0 to 6. It also writes each day's number into the date
 * view for its weekday. The initial list comes from HomeFragment's getPrayerTimes. Tapping a date
 * maps its weekday to an offset, refills prayerTimes in place from the map, and tells the adapter
 * to redraw. The prayerTimes list is shared with the adapter.
 */
package com.qualafen.muslime.prayertime;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.controller.utils.PrayerTimeCalculator;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.PrayerTime;
import com.qualafen.muslime.fragment.HomeFragment;
import com.qualafen.muslime.adapter.PrayerTimeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PrayerTimeFragment extends Fragment {

    private RecyclerView prayerRecyclerView;

    /**
     * The adapter holds this same list object, so loadPrayerTimes must clear and refill it rather
     * than replace it, or notifyDataSetChanged would show stale data.
     */
    private List<PrayerTime> prayerTimes = new ArrayList<>();
    /**
     * Filled in layout order by findViewsByTag. Index i is treated as weekday i, with 0 being
     * Sunday, and dayOfWeekViews must line up index for index.
     */
    private List<View> dateViews = new ArrayList<>();
    private List<View> dayOfWeekViews = new ArrayList<>();
    /**
     * Key is the day offset from today, 0 to 6. The value is that day's formatted times, or an
     * empty list when no location was available.
     */
    private SparseArray<ArrayList<String>> prayerTimesByDay = new SparseArray<>();

    private PrayerTimeAdapter adapter;

    public static PrayerTimeFragment newInstance() {
        return new PrayerTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set toolbar with selected location
        String toolbarTitle = SessionManager.getInstance(getContext())
                .getPreference("PREF_LOCATION", "Not Set");
        ((MainActivity) getContext()).setupToolbar(true, toolbarTitle, false);
        ((MainActivity) getContext()).uncheckNavItems(); // Uncheck any items from navigation drawer

        View rootView = inflater.inflate(R.layout.fragment_prayer_time, container, false);

        // List of date views
        dateViews = findViewsByTag((ViewGroup) rootView, "date");
        // List of day of week views
        dayOfWeekViews = findViewsByTag((ViewGroup) rootView, "dayOfWeek");

        // Prayer Times RecyclerView
        prayerRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView_prayerTime);

        // Full weekday name, abbreviated month, two-digit day and four-digit year, in the device's
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM dd, yyyy");
        Calendar now = Calendar.getInstance(Locale.US);
        ((TextView) rootView.findViewById(R.id.text_lastDate)).setText(dateFormat.format(now.getTime()));
        // Needs dateViews to be filled first, since it writes the day numbers into them by weekday
        // index.
        populateWeekDates();

        // Assign listeners to date views to display prayer times of each day
        setDateClickListeners();

        // The first list shown comes from a fresh HomeFragment instance, not from
        // prayerTimesByDay; the map is used only once a date is tapped.
        loadPrayerTimes(HomeFragment.newInstance().getPrayerTimes());

        // Load adapter to display prayer times in recycleView
        adapter = new PrayerTimeAdapter(prayerTimes);
        // The adapter was built from prayerTimes after loadPrayerTimes filled it, so the first
        // layout already has rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        prayerRecyclerView.setLayoutManager(linearLayoutManager);
        prayerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        prayerRecyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Depth first: a group's matching descendants are added before the group itself. The root
     * itself is never tested, and the order follows the layout's child order.
     */
    private ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> viewList = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                viewList.addAll(findViewsByTag((ViewGroup) child, tag));
            }
            final Object tagObject = child.getTag();
            if (tagObject != null && tagObject.equals(tag)) {
                viewList.add(child);
            }
        }
        return viewList;
    }

    /**
     * Pairs the i-th time with the i-th name from the prayerTimeName array, so the incoming list
     * must not be longer than that array. The reminder flag is read from a preference keyed by the
     * lowercased name, defaulting to true. An empty list gives an empty screen.
     */
    private void loadPrayerTimes(ArrayList<String> listPrayerTimes) {
        prayerTimes.clear();

        List<String> listOfPrayerName = new ArrayList<>(
                Arrays.asList(getActivity().getResources().getStringArray(R.array.prayerTimeName))
        );

        for (int i = 0; i < listPrayerTimes.size(); i++) {
            // Load notification status of pre-set prayer times
            Boolean reminderOn = Boolean.valueOf(
                    SessionManager.getInstance(getActivity())
                            .getPreference(listOfPrayerName.get(i).toLowerCase(), "true")
            );

            PrayerTime prayerTime = new PrayerTime(listPrayerTimes.get(i), listOfPrayerName.get(i), reminderOn);
            prayerTimes.add(prayerTime);
        }
    }

    private void populateWeekDates() {
        // Two-digit day, so the text matches the "%02d" comparisons in the click handler and
        // resetDateStyles.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        Calendar calendar = Calendar.getInstance(Locale.US);
        String today = dayFormat.format(calendar.getTime());

        // Seven consecutive days starting today. The loop index is the day offset stored in
        // prayerTimesByDay.
        for (int i = 0; i < 7; i++) {
            computeDayPrayerTimes(i, calendar);
            String dateString = dayFormat.format(calendar.getTime()); // Get string date

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Saturday's 7 becomes index 6. The wrap
            // only applies if the layout has fewer than seven date views.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek >= dateViews.size())
                dayOfWeek -= dateViews.size();

            TextView dayView = ((TextView) dateViews.get(dayOfWeek));
            dayView.setText(dateString);

            // Only the day number is compared, and seven consecutive days never repeat one, so
            // only today's view is bolded and circled.
            if (dateString.equals(today)) {
                dayView.setTypeface(null, Typeface.BOLD);
                dayView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_highlight_purple));
            }

            // Mutates the shared calendar, so the next iteration computes and labels the following
            // day.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    /**
     * Stores an empty list when the activity has no location. Otherwise the calculator gets the
     * date, coordinates, and that date's zone offset in hours, daylight saving included; an offset
     * of 19800000 ms becomes 5.5.
     */
    public void computeDayPrayerTimes(int dayOffset, Calendar calendar) {
        ArrayList<String> dayPrayerTimes = new ArrayList<>();

        Location currentLocation = ((MainActivity) getActivity()).getLocation();
        if (currentLocation != null) {
            // Prayer Times Calculator
            PrayerTimeCalculator calculator = new PrayerTimeCalculator();
            calculator.setTimeFormat(calculator.defaultFormat);
            calculator.setCalcMethod(calculator.fajr20Isha18Method);
            calculator.setAsrJuristic(calculator.shafiiJuristic);
            calculator.setHighLatMethod(calculator.angleHighLatMethod);
            // Seven zero offsets, so every computed time is used as calculated.
            int[] manualOffsets = {0, 0, 0, 0, 0, 0, 0};
            calculator.setManualOffsets(manualOffsets);

            // Compute prayer times using passed calendar and current location
            ArrayList<String> calculatedTimes = calculator.getPrayerTimes(
                    calendar,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 3600000.0
            );

            for (int i = 0; i < calculatedTimes.size(); i++) {
                dayPrayerTimes.add(calculatedTimes.get(i));
            }
        }

        // Replaces any earlier entry for the same offset.
        prayerTimesByDay.put(dayOffset, dayPrayerTimes);
    }

    /**
     * dayIndex is the view's weekday index (0 is Sunday). It is converted to a day offset only
     * when the view is tapped, so the mapping follows the current day.
     */
    public void setDateClickListeners() {
        for (int i = 0; i < this.dateViews.size(); i++) {
            final TextView dateView = (TextView) dateViews.get(i);
            final int dayIndex = i;

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetDateStyles();
                    dateView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_highlight_grey));

                    // A tap on today's number restores its purple circle and normal text color,
                    // over the grey that any other tapped date gets.
                    if (dateView.getText().toString().equals(String.format("%02d", Calendar.getInstance().get(Calendar.DATE)))) {
                        dateView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_highlight_purple));
                        dateView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorNormalText));
                        ((TextView) dayOfWeekViews.get(dayIndex)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorNormalText));
                    }

                    // Converts weekday index to offset. If today is Wednesday (4), tapping Friday,
                    // index 5, gives (5-4+8)%7 = 2. Tapping Tuesday, index 2, gives 6, which is
                    // next week's Tuesday. Tapping today, index 3, gives 0.
                    ArrayList<String> dayPrayerTimes = prayerTimesByDay.get((dayIndex - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 8) % 7);

                    // Load prayer times of the selected date
                    loadPrayerTimes(dayPrayerTimes);

                    // Needed because loadPrayerTimes changed the adapter's list in place.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Gives today's date and weekday labels the selected text color and clears every date
     * background, so the click handler can then draw just the tapped one.
     */
    private void resetDateStyles() {
        for (int i = 0; i < dateViews.size(); i++) {
            if (((TextView) dateViews.get(i)).getText().toString()
                    .equals(String.format("%02d", Calendar.getInstance().get(Calendar.DATE)))) {
                ((TextView) dateViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorSelectedText));
                ((TextView) dayOfWeekViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorSelectedText));
            }

            // Remove background of all date views
            dateViews.get(i).setBackground(null);
        }
    }
}
