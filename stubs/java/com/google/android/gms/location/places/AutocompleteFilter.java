/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter from Google Play services
 * (Places API; the served library needs the Play services app and Google's servers). The place
 * picker stand-in takes the typed name as the place, so there is nothing to filter: the filter is
 * accepted and kept, and only its country is recorded.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    /** The country code given to the builder, or null. Not used for filtering by the stand-in. */
    public String getCountry() {
        return country;
    }

    public static final class Builder {
        private String country;

        public Builder() {
        }

        /** Two-letter ISO country code, e.g. "fr". Kept, not used for filtering. */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
