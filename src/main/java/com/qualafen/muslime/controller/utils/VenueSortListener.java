/*
 * Reacts to a spinner selection by reordering a list of MosqueInfo venues and then refreshing the
 * list adapter. Position 0 sorts by the numeric value of the distance string. Positions 1 and 2
 * sort by the address field, ascending and descending, ignoring letter case. Other positions leave
 * the list as it is.
 */
package com.qualafen.muslime.controller.utils;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.adapter.LocationListAdapter;

/**
 * Sorts the list passed to the constructor in place, without copying it, and then calls
 * adapter.notifyDataSetChanged().
 */
public class VenueSortListener implements AdapterView.OnItemSelectedListener {

    /**
     * The list passed in, not a copy, so every holder of this reference sees the new order.
     */
    ArrayList<MosqueInfo> venues;
    LocationListAdapter adapter;

    public VenueSortListener(ArrayList<MosqueInfo> sortedVenues, LocationListAdapter listAdapter) {
        venues = sortedVenues;
        adapter = listAdapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (pos) {

            case 0:// By distance
                // Distance is kept as a string in the distance field. A non-numeric value throws
                // NumberFormatException during the sort.
                Collections.sort(venues, new Comparator() {
                    public int compareByNumericValue(MosqueInfo mosque1,
                                                     MosqueInfo mosque2) {
                        // Compares parsed numbers, so "9.5" sorts before "12", where text order
                        // would put it after.
                        return Double.compare(Double.parseDouble(mosque1
                                        .getDistance()),
                                Double.parseDouble(mosque2.getDistance()));
                    }

                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareByNumericValue((MosqueInfo) obj1,
                                (MosqueInfo) obj2);
                    }
                });

                // Runs after the sort so the adapter redraws in the new order.
                adapter.notifyDataSetChanged();
                break;

            case 1:// By name ascending
                Collections.sort(venues, new Comparator() {
                    public int compareByNameAscending(MosqueInfo mosque1,
                                                      MosqueInfo mosque2) {
                        // The address field holds the venue name set by VenueParser. A null
                        // address throws NullPointerException.
                        return mosque1.getAddress().toLowerCase()
                                .compareTo(mosque2.getAddress().toLowerCase());
                        // use the address
                        // field...hack
                    }

                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareByNameAscending((MosqueInfo) obj1,
                                (MosqueInfo) obj2);
                    }
                });

                adapter.notifyDataSetChanged();
                    break;

                    case 2:// By name descending
                    Collections.sort(venues, new Comparator() {
                    public int compareByNameDescending(MosqueInfo mosque1,
                    MosqueInfo mosque2) {
                    // Same key with the operands swapped, which reverses the order.
                    return mosque2.getAddress().toLowerCase()
                    .compareTo(mosque1.getAddress().toLowerCase());
                    // use address field...hack
                    }

                    @Override
                    public int compare(Object obj1, Object obj2) {
                    return compareByNameDescending((MosqueInfo) obj1,
                    (MosqueInfo) obj2);
                    }
                    });

                adapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Clearing the selection keeps the current order.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
