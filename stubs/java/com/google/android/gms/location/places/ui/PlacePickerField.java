/*
 * Stand-in helper (no counterpart in Google Play services) shared by the two place picker
 * stand-ins, PlaceAutocompleteFragment and SupportPlaceAutocompleteFragment. It builds the
 * picker's view in code (no layout or resources) and keeps the picker's state (listener and
 * text) across view re-creation, so callers may configure the picker before its view exists.
 *
 * The view: a FrameLayout holding one single-line EditText (hint "Search", IME action Done), tagged
 * TAG_SEARCH_INPUT so it can be found with rootView.findViewWithTag(TAG_SEARCH_INPUT).
 *
 * Selection trigger: an editor action on the EditText, i.e. the IME action (Done, or any other
 * IME action) or a hardware Enter key (counted once, on key down). If the trimmed text is not empty
 * and a listener is set, the listener's onPlaceSelected(Place) is called synchronously with a Place
 * whose getName() is the trimmed text. Focus changes do not select anything. setText only sets the
 * text and never calls the listener. onError is never called.
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;

final class PlacePickerField {
    /** Tag of the EditText inside a picker's view. */
    static final String TAG_SEARCH_INPUT = "place_autocomplete_search_input";

    private PlaceSelectionListener listener;
    /** The text while no view exists (before the first view, and after a view is destroyed). */
    private CharSequence text = "";
    private EditText editText;

    View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText field = new EditText(context);
        field.setTag(TAG_SEARCH_INPUT);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setHint("Search");
        // The text is kept by this helper, not by view state (several pickers share one screen).
        field.setSaveEnabled(false);
        field.setText(text);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL) {
                    // Hardware key: TextView reports Enter on both key down and key up.
                    if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        select(v.getText());
                    }
                    return true;
                }
                select(v.getText());
                // Not consumed, so TextView still does its default (Done hides the keyboard).
                return false;
            }
        });
        root.addView(field, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText = field;
        return root;
    }

    void destroyView() {
        if (editText != null) {
            text = editText.getText().toString();
            editText.setOnEditorActionListener(null);
            editText = null;
        }
    }

    void setText(CharSequence value) {
        text = value == null ? "" : value;
        if (editText != null) {
            editText.setText(text);
        }
    }

    void setListener(PlaceSelectionListener value) {
        listener = value;
    }

    private void select(CharSequence entered) {
        final String name = entered == null ? "" : entered.toString().trim();
        PlaceSelectionListener l = listener;
        if (name.isEmpty() || l == null) {
            return;
        }
        l.onPlaceSelected(new TypedPlace(name));
    }

    /** A place that is only a typed name. */
    private static final class TypedPlace implements Place {
        private final String name;

        TypedPlace(String name) {
            this.name = name;
        }

        @Override
        public CharSequence getName() {
            return name;
        }
    }
}
