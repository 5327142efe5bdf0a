/*
 * Stand-in for com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment from
 * Google Play services (Places UI; the served one needs the Play services app and Google's
 * servers). A support fragment (android.support.v4.app.Fragment), added in code with a
 * FragmentTransaction, whose view is a plain text field: the name the user types and confirms is
 * the selected place.
 *
 * View: a FrameLayout with one EditText, found with
 * getView().findViewWithTag("place_autocomplete_search_input").
 * Selection: an editor action on that EditText (IME action Done or any IME action, e.g.
 * editText.onEditorAction(EditorInfo.IME_ACTION_DONE), or a hardware Enter key) with non-empty
 * trimmed text calls the listener's onPlaceSelected(Place) synchronously; Place.getName() is the
 * trimmed text. Losing focus selects nothing; onError is never called. The filter is accepted and
 * ignored. The listener may be set before the view exists; it and the text survive view
 * re-creation (not process death).
 */
package com.google.android.gms.location.places.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.AutocompleteFilter;

public class SupportPlaceAutocompleteFragment extends Fragment {
    private final PlacePickerField field = new PlacePickerField();

    public SupportPlaceAutocompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return field.createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        field.destroyView();
        super.onDestroyView();
    }

    /** Accepted; the stand-in has nothing to filter. */
    public void setFilter(AutocompleteFilter filter) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        field.setListener(listener);
    }
}
