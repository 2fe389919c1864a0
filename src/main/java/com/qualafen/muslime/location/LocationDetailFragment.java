/*
 * Shows the detail screen for one place: the MosqueInfo and category come in through the arguments
 * bundle, onCreate unpacks them, and onCreateView fills the text fields, thumbnail and embedded
 * map from them. The category decides whether the review list and comment box are built; only in
 * that case do reviewList, reviewAdapter, commentInput and ratingBar get values and the comment
 * button get a listener. The reviewers list is shared by loadReviewers, containsReviewer and the
 * adapter, and it refills asynchronously as user lookups return. MapView needs every fragment
 * lifecycle call forwarded to it, so the lifecycle overrides do that after onCreateView has
 * assigned mapView.
 */
package com.qualafen.muslime.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.model.PrayerEntry;
import com.qualafen.muslime.model.PrayerSettings;
import com.qualafen.muslime.adapter.ReviewAdapter;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.data.SessionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the click listener for the share, navigate and comment buttons and the map
 * callback that places a single marker on the place.
 */
public class LocationDetailFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Despite its name, this key holds the whole MosqueInfo parcelable. newInstance writes it and
     * onCreate reads it.
     */
    private static final String ARG_LOCATION_NAME = "LOCATION_NAME";
    private static final String ARG_LOCATION_CATEGORY = "LOCATION_CATEGORY";
    /**
     * Names the nested bundle that holds MapView's own saved state. onSaveInstanceState writes it
     * and onCreateView reads it back.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Zoom level passed to newLatLngZoom in onMapReady.
     */
    private static final float DEFAULT_ZOOM = 15.0F;

    /**
     * Assigned only when the category is not action_mosque, so it stays null on mosque screens.
     */
    private RecyclerView reviewList;

    /**
     * Assigned in onCreateView. Every lifecycle override below calls into it.
     */
    private MapView mapView;
    /**
     * commentInput and ratingBar are set only in the non-mosque branch, the same branch that wires
     * btn_comment, so onClick reads them only after they exist.
     */
    TextInputEditText commentInput;
    RatingBar ratingBar;


    /**
     * place and category stay null when the fragment has no arguments. onCreateView dereferences
     * both.
     */
    private MosqueInfo place;
    String category;
    private ReviewAdapter reviewAdapter;
    /**
     * The adapter displays this same list instance, so loadReviewers mutates it in place rather
     * than replacing it.
     */
    ArrayList<PrayerEntry> reviewers = new ArrayList<>();

    /**
     * The framework recreates fragments through this constructor, which is why all inputs travel
     * in the arguments bundle.
     */
    public LocationDetailFragment() {
        // Required empty public constructor

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param place the place to show.
     * @param category     category of the place.
     * @return A new instance of fragment LocationDetailFragment.
     */
    public static LocationDetailFragment newInstance(MosqueInfo place, String category) {
        LocationDetailFragment fragment = new LocationDetailFragment();
        Bundle args = new Bundle();
        // MosqueInfo travels as a Parcelable and is read back in onCreate(Bundle).
        args.putParcelable(ARG_LOCATION_NAME, place);
        args.putString(ARG_LOCATION_CATEGORY, category);
        // Arguments set here survive fragment recreation, unlike plain fields.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears reviewers, then sends one "user/<userId>" request per getReviews() entry. Each
     * response fills that entry and adds it unless containsReviewer finds it. Call only when
     * reviewAdapter exists, which means the category is not action_mosque.
     */
    private void loadReviewers() {
        // Clearing first empties the list at once. Entries come back in the order their responses
        // arrive, not in getReviews() order.
        reviewers.clear();
        ApiClient client = ApiClient.getInstance(getContext());
        for (final PrayerEntry reviewer : place.getReviews()) {
            client.get("user/" + reviewer.getUserId(), new ApiClient.StringCallback() {
                @Override
                public void onResponse(String response, VolleyError error) {
                    try {
                        // The error argument is not checked. A body that is not JSON ends in the
                        // catch below, and that entry is skipped.
                        JSONObject data = new JSONObject(response);
                        JSONObject photo = data.optJSONObject("photo");
                        // The two parts are joined with nothing between them. For example, prefix
                        // "a/" and suffix "b.jpg" give "a/b.jpg".
                        if (photo != null) reviewer.setUserPhotoUrl(photo.getString("prefix") + photo.getString("suffix"));
                        // The reviewer objects are reused on every reload, so the name is reset
                        // first. An entry without firstName then shows "" instead of a name left
                        // from an earlier load.
                        reviewer.setUserName("");
                        if (data.has("firstName")) {
                            // getString throws when lastName is absent. The catch below then skips
                            // the entry, so it is never added.
                            reviewer.setUserName(data.getString("firstName") + " " + data.getString("lastName"));
                        }
                        if (!containsReviewer(reviewer))
                            reviewers.add(reviewer);
                        // Notifying after each response makes the rows appear one by one as
                        // lookups finish.
                        reviewAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Log.d("###TEST", reviewers.size() + "");
        }
    }

    /**
     * An entry counts as present when an existing entry's getUserId() equals the candidate's
     * getReviewId().
     */
    private boolean containsReviewer(PrayerEntry reviewer) {
        boolean found = false;
        for (PrayerEntry user : reviewers) {
            // A null getUserId() on a listed entry throws NullPointerException here.
            if (user.getUserId().equals(reviewer.getReviewId())) {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * Runs after onCreate, so place and category are already unpacked. getContext() must be a
     * MainActivity for the toolbar cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getContext()).setupToolbar(true, "", false);
        // Inflate the layout for this fragment
        View layout = inflater.inflate(com.qualafen.muslime.free.R.layout.fragment_location_details, container, false);

        TextView textLocationName = (TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_locationName);
        TextView textLocationAddress = (TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_locationAddress);
        TextView textLocationDistance = (TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_locationDistance);
        TextView textLocationWebsite = (TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_locationWebsite);
        TextView textLocationContact = (TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_locationContact);
        TextView textLocationEmail = (TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_locationEmail);

        // Mosque screens skip this whole block, so no review requests are sent and the comment
        // controls stay hidden.
        if (!category.equals(getString(com.qualafen.muslime.free.R.string.action_mosque))) {
            // Load Review List
            reviewList = (RecyclerView) layout.findViewById(com.qualafen.muslime.free.R.id.recycleView_reviewlist);
            reviewList.setVisibility(View.VISIBLE);
            // The adapter wraps the reviewers field itself, so every later clear or add shows up
            // after notifyDataSetChanged.
            reviewAdapter = new ReviewAdapter(getActivity(), reviewers);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            reviewList.setLayoutManager(layoutManager);
            reviewList.setItemAnimator(new DefaultItemAnimator());
            reviewList.setAdapter(reviewAdapter);

            // Load comment layout
            layout.findViewById(com.qualafen.muslime.free.R.id.layout_comment).setVisibility(View.VISIBLE);
            commentInput = (TextInputEditText) layout.findViewById(com.qualafen.muslime.free.R.id.edit_comment);
            // This is the only place the comment button gets a listener, so the btn_comment case
            // in onClick is reachable only for non-mosque categories.
            layout.findViewById(com.qualafen.muslime.free.R.id.btn_comment).setOnClickListener(this);
            ratingBar = (RatingBar) layout.findViewById(com.qualafen.muslime.free.R.id.ratingBar);
            // Load reviewer details
            loadReviewers();
        }

        NetworkImageView imageThumb = (NetworkImageView) layout.findViewById(com.qualafen.muslime.free.R.id.image_location);
        ImageLoader imageLoader = ApiClient.getInstance(getContext()).getImageLoader();
        // The thumbnail URL comes from getPhotoUrl(). The loader request is skipped when it is
        // null, but imageThumb.setImageUrl still receives the value.
        String url = place.getPhotoUrl();
        // getImageListener shows ic_image while loading and ic_dialog_alert if the request fails.
        if (url != null)
            imageLoader.get(url, ImageLoader.getImageListener(imageThumb, com.qualafen.muslime.free.R.drawable.ic_image,
                    android.R.drawable.ic_dialog_alert));
        imageThumb.setImageUrl(url, imageLoader);


        mapView = (MapView) layout.findViewById(com.qualafen.muslime.free.R.id.mapView_locationDetail);
        Bundle mapViewBundle = null;
        // On first creation there is no saved state, and MapView.onCreate receives null.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        // MapView.onCreate has to run before getMapAsync. onMapReady then receives the map.
        mapView.onCreate(mapViewBundle);
        this.mapView.getMapAsync(this);


        // Set Distance in Kilometers
        DecimalFormat df = new DecimalFormat("0.00");
        // getDistance() holds the distance in kilometres; for example, "3.456" shows as "3.46 KM".
        // Null or non-numeric text throws here, and the view is not created.
        String distanceKM = df.format(Double.parseDouble(place.getDistance())) + " KM";
        textLocationDistance.setText(distanceKM);
        // text_locationName shows getAddress() and text_locationAddress shows getCity(), going by
        // these calls.
        textLocationName.setText(place.getAddress());
        textLocationAddress.setText(place.getCity());
        // text_locationWebsite shows getUrl() and is hidden when that is null.
        if (place.getUrl() != null) textLocationWebsite.setText(place.getUrl());
        else textLocationWebsite.setVisibility(View.GONE);

        boolean isContactNULL = place.getContact() == null;
        boolean isEmailNULL = place.getEmail() == null;
        // The contact row is hidden only when both contact and email are null. Otherwise a
        // missing contact shows msg_no_contact and the email is set as is.
        if (isContactNULL && isEmailNULL)
            layout.findViewById(com.qualafen.muslime.free.R.id.contact_linear_layout).setVisibility(View.GONE);
        else {
            textLocationContact.setText(place.getContact() != null ?
                    place.getContact() : getString(com.qualafen.muslime.free.R.string.msg_no_contact));
            textLocationEmail.setText(place.getEmail());
        }
        ((TextView) layout.findViewById(com.qualafen.muslime.free.R.id.text_rating)).setText(place.getRating());

        // Set Buttons
        ImageButton shareButton = (ImageButton) layout.findViewById(com.qualafen.muslime.free.R.id.button_share);
        // Share and navigate are wired for every category, unlike the comment button.
        ImageButton navigateButton = (ImageButton) layout.findViewById(com.qualafen.muslime.free.R.id.button_navigate);
        shareButton.setOnClickListener(this);
        navigateButton.setOnClickListener(this);

        return layout;
    }


    /**
     * Unpacks the arguments before any view is built. onCreateView and onMapReady both rely on
     * these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            place = getArguments().getParcelable(ARG_LOCATION_NAME);
            category = getArguments().getString(ARG_LOCATION_CATEGORY);
        }

    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // The marker title is getAddress(), the same text shown as the name above.
        LatLng placeLocation = new LatLng(place.getLatitude(), place.getLongitude());
        googleMap.addMarker(new MarkerOptions()
                .position(placeLocation)
                .title(place.getAddress()));
        // moveCamera jumps straight to the place with no animation.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(placeLocation, DEFAULT_ZOOM));
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView follows the fragment's start and stop through these forwards.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reuses the nested bundle if one is already present, otherwise creates and attaches it.
        // MapView then writes its state into it.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }


    @Override
    public void onClick(View v) {
        // Three view ids are handled here. Clicks from any other view fall through with no effect.
        switch (v.getId()) {
            case com.qualafen.muslime.free.R.id.button_share:
                // The SDK is initialised before the dialog is constructed on every share click.
                FacebookSdk.sdkInitialize(this.getActivity());
                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                // The shared content is fixed text and a fixed link. Nothing from the place is
                // included.
                shareDialog.show(new com.facebook.share.model.ShareLinkContent.Builder()
                        .setContentTitle("Muslime")
                        .setContentDescription("Connecting Muslim World Community")
                        .setContentUrl(Uri.parse("https://www.community.example/"))
                        .build());
                break;
            case com.qualafen.muslime.free.R.id.button_navigate:
                Snackbar.make(v.getRootView(), "NAVIGATED", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // The coordinates are appended as "lat,long". For example, latitude 24.5 and
                // longitude 46.7 end the query as daddr=24.5,46.7.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="
                                + place.getLatitude() + "," + place.getLongitude()));
                startActivity(mapIntent);

                break;
            case com.qualafen.muslime.free.R.id.btn_comment:
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, so it closes whether or not the
                // comment is accepted.
                inputManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
                // Only an empty string is rejected. Whitespace-only text passes and is posted.
                if (commentInput.getText().toString().isEmpty()) {
                    Snackbar.make(v.getRootView(), getString(com.qualafen.muslime.free.R.string.error_required_field), Snackbar.LENGTH_LONG)
                            .show();
                    return;
                }
                try {
                    JSONObject review = new JSONObject();
                    review.put("text", commentInput.getText().toString());
                    SessionManager session = SessionManager.getInstance(getContext());
                    PrayerSettings profile = session.getProfile();
                    // "user" and "photo" come from getUserId() and getPhotoId() of the stored
                    // profile.
                    review.put("user", profile.getUserId());
                    review.put("photo", profile.getPhotoId());
                    // getRating() is a float, for example 3.5, stored as a number in the request
                    // body.
                    review.put("rating", ratingBar.getRating());
                    final ApiClient apiClient = ApiClient.getInstance(getContext());
                    // Two posts run in sequence: the first creates the review, the second attaches
                    // its id under "venue/<id>/addReview". The input is cleared once the first
                    // succeeds. Resetting the rating, the toast and the reload follow only a
                    // successful second post.
                    apiClient.post("review/", review, new ApiClient.JsonObjectCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, VolleyError error) {
                            // A missing field in the response throws JSONException from getString.
                            // That stops the second post, and the catch below logs it.
                            try {
                                if (error == null) {
                                    // The input is cleared before the response fields are read, so
                                    // it stays empty even if parsing then fails.
                                    commentInput.setText("");
                                    String reviewId = jsonObject.getString("id");
                                    // The local entry is built from the server's reply, not from
                                    // the typed text.
                                    final PrayerEntry newReview = new PrayerEntry();
                                    newReview.setUserId(jsonObject.getString("user"));
                                    newReview.setText(jsonObject.getString("text"));
                                    newReview.setUpdatedAt(jsonObject.getString("updatedAt"));
                                    // containsReviewer later compares this reviewId against the
                                    // getUserId() of entries already in the list.
                                    newReview.setReviewId(reviewId);
                                    JSONObject addReviewEntry = new JSONObject();
                                    addReviewEntry.put("reviewId", reviewId);
                                    apiClient.post("venue/" + place.getId() + "/addReview", addReviewEntry, new ApiClient.JsonObjectCallback() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject, VolleyError error) {
                                            if (error == null) {
                                                Log.d("##MUSLIME", jsonObject.toString());
                                                ratingBar.setRating(0);
                                                Toast.makeText(getContext(), getString(com.qualafen.muslime.free.R.string.msg_success_comment), Toast.LENGTH_SHORT).show();
                                                // Adding the entry to place.getReviews() makes the
                                                // reload fetch its author along with every existing
                                                // reviewer.
                                                place.getReviews().add(newReview);
                                                loadReviewers();
                                            }
                                        }
                                    });
                                } else {
                                    Log.d("##MUSLIME Error", error.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catches failures while building the request body, such as a
                    // JSONException from put. Errors inside the callbacks are handled there.
                    Log.d("##MUSLIME", e.getMessage());
                }
                break;


        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low-memory events so MapView can release map resources.
        mapView.onLowMemory();
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onPause() {
        // MapView is paused before super, and in onDestroy it is destroyed before super.
        mapView.onPause();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();


    }

}
