/*
 * Drives MainActivity under Robolectric through the mosque list, its map markers, sorting and
 * search, the venue detail screen, and the detail screen's review list and comment form. setUp
 * resets singletons and plants a location fix before the activity is built, so every distance is
 * measured from that point. The helpers lay the window out to read row texts, find buttons by
 * label and check for the 8-pixel-wide photo. The review tests talk to the web service through
 * ApiClient and read back what it stored.
 */
package com.qualafen.muslime.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.TestSupport;
import com.qualafen.muslime.adapter.LocationListAdapter;
import com.qualafen.muslime.adapter.ReviewAdapter;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.VenueParser;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.model.PrayerEntry;
import com.qualafen.muslime.model.PrayerSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mosques, venue details and reviews from MainActivity with a fix at the seed query point, against
 * the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentsTest {
    /**
     * Expected venue names, listed in order of distance from the setUp fix.
     */
    private static final String NEGARA = "Masjid Negara", JAMEK = "Masjid Jamek Sultan Abdul Samad",
            WILAYAH = "Masjid Wilayah Persekutuan", SHAH_ALAM = "Masjid Sultan Salahuddin Abdul Aziz Shah";
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // The fix is planted before buildActivity so the activity has it from startup; the
        // expected distances, 0.62 KM to the nearest row, are measured from this point.
        TestSupport.giveFix(3.1390, 101.6869);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lays the window out and returns the texts of each row of the recycler view. */
    private List<List<String>> rows(int id) {
        // Measuring and laying out the whole window at 1080 by 6000 pixels lets the RecyclerView
        // lay out every row, since getChildCount only counts rows that were laid out; a shorter
        // window could drop rows from the result.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        RecyclerView list = activity.findViewById(id);
        List<List<String>> out = new ArrayList<>();
        // A missing list yields an empty result instead of an exception, so waitFor conditions
        // built on rows can poll before the fragment exists.
        for (int n = 0; list != null && n < list.getChildCount(); n++) {
            out.add(TestSupport.texts(list.getChildAt(n)));
        }
        return out;
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Takes each row's first text, which the expected lists hold as the venue name.
        for (List<String> row : rows(R.id.recycleView_locationList)) {
            out.add(row.get(0));
        }
        return out;
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the label exactly;
     * returns the first match in child order, or null.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            Button found = button(((ViewGroup) view).getChildAt(n), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the image view shows the seed's 8x8 photo (ImageLoader delivers after 100 ms). */
    private static boolean hasPhoto(View image) {
        // Advances the main looper by 100 ms of virtual time so a pending image delivery runs
        // before the drawable is read; any other drawable type or width counts as no photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth() == 8;
    }

    private List<MarkerOptions> markers(int mapId) {
        return ((MapView) activity.findViewById(mapId)).map.markers;
    }

    private void waitForMosques() {
        // Both the map and the list must hold all four venues, so later assertions never read a
        // half-filled screen.
        TestSupport.waitFor(() -> activity.findViewById(R.id.mapView) != null
                && markers(R.id.mapView).size() == 4 && names().size() == 4);
    }

    @Test
    public void mosqueListSortsAndFilters() {
        // Opens the mosque list from the home button labelled Mosques.
        button(activity.getWindow().getDecorView(), "Mosques").performClick();
        waitForMosques();
        // The default order is by distance from the fix: the first row is 0.62 KM away and the
        // last 19.63 KM.
        assertEquals(Arrays.asList(NEGARA, JAMEK, WILAYAH, SHAH_ALAM), names());
        assertEquals(Arrays.asList(NEGARA, "Kuala Lumpur", "4.8", "0.62 KM"), rows(R.id.recycleView_locationList).get(0));
        assertEquals(Arrays.asList(SHAH_ALAM, "Shah Alam", "4.9", "19.63 KM"), rows(R.id.recycleView_locationList).get(3));
        // The marker carries the venue's coordinates unchanged, to within 1e-9 degrees.
        MarkerOptions negara = markers(R.id.mapView).stream().filter(m -> m.title.equals(NEGARA)).findFirst().get();
        assertEquals(3.1417, negara.position.latitude, 1e-9);
        assertEquals(101.6918, negara.position.longitude, 1e-9);
        RecyclerView list = activity.findViewById(R.id.recycleView_locationList);
        // The first row's photo arrives asynchronously; hasPhoto advances the looper on each poll.
        TestSupport.waitFor(() -> hasPhoto(list.getChildAt(0).findViewById(R.id.image_location)));

        Spinner sort = activity.findViewById(R.id.spinner_sortby);
        // Spinner position 1 orders rows by name from A to Z and position 2 gives a different
        // order. Position 0 brings back the distance order, so each choice re-sorts the same four
        // venues.
        sort.setSelection(1);
        assertEquals(Arrays.asList(JAMEK, NEGARA, SHAH_ALAM, WILAYAH), names());
        sort.setSelection(2);
        assertEquals(Arrays.asList(WILAYAH, SHAH_ALAM, NEGARA, JAMEK), names());
        sort.setSelection(0);
        assertEquals(Arrays.asList(NEGARA, JAMEK, WILAYAH, SHAH_ALAM), names());

        MenuItem search = ((Toolbar) activity.findViewById(R.id.activity_main_toolbar)).getMenu()
                .findItem(R.id.menu_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // The query filters without being submitted and ignores case, so mixed-case input still
        // matches the one venue.
        searchView.setQuery("shah ALAM", false);
        assertEquals(Arrays.asList(SHAH_ALAM), names());
        searchView.setQuery("jamek", false);
        assertEquals(Arrays.asList(JAMEK), names());
        // Collapsing the search view clears the filter and shows all four rows again in distance
        // order.
        search.collapseActionView();
        assertEquals(Arrays.asList(NEGARA, JAMEK, WILAYAH, SHAH_ALAM), names());
    }

    @Test
    public void rowOpensDetailsUnlessOffline() {
        ((NavigationView) activity.findViewById(R.id.activity_main_drawer_item)).getMenu()
                .performIdentifierAction(R.id.nav_mosque, 0);
        // Opening the list through the drawer item must reach the same screen as the home button.
        waitForMosques();
        RecyclerView list = activity.findViewById(R.id.recycleView_locationList);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, a row click shows the enable-network dialog and never opens the
        // detail screen, which is why the detail's distance view is still absent after the dialog
        // is dismissed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.getChildAt(0).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_enabled_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        assertNull(activity.findViewById(R.id.text_locationDistance));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        list.getChildAt(0).performClick();
        // The detail screen counts as ready once its distance text exists and its photo has
        // loaded.
        TestSupport.waitFor(() -> activity.findViewById(R.id.text_locationDistance) != null
                && hasPhoto(activity.findViewById(R.id.image_location)));
        // These are the texts of the detail map's parent in layout order: name, address, distance,
        // rating, website, phone and email.
        assertEquals(Arrays.asList(NEGARA, "Jalan Perdana Tasik Perdana, 50480, Wilayah Persekutuan, Kuala Lumpur, Malaysia",
                "0.62 KM", "4.8", "http://masjidnegara.example/", "03-0000 0001", "info@masjidnegara.example"),
                TestSupport.texts((View) activity.findViewById(R.id.mapView_locationDetail).getParent()));
        MarkerOptions marker = markers(R.id.mapView_locationDetail).get(0);
        assertEquals(NEGARA, marker.title);
        assertEquals(3.1417, marker.position.latitude, 1e-9);

        activity.findViewById(R.id.button_share).performClick();
        // Share starts an ACTION_SEND intent; navigate starts an intent whose data carries the
        // venue's latitude and longitude as the destination.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button_navigate).performClick();
        assertEquals("http://maps.google.com/maps?daddr=3.1417,101.6918",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewsLoadAndCommentsPost() throws Exception {
        // Fetches a restaurant listing near the fix and parses its first venue, so the detail
        // screen is shown without going through the list.
        ApiClient client = ApiClient.getInstance(activity);
        // One-element arrays hold the callback results, since a lambda can only capture
        // effectively final locals.
        String[] body = new String[1];
        client.get(client.buildNearbyUrl(activity.getLocation(), "restaurant"), (response, error) -> body[0] = response);
        TestSupport.waitFor(() -> body[0] != null);
        MosqueInfo place = VenueParser.getInstance(activity).parseVenues(body[0]).get(0);
        place.setLatitude(3.1466);
        place.setLongitude(101.7113);
        activity.showFragment(LocationDetailFragment.newInstance(place, "Restaurant"), true);
        TestSupport.waitFor(() -> rows(R.id.recycleView_reviewlist).size() == 1);
        assertEquals(Arrays.asList("Aisyah Rahman", "Good food, prayer room upstairs.", "2024-03-01"),
                rows(R.id.recycleView_reviewlist).get(0));
        RecyclerView reviews = activity.findViewById(R.id.recycleView_reviewlist);
        TestSupport.waitFor(() -> hasPhoto(reviews.getChildAt(0).findViewById(R.id.image_user_pic)));

        PrayerEntry reviewer = place.getReviews().get(0);
        // Clearing this entry's user name lets the test watch it being filled in again after the
        // post.
        reviewer.setUserName(null);

        View send = activity.findViewById(R.id.btn_comment);
        // Sending before any comment text, rating or profile is set shows the required-field
        // snackbar.
        send.performClick();
        TestSupport.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.error_required_field),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // A profile must be in SessionManager before a comment posts; its user id is what the
        // server stores with the review.
        PrayerSettings profile = new PrayerSettings();
        profile.setUserId("u1");
        profile.setPhotoId("p1");
        SessionManager.getInstance(activity).setProfile(profile);
        EditText comment = activity.findViewById(R.id.edit_comment);
        comment.setText("Try the rendang");
        RatingBar rating = activity.findViewById(R.id.ratingBar);
        rating.setRating(3);
        send.performClick();
        // The toast signals success, and the form is then cleared to empty text and a zero rating.
        TestSupport.waitFor(() -> activity.getString(R.string.msg_success_comment).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", comment.getText().toString());
        assertEquals(0f, rating.getRating(), 0f);
        TestSupport.waitFor(() -> "Aisyah Rahman".equals(reviewer.getUserName()));
        // The new comment must show up as a row of the list, not only on the server.
        TestSupport.waitFor(() -> rows(R.id.recycleView_reviewlist).stream().anyMatch(row -> row.contains("Try the rendang")));

        body[0] = null;
        // Reads the venue back from the server; the new review is the last one in its reviews
        // array, carrying the text, the profile's user id and the rating 3.
        client.get("venue/" + place.getId(), (response, error) -> body[0] = response);
        TestSupport.waitFor(() -> body[0] != null);
        JSONArray stored = new JSONObject(body[0]).getJSONArray("reviews");
        JSONObject added = stored.getJSONObject(stored.length() - 1);
        assertEquals("Try the rendang", added.getString("text"));
        assertEquals("u1", added.getString("user"));
        assertEquals(3, added.getDouble("rating"), 0);
    }

    @Test
    public void reviewerWithoutPhotoIsListed() throws Exception {
        ApiClient client = ApiClient.getInstance(activity);
        JSONObject[] user = new JSONObject[1];
        // Creates a user with only a first and a last name and no photo, then points the first
        // review at that user; the row must show both names joined by a space.
        client.post("user/", new JSONObject().put("firstName", "Umar").put("lastName", "Ali"),
                (response, error) -> user[0] = response);
        String[] body = new String[1];
        client.get(client.buildNearbyUrl(activity.getLocation(), "restaurant"), (response, error) -> body[0] = response);
        // Both requests run at once, and the wait needs both results.
        TestSupport.waitFor(() -> user[0] != null && body[0] != null);
        MosqueInfo place = VenueParser.getInstance(activity).parseVenues(body[0]).get(0);
        place.getReviews().get(0).setUserId(user[0].getString("id"));
        place.setLatitude(3.1466);
        place.setLongitude(101.7113);
        activity.showFragment(LocationDetailFragment.newInstance(place, "Restaurant"), true);
        TestSupport.waitFor(() -> rows(R.id.recycleView_reviewlist).size() == 1);
        assertEquals(Arrays.asList("Umar Ali", "Good food, prayer room upstairs.", "2024-03-01"),
                rows(R.id.recycleView_reviewlist).get(0));
    }

    @Test
    public void recycledRowsDropTheEarlierPhoto() {
        // The adapters are used directly, without a screen. Each holder is bound first to an item
        // with a photo URL, then to an item without one.
        MosqueInfo withPhoto = new MosqueInfo();
        withPhoto.setPhotoUrl(TestSupport.server().baseUrl() + "venuephoto/vp1/masjid_negara.png");
        LocationListAdapter places = new LocationListAdapter(activity, Arrays.asList(withPhoto, new MosqueInfo()), "Mosque");
        LocationListAdapter.LocationViewHolder place = places.createLocationHolder(new FrameLayout(activity), 0);
        places.bindLocation(place, 0);
        // Rebinding the same holder to the item without a photo must leave no image from the first
        // bind, even if that load arrives later.
        places.bindLocation(place, 1);
        PrayerEntry withPic = new PrayerEntry(), without = new PrayerEntry();
        withPic.setUserPhotoUrl(TestSupport.server().baseUrl() + "photo/p1/aisyah.png");
        withPic.setUpdatedAt("2024-03-01");
        without.setUpdatedAt("2024-03-02");
        ReviewAdapter reviews = new ReviewAdapter(activity, Arrays.asList(withPic, without));
        ReviewAdapter.ReviewViewHolder review = reviews.createReviewHolder(new FrameLayout(activity), 0);
        reviews.bindReview(review, 0);
        reviews.bindReview(review, 1);
        // The wait ends early if either photo shows, and otherwise after 1.5 s of wall time, which
        // gives a late delivery the chance to arrive; the asserts then require both views to be
        // empty.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> hasPhoto(place.imageView) || hasPhoto(review.userPicView)
                || System.currentTimeMillis() > end);
        assertFalse(hasPhoto(place.imageView));
        assertFalse(hasPhoto(review.userPicView));
    }

    @Test
    public void grantingLocationTurnsOnMyLocation() {
        // Denying fine location first makes the list fragment ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.showFragment(LocationListFragment.newInstance("Mosque", R.id.nav_mosque, "mosque"), true);
        // Robolectric records the request as an activity started for result; its request code is
        // passed back unchanged below.
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The permission dialog the user answers.
        int asked = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The map's my-location layer stays off until the grant arrives.
        assertFalse(((MapView) activity.findViewById(R.id.mapView)).map.myLocationEnabled);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivering the grant with the same request code is what switches the layer on.
        activity.onRequestPermissionsResult(asked, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((MapView) activity.findViewById(R.id.mapView)).map.myLocationEnabled);
    }
}
