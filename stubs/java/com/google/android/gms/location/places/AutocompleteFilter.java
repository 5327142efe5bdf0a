/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter from Google Play services
 * (Places API; the served library needs the Play services app and Google's servers). The place
 * picker stand-in takes the typed name as the place, so there is nothing to filter: the filter is
 * accepted and ignored.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    public static final class Builder {

        /** Two-letter ISO country code, e.g. "fr"; nothing to filter by it here. */
        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
