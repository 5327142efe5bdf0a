/*
 * Stand-in for com.google.android.gms.location.places.ui.PlaceAutocompleteFragment from Google
 * Play services (Places UI; the served one needs the Play services app and Google's servers).
 * A framework fragment (android.app.Fragment), usable from a layout's <fragment> tag, whose view is
 * a plain text field: the name the user types and confirms is the selected place.
 *
 * View: a FrameLayout with one EditText, found with
 * getView().findViewWithTag("place_autocomplete_search_input").
 * Selection: an editor action on that EditText (IME action Done or any IME action, e.g.
 * editText.onEditorAction(EditorInfo.IME_ACTION_DONE), or a hardware Enter key) with non-empty
 * trimmed text calls the listener's onPlaceSelected(Place) synchronously; Place.getName() is the
 * trimmed text. Losing focus selects nothing. setText never calls the listener; onError is never
 * called. The filter is accepted and ignored. Listener and text may be set before the
 * view exists, and survive view re-creation (not process death).
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.AutocompleteFilter;

@SuppressWarnings("deprecation")
public class PlaceAutocompleteFragment extends Fragment {
    private final PlacePickerField field = new PlacePickerField();

    public PlaceAutocompleteFragment() {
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

    /** Sets the field's text (null means empty) without calling the listener. */
    public void setText(CharSequence text) {
        field.setText(text);
    }
}
