/*
 * Four hangout places are collected through four Places autocomplete pickers and then passed to
 * the terms step. Each picker's listener stores the chosen place's name in its own field. Continue
 * checks that all four are set, writes them into the shared arguments bundle as hangout1 to
 * hangout4, and replaces the login container with NewAccountFragment4 carrying that bundle. Setup
 * runs in onStart, so each start creates new pickers and registers new listeners.
 */
package com.pririlor.hlook.signup.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.pririlor.hlook.R;

public class NewAccountMyHangouts extends Fragment {

    /**
     * An empty string means this picker has no choice yet. The Continue check compares each field
     * with "".
     */
    String hangout1 = "";
    String hangout2 = "";
    String hangout3 = "";
    String hangout4 = "";

    SupportPlaceAutocompleteFragment autocompleteFragment;
    SupportPlaceAutocompleteFragment autocompleteFragment2;
    SupportPlaceAutocompleteFragment autocompleteFragment3;
    SupportPlaceAutocompleteFragment autocompleteFragment4;
    /**
     * The arguments are passed on as the same object with the hangout keys added, so the terms
     * step sees all earlier signup data.
     */
    Bundle bundle;
    Button continueButton;

    public NewAccountMyHangouts() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_account_my_hangouts, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onResume, so it is restored whenever this step comes back to the
        // front, for example after Back from the terms step.
        getActivity().setTitle(getString(R.string.my_hangouts));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setup runs on every start, replacing the four pickers with new instances. The hangout
        // fields belong to the fragment instance and keep earlier choices.
        bundle = getArguments();
        initializeViews();
    }

    private void initializeViews(){
        // The pickers' containers are in this fragment's view, so its own manager holds them.
        FragmentManager fm = getChildFragmentManager();
        // Each picker gets its own transaction, and commit does not run it at once. Filters and
        // listeners are set on the picker objects right after, before their transactions run.
        FragmentTransaction ft = fm.beginTransaction();
        autocompleteFragment = new SupportPlaceAutocompleteFragment();
        ft.replace(R.id.place_autocomplete_fragment,autocompleteFragment);
        ft.commit();

        FragmentTransaction ft2 = fm.beginTransaction();
        autocompleteFragment2 = new SupportPlaceAutocompleteFragment();
        ft2.replace(R.id.place_autocomplete_fragment2,autocompleteFragment2);
        ft2.commit();

        FragmentTransaction ft3 = fm.beginTransaction();
        autocompleteFragment3 = new SupportPlaceAutocompleteFragment();
        ft3.replace(R.id.place_autocomplete_fragment3,autocompleteFragment3);
        ft3.commit();

        FragmentTransaction ft4 = fm.beginTransaction();
        autocompleteFragment4 = new SupportPlaceAutocompleteFragment();
        ft4.replace(R.id.place_autocomplete_fragment4,autocompleteFragment4);
        ft4.commit();

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The network's country is a two-letter ISO code, for example "fr". When it is null or
        // empty, the pickers are left unfiltered. Otherwise all four pickers suggest only places
        // in that country.
        String countryCodeValue = tm.getNetworkCountryIso();

        if (!(countryCodeValue == null || countryCodeValue.equals(""))) {
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                    .setCountry(countryCodeValue)
                    .build();
            autocompleteFragment.setFilter(autocompleteFilter);
            autocompleteFragment2.setFilter(autocompleteFilter);
            autocompleteFragment3.setFilter(autocompleteFilter);
            autocompleteFragment4.setFilter(autocompleteFilter);
        }

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Only the place's name is kept, not its id or coordinates. A later choice in the
                // same picker overwrites it.
                hangout1 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        autocompleteFragment2.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                hangout2 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        autocompleteFragment3.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                hangout3 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });
        autocompleteFragment4.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                hangout4 = place.getName().toString();
            }

            @Override
            public void onError(Status status) {

            }
        });

        // The button is in this fragment's own layout. It is looked up through the activity, which
        // finds it because this fragment's view is already attached to the activity by onStart.
        continueButton = getActivity().findViewById(R.id.bb);

        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                // Only emptiness is checked, so the same place may be chosen in several pickers.
                if (!hangout1.equals("") && !hangout2.equals("") && !hangout3.equals("") && !hangout4.equals("")){
                    bundle.putString("hangout1", hangout1);
                    bundle.putString("hangout2", hangout2);
                    bundle.putString("hangout3", hangout3);
                    bundle.putString("hangout4", hangout4);

                    goToNextFragment();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_all_hangouts), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }
    private void goToNextFragment() {


        // The replacement goes into the activity's login container. addToBackStack lets Back
        // return to this step with the same fragment instance.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        NewAccountFragment4 fragment = new NewAccountFragment4();
        // The same bundle object is handed on, so values the terms step writes into it also land
        // in this fragment's arguments.
        fragment.setArguments(bundle);
        transaction.replace(R.id.login_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
