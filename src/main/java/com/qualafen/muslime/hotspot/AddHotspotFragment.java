/*
 * Runs a form for proposing a new mosque venue. The user sets the spot by tapping the map, which
 * opens a place picker, or by searching through a fullscreen autocomplete limited to Malaysia. The
 * chosen place is reverse-geocoded into the address fields and its coordinates are stored in
 * draft; a photo can also be taken or chosen from the gallery. On Add, after validation and a
 * signed-in check, four network calls run in a chain: coordinate, then location, then venue, then
 * photo upload and linking. Each call starts only from the previous call's success callback and
 * passes on the id it returned. The fragment forwards its lifecycle to the MapView and rebuilds or
 * releases a GoogleApiClient for location and Places as it starts, resumes, pauses, stops and is
 * destroyed.
 */
package com.qualafen.muslime.hotspot;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qualafen.muslime.LoginActivity;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.MosqueInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHotspotFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {


    /**
     * Tag used for the network-chain log lines; the map and camera logging uses its own
     * "##MUSLIME" tag instead.
     */
    public static final String TAG = AddHotspotFragment.class.getSimpleName();
    /**
     * This list is static, so it is shared by every instance and outlives any one view. It is
     * emptied in onDestroy() and before each map pick, and its entries are redrawn as markers whenever the
     * map becomes ready.
     */
    private static ArrayList<com.google.android.gms.location.places.Place> selectedPlaces = new ArrayList<>();
    /**
     * This shares the value 1 with requestPickPlace, so a place chosen after tapping the map is
     * handled by the requestPickPlace case in onActivityResult(int, int, Intent). Giving it its own value would
     * need its own case there.
     */
    private final int requestPickPlaceOnMap = 1;
    /**
     * Request codes tell onActivityResult which launched activity is answering. They are final
     * ints set from literals, so Java treats them as constants and they can be used as switch case
     * labels.
     */
    private final int requestPickPlace = 1;
    private final int requestSearchPlace = 2;
    private final int requestCameraPhoto = 3;
    private final int requestGalleryPhoto = 4;
    TextInputEditText streetInput;
    /**
     * Collects the coordinates set by fillFormFromPlace and the name and city copied on Add;
     * validateForm reads its latitude to decide whether a place has been chosen.
     */
    MosqueInfo draft;
    TextInputLayout nameLayout, addressLayout;
    ImageView uploadImageView;
    TextInputEditText nameInput;
    TextView categoryView;
    TextInputEditText addressInput;
    TextInputEditText cityInput;
    TextInputEditText stateInput;
    TextInputEditText postcodeInput;
    View rootView;
    private String productFlavor;
    /**
     * Only ever set to true, in updateMapCamera, so once fine location is granted the map keeps
     * the my-location layer for the life of this instance.
     */
    private boolean locationPermissionGranted;
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Restored from saved state or set by a search result. When non-null it takes priority over
     * every location-based target in updateMapCamera.
     */
    private CameraPosition cameraPosition;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private Location lastLocation;
    private MapView mapView;
    /**
     * Filled from the venue POST response and used to build the addPhoto path, so it must be set
     * before addVenuePhoto runs; submitVenue sets it just before starting the upload.
     */
    private String venueId;

    {
        // Each fragment instance starts with its own empty draft, so coordinates never carry over
        // between instances the way the static selectedPlaces list can.
        draft = new MosqueInfo();
    }

    /**
     * Asks the platform Geocoder for at most one address on the calling thread. It returns null
     * when the lookup throws IOException and may return an empty list when nothing matches, so
     * callers must test for both.
     */
    private List<Address> reverseGeocode(LatLng coordinate) {
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(coordinate.latitude, coordinate.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     * Chooses the camera target in priority order: the saved or searched cameraPosition, then the
     * fused last location at zoom 15, then MainActivity's location at zoom 15. If none is
     * available the camera is left where it is. It needs googleMap and googleApiClient to be
     * non-null, which holds when it is called from onMapReady.
     */
    private void updateMapCamera() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        }

        if (locationPermissionGranted) {
            // The fused location is read only while the client is connected; otherwise
            // lastLocation keeps its earlier value, which may be the one restored in onCreate.
            if (googleApiClient.isConnected()) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }

            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        } else {
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Without permission any old location is dropped, so the camera falls through to
            // cameraPosition or the activity's location.
            lastLocation = null;
        }
        Log.d("##MUSLIME", cameraPosition + "");
        if (cameraPosition != null) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if ((lastLocation != null)) {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(),
                    lastLocation.getLongitude()), 15));
        } else {
            Log.d("##MUSLIME", "Current location is null. Using defaults.");
            // This cast requires the host activity to be MainActivity; if its location is also
            // null, no camera move happens at all.
            if (((MainActivity) getActivity()).getLocation() != null) {
                Location currentLocation = ((MainActivity) getActivity()).getLocation();
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new
                        LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 15));
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    private void fillFormFromPlace(com.google.android.gms.location.places.Place place) {
        List<Address> addresses = reverseGeocode(place.getLatLng());
        if (addresses == null || addresses.isEmpty()) {
            addressInput.setText(place.getAddress());
        } else {
            addressInput.setText(addresses.get(0).getAddressLine(0));
            stateInput.setText(addresses.get(0).getAdminArea());
            postcodeInput.setText(addresses.get(0).getPostalCode());
            streetInput.setText(addresses.get(0).getAddressLine(1));
        }
        LatLng latLng = place.getLatLng();
        SessionManager sessionManager = SessionManager.getInstance(getContext());
        String locality = sessionManager.getLocality(latLng.latitude, latLng.longitude);
        cityInput.setText(locality);
        draft.setLongitude(place.getLatLng().longitude);
        draft.setLatitude(place.getLatLng().latitude);
    }

    /**
     * Copies the point into a new LatLng and draws it with the app's location icon, the given
     * title and an empty snippet.
     */
    private void addMarker(LatLng latLng, String title) {
        googleMap.addMarker(new MarkerOptions()
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_location_on)) //change the BitmapDescriptor (markerIcon)
                .title(title)
                .position(new LatLng(latLng.latitude, latLng.longitude))
                .snippet(""));
    }

    /**
     * Checks name, then address, then coordinates, and stops at the first failure, so only one
     * error appears per tap. For example, with both name and address empty, only the name field
     * shows the required-field error.
     */
    private boolean validateForm() {
        boolean result = false;
        if (nameInput.getText().toString().isEmpty()) {
            nameLayout.setError(getString(R.string.error_required_field));
        } else if (addressInput.getText().toString().isEmpty()) {
            addressLayout.setError(getString(R.string.error_required_field));
        } else if (draft.getLatitude() == null) {
            // Without a picked or searched place the draft has no coordinates to post.
            addressLayout.setError(getString(R.string.error_pick_place));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * First link of the submit chain. The coordinates array puts longitude before latitude,
     * matching GeoJSON's position order. The returned "id" is handed to submitLocation. A response
     * without "id" throws JSONException, which is only logged, so the chain stops with no message
     * to the user.
     */
    private void submitCoordinate() {
        try {
            ApiClient apiClient = ApiClient.getInstance(getContext());
            JSONArray coordinates = new JSONArray();
            coordinates.put(draft.getLongitude());
            coordinates.put(draft.getLatitude());
            JSONObject requestBody = new JSONObject();
            requestBody.put("coordinates", coordinates);
            apiClient.post("coordinate/", requestBody, new ApiClient.JsonObjectCallback() {
                @Override
                public void onResponse(JSONObject response, VolleyError error) {
                    if (error != null) {
                        Log.e(TAG, "AddCoordinate-JsonResponse: " + error.toString());
                        Toast.makeText(getActivity(), getString(R.string.msg_fail_post), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Log.d(TAG, "AddCoordinate-JsonResponse-Completed: " + response.toString());
                            String coordinateId = response.getString("id");
                            submitLocation(coordinateId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fourth link. It passes the picture currently in uploadImageView and the typed venue name to
     * ApiClient.uploadImage. The string reply is parsed as JSON, and its "id" is linked to the
     * venue by addVenuePhoto.
     */
    private void uploadVenuePhoto() {
        final ApiClient apiClient = ApiClient.getInstance(getContext());
        String imagePath = "venuephoto/Upload";
        apiClient.uploadImage(imagePath, nameInput.getText().toString(), uploadImageView, new ApiClient.StringCallback() {
            @Override
            public void onResponse(String response, VolleyError error) {
                if (error != null) {
                    Log.e(TAG, "AddVenuePhoto-JsonResponse error: " + error.toString());
                    Toast.makeText(getActivity(), getString(R.string.msg_fail_post), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "AddVenuePhoto-JsonResponse: " + response.toString());
                        JSONObject responseJson = new JSONObject(response);
                        String venuePhotoId = responseJson.getString("id");
                        addVenuePhoto(venuePhotoId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Offers camera or gallery. Each result comes back through onActivityResult under its own
     * request code.
     */
    private void showPhotoSourceDialog() {
        final CharSequence options[] = new CharSequence[]{
                getString(R.string.action_take_photo),
                getString(R.string.action_select_photo)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped entry is identified by comparing its label with the string resources,
                // not by its index, so the two labels must stay different.
                if (options[which].equals(getString(R.string.action_take_photo))) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, requestCameraPhoto);
                } else if (options[which].equals(getString(R.string.action_select_photo))) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.action_select_photo)), requestGalleryPhoto);
                }
            }
        });
        builder.show();
    }

    /**
     * If data is null or decoding throws, bitmap stays null and setImageBitmap(null) clears the
     * preview, so a later upload has no picture.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        uploadImageView.setImageBitmap(bitmap);
    }

    /**
     * ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail Bitmap under the "data"
     * extra. That bitmap is JPEG-compressed at quality 90 and written to a file in the external
     * storage root named from the current time in milliseconds. Write failures are only logged,
     * and the preview is shown either way.
     */
    private void handleCameraResult(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            photoFile.createNewFile();
            FileOutputStream photoOut = new FileOutputStream(photoFile);
            photoOut.write(bytes.toByteArray());
            photoOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        uploadImageView.setImageBitmap(bitmap);
    }

    /**
     * Second link. It posts the address fields with the coordinate id under "latLngs", and the
     * returned "id" goes to submitVenue. Country and country code are fixed values.
     */
    private void submitLocation(String latLngId) {
        try {
            ApiClient apiClient = ApiClient.getInstance(getContext());
            JSONObject locationObject = new JSONObject();
            locationObject.put("address", addressInput.getText().toString());
            locationObject.put("crossStreet", streetInput.getText().toString());
            locationObject.put("latLngs", latLngId);
            String postalCode = postcodeInput.getText().toString();
            // Postcode text becomes an int: an empty field sends 0 and "50450" sends 50450.
            // Non-numeric text such as "AB1" throws NumberFormatException, which the catch below
            // turns into the failure toast, so the chain stops before any location is posted.
            int postalCodeInt = (postalCode.equals("") || postalCode == null) ? 0 : Integer.parseInt(postcodeInput.getText().toString());
            locationObject.put("postalCode", postalCodeInt);
            locationObject.put("city", cityInput.getText().toString());
            locationObject.put("state", stateInput.getText().toString());
            locationObject.put("country", "Malaysia");
            locationObject.put("cc", "my");
            Log.d(TAG, "locationObject: " + locationObject.toString());
            apiClient.post("location/", locationObject, new ApiClient.JsonObjectCallback() {
                @Override
                public void onResponse(JSONObject response, VolleyError error) {
                    if (error != null) {
                        Log.e(TAG, "AddLocation-JsonResponse: " + error.toString());
                        Toast.makeText(getActivity(), getString(R.string.msg_fail_post), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Log.d(TAG, "AddLocation-JsonResponse-Completed:" + response.toString());
                            String locationId = response.getString("id");
                            submitVenue(locationId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.msg_fail_post), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Third link. It posts the venue name and the location id, with the category fixed to "Mosque"
     * and an empty description. On success it stores venueId and then starts the photo upload.
     */
    private void submitVenue(String locationId) {
        try {
            ApiClient apiClient = ApiClient.getInstance(getContext());
            JSONObject venueObject = new JSONObject();
            venueObject.put("name", nameInput.getText().toString());
            venueObject.put("location", locationId);
            venueObject.put("category", "Mosque");
            venueObject.put("description", "");
            Log.d(TAG, "venueObject: " + venueObject.toString());
            apiClient.post("venue/", venueObject, new ApiClient.JsonObjectCallback() {
                @Override
                public void onResponse(JSONObject response, VolleyError error) {
                    if (error != null) {
                        Log.e(TAG, "AddVenue-JsonResponse: " + error.toString());
                        Toast.makeText(getActivity(), getString(R.string.msg_fail_post), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Log.d(TAG, "AddVenue-JsonResponse-Completed: " + response.toString());
                            venueId = response.getString("id");
                            uploadVenuePhoto();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last link. It attaches the uploaded photo id to the venue at a path built from venueId and
     * expects a JSON array in reply. On success a dialog confirms the post, and its OK button pops
     * the back stack, which closes this form.
     */
    private void addVenuePhoto(String venuePhotoId) {
        try {
            JSONObject venuePhotoObject = new JSONObject();
            venuePhotoObject.put("venuePhotoId", venuePhotoId);
            ApiClient apiClient = ApiClient.getInstance(getContext());
            apiClient.postForArray("venue/" + venueId + "/addPhoto", venuePhotoObject, new ApiClient.JsonArrayCallback() {
                @Override
                public void onResponse(JSONArray response, VolleyError error) {
                    if (error != null) {
                        Log.e(TAG, "AddVenue-JsonResponse: " + error.toString());
                        Toast.makeText(getActivity(), getString(R.string.msg_fail_post), Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
                        builder.setMessage(getString(R.string.msg_success_post))
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                        builder.create().show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the form views and registers this fragment as the click handler for the image, Add and
     * Cancel. It then hands saved map state to the MapView and requests the map, which arrives
     * later in onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_hotspot, container, false);
        ((MainActivity) getContext()).setupToolbar(true, getString(R.string.action_add_hotspot), false);
        // The view casts assume the layout's widget types; a mismatch fails here with
        // ClassCastException.
        nameInput = (TextInputEditText) rootView.findViewById(R.id.name_text_input);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.name_text_layout);
        categoryView = (TextView) rootView.findViewById(R.id.category_text_input);
        addressInput = (TextInputEditText) rootView.findViewById(R.id.address_text_input);
        addressLayout = (TextInputLayout) rootView.findViewById(R.id.address_text_layout);
        cityInput = (TextInputEditText) rootView.findViewById(R.id.city_text_input);
        streetInput = (TextInputEditText) rootView.findViewById(R.id.street_text_input);
        postcodeInput = (TextInputEditText) rootView.findViewById(R.id.postcode_text_input);
        stateInput = (TextInputEditText) rootView.findViewById(R.id.state_text_input);

        uploadImageView = (ImageView) rootView.findViewById(R.id.btn_upload_image);
        uploadImageView.setOnClickListener(this);
        rootView.findViewById(R.id.add_button).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_button).setOnClickListener(this);

        // The category picker is only enabled in the premium flavor
        if ("free".equals("premium")) {
            rootView.findViewById(R.id.category_text_layout).setOnClickListener(this);
            Drawable arrow = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_action_arrow_drop_down);
            categoryView.setCompoundDrawables(null, null, arrow, null);
        }

        mapView = (MapView) rootView.findViewById(R.id.mapview_hotspot);
        Bundle mapViewBundle = null;
        // The MapView state lives in a nested bundle under "MapViewBundleKey", the same key
        // onSaveInstanceState(Bundle) writes.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        return rootView;
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled picker, is ignored and the form is left
     * unchanged. Both place cases call getMapAsync again, so onMapReady reruns and redraws the
     * camera and markers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestPickPlace: //1
                    // A picked place replaces any earlier ones, so one marker is redrawn.
                    // cameraPosition is not changed here, so the camera goes to whatever
                    // updateMapCamera chooses.
                    selectedPlaces.clear();
                    com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(getContext(), data);
                    fillFormFromPlace(place);
                    selectedPlaces.add(place);
                    mapView.getMapAsync(this);
                    break;
                case requestSearchPlace: //2
                    com.google.android.gms.location.places.Place searchedPlace = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(getContext(), data);
                    // Unlike a picked place, a searched place sets cameraPosition, so the camera
                    // centres on it at zoom 15, and it is appended without clearing earlier
                    // entries.
                    cameraPosition = new CameraPosition.Builder().target(searchedPlace.getLatLng()).zoom(15).build();
                    fillFormFromPlace(searchedPlace);
                    selectedPlaces.add(searchedPlace);
                    mapView.getMapAsync(this);
                    Log.i("##MUSLIME", "Place: " + searchedPlace.getName());
                    break;
                case requestCameraPhoto:
                    handleCameraResult(data);
                    break;
                case requestGalleryPhoto:
                    handleGalleryResult(data);
                    break;
            }
        }
    }

    /**
     * Turns on the options menu so the search item appears, and restores location and camera under
     * the keys that onSaveInstanceState writes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            productFlavor = getArguments().getString("productFlavor");
        }

        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable("location");
            cameraPosition = savedInstanceState.getParcelable("camera_position");
        }

        // The client is built once per instance here. onStart() and onResume() repeat the same builder chain,
        // so the three must be kept in step.
        if (googleApiClient == null) {
            // enableAutoManage ties the client to the host activity and makes this fragment its
            // connection-failure listener.
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext())
                    .enableAutoManage(getActivity(), this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            googleApiClient.connect();
        }
    }

    /**
     * Expanding the search item does not use the SearchView's text. Instead it launches the
     * fullscreen Places autocomplete restricted to country "MY", and the answer comes back under
     * requestSearchPlace. Returning true lets the item expand and collapse normally.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is opened:
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                try {
                    AutocompleteFilter filter = new AutocompleteFilter.Builder()
                            .setCountry("MY")
                            .build();

                    Intent intent = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(filter)
                            .build(getActivity());
                    startActivityForResult(intent, requestSearchPlace);
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                    Toast.makeText(getActivity(), getString(R.string.msg_play_services_unavailable), Toast.LENGTH_SHORT).show();

                } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(getActivity(), getString(R.string.msg_play_services_unavailable), Toast.LENGTH_SHORT).show();

                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
    }

    /**
     * Failures are not acted on. updateMapCamera still works because it skips getLastLocation
     * whenever isConnected() is false.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Runs after every getMapAsync call. It reinstalls the tap handler, reapplies the camera, and
     * adds one marker for each entry in selectedPlaces.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The tapped LatLng is not passed to the picker; the picker opens at its own
                // starting position.
                com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder builder = new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(getActivity()), requestPickPlaceOnMap);
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        updateMapCamera();

        if (selectedPlaces.size() > 0) {
            for (final com.google.android.gms.location.places.Place selectedPlace : selectedPlaces) {
                addMarker(selectedPlace.getLatLng(), selectedPlace.getName().toString());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Returning false leaves a submitted query to SearchView's default handling, while text
     * changes are reported as handled and otherwise ignored.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    /**
     * OK clears MainActivity's back stack and opens LoginActivity. Cancel only closes the dialog
     * and leaves the form as filled.
     */
    public void showLoginRequired(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setMessage(message).setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).clearFragmentBackStack();
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onStart() {
        // A client that is already connected is kept, so a rebuild happens only after it has been
        // released or failed to connect.
        super.onStart();
        if (!googleApiClient.isConnected()) {
            // The client may still be connecting and auto-managed under the same id: release it
            // before building the next one.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext())
                    .enableAutoManage(getActivity(), this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            googleApiClient.connect();
        }
        // The MapView gets each lifecycle call forwarded from the matching fragment method; it
        // does not track the fragment by itself.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Auto-manage is released before disconnecting, so a later rebuild in onStart or onResume
        // can register with enableAutoManage again.
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An existing nested bundle is reused so the MapView writes into the same object that
        // onCreateView reads back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);

        // The camera and location are only written once the map exists. onCreate(Bundle) reads them back
        // under the same keys.
        if (googleMap != null) {
            outState.putParcelable("camera_position", googleMap.getCameraPosition());
            outState.putParcelable("location", lastLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; each id below belongs to a view that
        // onCreateView bound to this listener.
        switch (v.getId()) {
            case R.id.cancel_button:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_upload_image:
                // When read access is missing, this tap only sends a permission request with
                // request code 1 and does not open the photo dialog.
                int hasReadPermission = android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                    showPhotoSourceDialog();
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                break;
            case R.id.category_text_layout:
                // The chosen menu title is shown in categoryView and made visible; nothing here
                // copies it into draft.
                PopupMenu popup = new PopupMenu(getContext(), v, Gravity.CENTER_HORIZONTAL);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.category_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        categoryView.setText(item.getTitle());
                        categoryView.setVisibility(View.VISIBLE);
                        return true;
                    }
                });

                popup.show();
                break;
            case R.id.add_button:
                // Validation runs first, then the name and city are copied into draft. A signed-in
                // user starts the submit chain, and anyone else gets the login prompt instead.
                if (validateForm()) {
                    draft.setName(nameInput.getText().toString());
                    draft.setCity(cityInput.getText().toString());
                    SessionManager sessionManager = SessionManager.getInstance(getContext());
                    if (sessionManager.getCurrentUser() != null) {
                        submitCoordinate();
                    } else {
                        showLoginRequired(getString(R.string.msg_login_required));
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low-memory notice to the MapView, as its lifecycle contract requires.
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
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext())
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
        // The map is paused before the client is released, and super runs last.
        mapView.onPause();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Empties the static list so the next instance of this screen starts with no leftover
        // markers.
        selectedPlaces.clear();
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
