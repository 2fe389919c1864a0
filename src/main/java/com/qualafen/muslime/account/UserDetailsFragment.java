/*
 * Shows and edits the signed-in user's profile: name, gender and photo. The fields are prefilled
 * from the profile cached in SessionManager. A new photo comes from the camera or the gallery
 * through onActivityResult, which marks hasNewPhoto. On confirm, a marked photo is uploaded first
 * and the returned id goes into the user update. Otherwise the update is posted with no photo. The
 * server's reply is parsed into a fresh profile, stored in the session, and the fragment pops
 * itself off the back stack.
 */
package com.qualafen.muslime.account;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.auth.FirebaseUser;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.PrayerSettings;
import com.qualafen.muslime.hotspot.AddHotspotFragment;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = AddHotspotFragment.class.getSimpleName();

    /*
     * Variable declarations.
     * */
    private final int REQUEST_TAKE_PHOTO = 1, REQUEST_SELECT_PHOTO = 2;
    /**
     * Passed to the activity's permission request in onClick, a separate channel from the
     * onActivityResult codes above, so sharing the value 1 with REQUEST_TAKE_PHOTO causes no clash
     * here.
     */
    private final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Set only by the camera and gallery handlers once a bitmap is shown; onClick checks it to
     * decide whether to upload the image before the details update.
     */
    private boolean hasNewPhoto = false;

    /*
     * Object declarations.
     * */
    ApiClient apiClient;
    /**
     * Loaded from the session only when a user is signed in; if it stays null, confirm shows the
     * failure toast and sends nothing.
     */
    PrayerSettings userProfile;

    /*
     * UI component declarations.
     * */
    TextView genderTextView;
    TextInputEditText firstNameEditText, lastNameEditText;
    ImageView profileImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_details, container, false);

        // Setup toolbar
        ((MainActivity) getContext()).setupToolbar(true, getString(R.string.title_user_details), false);

        firstNameEditText = (TextInputEditText) rootView.findViewById(R.id.edit_first_name);
        lastNameEditText = (TextInputEditText) rootView.findViewById(R.id.edit_last_name);
        genderTextView = (TextView) rootView.findViewById(R.id.edit_gender);
        profileImageView = (ImageView) rootView.findViewById(R.id.image_user_pic);

        // With no signed-in user, the block below is skipped, so every field stays at its layout
        // default and userProfile remains null.
        FirebaseUser currentUser = SessionManager.getInstance(getContext()).getCurrentUser();

        if (currentUser != null) {
            userProfile = SessionManager.getInstance(getContext()).getProfile();

            /* Get profile image from server */
            if (userProfile != null && userProfile.getPhotoUrl() != null) {
                // Volley's ImageLoader fills profileImageView asynchronously, showing ic_image
                // until the load finishes and the alert icon if it fails.
                ApiClient.getInstance(getContext()).getImageLoader().get(
                        userProfile.getPhotoUrl(),
                        ImageLoader.getImageListener(profileImageView, R.drawable.ic_image, android.R.drawable.ic_dialog_alert)
                );
            }

        /* Get email of current user */
            ((TextInputEditText) rootView.findViewById(R.id.edit_email))
                    .setText(currentUser.getEmail());

        /* Prepopulate the first and last name fields */
            if (userProfile != null && userProfile.getFullName() != null) {
                // Splits on runs of whitespace. The first token becomes the first name, the second
                // the last name with any further tokens. For example, "Ali bin Abu" gives "Ali" and
                // "bin Abu"; leading spaces are dropped.
                String[] name = userProfile.getFullName().trim().split("\\s+", 2);

                // split always returns at least one element, so name[0] exists even for a blank
                // name, where it is "".
                firstNameEditText.setText(name[0]);
                if (name.length > 1)
                    lastNameEditText.setText(name[1]);
            }

            // Falls back to the male label when there is no profile or no stored gender; this text
            // is what buildUserJson sends.
            String gender = userProfile == null || userProfile.getGender() == null ? getString(R.string.text_male) : userProfile.getGender();
            genderTextView.setText(gender);
        }


        // Assign OnClickListener to views
        rootView.findViewById(R.id.button_change_image).setOnClickListener(this);
        rootView.findViewById(R.id.button_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.text_input_gender).setOnClickListener(this);

        // Assigned before onCreateView returns, so it is set by the time any click reaches
        // onClick.
        apiClient = ApiClient.getInstance(getContext());

        return rootView;
    }

    /*
     * Displays and handles showing the dialog for users to select action to upload display image.
     * */
    private void showImagePickerDialog() {
        // The choice is matched by comparing label text against the same string resources, not by
        // position, so the order of the two entries can change freely.
        final CharSequence[] options = {
                getString(R.string.action_take_photo),
                getString(R.string.action_select_photo)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Selected Take Photo
                if (options[index].equals(getString(R.string.action_take_photo))) {
                    // Without an output URI, the camera app returns only a small thumbnail bitmap
                    // in the "data" extra, which handleCameraResult reads.
                    Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(imageIntent, REQUEST_TAKE_PHOTO);

                } else if (options[index].equals(getString(R.string.action_select_photo))) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    // Wrapped in a chooser so the user picks which app supplies the image; the
                    // result arrives under REQUEST_SELECT_PHOTO.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.action_select_photo)), REQUEST_SELECT_PHOTO);
                }
            }
        });

        builder.show();
    }

    /*
     * Handles the photo returned by the camera
     * */
    private void handleCameraResult(Intent result) {
        // Expects a non-null intent carrying extras; a result without them throws here before
        // anything is shown.
        Bitmap photo = (Bitmap) result.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Re-encodes the thumbnail as JPEG at quality 90 so the bytes can be written to the file
        // below.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // store newPhoto name, since only thumbnails are returned by default
        java.io.File imgPath = new java.io.File(Environment.getExternalStorageDirectory(), (System.currentTimeMillis()) + ".jpg");

        java.io.FileOutputStream outputStream;
        try {
            // The file is named by the current time in milliseconds plus ".jpg". A write failure
            // only prints a stack trace; the image view still updates and the photo still counts
            // as new.
            imgPath.createNewFile();
            outputStream = new java.io.FileOutputStream(imgPath);
            outputStream.write(bytes.toByteArray());
            outputStream.close();
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();

        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        // The upload in onClick reads the image from this view, not from the file written above.
        profileImageView.setImageBitmap(photo);
        hasNewPhoto = true;
    }

    /*
     * Handles the image picked from the gallery
     * */
    private void handleGalleryResult(Intent data) {
        Bitmap bitmap = null;

        // With a null intent or a failed load, bitmap stays null and the shown image stays.
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());

            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        // Only a loaded bitmap marks the photo as new; a null intent or a failed decode leaves
        // everything unchanged.
        if (bitmap == null)
            return;
        profileImageView.setImageBitmap(bitmap);
        hasNewPhoto = true;
    }

    /*
     * Override method called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it returned,
     * and any additional data from it.
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only RESULT_OK goes on, so cancelled or failed picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Any request code other than the two photo codes is ignored.
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    handleCameraResult(result);
                    break;

                case REQUEST_SELECT_PHOTO:
                    handleGalleryResult(result);
                    break;
            }
        }
    }

    /*
     * Sends the user details to the server and stores the returned profile.
     * */
    private void updateUserDetails(String newPhotoId) {
        // Posts to "user/" plus the cached user id (for id "42", that is "user/42"). The callback
        // shows a toast, stores the parsed profile on success, and pops the back stack whether or
        // not the request failed.
        apiClient.post("user/" + userProfile.getUserId(), buildUserJson(newPhotoId), new ApiClient.JsonObjectCallback() {
            @Override
            public void onResponse(JSONObject response, VolleyError error) {
                if (error != null) {
                    Log.d(TAG, "AddUser-JsonResponse: " + error.toString());
                    Toast.makeText(getActivity(), getString(R.string.msg_fail_update), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "AddUser-JsonResponse: Completed");
                    Toast.makeText(getActivity(), getString(R.string.msg_success_update), Toast.LENGTH_SHORT).show();
                    try {
                        PrayerSettings updatedProfile = new PrayerSettings();

                        // The reply must contain a photo object with prefix, suffix and id, plus
                        // firstName, lastName, id and gender. If any is missing, the JSONException
                        // skips storing the profile, but the success toast has already been shown.
                        JSONObject photo = response.getJSONObject("photo");
                        updatedProfile.setPhotoUrl(photo.getString("prefix") + photo.getString("suffix"));
                        updatedProfile.setPhotoId(photo.getString("id"));

                        // Rebuilds the full name as first and last joined by one space, which
                        // onCreateView later splits back on whitespace.
                        updatedProfile.setFullName(response.getString("firstName") + " " + response.getString("lastName"));
                        updatedProfile.setUserId(response.getString("id"));
                        updatedProfile.setGender(response.getString("gender"));

                        SessionManager.getInstance(getContext()).setProfile(updatedProfile);

                    } catch (JSONException e) {
                        // Profile is not stored when the response cannot be parsed
                    }
                }

                // Runs after both the error and the success branch, so the user leaves this screen
                // either way.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /*
     * Creates JSON Object for User entry
     * */
    private JSONObject buildUserJson(String newPhotoId) {
        // Returns null if any put fails. Otherwise it holds the raw, untrimmed name fields and the
        // shown gender text.
        JSONObject userJson = null;
        try {
            userJson = new JSONObject();
            userJson.put("firstName", firstNameEditText.getText().toString());
            userJson.put("lastName", lastNameEditText.getText().toString());
            userJson.put("gender", genderTextView.getText().toString());

            // This compares references. The "" literal passed from onClick is the same interned
            // instance, so the photo key is left out. An id read from the upload reply is a
            // different object, so it is included.
            if (newPhotoId != "")
                userJson.put("photo", newPhotoId);

        } catch (JSONException e) {
            e.printStackTrace();
            userJson = null;
        }

        return userJson;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id among the three views that onCreateView wired to
        // this listener.
        switch (v.getId()) {
            case R.id.button_change_image:
                // Without the storage permission, this click only requests it and does not open
                // the picker, so the user taps again once it is granted.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

                } else {
                    // Calls method to call activity to select image
                    showImagePickerDialog();
                }
                break;

            case R.id.text_input_gender:
                PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.CENTER_HORIZONTAL);
                popupMenu.getMenuInflater().inflate(R.menu.gender, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The chosen menu title replaces the gender text verbatim and is later
                        // sent as the gender value.
                        genderTextView.setText(menuItem.getTitle());
                        return true;
                    }
                });
                popupMenu.show();
                break;

            case R.id.button_confirm:
                // Without a cached profile there is no user id to post to, so the update is
                // abandoned with the failure toast.
                if (userProfile == null) {
                    Toast.makeText(getActivity(), getString(R.string.msg_fail_update), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Two steps in order: upload the image first, and only once its id comes back,
                // post the details that reference it.
                if (hasNewPhoto) {

                    // Upload image to the server
                    apiClient.uploadImage("photo/", firstNameEditText.getText().toString(), profileImageView, new ApiClient.StringCallback() {
                        @Override
                        public void onResponse(String response, VolleyError error) {
                            if (error != null) {
                                Toast.makeText(getActivity(), getString(R.string.msg_fail_update), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // The upload reply is expected to be a JSON object with an "id";
                                // if it is not, the update is never sent and the failure toast
                                // shows.
                                JSONObject uploadResponse = new JSONObject(response);
                                String newPhotoId = uploadResponse.getString("id");

                                updateUserDetails(newPhotoId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.msg_fail_update), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    // No new photo: update details without a photo id
                    updateUserDetails("");
                }
                break;

            default:
                break;
        }
    }
}
