/*
 * Shows the quotes of one type in a list and filters them as the user types in the toolbar search.
 * newInstance stores the type in the arguments. onCreate reads it back and loads the matching rows
 * from the local database into quotes, before onCreateView hands that list to the adapter. On each
 * text change, search replaces the adapter's list with a filtered copy, and collapsing the search
 * view gives the full list back.
 */
package com.qualafen.muslime.quotes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.qualafen.muslime.model.Quote;
import com.qualafen.muslime.adapter.QuoteDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuoteListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * The full, unfiltered list. Filters build new lists from it and never remove from it, so this
     * is the list that collapsing the search restores.
     */
    ArrayList<Quote> quotes = new ArrayList<>();

    private QuoteDetailsAdapter adapter;
    private RecyclerView recyclerView;
    private String type;

    /**
     * Matches a substring of the sentence only, ignoring case, and keeps the original order. An
     * empty query matches every quote, since every string contains the empty string; for example,
     * the query Mercy matches a sentence containing the mercy of.
     */
    private List<Quote> filterQuotes(List<Quote> quotes, String queryText) {
        queryText = queryText.toLowerCase();

        final List<Quote> filteredQuotes = new ArrayList<>();

        for (Quote model : quotes) {
            final String text = model.getSentence().toLowerCase();
            if (text.contains(queryText)) {
                filteredQuotes.add(model);
            }
        }

        return filteredQuotes;
    }

    /**
     * Callers create the fragment through this method so that the type is kept in the arguments
     * Bundle, which onCreate reads back.
     */
    public static QuoteListFragment newInstance(String type){
        QuoteListFragment fragment = new QuoteListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadQuotes(String type) {
        MuslimeDbHelper dbHelper = MuslimeDbHelper.getInstance(getContext());
        // The query text is the query_get_quote_sentence string resource, with the type as its
        // argument; the English, Type, Chapter and Verse columns are then read by name.
        Cursor cursor = dbHelper.queryWithArg(getString(R.string.query_get_quote_sentence), type);
        // On an empty cursor isAfterLast is already true, so the loop is skipped and quotes stays
        // empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String sentence = cursor.getString(cursor.getColumnIndex("English"));
            String theType = cursor.getString(cursor.getColumnIndex("Type"));
            String chapter = cursor.getString(cursor.getColumnIndex("Chapter"));
            String verse = cursor.getString(cursor.getColumnIndex("Verse"));
            Quote quote = new Quote(sentence, theType, chapter, verse);
            quotes.add(quote);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quote_list, container, false);
        ((MainActivity) getContext()).getNavigationView().setCheckedItem(R.id.nav_quote);

        recyclerView = (RecyclerView) view.findViewById(R.id.quote_recycle_view);
        adapter = new QuoteDetailsAdapter(quotes);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // take part in the options menu
        // Without arguments, as when the fragment is created directly rather than through
        // newInstance, no quotes are loaded and the list shows empty.
        if (getArguments()!=null) {
            type = getArguments().getString("type");
            loadQuotes(type);
        }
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
                adapter.setQuotes(quotes);
                return true;  // Return true to collapse action view
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing. The list is already filtered on every text change in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        final List<Quote> filteredQuotes = filterQuotes(quotes, newText);
        adapter.setQuotes(filteredQuotes);
        return true;
    }
}
