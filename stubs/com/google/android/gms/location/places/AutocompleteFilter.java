// Stand-in for Google Play services AutocompleteFilter: the country code place search is limited to.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public static class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
