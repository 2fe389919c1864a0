// Stand-in for Google Play services AutocompleteFilter: the country code place search is limited to.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public static class a_2 {
        private String country;

        public a_2 a(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter a() {
            return new AutocompleteFilter(country);
        }
    }
}
