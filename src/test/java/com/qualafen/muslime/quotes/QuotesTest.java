/*
 * Exercises the quotes screens end to end in Robolectric. The drawer entry opens a list of quote
 * types read from the app's database, and the toolbar search filters that list and then a type's
 * quotes. The back stack returns from quotes to types. Every assertion reads the visible rows
 * through shown(), which first idles the main looper so pending adapter and fragment work has
 * finished; the expected strings are listed in display order.
 */
package com.qualafen.muslime.quotes;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.free.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Filtering and fragment changes are posted to the main looper, so reading before idling would
     * return the old rows.
     */
    private List<String> shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.texts(activity.findViewById(R.id.quote_recycle_view));
    }

    /**
     * Expands the search action first so the item's SearchView is active, then sets the query with
     * submit false, so only text-change filtering runs; the item is returned so the caller can
     * collapse it.
     */
    private MenuItem search(String text) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.activity_main_toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        return item;
    }

    @Test
    public void typesFromTheDatabaseThenTheQuotesOfATypeWithSearch() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.title_quotes), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // All five types, in exactly this order.
        assertEquals(asList("Forgiveness", "God's Mercy", "Knowledge", "Parents", "Patience"), shown());
        // Matching ignores case: "PA" keeps Parents and Patience and drops the other three.
        MenuItem item = search("PA");
        assertEquals(asList("Parents", "Patience"), shown());
        // Collapsing the search view brings back the full list.
        item.collapseActionView();
        assertEquals(asList("Forgiveness", "God's Mercy", "Knowledge", "Parents", "Patience"), shown());

        ((RecyclerView) activity.findViewById(R.id.quote_recycle_view)).getChildAt(4).performClick();
        assertEquals(asList("Seek help through patience and prayer; God is with those who are patient.",
                "Chapter 2 | Verse 153", "Surely with hardship comes ease.", "Chapter 94 | Verse 6"), shown());
        // On the quotes list the query matches inside the quote text: "hardship" keeps the second
        // quote together with its reference row.
        search("hardship");
        assertEquals(asList("Surely with hardship comes ease.", "Chapter 94 | Verse 6"), shown());

        // Popping returns to the types list, which shows all five again although the test never
        // collapsed the search opened on the quotes list.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(asList("Forgiveness", "God's Mercy", "Knowledge", "Parents", "Patience"), shown());
        ((RecyclerView) activity.findViewById(R.id.quote_recycle_view)).getChildAt(1).performClick();
        assertEquals(asList("My mercy encompasses all things.", "Chapter 7 | Verse 156"), shown());
    }
}
