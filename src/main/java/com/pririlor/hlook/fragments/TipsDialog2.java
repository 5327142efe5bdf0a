/*
 * Shows a dialog of nineteen checkboxes for hobbies and interests, lets the user keep at most five
 * checked, and reports the chosen numbers to the fragment that opened it. initializeViews binds
 * all boxes to this listener, wires the Done button, and then restores any earlier pick passed in
 * the "text" argument. onCheckedChanged tracks how many boxes are checked against maxLimit, while
 * getCheckBox maps a 1-based number to its box for both the save and restore loops. Done sends the
 * result through the target fragment's onActivityResult with RESULT_OK and dismisses the dialog.
 */
package com.pririlor.hlook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pririlor.hlook.R;

public class TipsDialog2 extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    CheckBox choice1,choice2,choice3,choice4,choice5,choice6,choice7,choice8,choice9,choice10;
    CheckBox choice11,choice12,choice13,choice14,choice15,choice16,choice17,choice18,choice19;
    Button doneButton;
    int count=0;
    int maxLimit=5;
    /**
     * Must equal the number of fields that getCheckBox can return, since both loops stop at this
     * value.
     */
    int numOfBoxes=19;
    String text ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tips_dialog2, container, false);
        initializeViews(view);

        return view;
    }

    public void initializeViews(View view){
        // The "text" argument is required, because it is compared with "" below without a null
        // check.
        text = getArguments().getString("text");
        Log.d("text", getArguments().getString("text"));
        choice1 = view.findViewById(R.id.checkBox3);
        choice2 = view.findViewById(R.id.checkBox4);
        choice3 = view.findViewById(R.id.checkBox5);
        choice4 = view.findViewById(R.id.checkBox6);
        choice5 = view.findViewById(R.id.checkBox7);
        choice6 = view.findViewById(R.id.checkBox8);
        choice7 = view.findViewById(R.id.checkBox9);
        choice8 = view.findViewById(R.id.checkBox10);
        choice9 = view.findViewById(R.id.checkBox11);
        choice10 = view.findViewById(R.id.checkBox12);
        choice11 = view.findViewById(R.id.checkBox13);
        choice12 = view.findViewById(R.id.checkBox14);
        choice13 = view.findViewById(R.id.checkBox15);
        choice14 = view.findViewById(R.id.checkBox16);
        choice15 = view.findViewById(R.id.checkBox17);
        choice16 = view.findViewById(R.id.checkBox18);
        choice17 = view.findViewById(R.id.checkBox19);
        choice18 = view.findViewById(R.id.checkBox20);
        choice19 = view.findViewById(R.id.checkBox21);

        // Listeners go on before initializeCheckboxes runs, so boxes checked during restore count
        // toward the limit of 5.
        choice1.setOnCheckedChangeListener(this);
        choice2.setOnCheckedChangeListener(this);
        choice3.setOnCheckedChangeListener(this);
        choice4.setOnCheckedChangeListener(this);
        choice5.setOnCheckedChangeListener(this);
        choice6.setOnCheckedChangeListener(this);
        choice7.setOnCheckedChangeListener(this);
        choice8.setOnCheckedChangeListener(this);
        choice9.setOnCheckedChangeListener(this);
        choice10.setOnCheckedChangeListener(this);
        choice11.setOnCheckedChangeListener(this);
        choice12.setOnCheckedChangeListener(this);
        choice13.setOnCheckedChangeListener(this);
        choice14.setOnCheckedChangeListener(this);
        choice15.setOnCheckedChangeListener(this);
        choice16.setOnCheckedChangeListener(this);
        choice17.setOnCheckedChangeListener(this);
        choice18.setOnCheckedChangeListener(this);
        choice19.setOnCheckedChangeListener(this);

        doneButton = view.findViewById(R.id.button13);

        // Click feedback that fades the button from full to 80% opacity.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.startAnimation(buttonClick);
                // The local shadows the field and collects 1-based numbers of the checked boxes
                // joined by " , ": boxes 1, 4 and 19 checked gives "1 , 4 , 19", and none checked
                // gives an empty string.
                String text = "";
                for (int i=0; i<numOfBoxes; i++) {
                    int number = i+1;
                    if (getCheckBox(number).isChecked()){
                        if (text.equals("")){
                            text = text+number;
                        }else {
                            text = text+" , " +number ;
                        }

                    }
                }
                // Logged under the same "text" tag as the incoming argument, so the value going in
                // and the value coming out can be compared in the log.
                Log.d("text", text);
                Intent intent = new Intent().putExtra("text", text);
                // A target fragment must have been set before the dialog was shown; its request
                // code is passed back unchanged with RESULT_OK.
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(), Activity.RESULT_OK,
                        intent);
                dismiss();
            }
        });
        if (!text.equals("")){
            initializeCheckboxes();
        }
    }

    private void initializeCheckboxes(){
        // Splits the saved string on the " , " separator used by Done and checks each box whose
        // displayed text equals a piece; unmatched pieces are skipped, and checks over the limit
        // are undone by onCheckedChanged.
        String[] myVal = text.split(" , ");

        for (int j=0; j<myVal.length; j++){
            Log.d("text", myVal[j]);
            for (int p=0; p<numOfBoxes; p++){
                int index = p+1;
                if (myVal[j].equals(getCheckBox(index).getText().toString())){
                    getCheckBox(index).setChecked(true);
                }
            }
        }
    }

    /**
     * Maps 1 through 19 to choice1 through choice19 and returns null for anything else, so callers
     * keep numbers within 1 to numOfBoxes.
     */
    private CheckBox getCheckBox(int number){
        switch (number) {
            case 1:
                return choice1;
            case 2:
                return choice2;
            case 3:
                return choice3;
            case 4:
                return choice4;
            case 5:
                return choice5;
            case 6:
                return choice6;
            case 7:
                return choice7;
            case 8:
                return choice8;
            case 9:
                return choice9;
            case 10:
                return choice10;
            case 11:
                return choice11;
            case 12:
                return choice12;
            case 13:
                return choice13;
            case 14:
                return choice14;
            case 15:
                return choice15;
            case 16:
                return choice16;
            case 17:
                return choice17;
            case 18:
                return choice18;
            case 19:
                return choice19;
            default:
                return null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Once count equals maxLimit, any new check is reverted and a toast names the limit of 5
        // hobbies and interests; otherwise a check raises count and an uncheck lowers it.
        if(count==maxLimit && isChecked) {
            buttonView.setChecked(false);
            Toast.makeText(getActivity(),getString(R.string.you_can_choose_up_to)+" " + maxLimit+" "+getString(R.string.hobbies_and_interests), Toast.LENGTH_SHORT).show();
        } else if(isChecked) {
            count++;
        } else if(!isChecked){
            count--;
        }

    }
}
