/*
 * Runs one sign-up step in which the user fills two tip fields through dialogs, then moves on to
 * the next step. Tapping a field opens a dialog and passes it that field's current text. The
 * dialog's result comes back through onActivityResult as a " , "-separated list of numeric codes.
 * Each list is mapped twice: to fixed English labels, which are merged into a JSON string under
 * "tips" in the arguments bundle, and to localized labels, which are shown in the field. The
 * continue button requires both fields to be non-empty, then hands the same bundle to
 * NewAccountMyHangouts.
 */
package com.pririlor.hlook.signup.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pririlor.hlook.R;
import com.pririlor.hlook.fragments.TipsDialog1;
import com.pririlor.hlook.fragments.TipsDialog2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its state in four places: the two fields, the button, and the arguments bundle, which
 * gathers the chosen tips before it is passed on.
 */
public class NewAccountFragment3c extends Fragment {
  /**
   * tip2 is bound to R.id.tip8 and tip5 to R.id.tip9. Each holds the localized labels of its last
   * result, and that text is both what its dialog is opened with and what the continue check
   * tests.
   */
  EditText tip2, tip5;
  Button cont;
  /**
   * The fragment's own arguments, read in onViewCreated. onActivityResult writes the "tips" JSON
   * into this object and goToNextFragment passes the same object on, so results from both dialogs
   * build up in it.
   */
  Bundle bundle;
  //fragment dialog
  public static final int dialog1 = 1;
  /**
   * Request codes given to setTargetFragment and matched again in the onActivityResult switch.
   * They must stay distinct or one dialog's result would be handled as the other's.
   */
  public static final int dialog2 = 2;

  public NewAccountFragment3c() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_new_account_fragment3c, container, false);
    // Sets the host activity's title on every view creation, so the title changes each time this
    // step becomes visible again.
    getActivity().setTitle(getString(R.string.tips));
    // Listeners are attached before the view is returned, so the fields and button respond from
    // their first display.
    initializeViews(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Arguments are taken here, after onCreateView, so bundle is set only once the view exists;
    // onActivityResult and goToNextFragment both read it.
    bundle = getArguments();
  }

  private void initializeViews(View view) {
    tip2 = view.findViewById(R.id.tip8);
    tip5 = view.findViewById(R.id.tip9);
    cont = view.findViewById(R.id.button5);
    //animation for buttons
    final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    cont.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        v.startAnimation(buttonClick);
        // Only a completely empty field blocks progress. A field holding just a space counts as
        // filled, because the text is compared to "" without trimming.
        if (tip2.getText().toString().equals("") || tip5.getText().toString().equals("")) {
          Toast.makeText(getActivity(), getString(R.string.please_fill_all_tips), Toast.LENGTH_SHORT).show();
        } else {
          goToNextFragment();
        }
      }
    });
    // Each field opens its own dialog type with its own request code, so onActivityResult can tell
    // which field the returned text belongs to.
    tip2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTipsDialog1();
      }
    });
    tip5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTipsDialog2();
      }
    });
  }

  /**
   * Sends tip2's current display text to the dialog under "text". Setting this fragment as target
   * with request code dialog1 routes the result back to onActivityResult here. Both dialogs use
   * the same tag, "Dialog Fragment".
   */
  private void showTipsDialog1() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    TipsDialog1 tipsDialog = new TipsDialog1();
    Bundle newBundle = new Bundle();
    newBundle.putString("text", tip2.getText().toString());
    tipsDialog.setArguments(newBundle);
    tipsDialog.setTargetFragment(this, dialog1);
    tipsDialog.show(fm, "Dialog Fragment");
  }

  /**
   * Mirrors showTipsDialog1 for tip5, using TipsDialog2 and request code dialog2.
   */
  private void showTipsDialog2() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    TipsDialog2 tipsDialog = new TipsDialog2();
    Bundle newBundle = new Bundle();
    newBundle.putString("text", tip5.getText().toString());
    tipsDialog.setArguments(newBundle);
    tipsDialog.setTargetFragment(this, dialog2);
    tipsDialog.show(fm, "Dialog Fragment");
  }

  /**
   * Rebuilds the JSON from the bundle's "tips" string on every result, so a key written by the
   * other dialog survives. Example: dialog1 returns "1 , 5", and "tips" becomes
   * {"tip2":"Bars/Clubs , Food/Drinks"} while tip2 shows the topic1 and topic3 strings. A result
   * other than RESULT_OK, or an unknown request code, changes nothing.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    JSONObject json = null;
    // getString returns null before any dialog has returned OK, and parsing is skipped in that
    // case.
    if (bundle.getString("tips") != null) {
      try {
        // If the stored string is not valid JSON, the exception is only printed, json stays null,
        // and the fallback below starts an empty object, which drops earlier tips.
        json = new JSONObject(bundle.getString("tips"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // After this point json is never null, so the put calls below can run without further checks.
    if (json == null)
      json = new JSONObject();
    String tips;
    switch (requestCode) {
      case dialog1:
        if (resultCode == Activity.RESULT_OK) {
          // The default "" covers a result without "text". Splitting "" yields one empty token,
          // which matches no case, so "tip2" is stored as "" and the field is cleared.
          tips = data.getExtras().getString("text", "");
          try {
            // The English label string, not the raw codes, is what gets saved under "tip2".
            json.put("tip2", getTip2Text(tips, true));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Writing back into the shared bundle is what carries this result to the next fragment.
          // The bundle is not re-read from getArguments.
          bundle.putString("tips", json.toString());
          // The same code list is mapped a second time, this time to localized resource strings
          // for display.
          tip2.setText(getTip2Text(tips, false));
        }
        break;
      case dialog2:
        if (resultCode == Activity.RESULT_OK) {
          tips = data.getExtras().getString("text", "");
          try {
            json.put("tip5", getTip5Text(tips, true));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          bundle.putString("tips", json.toString());
          tip5.setText(getTip5Text(tips, false));
        }
        break;
    }
  }

  /**
   * Turns a " , "-separated code list into labels, keeping input order. Unknown tokens are skipped
   * and duplicates are repeated. codeText true gives fixed English labels; false gives the
   * localized topicN strings. Example: "1 , 13 , 99" with codeText true gives "Bars/Clubs ,
   * Dancing".
   */
  private String getTip2Text(String text, boolean codeText) {
    // The separator must be exactly space, comma, space. Input "1,5" stays a single token "1,5"
    // that matches no case, so the result is "".
    String[] splitText = text.split(" , ");
    String retString = "";
    String retCodeString = "";
    for (int i = 0; i < splitText.length; i++) {
      // A switch on a String compares whole tokens with equals, so "01" or " 1" does not match
      // "1".
      switch (splitText[i]) {
        // Case order sets the resource mapping, which does not follow the code numbers: 1→topic1,
        // 13→topic2, 5→topic3, 14→topic4, 2→topic5, 3→topic6, 4→topic7, 6→topic8 through
        // 11→topic13, 15→topic14, 12→topic15.
        case "1":
          if (codeText) {
            // The separator is added only when something is already collected, so the output never
            // starts with " , ", even when the first tokens are unknown.
            if (retCodeString.equals(""))
              retCodeString += "Bars/Clubs";
            else
              retCodeString += " , Bars/Clubs";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic1);
            else
              retString += " , " + getString(R.string.topic1);
          }
          break;
        // Code 13 comes second in display order and maps to topic2, not topic13.
        case "13":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Dancing";
            else
              retCodeString += " , Dancing";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic2);
            else
              retString += " , " + getString(R.string.topic2);
          }
          break;
        case "5":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Food/Drinks";
            else
              retCodeString += " , Food/Drinks";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic3);
            else
              retString += " , " + getString(R.string.topic3);
          }
          break;
        // Code 14 maps to topic4. Its English label is "Social topic".
        case "14":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Social topic";
            else
              retCodeString += " , Social topic";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic4);
            else
              retString += " , " + getString(R.string.topic4);
          }
          break;
        case "2":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Books";
            else
              retCodeString += " , Books";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic5);
            else
              retString += " , " + getString(R.string.topic5);
          }
          break;
        case "3":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Careers";
            else
              retCodeString += " , Careers";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic6);
            else
              retString += " , " + getString(R.string.topic6);
          }
          break;
        case "4":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Events/Trends";
            else
              retCodeString += " , Events/Trends";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic7);
            else
              retString += " , " + getString(R.string.topic7);
          }
          break;
        case "6":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Funny experiences";
            else
              retCodeString += " , Funny experiences";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic8);
            else
              retString += " , " + getString(R.string.topic8);
          }
          break;
        case "7":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Future Plans";
            else
              retCodeString += " , Future Plans";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic9);
            else
              retString += " , " + getString(R.string.topic9);
          }
          break;
        case "8":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Hobbies";
            else
              retCodeString += " , Hobbies";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic10);
            else
              retString += " , " + getString(R.string.topic10);
          }
          break;
        case "9":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Men/Women";
            else
              retCodeString += " , Men/Women";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic11);
            else
              retString += " , " + getString(R.string.topic11);
          }
          break;
        case "10":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Movies";
            else
              retCodeString += " , Movies";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic12);
            else
              retString += " , " + getString(R.string.topic12);
          }
          break;
        case "11":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Politics";
            else
              retCodeString += " , Politics";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic13);
            else
              retString += " , " + getString(R.string.topic13);
          }
          break;
        // Code 15 maps to topic14, and code 12 below maps to topic15.
        case "15":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Community topics";
            else
              retCodeString += " , Community topics";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic14);
            else
              retString += " , " + getString(R.string.topic14);
          }
          break;
        case "12":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Travel";
            else
              retCodeString += " , Travel";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.topic15);
            else
              retString += " , " + getString(R.string.topic15);
          }
          break;
      }
    }
    // Each call fills only one of the two accumulators, so the other one stays "" and the flag
    // picks the filled one.
    if (codeText)
      return retCodeString;
    return retString;
  }

  /**
   * Uses the same split, skip and separator rules as getTip2Text, with codes 1–19 mapped to the h
   * resources: 1–6→h1–h6, 13→h7, 14→h8, 15→h9, 16→h10, 7–12→h11–h16, 17–19→h17–h19. Example: "2 ,
   * 13" with codeText true gives "Camping , Playing sports".
   */
  private String getTip5Text(String text, boolean codeText) {
    String[] splitText = text.split(" , ");
    String retString = "";
    String retCodeString = "";
    for (int i = 0; i < splitText.length; i++) {
      switch (splitText[i]) {
        case "1":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Book club";
            else
              retCodeString += " , Book club";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h1);
            else
              retString += " , " + getString(R.string.h1);
          }
          break;
        case "2":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Camping";
            else
              retCodeString += " , Camping";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h2);
            else
              retString += " , " + getString(R.string.h2);
          }
          break;
        case "3":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Coffee and Conversation";
            else
              retCodeString += " , Coffee and Conversation";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h3);
            else
              retString += " , " + getString(R.string.h3);
          }
          break;
        case "4":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Cooking";
            else
              retCodeString += " , Cooking";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h4);
            else
              retString += " , " + getString(R.string.h4);
          }
          break;
        case "5":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Dining out";
            else
              retCodeString += " , Dining out";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h5);
            else
              retString += " , " + getString(R.string.h5);
          }
          break;
        case "6":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Exploring new places";
            else
              retCodeString += " , Exploring new places";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h6);
            else
              retString += " , " + getString(R.string.h6);
          }
          break;
        // Code 13 maps to h7. From here the order differs from the numeric one until code 7 takes
        // h11.
        case "13":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Playing sports";
            else
              retCodeString += " , Playing sports";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h7);
            else
              retString += " , " + getString(R.string.h7);
          }
          break;
        case "14":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Political interests";
            else
              retCodeString += " , Political interests";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h8);
            else
              retString += " , " + getString(R.string.h8);
          }
          break;
        case "15":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Shopping";
            else
              retCodeString += " , Shopping";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h9);
            else
              retString += " , " + getString(R.string.h9);
          }
          break;
        case "16":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Travel";
            else
              retCodeString += " , Travel";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h10);
            else
              retString += " , " + getString(R.string.h10);
          }
          break;
        // Codes 7 through 12 map to h11 through h16.
        case "7":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Fishing/hunting";
            else
              retCodeString += " , Fishing/hunting";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h11);
            else
              retString += " , " + getString(R.string.h11);
          }
          break;
        case "8":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Gardening";
            else
              retCodeString += " , Gardening";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h12);
            else
              retString += " , " + getString(R.string.h12);
          }
          break;
        case "9":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Movies";
            else
              retCodeString += " , Movies";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h13);
            else
              retString += " , " + getString(R.string.h13);
          }
          break;
        case "10":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Museums";
            else
              retCodeString += " , Museums";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h14);
            else
              retString += " , " + getString(R.string.h14);
          }
          break;
        case "11":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Music and Concerts";
            else
              retCodeString += " , Music and Concerts";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h15);
            else
              retString += " , " + getString(R.string.h15);
          }
          break;
        case "12":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Night Clubs/Dancing";
            else
              retCodeString += " , Night Clubs/Dancing";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h16);
            else
              retString += " , " + getString(R.string.h16);
          }
          break;
        // Codes 17 to 19 are the only ones whose h number equals the code, apart from 1 to 6.
        case "17":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Volunteering";
            else
              retCodeString += " , Volunteering";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h17);
            else
              retString += " , " + getString(R.string.h17);
          }
          break;
        case "18":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Watching sports";
            else
              retCodeString += " , Watching sports";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h18);
            else
              retString += " , " + getString(R.string.h18);
          }
          break;
        case "19":
          if (codeText) {
            if (retCodeString.equals(""))
              retCodeString += "Wine tasting";
            else
              retCodeString += " , Wine tasting";
          } else {
            if (retString.equals(""))
              retString += getString(R.string.h19);
            else
              retString += " , " + getString(R.string.h19);
          }
          break;
      }
    }
    // When codeText is false, the English accumulator is never filled and the localized one is
    // returned.
    if (codeText)
      return retCodeString;
    return retString;
  }

  /**
   * Swaps NewAccountMyHangouts into R.id.login_container. It must run only after onViewCreated has
   * set bundle, because the next fragment receives that object with the "tips" JSON gathered here.
   */
  private void goToNextFragment() {
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    NewAccountMyHangouts nextFragment = new NewAccountMyHangouts();
    // The same Bundle instance is handed on, so anything added to it here is visible through the
    // next fragment's arguments.
    nextFragment.setArguments(bundle);
    fragmentTransaction.replace(R.id.login_container, nextFragment);
    // Adding to the back stack lets the back button return to this step and its entered tips.
    fragmentTransaction.addToBackStack(null);
    // commit schedules the replacement rather than running it at once.
    fragmentTransaction.commit();
  }
}
