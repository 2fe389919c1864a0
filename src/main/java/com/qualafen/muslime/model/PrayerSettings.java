package com.qualafen.muslime.model;

/**
 * Plain string holder for the user's server profile with no parsing or checks. Fields are
 * package-private, so classes in this package can read them directly; gender is declared at the bottom.
 */
public class PrayerSettings {

    String fullName;
    String photoUrl;
    String userId;
    String photoId;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    String gender;
}
