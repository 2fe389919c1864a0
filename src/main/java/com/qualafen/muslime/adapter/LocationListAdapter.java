/*
 * Shows a list of MosqueInfo entries in a RecyclerView, one row per entry, and opens a detail
 * screen when a row is tapped. onCreateViewHolder and onBindViewHolder hand off to
 * createLocationHolder and bindLocation, which fill the row's text views and start a photo load
 * through the shared ApiClient image loader. Binding and the holder's click handler share
 * selectedPosition: a click moves it and rebinds the old and new rows, so only one row is drawn
 * selected. On click the stored Context is cast to MainActivity, so the adapter has to be built
 * with that activity.
 */
package com.qualafen.muslime.adapter;

import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualafen.muslime.MainActivity;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.controller.utils.NetworkUtils;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.MosqueInfo;
import com.qualafen.muslime.location.LocationDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter {

    /**
     * Read by getItemCount, bindLocation and the click handler; setLocations replaces the whole
     * list.
     */
    private List<MosqueInfo> locations;
    /**
     * NO_POSITION means no row is selected; bindLocation compares each bound position against it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    Context context;
    /**
     * Passed unchanged to LocationDetailFragment.newInstance when a row is tapped.
     */
    String category;

    public LocationListAdapter(Context context, List<MosqueInfo> locations, String category) {
        this.locations = locations;
        this.context = context;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocation((LocationViewHolder) holder, position);
    }

    public LocationViewHolder createLocationHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with false gives the row the parent's layout params but leaves it to
        // RecyclerView to attach the view.
        View view = inflater.inflate(R.layout.adapter_location_list, parent, false);
        return new LocationViewHolder(view);

    }

    /**
     * Runs for new and recycled holders alike, so every view is set again rather than relying on
     * what the holder showed before.
     */
    public void bindLocation(LocationViewHolder holder, int position) {
        MosqueInfo info = locations.get(position);
        holder.nameView.setText(info.getAddress());
        holder.cityView.setText(info.getLocality());
        holder.ratingView.setText(info.getRating());
        // A getDistance value of "3.2" is shown as "3.2 KM".
        holder.distanceView.setText(info.getDistance() + " KM");
        ImageLoader imageLoader =  ApiClient.getInstance(context).getImageLoader();
        String uri = info.getPhotoUrl();
        // A recycled row drops the request of the entry it showed before.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        if (uri != null) {
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.imageView, R.drawable.ic_image, android.R.drawable.ic_dialog_alert);
            holder.imageRequest = imageLoader.get(uri, imageListener);
        }
        // The NetworkImageView also gets the uri and the same loader, in addition to the listener
        // request above.
        holder.imageView.setImageUrl(uri, imageLoader);
        // Selection is set again on every bind, so a recycled holder does not keep the selected
        // look of the row it showed before.
        holder.itemView.setSelected(selectedPosition == position);
    }

    /**
     * Copies into a new ArrayList, so later changes to the caller's list do not reach the rows
     * until setLocations is called again; notifyDataSetChanged then rebinds every row.
     */
    public void setLocations(List<MosqueInfo> locations) {
        this.locations = new ArrayList<>();
        this.locations.addAll(locations);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so binding needs no lookups, and acts as the click listener for the
     * whole row.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder implements View. OnClickListener {


        public TextView nameView;
        public TextView cityView;
        public TextView distanceView;
        public TextView ratingView;
        public NetworkImageView imageView;
        /**
         * Container of the last image request this holder started, kept so the next bind can
         * cancel it.
         */
        public ImageLoader.ImageContainer imageRequest;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_locationName);
            cityView = itemView.findViewById(R.id.text_city);
            distanceView = itemView.findViewById(R.id.text_distance);
            ratingView = itemView.findViewById(R.id.text_rating);
            imageView = itemView.findViewById(R.id.image_location);
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Right after setLocations, before the next layout, the row has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            view.setSelected(true);
            LocationListAdapter.this.notifyItemChanged(selectedPosition);
            // selectedPosition changes between the two calls, so notifyItemChanged receives the previous value
            // first and the new one second.
            selectedPosition = getAdapterPosition();
            LocationListAdapter.this.notifyItemChanged(selectedPosition);
            // Read after selectedPosition is updated, so this is the entry of the tapped row.
            MosqueInfo location = locations.get(selectedPosition);
            // With no network the settings dialog is shown instead of the detail screen; the
            // selection has already moved to the tapped row either way.
            if(!NetworkUtils.isNetworkAvailable(context)) {
                ((MainActivity) context).showSettingsDialog(Settings.ACTION_WIRELESS_SETTINGS,
                        context.getString(R.string.msg_enabled_network));
            }else {
                LocationDetailFragment locationDetailFragment = LocationDetailFragment.newInstance(location, category);
                ((MainActivity) context).showFragment(locationDetailFragment, true);}
        }
    }
}
