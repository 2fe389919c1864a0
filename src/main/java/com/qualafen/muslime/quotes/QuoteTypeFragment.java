package com.qualafen.muslime.quotes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.support.v4.b.z;
import android.support.v4.view.q;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.aj;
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

public class QuoteTypeFragment extends p implements SearchView.c, QuoteAdapter.OnQuoteClickListener {
    ArrayList<String> types = new ArrayList<>();

    private QuoteAdapter adapter;

    /**
     * Same rule as the quote filter: case-insensitive substring match, order kept, and an empty
     * query returns every type.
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

    /**
     * Adds the Type column of each row in cursor order. An empty result leaves types empty.
     */
    private void loadTypes() {
        MuslimeDbHelper dbHelper = MuslimeDbHelper.getInstance(i());
        Cursor cursor = dbHelper.query(a(R.string.query_get_quote_type));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String type = cursor.getString(cursor.getColumnIndex("Type"));
            types.add(type);
            cursor.moveToNext();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) i()).setupToolbar(true, a(R.string.title_quotes), false);
        ((MainActivity) i()).getNavigationView().setCheckedItem(R.id.nav_quote);
        View view = inflater.inflate(R.layout.fragment_quote_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.quote_recycle_view);
        // The adapter holds this same types list. Filtering passes it new lists, and collapsing
        // passes this one back.
        adapter = new QuoteAdapter(j(), types);
        adapter.setOnQuoteClickListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(j());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new aj());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // types is filled here, before e(true), and only once per call.
        loadTypes();
        e(true); // take part in the options menu
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) q.a(menuItem);
        searchView.setOnQueryTextListener(this);
        q.a(menuItem, new q.e(){
            @Override
            public boolean a(MenuItem item) {
                return true; // return true to expand
            }

            @Override
            public boolean b(MenuItem item) {
                // Collapsing the search shows every type again.
                adapter.setQuotes(types);
                return true;  // Return true to collapse action view
            }
        });
    }

    @Override
    public boolean a_(String query) {
        return false;
    }

    @Override
    public boolean b(String newText) {
        // Filters from the full types list each time, never from the last filtered result.
        final List<String> filteredTypes = filterTypes(types, newText);
        adapter.setQuotes(filteredTypes);
        return true;
    }

    @Override
    public void onQuoteClick(String type) {
        // Opens the quotes for the clicked type in the main container frame.
        p quoteListFragment = QuoteListFragment.newInstance(type);

        u fragmentManager = j().e();
        // The simple class name is passed both with the fragment and on its own to
        // a(fragmentName).
        String fragmentName = quoteListFragment.getClass().getSimpleName();
        quoteListFragment.d(true);

        z transaction = fragmentManager.a();

        // The order of the four animation resources decides which slide plays for each transition.
        transaction.a(R.anim.slide_right_enter,
                R.anim.slide_left_exit,
                R.anim.slide_left_enter,
                R.anim.slide_right_exit);

        transaction.b(R.id.activity_main_container_frame_layout,
                quoteListFragment,fragmentName);

        transaction.a(fragmentName);
        transaction.a();
    }
}
