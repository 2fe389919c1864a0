/*
 * Lists the quote types from the local database, lets the user filter them by search, and opens
 * the quotes of the chosen type. onCreate fills types, and onCreateView sets up the toolbar and
 * binds types to a QuoteAdapter that reports clicks to this fragment. Search swaps the adapter's
 * list for a filtered copy. A click replaces this fragment with a QuoteListFragment for that type
 * and keeps this one on the back stack.
 */
package com.qualafen.muslime.quotes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.controller.utils.data.MuslimeDbHelper;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.adapter.QuoteAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuoteTypeFragment extends Fragment implements SearchView.OnQueryTextListener, QuoteAdapter.OnQuoteClickListener {
    /**
     * The full list of types. Filtered lists are new lists, so collapsing the search can hand this
     * one back to the adapter.
     */
    ArrayList<String> types = new ArrayList<>();

    private QuoteAdapter adapter;

    /**
     * Uses the same rule as the quote filter: a substring match that ignores case, here on the
     * type names. An empty query keeps all types, and the query PAT keeps Patience.
     */
    private List<String> filterTypes(List<String> types, String queryText) {
        queryText = queryText.toLowerCase();

        final List<String> filteredTypes = new ArrayList<>();

        for (String model : types) {
            final String text = model.toLowerCase();
            if (text.contains(queryText)) {
                filteredTypes.add(model);
            }
        }

        return filteredTypes;
    }

    private void loadTypes() {
        MuslimeDbHelper dbHelper = MuslimeDbHelper.getInstance(getContext());
        // Reads the Type column of the rows returned by the query_get_quote_type string resource.
        // An empty result leaves types empty, since isAfterLast is true after moveToFirst.
        Cursor cursor = dbHelper.query(getString(R.string.query_get_quote_type));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String type = cursor.getString(cursor.getColumnIndex("Type"));
            types.add(type);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getContext()).setupToolbar(true, getString(R.string.title_quotes), false);
        ((MainActivity) getContext()).getNavigationView().setCheckedItem(R.id.nav_quote);
        View view = inflater.inflate(R.layout.fragment_quote_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.quote_recycle_view);
        adapter = new QuoteAdapter(getActivity(), types);
        adapter.setOnQuoteClickListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // types is filled here, before setHasOptionsMenu(true), and only once per call.
        loadTypes();
        setHasOptionsMenu(true); // take part in the options menu
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener(){
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // return true to expand
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restores the full type list when the search view closes, undoing any filter.
                adapter.setQuotes(types);
                return true;  // Return true to collapse action view
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering has
        // already been done in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        final List<String> filteredTypes = filterTypes(types, newText);
        adapter.setQuotes(filteredTypes);
        return true;
    }

    @Override
    public void onQuoteClick(String type) {
        Fragment quoteListFragment = QuoteListFragment.newInstance(type);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The simple class name is passed both with the fragment and on its own to
        // addToBackStack(fragmentName).
        String fragmentName = quoteListFragment.getClass().getSimpleName();
        // Retained, so the new fragment keeps its instance and its loaded quotes across
        // configuration changes instead of running onCreate again.
        quoteListFragment.setRetainInstance(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The first pair animates this change and the second pair, pop enter and pop exit, plays
        // when Back undoes it.
        transaction.setCustomAnimations(R.anim.slide_right_enter,
                R.anim.slide_left_exit,
                R.anim.slide_left_enter,
                R.anim.slide_right_exit);

        transaction.replace(R.id.activity_main_container_frame_layout,
                quoteListFragment,fragmentName);

        // Kept on the back stack, so Back removes the quote list and brings this type list back.
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }
}
