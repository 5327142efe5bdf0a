/*
 * Finishes the tips step by choosing values rather than reading typed text: education and best
 * time to chat come from spinners, and a zodiac sign is worked out from the birth date. Like the
 * step before it, it parses the "tips" JSON from the argument Bundle, adds its keys, writes the
 * string back, and forwards the same Bundle to NewAccountFragment3c. The Bundle must hold a Date
 * under "birthdate" before the continue button is pressed.
 */
package com.pririlor.hlook.signup.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.pririlor.hlook.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountFragment3b extends Fragment{

    Button cont;
    Spinner educationSpinner;
    Spinner bestTimeSpinner;

    Bundle bundle;

    public NewAccountFragment3b(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_account_fragment3b, container, false);

        getActivity().setTitle(getString(R.string.tips));

        initializeViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bundle = this.getArguments();

    }

    private void initializeViews(View v) {


        cont = v.findViewById(R.id.button5);

        educationSpinner = v.findViewById(R.id.spinner5);
        bestTimeSpinner = v.findViewById(R.id.spinner7);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.education_level, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationSpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.my_best_time_to_chat, R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bestTimeSpinner.setAdapter(adapter3);

        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                    // This is the same merge as the previous step. Keys stored earlier survive,
                    // and a missing or unparsable value starts an empty object.
                    JSONObject tipsJson = null;
                    if(bundle.getString("tips")!= null){
                        try {
                            tipsJson = new JSONObject(bundle.getString("tips"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                if(tipsJson == null){
                    tipsJson = new JSONObject();
                }

                    try {
                       // The JSON gets a fixed English label chosen by spinner position, not the
                       // text shown in the spinner.
                       tipsJson.put("tip7", getTip7(educationSpinner.getSelectedItemPosition()));
                        tipsJson.put("tip9", getTip9(bestTimeSpinner.getSelectedItemPosition()));
                        // The sign comes from the birth date, not from any spinner on this screen.
                        tipsJson.put("tip8", getHoroscopeFromBirthday());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    bundle.putString("tips", tipsJson.toString());
                    goToNextFragment();
            }
        });


    }

    private String getHoroscopeFromBirthday() {

        String[] horoscope = getResources().getStringArray(R.array.my_horoscope);


        // The Date is expected to be stored as a Serializable under "birthdate".
        Date dateObj = (Date) bundle.getSerializable("birthdate");

        // getInstance(Locale) uses the default time zone, so the day and month read below are
        // those of the device's zone.
        Calendar birthday = Calendar.getInstance(Locale.ENGLISH);
        birthday.setTimeInMillis(dateObj.getTime());

        int day = birthday.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so 1 is added to give 1 to 12. For example, 25 March
        // gives MONTH 2, which becomes 3.
        int month = birthday.get(Calendar.MONTH)+1;

        // Because && binds tighter than ||, each test reads (this month and day from X) or (next
        // month and day up to Y). For example, month 3 and day 25 matches the first half here and
        // returns "Aries", while month 3 and day 10 falls through to Pisces.
        if( month == 3 && day>=21 || month == 4 && day <= 19 )
            return "Aries";
        if( month == 4 && day>=20 || month == 5 && day <= 20 )
            return "Taurus";
        if( month == 5 && day>=21 || month == 6 && day <= 20 )
            return "Gemini";
        if( month == 6 && day>=21 || month == 7 && day <= 22 )
            return "Cancer";
        if( month == 7 && day>=23 || month == 8 && day <= 22 )
            return "Leo";
        if( month == 8 && day>=23 || month == 9 && day <= 22 )
            return "Virgo";
        if( month == 9 && day>=23 || month == 10 && day <= 22 )
            return "Libra";
        if( month == 10 && day>=23 || month == 11 && day <= 21 )
            return "Scorpio";
        if( month == 11 && day>=22 || month == 12 && day <= 21 )
            return "Sagittarius";
        // This is the only range that spans the year boundary. For example, 10 January matches
        // month 1 with day at most 19.
        if( month == 12 && day>=22 || month == 1 && day <= 19 )
            return "Capricorn";
        if( month == 1 && day>=20 || month == 2 && day <= 18 )
            return "Aquarius";
        if( month == 2 && day>=19 || month == 3 && day <= 20 )
            return "Pisces";

        // Together, the twelve ranges above cover every day of every month, so this is reached
        // only if none of them matched.
        return "Aries";

    }

    private void goToNextFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NewAccountFragment3c nextFragment = new NewAccountFragment3c();

        nextFragment.setArguments(bundle);
        transaction.replace(R.id.login_container, nextFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Positions 0 to 5 map to fixed labels. Any other position, such as the -1 a spinner reports
     * when nothing is selected, yields "".
     */
    private String getTip7(int position) {
        switch (position){
            case 0:
                return "High school";
            case 1:
               return "Some college";
            case 2:
                return "Associates Degree";
            case 3:
                return "Bachelors Degree";
            case 4:
                return "Graduate Degree";
            case 5:
                return "PhD/Post-Doctoral";
        }
        return "";
    }

    /**
     * Positions 0 to 2 map to Morning, Afternoon and Evening, and any other position yields "".
     */
    private String getTip9(int position) {
        switch (position){
            case 0:
                return "Morning";
            case 1:
                return "Afternoon";
            case 2:
                return "Evening";
        }
        return "";
    }


}
