package com.qualafen.muslime.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.adapter.LocationListAdapter;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.VenueParser;
import com.qualafen.muslime.controller.utils.VenueSortListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the places loaded from serviceUrl in a RecyclerView, with one marker per place
 * on a MapView. The same places list backs the adapter, the sort spinner listener and the search
 * filter, so its contents are refilled rather than the reference replaced.
 */
public class LocationListFragment extends Fragment implements SearchView.OnQueryTextListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    private static final String ARG_CATEGORY = "ARG_CATEGORY";
    private static final String ARG_SERVICE_URL = "ARG_SERVICE_URL";
    private static final String ARG_NAV_ID = "ARG_NAV_ID";
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final float DEFAULT_ZOOM = 15.0F;

    private RecyclerView recyclerView;
    private LocationListAdapter adapter;
    MapView mapView;
    /**
     * Shared by reference with LocationListAdapter and VenueSortListener. loadPlaces clears and
     * refills it, and sortPlaces reorders it in place.
     */
    ArrayList<MosqueInfo> places = new ArrayList<>();
    private String category;
    private int navId;
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Written by enableMyLocation and by the permission result, and read by
     * centerMapOnUserLocation.
     */
    private boolean locationPermissionGranted;
    private CameraPosition cameraPosition;
    private GoogleApiClient googleApiClient;
    private final LatLng defaultLocation = new LatLng(-33.8523341, 151.2106085);
    private Location lastLocation;
    private String serviceUrl;


    public LocationListFragment() {
        // Required empty public constructor

    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param category   category shown in the toolbar and passed to the adapter.
     * @param navId      navigation item to mark as checked.
     * @param serviceUrl service path used to load the places.
     * @return A new instance of fragment LocationListFragment.
     */
    public static LocationListFragment newInstance(String category, int navId, String serviceUrl) {
        LocationListFragment fragment = new LocationListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        args.putString(ARG_SERVICE_URL, serviceUrl);
        args.putInt(ARG_NAV_ID, navId);
        // onCreate(Bundle) reads these back under the same ARG_ keys. The fragment is built with the
        // empty constructor, so the values travel in the bundle rather than in fields.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Case-insensitive substring match on address or state, lowercased with the default locale. An
     * empty query matches every place, since every string contains "". A new list is returned and
     * the input is not modified. A null address or state throws NullPointerException.
     */
    private List<MosqueInfo> filterPlaces(List<MosqueInfo> places, String query) {
        query = query.toLowerCase();
        final List<MosqueInfo> filteredPlaceList = new ArrayList<>();
        for (MosqueInfo model : places) {
            final String name = model.getAddress().toLowerCase();
            final String locality = model.getLocality().toLowerCase();
            if (name.contains(query) || locality.contains(query)) {
                filteredPlaceList.add(model);
            }
        }
        return filteredPlaceList;

    }

    /**
     * The camera target is chosen in this order: saved cameraPosition, then lastLocation at
     * DEFAULT_ZOOM, then defaultLocation at DEFAULT_ZOOM. googleMap must be set before this runs.
     */
    private void centerMapOnUserLocation() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            // The permission answer arrives later in onRequestPermissionsResult(int, String[], int[]). This call goes on
            // with whatever locationPermissionGranted already holds.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        // Get the current location
        if (locationPermissionGranted && googleApiClient.isConnected()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        if (cameraPosition != null) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if (lastLocation != null) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(),
                    lastLocation.getLongitude()), DEFAULT_ZOOM));
        } else {
            Log.d("##MUSLIME", "Current location is null. Using defaults.");
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(defaultLocation, DEFAULT_ZOOM));
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Needs latitude and longitude already set by the coordinate lookup. loadPlaces posts this
     * call to the UI thread.
     */
    private void addMarker(MosqueInfo place){
        LatLng itemLocation = new LatLng(place.getLatitude(),place.getLongitude());
        googleMap.addMarker(new MarkerOptions()
            .title(place.getAddress())
            .position(itemLocation)
            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(com.qualafen.muslime.free.R.drawable.ic_location_on))
            .snippet("")
        );
    }

    /**
     * Loads in two stages. The first request fetches the venue list, then one "coordinate/<name>"
     * request is sent per venue. A venue gets a marker and enters places only after its coordinate
     * response parses.
     */
    private void loadPlaces() {
        ApiClient client = ApiClient.getInstance(getContext());
        // getActivity() must be a MainActivity here, or the cast throws ClassCastException.
        String url = client.buildNearbyUrl(((MainActivity) getActivity()).getLocation(), serviceUrl);
        client.get(url, new ApiClient.StringCallback() {
            @Override
            public void onResponse(String response, VolleyError error) {
                if (error == null && response != null) {
                    // Cleared only on a successful response; on error the previous list is kept.
                    places.clear();
                    Log.d("##MUSLIMEVolley", response + "");

                    List<MosqueInfo> placeList = VenueParser.getInstance(getContext()).parseVenues(response);

                    for (final MosqueInfo place : placeList) {
                        ApiClient.getInstance(getContext()).get("coordinate/" + place.getName(), new ApiClient.StringCallback() {
                            @Override
                            public void onResponse(String coordinateResponse, VolleyError error) {
                                if(coordinateResponse!=null){
                                    try {
                                        JSONObject coordinates = new JSONObject(coordinateResponse);
                                        // The array holds longitude first, then latitude
                                        JSONArray gpsArray = coordinates.optJSONArray("coordinates");
                                        if (gpsArray == null)
                                            return;
                                        place.setLongitude(Double.parseDouble(gpsArray.get(0).toString()));
                                        place.setLatitude(Double.parseDouble(gpsArray.get(1).toString()));

                                        // The marker is skipped when getActivity() returns null, but the
                                        // place is still added to the list.
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    addMarker(place);
                                                }
                                            });
                                        // Duplicates are judged by id; see containsPlace.
                                        if(!containsPlace(place))
                                            places.add(place);
                                        sortPlaces();
                                        adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    }
                } else {
                    Log.d("##MUSLIME-Volley", "->" + error );
                }
            }
        });
    }

    /**
     * Ascending by the numeric value of getDistance(), the same field LocationDetailFragment
     * formats as a distance in KM. For example, "0.8" sorts before "2.35". A null value throws
     * NullPointerException and non-numeric text throws NumberFormatException, which aborts the
     * sort.
     */
    private void sortPlaces() {
        Collections.sort(places, new Comparator<MosqueInfo>() {
            @Override
            public int compare(MosqueInfo lhs, MosqueInfo rhs) {
                double valLhs = Double.parseDouble(lhs.getDistance());
                double valRhs = Double.parseDouble(rhs.getDistance());
                return Double.compare(valLhs, valRhs);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getContext()).setupToolbar(true, category, false);
        ((MainActivity) getContext()).getNavigationView().setCheckedItem(navId);
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.qualafen.muslime.free.R.layout.fragment_location_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(com.qualafen.muslime.free.R.id.recycleView_locationList);
        mapView = (MapView) view.findViewById(com.qualafen.muslime.free.R.id.mapView);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        mapView.onCreate(mapViewBundle);
        this.mapView.getMapAsync(this);


        // Call our Adapter
        adapter = new LocationListAdapter(getActivity(), places, category);

        // Create a Recycler layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        // Sorting Spinner
        Spinner spinnerSortBy = (Spinner) view.findViewById(com.qualafen.muslime.free.R.id.spinner_sortby);
        ArrayAdapter<CharSequence> sortingAdapter = ArrayAdapter.createFromResource(getActivity(),
                com.qualafen.muslime.free.R.array.sortingType, android.R.layout.simple_spinner_item);
        sortingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortBy.setAdapter(sortingAdapter);
        // The sort listener gets the same places and adapter references the list view uses.
        spinnerSortBy.setOnItemSelectedListener(new VenueSortListener(places, adapter));

        // filter Spinner
        Spinner spinnerFilterBy = (Spinner) view.findViewById(com.qualafen.muslime.free.R.id.spinner_filterby);
        ArrayAdapter<CharSequence> adapterFilterBy = ArrayAdapter.createFromResource(getActivity(),
                com.qualafen.muslime.free.R.array.filterType, android.R.layout.simple_spinner_item);
        adapterFilterBy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterBy.setAdapter(adapterFilterBy);


        return view;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Reset first, so any other request code, or a cancelled request with empty arrays, leaves
        // the flag false.
        locationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    locationPermissionGranted = true;
                }
            }
        }
        // A refusal or cancellation asks no more: enableMyLocation would ask again at once.
        if (!locationPermissionGranted) {
            return;
        }
        enableMyLocation();
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    @SuppressWarnings("MissingPermission")
    private void enableMyLocation() {
        // Does nothing until the map exists. onMapReady(com.google.android.gms.maps.GoogleMap) calls this once
        // googleMap is set.
        if (googleMap == null) {
            return;
        }
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        if (locationPermissionGranted) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        } else {
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Without permission the stored location is dropped, so centerMapOnUserLocation falls
            // back to cameraPosition or defaultLocation.
            lastLocation = null;
        }
    }

    /**
     * Matches on getId() equality. This is the value LocationDetailFragment puts in the
     * "venue/<id>/addReview" path. A null id on an existing entry throws
     * NullPointerException.
     */
    private boolean containsPlace(MosqueInfo place) {
        boolean found = false;
        for (MosqueInfo existingPlace : places) {
            if (existingPlace.getId().equals(place.getId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_CATEGORY);
            serviceUrl = getArguments().getString(ARG_SERVICE_URL);
            navId = getArguments().getInt(ARG_NAV_ID);

        }
        // These keys are written by onSaveInstanceState(Bundle) only when the map was ready at save time. Otherwise
        // they are absent and both fields stay null.
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }
        // Built once per instance here. onStart() and onResume() build a new client with the same configuration
        // whenever isConnected() reports false.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .enableAutoManage(getActivity(), this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            googleApiClient.connect();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(com.qualafen.muslime.free.R.menu.search_menu, menu);

        MenuItem item = menu.findItem(com.qualafen.muslime.free.R.id.menu_search);
        item.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnQueryTextListener(this);

        // Collapsing hands the full places list back to the adapter, which undoes the filter
        // applied in onQueryTextChange(String).
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Reset the location list
                adapter.setLocations(places);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });


    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // Stored before the calls below, since both dereference googleMap. The order matters:
        // enableMyLocation may clear lastLocation before centerMapOnUserLocation picks the camera
        // target.
        this.googleMap = googleMap;
        // Prompt the user for permission.
        enableMyLocation();
        // Get the current location of the device and set the position of the map.
        centerMapOnUserLocation();
        // Places load only after googleMap is set, so addMarker always has a map to draw on.
        new LoadPlacesTask(getContext()).execute();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // A map that is already ready only needs the camera on the location read now.
        if (googleMap != null) {
            centerMapOnUserLocation();
            return;
        }

        this.mapView.getMapAsync(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full list on every change, so deleting characters widens the result again.
        // places itself is left untouched.
        List<MosqueInfo> filteredPlaces = filterPlaces(places, newText);
        adapter.setLocations(filteredPlaces);
        return true;
    }


    /**
     * doInBackground runs loadPlaces off the main thread. onPostExecute then sorts and refreshes
     * on the main thread.
     */
    class LoadPlacesTask extends AsyncTask<Void, Void, Void> {

        Context context;

        public LoadPlacesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadPlaces();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Sorts whatever places holds when doInBackground returns.
            sortPlaces();
            adapter.notifyDataSetChanged();


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!googleApiClient.isConnected()) {
            // The client may still be connecting and auto-managed under the same id: release it
            // before building the next one.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .enableAutoManage(getActivity(), this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            googleApiClient.connect();

        }
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // MapView state lives in its own nested bundle under MAPVIEW_BUNDLE_KEY, the same key read
        // back when the view is created. The nested bundle is created here when absent.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);

        // Save the state of the map when it is not null.
        if (googleMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, googleMap.getCameraPosition());
            // May be null; onCreate(Bundle) then restores null.
            outState.putParcelable(KEY_LOCATION, lastLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!googleApiClient.isConnected()) {
            // The client may still be connecting and auto-managed under the same id: release it
            // before building the next one.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .enableAutoManage(getActivity(), this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            googleApiClient.connect();

        }
        mapView.onResume();
    }


    @Override
    public void onPause() {
        // MapView and the client are handled before super here, the reverse of onStart() and onResume().
        mapView.onPause();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        mapView.onDestroy();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
        super.onDestroy();


    }
}
