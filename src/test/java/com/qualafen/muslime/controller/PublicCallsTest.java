/*
 * Checks shared helpers against the results the app relies on. VenueParser turns a venues string
 * into MosqueInfo objects, VenueSortListener reorders them, and MosqueInfo goes through a Parcel
 * and back. MuslimeDbHelper substitutes an argument into SQL, and ApiClient sorts its failures
 * into kinds. The venue test compares one flat list of getter values, so a single assertion covers
 * every field. The ApiClient cases use a path the server rejects, a non-JSON resource and a port
 * nobody listens on.
 */
package com.qualafen.muslime.controller;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.os.Parcel;

import com.android.volley.VolleyError;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.adapter.LocationListAdapter;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.VenueParser;
import com.qualafen.muslime.controller.utils.VenueSortListener;
import com.qualafen.muslime.controller.utils.data.MuslimeDbHelper;
import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.model.PrayerEntry;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * One venue in the loose form the parser accepts, with unquoted keys, single quotes and a
     * trailing comma. A null city drops the city key so the fallback can be checked.
     */
    private static String venue(String approved, String name, String dis, String city) {
        return "{approved:" + approved + ",name:'" + name + "',dis:'" + dis + "',rating:'4',id:'v1',url:'u',"
                + "email:'e',contact:'c',photos:[{prefix:'https://h/',suffix:'a.jpg'}],reviews:[{id:'r1',"
                + "user:'u1',text:'Good',updatedAt:'2020'}],location:{address:'1 Jalan',postalCode:'50000',"
                + (city == null ? "" : "city:'" + city + "',") + "state:'KL',country:'MY',latLngs:'[1,2]'}},";
    }

    /**
     * Collects getAddress of each venue in list order, then fifteen values from the first venue
     * and its first review. The expectations show getAddress yields the name, getName the latLngs
     * text and getCity the joined address.
     */
    private static List<Object> fields(List<MosqueInfo> venues) {
        List<Object> out = new ArrayList<>();
        for (MosqueInfo m : venues) {
            out.add(m.getAddress());
        }
        MosqueInfo m = venues.get(0);
        PrayerEntry r = m.getReviews().get(0);
        out.addAll(asList(m.getDistance(), m.getRating(), m.getId(), m.getUrl(), m.getEmail(),
                m.getContact(), m.getPhotoUrl(), m.getLocality(), m.getName(), m.getCity(), m.getLatitude(),
                r.getUserId(), r.getText(), r.getUpdatedAt(), r.getReviewId()));
        return out;
    }

    @Test
    public void venuesParseSortAndParcelAsTheirCommentsSay() {
        // Not approved: skipped; a venue without city takes its state as city.
        ArrayList<MosqueInfo> venues = VenueParser.getInstance(app).parseVenues("{venues:["
                + venue("'TRUE'", "beta", "10.5", "Kuala Lumpur") + venue("false", "Gamma", "1", "KL")
                + venue("true", "Alpha", "9.25", "KL") + venue("true", "gamma", "100", "KL")
                + venue("true", "delta", "1", null) + "]}");
        assertEquals(asList("beta", "Alpha", "gamma", "delta", "10.5", "4", "v1", "u", "e", "c", "http://h/a.jpg",
                "Kuala Lumpur", "[1,2]", "1 Jalan , 50000, KL, Kuala Lumpur, MY", null, "u1", "Good", "2020", "r1"),
                fields(venues));
        // delta has no city, so its getLocality falls back to the state KL and its joined address
        // has an empty city slot.
        assertEquals(asList("KL", "1 Jalan , 50000, KL, , MY"), asList(venues.get(3).getLocality(), venues.get(3).getCity()));
        // Input without a venues array gives an empty list.
        assertEquals(0, VenueParser.getInstance(app).parseVenues("{}").size());

        VenueSortListener sort = new VenueSortListener(venues, new LocationListAdapter(app, venues, "mosque"));
        // Position 0 sorts by distance as numbers, ascending: delta 1, Alpha 9.25, beta 10.5,
        // gamma 100. A text comparison would put 10.5 and 100 before 9.25.
        sort.onItemSelected(null, null, 0, 0);
        assertEquals(asList("delta", "Alpha", "beta", "gamma"), fields(venues).subList(0, 4));
        sort.onItemSelected(null, null, 2, 0);
        // After positions 2 and then 3, the names are in descending order.
        sort.onItemSelected(null, null, 3, 0);
        assertEquals(asList("gamma", "delta", "beta", "Alpha"), fields(venues).subList(0, 4));
        // Position 1 puts the names in ascending order.
        sort.onItemSelected(null, null, 1, 0);
        assertEquals(asList("Alpha", "beta", "delta", "gamma"), fields(venues).subList(0, 4));

        // Parcel round trip: the review's note is not parcelled.
        MosqueInfo beta = venues.get(1);
        // Coordinates are set before writing so they go through the parcel too.
        beta.setLatitude(3.1);
        beta.setLongitude(101.6);
        Parcel parcel = Parcel.obtain();
        beta.writeToParcel(parcel, 0);
        // Rewound first, or createFromParcel would start reading after the written data.
        parcel.setDataPosition(0);
        List<Object> expected = fields(asList(beta));
        // Index 15 holds the first review's getUserId value, u1, the one entry expected back as
        // null.
        expected.set(15, null);
        assertEquals(expected, fields(asList(MosqueInfo.CREATOR.createFromParcel(parcel))));
    }

    /**
     * Returns the given column of the first row; each query below yields exactly one row.
     */
    private static String first(String sql, String arg, int column) {
        Cursor cursor = MuslimeDbHelper.getInstance(null).queryWithArg(sql, arg);
        cursor.moveToFirst();
        return cursor.getString(column);
    }

    @Test
    public void queryWithArgBindsOrQuotesOnlyTheFirstPlaceholder() {
        // A bare xx becomes a quoted literal of the trimmed argument, so ' Patience ' is compared
        // as Patience and two rows match.
        assertEquals("2", first("SELECT COUNT(*) FROM quotes WHERE Type = xx", " Patience ", 0));
        // An apostrophe in the argument is escaped, so it's reads back unchanged in column 1.
        assertEquals("it's", first("SELECT 'x''y', xx", "it's", 1));
        // Inside an existing literal the trimmed argument goes in without added quotes: <xx>
        // becomes <it's>.
        assertEquals("<it's>", first("SELECT '<xx>'", " it's", 0));
        // Only the first xx is replaced, so the second one stays as written.
        assertEquals("xx", first("SELECT xx, 'xx'", "v", 1));
        assertEquals("none", first("SELECT 'none'", "v", 0));
    }

    /**
     * The error's class name being set is the sign that the callback has run, which is why waitFor
     * checks that slot.
     */
    private String[] get(String path) {
        final String[] out = new String[2];
        ApiClient.getInstance(app).get(path, new ApiClient.StringCallback() {
            @Override
            public void onResponse(String response, VolleyError error) {
                out[0] = response;
                out[1] = error.getClass().getSimpleName();
            }
        });
        TestSupport.waitFor(() -> out[1] != null);
        return out;
    }

    @Test
    public void apiClientTellsNoConnectionFromServiceErrors() throws Exception {
        // A path the server answers with a client error comes back as WEB_SERVICE_ERROR with
        // Volley's ClientError.
        assertEquals(asList("WEB_SERVICE_ERROR", "ClientError"), asList(get("venue/nowhere/at/all")));
        // An answer that is no JSON object (a stored picture) fails without a network response.
        assertEquals(asList("WEB_SERVICE_ERROR", "ParseError"), asList(get("photo/p1/aisyah.png")));
        String base = System.getProperty("muslime.base.url");
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so
        // requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("muslime.base.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        try {
            // The reset makes the client pick up the changed base URL.
            TestSupport.resetSingletons();
            assertEquals(asList("NETWORK_CONNECTION_ERROR", "NoConnectionError"), asList(get("user/u1")));
        } finally {
            // Restored even on failure, so later tests reach the server again.
            System.setProperty("muslime.base.url", base);
        }
    }
}
