/*
 * Lists PrayerEntry items as reviews, showing the user name, text, date and the user's photo.
 * bindReview reads the entry at the position, cuts its update timestamp down to the date with
 * formatDate, and starts the photo load through ApiClient's shared image loader after cancelling
 * the holder's earlier request. Holder creation and binding go through createReviewHolder and
 * bindReview. Rows have no click handling.
 */
package com.qualafen.muslime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualafen.muslime.controller.network.ApiClient;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.PrayerEntry;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter {

    public static final String TAG = ReviewAdapter.class.getSimpleName();
    private List<PrayerEntry> reviews;
    private int selectedPosition = RecyclerView.NO_POSITION;
    Context context;

    public ReviewAdapter(Context context, List<PrayerEntry> reviews) {
        this.reviews = reviews;
        this.context = context;
    }

    // Keeps only the date part of an ISO timestamp
    private String formatDate(String date) {
        // split returns the whole string as its first element when there is no "T", so such a
        // value is shown unchanged.
        return date.split("T")[0];
    }
    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReviewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReview((ReviewViewHolder) holder, position);
    }

    public ReviewViewHolder createReviewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_review_list, parent, false);
        return new ReviewViewHolder(view);

    }

    /**
     * Runs for new and recycled holders alike, so every view is set again for the bound entry.
     */
    public void bindReview(ReviewViewHolder holder, int position) {
        PrayerEntry review = reviews.get(position);
        holder.usernameView.setText(review.getUserName());
        holder.commentView.setText(review.getText());
        holder.dateView.setText(formatDate(review.getUpdatedAt()));
        ImageLoader imageLoader =  ApiClient.getInstance(context).getImageLoader();
        String uri = review.getUserPhotoUrl();
        // A recycled row drops the request of the review it showed before.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        if (uri != null) {
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.userPicView, R.drawable.ic_image, android.R.drawable.ic_dialog_alert);
            // replaceFirst changes only the first "https" in the uri: a uri starting with https
            // gets an http scheme, and a uri with no "https" anywhere is used unchanged.
            holder.imageRequest = imageLoader.get(uri.replaceFirst("https", "http"), imageListener); //request the image over http
        }
        // The NetworkImageView gets the unaltered uri, not the http one used for the request
        // above.
        holder.userPicView.setImageUrl(uri, imageLoader);
        holder.itemView.setSelected(selectedPosition == position);
    }


    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        public TextView usernameView;
        public TextView commentView;
        public TextView dateView;
        public NetworkImageView userPicView;
        /**
         * Container of the last photo request this holder started, kept so the next bind can
         * cancel it.
         */
        public ImageLoader.ImageContainer imageRequest;
        public ReviewViewHolder(View itemView) {
            super(itemView);
            usernameView = itemView.findViewById(R.id.text_username);
            commentView = itemView.findViewById(R.id.text_comment);
            dateView = itemView.findViewById(R.id.text_post_date);
            userPicView = itemView.findViewById(R.id.image_user_pic);
        }

    }}
