/*
 * Gathers the written answers on the tips step of sign-up and merges them into a JSON string kept
 * under "tips" in the fragment's argument Bundle, then replaces itself with NewAccountFragment3b
 * and passes that same Bundle on. onCreateView binds the views and the click handlers, and
 * onViewCreated then caches the arguments that the continue handler reads and extends. Two of the
 * fields are not typed into directly: tapping them opens a dialog whose result comes back through
 * onActivityResult, keyed by a request code.
 */
package com.pririlor.hlook.signup.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pririlor.hlook.R;
import com.pririlor.hlook.fragments.TipsDialog1;
import com.pririlor.hlook.fragments.TipsDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountFragment3 extends Fragment{

    /**
     * These are the request codes given to setTargetFragment; onActivityResult switches on them to
     * pick which field gets the returned text.
     */
    public static final int dialog1 = 1;
    public static final int dialog2 = 2;

    Button cont;
    EditText tip1;
    EditText tip2;
    EditText tip3;
    EditText tip4;
    EditText tip5;
    EditText tip6;

    Spinner educationSpinner;
    Spinner horoscopeSpinner;
    Spinner bestTimeSpinner;

    Bundle bundle;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; data
     * arrives through setArguments instead.
     */
    public NewAccountFragment3(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_account_fragment3, container, false);

        getActivity().setTitle(getString(R.string.tips));

        initializeViews(v);



        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is set after onCreateView has already attached the click listener. This still
        // works because the listener reads the field only when the button is clicked.
        bundle = this.getArguments();

    }

    /**
     * Field names differ from the view ids they are bound to (tip1 is bound to R.id.tip7, and
     * so on). The JSON keys written below follow the field names, not the ids.
     */
    private void initializeViews(View v) {

        tip1 = v.findViewById(R.id.tip7);
        tip2 = v.findViewById(R.id.tip8);
        tip3 = v.findViewById(R.id.tip1);
        tip4 = v.findViewById(R.id.tip4);
        tip5 = v.findViewById(R.id.tip9);
        tip6 = v.findViewById(R.id.tip10);



        cont = v.findViewById(R.id.button5);

        educationSpinner = v.findViewById(R.id.spinner5);
        horoscopeSpinner = v.findViewById(R.id.spinner6);
        bestTimeSpinner = v.findViewById(R.id.spinner7);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.education_level, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationSpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.my_horoscope, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        horoscopeSpinner.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.my_best_time_to_chat, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bestTimeSpinner.setAdapter(adapter3);

        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                // Only tip1, tip3, tip4 and tip6 are checked, and only against the empty string. A
                // field holding just spaces counts as filled.
                if(!tip1.getText().toString().equals("") && !tip3.getText().toString().equals("") && !tip4.getText().toString().equals("") && !tip6.getText().toString().equals("")) {

                    // Earlier steps may already have stored tips, so the existing JSON is parsed
                    // and extended rather than replaced. If the key is absent or fails to parse,
                    // the code starts from an empty object. put overwrites a key of the same name,
                    // so coming back to this screen replaces the earlier answers instead of
                    // duplicating them.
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
                        tipsJson.put("tip1", tip1.getText().toString());
                        tipsJson.put("tip3", tip3.getText().toString());
                        tipsJson.put("tip4", tip4.getText().toString());
                        tipsJson.put("tip6", tip6.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The object is written back as a string, because the Bundle is what carries
                    // the state between steps.
                    bundle.putString("tips", tipsJson.toString());
                    goToNextFragment();
                }
                else{
                    Toast.makeText(getActivity(),getString(R.string.please_fill_all_tips),Toast.LENGTH_SHORT).show();
                }

            }
        });

        tip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog1();
            }
        });

        tip5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog2();
            }
        });

    }

    private void showTipsDialog1() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TipsDialog1 tipsDialog1 = new TipsDialog1();
        Bundle b = new Bundle();
        // The current text is sent under "text" so the dialog can show it. The result is read back
        // under the same key.
        b.putString("text", tip2.getText().toString());
        tipsDialog1.setArguments(b);

        // Linking the dialog to this fragment with dialog1 as the request code is what routes its
        // result into onActivityResult.
        tipsDialog1.setTargetFragment(this, dialog1);
        tipsDialog1.show(fragmentManager, "Dialog Fragment");
    }

    private void showTipsDialog2() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TipsDialog2 tipsDialog2 = new TipsDialog2();
        Bundle b = new Bundle();
        b.putString("text", tip5.getText().toString());
        tipsDialog2.setArguments(b);

        tipsDialog2.setTargetFragment(this, dialog2);
        tipsDialog2.show(fragmentManager, "Dialog Fragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case dialog1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    tip2.setText(extras.getString("text", ""));

                    Log.d("text", extras.getString("text", ""));
                }
                break;
            case dialog2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    tip5.setText(extras.getString("text", ""));

                    Log.d("text", extras.getString("text", ""));
                }
                break;
        }
    }

    private void goToNextFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NewAccountFragment3b nextFragment = new NewAccountFragment3b();

        // The cached Bundle itself is handed on, so the next step receives the "tips" JSON written
        // just before this call.
        nextFragment.setArguments(bundle);
        transaction.replace(R.id.login_container, nextFragment);
        // Adding the transaction to the back stack lets the Back button return to this screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }


}
