package com.qualafen.muslime.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder for one mosque's details and prayer list. writeToParcel and the Parcel
 * constructor must read and write fields in exactly the same order, or every later field is read
 * into the wrong slot.
 */
public class MosqueInfo implements Parcelable {

    private String address;
    private String state;
    private String country;
    private String city;
    /**
     * Boxed so a missing coordinate can be null. writeToParcel unboxes both values, so they must
     * be set before the object is parceled.
     */
    private Double latitude;
    private Double longitude;
    private String timezone;
    private String name;
    private String website;
    private String phone;
    private String email;
    private String fax;
    private String postalCode;
    private List<PrayerEntry> prayerTimes;

    /**
     * Leaves every field null, including prayerTimes, until the setters run.
     */
    public MosqueInfo() {

    }

    /**
     * city is read after postalCode, the order in which writeToParcel writes it.
     */
    protected MosqueInfo(Parcel in) {
        this.address = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        // Read as primitives and boxed again, so after a round trip the coordinates are never
        // null.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.timezone = in.readString();
        this.name = in.readString();
        this.website = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.fax = in.readString();
        this.postalCode = in.readString();
        this.city = in.readString();
        // Always gives a new list, so prayerTimes after unparceling is non-null even though the
        // no-arg constructor leaves it null.
        prayerTimes = new ArrayList<>();
        in.readTypedList(prayerTimes, PrayerEntry.CREATOR);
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
     * getPrayerTimes.
     */
    public void setPrayerTimes(List<PrayerEntry> prayerTimes) {
        this.prayerTimes = prayerTimes;
    }

    public String getState() {
        return state;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    //sets the state
    public void setState(String state) {
        this.state = state;
    }

    // gets the country
    public String getCountry() {
        return country;
    }

    // sets the country of this mosque
    public void setCountry(String country) {
        this.country = country;
    }

    //gets the latitude of this mosque
    public Double getLatitude() {
        return latitude;
    }


    // sets the timezone
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    // gets the longitude
    public Double getLongitude() {
        return longitude;
    }

    // sets the name of the mosque
    public void setName(String name) {
        this.name = name;
    }

    // gets the timezone
    public String getTimezone() {
        return timezone;
    }

    // sets the website
    public void setWebsite(String web) {
        this.website = web;
    }

    // gets the name of the mosque
    public String getName() {
        return name;
    }

    //sets the city for the mosque
    public void setCity(String city) {
        this.city = city;
    }

    // gets the website
    public String getWebsite() {
        return website;
    }

    // sets the phone number
    public void setPhone(String phone) {
        this.phone = phone;
    }

    // gets the city
    public String getCity() {
        return city;
    }

    // sets the email
    public void setEmail(String email) {
        this.email = email;
    }

    // gets the phone number
    public String getPhone() {
        return phone;
    }

    // sets the fax
    public void setFax(String fax) {
        this.fax = fax;
    }

    // gets the email
    public String getEmail() {
        return email;
    }

    // sets the postal/zip code
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    // gets the fax number
    public String getFax() {
        return fax;
    }

    // gets the postal code
    public String getPostalCode() {
        return postalCode;
    }

    // list of prayer times for the mosque
    public List<PrayerEntry> getPrayerTimes() {
        return prayerTimes;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.state);
        dest.writeString(this.country);
        // Unboxing happens here; a null latitude or longitude throws instead of being written.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.timezone);
        dest.writeString(this.name);
        dest.writeString(this.website);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.fax);
        dest.writeString(this.postalCode);
        dest.writeString(this.city);
        // Must stay last to match the constructor's readTypedList call. Entries are written
        // through PrayerEntry.writeToParcel.
        dest.writeTypedList(prayerTimes);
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
