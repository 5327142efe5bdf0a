/*
 * Shows a dialog with nine profile answers read from a user passed in through the fragment
 * arguments. onCreateView inflates the layout and hands its root to initializeViews.
 * initializeViews binds the nine text views and the progress bar, then calls initData. initData
 * parses the user's tips string as a JSON object and writes the keys tip1 to tip9 into their
 * matching views. Five of those keys first go through a helper that turns fixed English answer
 * strings into localized string resources. The progress-bar pair blocks touches on the host window
 * while the bar shows and lifts the block when it hides.
 */
package com.pririlor.hlook.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.PUser;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be given an arguments bundle holding the user as a parcelable under the key pUser before
 * its view is created, or initializeViews fails when it reads that bundle.
 */
public class TipsFragment extends DialogFragment {
    /**
     * Views for tip1 through tip9. Each one is filled only if its key is read, so any view left
     * unset keeps the text given in the layout.
     */
    TextView tipView1,tipView2,tipView3,tipView4,tipView5,tipView6,tipView7,tipView8,tipView9;
    /**
     * User whose tips JSON is displayed. It is set from the arguments in initializeViews and read
     * by initData.
     */
    PUser pUser;


    ParseQuery<ParseUser> query;
    /**
     * Bar toggled by startProgressBar and stopProgressBar. It is null until initializeViews runs.
     */
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework adds the returned view itself.
        View rootView =inflater.inflate(R.layout.fragment_tips, container, false);
        initializeViews(rootView);

        return rootView;
    }

    /**
     * Must run on the freshly inflated root, since every view is looked up in rootView. The user
     * is read first and initData is called last, so initData has both the data and every target
     * view. A fragment created without an arguments bundle makes the first line throw.
     */
    public void initializeViews(View rootView){
        // The key pUser must match the one used when the arguments bundle was built.
        pUser=getArguments().getParcelable("pUser");
        tipView1=rootView.findViewById(R.id.tip1);
        tipView2=rootView.findViewById(R.id.tip2);
        tipView3=rootView.findViewById(R.id.tip3);
        tipView4=rootView.findViewById(R.id.tip4);
        tipView5=rootView.findViewById(R.id.tip5);
        tipView6=rootView.findViewById(R.id.tip6);
        tipView7=rootView.findViewById(R.id.tip7);
        tipView8=rootView.findViewById(R.id.tip8);
        tipView9=rootView.findViewById(R.id.tip9);

        progressBar=rootView.findViewById(R.id.progressBar2);

        initData();
    }



    /**
     * Only defers to the superclass; starting the dialog does no extra work here.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fills the nine views from pUser's tips, a JSON object string such as
     * {"tip1":"...","tip7":"Bachelors Degree"}. Keys are read in order from tip1 to tip9, and
     * getString throws on a missing key. The first absent key therefore ends the pass in the catch
     * and every later view stays unfilled. For example, a string holding only tip1 and tip7 sets
     * tipView1 and nothing else. A null tips string leaves all views untouched, and text that is
     * not valid JSON fails at construction before any view is set.
     */
    private void initData(){
        String tips=pUser.getTips();
        JSONObject jObject=null;

        if(tips!=null){
            try {
                jObject =new JSONObject(tips);

                // Tips 1, 3, 4 and 6 are shown exactly as stored, with no translation.
                String tip1Value=jObject.getString("tip1");
                if(tip1Value!=null){
                    tipView1.setText(tip1Value);
                }

                String tip2Value=jObject.getString("tip2");
                if(tip2Value!=null){
                    // tip2 holds a list, so it is translated item by item rather than matched as a
                    // whole.
                    tipView2.setText(getTip2Text(tip2Value));
                }

                String tip3Value=jObject.getString("tip3");
                if(tip3Value!=null){
                    tipView3.setText(tip3Value);
                }

                String tip4Value=jObject.getString("tip4");
                if(tip4Value!=null){
                    tipView4.setText(tip4Value);
                }

                String tip5Value=jObject.getString("tip5");
                if(tip5Value!=null){
                    tipView5.setText(getTip5Text(tip5Value));
                }
                String tip6Value=jObject.getString("tip6");
                if(tip6Value!=null){
                    tipView6.setText(tip6Value);
                }

                String tip7Value=jObject.getString("tip7");
                if(tip7Value!=null){
                    tipView7.setText(getTip7Text(tip7Value));
                }
                String tip8Value=jObject.getString("tip8");
                if(tip8Value!=null){
                    tipView8.setText(getTip8Text(tip8Value));
                }
                String tip9Value=jObject.getString("tip9");
                if(tip9Value!=null){
                    tipView9.setText(getTip9Text(tip9Value));
                }
            } catch (JSONException e) {
                // Parse errors are only printed. Views set before the failing key keep their new
                // text.
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps one stored education answer to its localized string by exact, case-sensitive match. For
     * example, "Bachelors Degree" returns the bachelors_degree resource. Any other text, including
     * a differently cased version, yields an empty string and the view shows blank.
     */
    private String getTip7Text(String text){
        String text0 = "High school";
        String text1 = "Some college";
        String text2 = "Associates Degree";
        String text3 = "Bachelors Degree";
        String text4 = "Graduate Degree";
        String text5 = "PhD/Post-Doctoral";
        // This empty default is what the caller displays when no case matches.
        String returnText="";

        if (text.equals(text0)) {
            returnText = getString(R.string.high_school);
        } else if (text.equals(text1)){
            returnText =getString(R.string.some_college);
        } else if (text.equals(text2)) {
            returnText =getString(R.string.associates_degree);
        } else if (text.equals(text3)) {
            returnText =getString(R.string.bachelors_degree);
        } else if (text.equals(text4)) {
            returnText =getString(R.string.graduate_degree);
        } else if (text.equals(text5)) {
            returnText =getString(R.string.phd_post_doctoral);
        }

        return returnText;
    }

    /**
     * Same exact-match lookup for the twelve zodiac sign names stored as tip8. Input that matches
     * none of them returns an empty string.
     */
    private String getTip8Text(String text){
        String textA = "Aries";
        String textB = "Taurus";
        String textC = "Gemini";
        String textD = "Cancer";
        String textE = "Leo";
        String textF = "Virgo";
        String textG = "Libra";
        String textH = "Scorpio";
        String textI = "Sagittarius";
        String textJ = "Capricorn";
        String textK = "Aquarius";
        String textL = "Pisces";
        String returnText="";

        if (text.equals(textA)) {
            returnText = getString(R.string.aries);
        } else if (text.equals(textB)){
            returnText =getString(R.string.taurus);
        } else if (text.equals(textC)) {
            returnText =getString(R.string.gemini);
        } else if (text.equals(textD)) {
            returnText =getString(R.string.cancer);
        } else if (text.equals(textE)) {
            returnText =getString(R.string.leo);
        } else if (text.equals(textF)) {
            returnText =getString(R.string.virgo);
        } else if (text.equals(textG)) {
            returnText =getString(R.string.libra);
        } else if (text.equals(textH)) {
            returnText =getString(R.string.scorpio);
        } else if (text.equals(textI)) {
            returnText =getString(R.string.sagittarius);
        } else if (text.equals(textJ)) {
            returnText =getString(R.string.capricorn);
        } else if (text.equals(textK)) {
            returnText =getString(R.string.aquarius);
        } else if (text.equals(textL)) {
            returnText =getString(R.string.pisces);
        }

        return returnText;
    }
    /**
     * Lookup for tip9's three time-of-day answers. Anything other than those three exact strings
     * returns an empty string.
     */
    private String getTip9Text(String text){
        String textA = "Morning";
        String textB = "Afternoon";
        String textC = "Evening";

        String returnText="";

        if (text.equals(textA)) {
            returnText = getString(R.string.morning);
        } else if (text.equals(textB)){
            returnText =getString(R.string.afternoon);
        } else if (text.equals(textC)) {
            returnText =getString(R.string.evening);
        }

        return returnText;
    }

    /**
     * Translates tip2, a list of topics joined by the exact separator space-comma-space. The input
     * is split on that separator and each piece is compared against the fifteen known topics.
     * Matches are appended in input order as localized strings joined by the same separator, and
     * unknown pieces are dropped. For example, "Books , Travel" gives topic5, the separator, then
     * topic15. "Books,Travel" is a single piece that matches nothing and yields an empty string. A
     * repeated topic is appended each time it appears.
     */
    private String getTip2Text(String tip2){
        // The raw text is logged here and the translated text at the end, under the same tag, so
        // the two can be compared in the log.
        Log.d("text123",tip2);
        String text1="Bars/Clubs";
        String text2="Dancing";
        String text3="Food/Drinks";
        String text4="Social topic";
        String text5="Books";
        String text6="Careers";
        String text7="Events/Trends";
        String text8="Funny experiences";
        String text9="Future Plans";
        String text10="Hobbies";
        String text11="Men/Women";
        String text12="Movies";
        String text13="Politics";
        String text14="Community topics";
        String text15="Travel";

        // String.split takes a regex, but space-comma-space has no special characters, so it
        // splits literally. split also discards trailing empty pieces.
        String[]betterTip2 = tip2.split(" , ");
        // Result accumulator. It stays empty until the first match, which is how each branch
        // decides whether to add a separator.
        String mTip2="";
        String comma=" , ";

        for (int i=0;i<betterTip2.length;i++){
            if(betterTip2[i].equals(text1)){
                String newText=getString(R.string.topic1);

                // Only the first matched topic goes in without a separator, so the result never
                // starts with one.
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }else if(betterTip2[i].equals(text2)){
                String newText=getString(R.string.topic2);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text3)){
                String newText=getString(R.string.topic3);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text4)){
                String newText=getString(R.string.topic4);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text5)){
                String newText=getString(R.string.topic5);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text6)){
                String newText=getString(R.string.topic6);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text7)){
                String newText=getString(R.string.topic7);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text8)){
                String newText=getString(R.string.topic8);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text9)){
                String newText=getString(R.string.topic9);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text10)){
                String newText=getString(R.string.topic10);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text11)){
                String newText=getString(R.string.topic11);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text12)){
                String newText=getString(R.string.topic12);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text13)){
                String newText=getString(R.string.topic13);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text14)){
                String newText=getString(R.string.topic14);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
            else if(betterTip2[i].equals(text15)){
                String newText=getString(R.string.topic15);
                if(mTip2.equals("")){
                    mTip2=mTip2+newText;
                }else{
                    mTip2=mTip2+comma+newText;
                }
            }
        }
        Log.d("text123",mTip2);

        return mTip2;
    }

    /**
     * Same item-by-item translation as getTip2Text, for the nineteen hobby answers in tip5, which
     * map to resources h1 to h19. Unknown items are dropped, and an input with no matches returns
     * an empty string. The item Travel also appears among tip2's topics, but here it maps to h10
     * rather than topic15.
     */
    private String getTip5Text(String tip5){
        String text1="Book club";
        String text2="Camping";
        String text3="Coffee and Conversation";
        String text4="Cooking";
        String text5="Dining out";
        String text6="Exploring new places";
        String text7="Playing sports";
        String text8="Political interests";
        String text9="Shopping";
        String text10="Travel";
        String text11="Fishing/hunting";
        String text12="Gardening";
        String text13="Movies";
        String text14="Museums";
        String text15="Music and Concerts";
        String text16="Night Clubs/Dancing";
        String text17="Volunteering";
        String text18="Watching sports";
        String text19="Wine tasting";

        // Split on the same space-comma-space separator. An input that lacks the separator becomes
        // a single item.
        String[]betterTip5 = tip5.split(" , ");
        String mTip5="";
        String comma=" , ";

        for (int i=0;i<betterTip5.length;i++){
            if(betterTip5[i].equals(text1)){
                String newText=getString(R.string.h1);

                // A separator is added only once mTip5 already holds a match.
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }else if(betterTip5[i].equals(text2)){
                String newText=getString(R.string.h2);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text3)){
                String newText=getString(R.string.h3);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text4)){
                String newText=getString(R.string.h4);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text5)){
                String newText=getString(R.string.h5);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text6)){
                String newText=getString(R.string.h6);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text7)){
                String newText=getString(R.string.h7);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text8)){
                String newText=getString(R.string.h8);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text9)){
                String newText=getString(R.string.h9);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text10)){
                String newText=getString(R.string.h10);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text11)){
                String newText=getString(R.string.h11);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text12)){
                String newText=getString(R.string.h12);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text13)){
                String newText=getString(R.string.h13);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text14)){
                String newText=getString(R.string.h14);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text15)){
                String newText=getString(R.string.h15);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text16)){
                String newText=getString(R.string.h16);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text17)){
                String newText=getString(R.string.h17);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text18)){
                String newText=getString(R.string.h18);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
            else if(betterTip5[i].equals(text19)){
                String newText=getString(R.string.h19);
                if(mTip5.equals("")){
                    mTip5=mTip5+newText;
                }else{
                    mTip5=mTip5+comma+newText;
                }
            }
        }
        Log.d("text123",mTip5);

        return mTip5;
    }

    /**
     * Shows the bar, makes the host window ignore touches while it is visible, and locks the
     * activity to portrait. getActivity() is called without a check, so the fragment must be
     * attached and its views initialized.
     */
    public void startProgressBar(){
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses startProgressBar: clears the untouchable flag and hides the bar, while keeping
     * portrait orientation. If getActivity() is null, the NullPointerException skips everything
     * silently. If only the bar is unbound, the flag has already been cleared before the exception
     * is thrown.
     */
    public void stopProgressBar(){
        try{
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressBar.setVisibility(View.GONE);
        }catch (NullPointerException e){

        }

    }
}
