package com.qualafen.muslime.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder for one mosque's details and reviews. writeToParcel and the Parcel
 * constructor must read and write fields in exactly the same order, or every later field is read
 * into the wrong slot.
 */
public class MosqueInfo implements Parcelable {

    private String address;
    private String locality;
    private String distance;
    private String city;
    /**
     * Boxed so a missing coordinate can be null. writeToParcel unboxes both values, so they must
     * be set before the object is parceled.
     */
    private Double latitude;
    private Double longitude;
    private String photoUrl;
    private String name;
    private String rating;
    private String id;
    private String url;
    private String email;
    private String contact;
    private List<PrayerEntry> reviews;

    /**
     * Leaves every field null, including reviews, until the setters run.
     */
    public MosqueInfo() {

    }

    /**
     * city is read after contact, the order in which writeToParcel writes it.
     */
    protected MosqueInfo(Parcel in) {
        this.address = in.readString();
        this.locality = in.readString();
        this.distance = in.readString();
        // Read as primitives and boxed again, so after a round trip the coordinates are never
        // null.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.photoUrl = in.readString();
        this.name = in.readString();
        this.rating = in.readString();
        this.id = in.readString();
        this.url = in.readString();
        this.email = in.readString();
        this.contact = in.readString();
        this.city = in.readString();
        // Always gives a new list, so reviews after unparceling is non-null even though the
        // no-arg constructor leaves it null.
        reviews = new ArrayList<>();
        in.readTypedList(reviews, PrayerEntry.CREATOR);
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getReviews.
     */
    public void setReviews(List<PrayerEntry> reviews) {
        this.reviews = reviews;
    }

    public String getLocality() {
        return locality;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    //sets the locality
    public void setLocality(String locality) {
        this.locality = locality;
    }

    // gets the distance
    public String getDistance() {
        return distance;
    }

    // sets the distance of this mosque
    public void setDistance(String distance) {
        this.distance = distance;
    }

    //gets the latitude of this mosque
    public Double getLatitude() {
        return latitude;
    }


    // sets the photoUrl
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    // gets the longitude
    public Double getLongitude() {
        return longitude;
    }

    // sets the name of the mosque
    public void setName(String name) {
        this.name = name;
    }

    // gets the photoUrl
    public String getPhotoUrl() {
        return photoUrl;
    }

    // sets the rating
    public void setRating(String rating) {
        this.rating = rating;
    }

    // gets the name of the mosque
    public String getName() {
        return name;
    }

    //sets the city for the mosque
    public void setCity(String city) {
        this.city = city;
    }

    // gets the rating
    public String getRating() {
        return rating;
    }

    // sets the id
    public void setId(String id) {
        this.id = id;
    }

    // gets the city
    public String getCity() {
        return city;
    }

    // sets the url
    public void setUrl(String url) {
        this.url = url;
    }

    // gets the id
    public String getId() {
        return id;
    }

    // sets the email
    public void setEmail(String email) {
        this.email = email;
    }

    // gets the url
    public String getUrl() {
        return url;
    }

    // sets the contact
    public void setContact(String contact) {
        this.contact = contact;
    }

    // gets the email
    public String getEmail() {
        return email;
    }

    // gets the contact
    public String getContact() {
        return contact;
    }

    // reviews of the place
    public List<PrayerEntry> getReviews() {
        return reviews;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.locality);
        dest.writeString(this.distance);
        // Unboxing happens here; a null latitude or longitude throws instead of being written.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.photoUrl);
        dest.writeString(this.name);
        dest.writeString(this.rating);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.email);
        dest.writeString(this.contact);
        dest.writeString(this.city);
        // Must stay last to match the constructor's readTypedList call. Entries are written
        // through PrayerEntry.writeToParcel.
        dest.writeTypedList(reviews);
    }

    public static final Creator<MosqueInfo> CREATOR = new Creator<MosqueInfo>() {
        @Override
        public MosqueInfo createFromParcel(Parcel in) {
            return new MosqueInfo(in);
        }

        @Override
        public MosqueInfo[] newArray(int size) {
            return new MosqueInfo[size];
        }
    };
}
