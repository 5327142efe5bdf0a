/*
 * Shows the signed-in user's settings (search distance, visibility, hangouts, notifications, ad
 * display) and links to country-specific safety, privacy and terms pages, and lets the user
 * deactivate or delete the account. initializeData copies the current ParseUser's fields into the
 * widgets, the listeners keep the labels and the shared distance value up to date, and
 * saveToServer writes everything back to the user each time the fragment stops. The distance lives
 * in progressValue in whichever unit feetOrMeter names, and convertTo switches between the meter
 * and feet bars. Slow account operations show a progress bar that blocks touches and the back key
 * until the server answers.
 */
package com.pririlor.hlook.fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.inAppBilling.IabException;
import com.pririlor.hlook.inAppBilling.Inventory;
import com.pririlor.hlook.inAppBilling.Purchase;
import com.pririlor.hlook.services.HLocationService;
import com.pririlor.hlook.signup.activities.LoginActivity;
import com.parse.DeleteCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment{
    // ui objects
    ProgressBar progressBar;
    /**
     * Current user, read once in initializeData; the link listeners, deactivateTheAccount and
     * saveToServer all read or write its fields, so it must be loaded before any of them run.
     */
    ParseUser parseUser;
    SeekBar meterSeekBar, feetSeekBar;
    TextView progressText, safetyTips, privacyPolicy, termsAndConditions;
    Switch hilookVisibleSwitch, notificationsSwitch, aSwitch3, aSwitchFeet, aSwitchHangouts;
    Button deactivateAccount, deleteAccount;
    /**
     * Search distance in the unit held by feetOrMeter: meters within 10–150 or feet within 32–492.
     * The seek bar listeners, convertTo and saveToServer all read and write it.
     */
    int progressValue = 10;
    ParseQuery<ParseUser> query;
    /**
     * Starts as "meter" to match the meter bar being visible and the feet bar hidden at startup;
     * convertTo compares against it so that switching to the current unit does nothing.
     */
    String feetOrMeter = "meter";
    /**
     * Stored server flag; note it is the inverse of aSwitch3, whose checked state means ads are
     * shown.
     */
    boolean hide_ads;
    ParseQuery<ParseUser> userQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // to disable the hardware back button while the progress bar is visible
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-down of the back key is looked at, so the key-up and every other
                // key pass through unchanged.
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {   // consume the back button while the progress bar is visible
                    // Returning true consumes the event, so the user cannot leave while a save,
                    // deactivation or deletion is still running.
                    if(progressBar.getVisibility() == View.VISIBLE){
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        // Views must be wired before the view is returned; initializeViews also triggers the data
        // load at its end.
        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {
        getActivity().setTitle(getString(R.string.settings));
        progressBar = view.findViewById(R.id.progressBar10);
        progressText = view.findViewById(R.id.textView8);
        safetyTips = view.findViewById(R.id.textView35);
        privacyPolicy = view.findViewById(R.id.textView36);
        termsAndConditions = view.findViewById(R.id.textView38);
        safetyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user has no country stored, tapping the link does nothing; any other
                // country opens the default page.
                if (parseUser.getString("country") != null) {
                    openSafetyTips(parseUser.getString("country"));
                }
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parseUser.getString("country") != null) {
                    openPrivacyPolicy(parseUser.getString("country"));
                }
            }
        });
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parseUser.getString("country") != null) {
                    openTermsOfUse(parseUser.getString("country"));
                }
            }
        });
        meterSeekBar = view.findViewById(R.id.seekBar);
        feetSeekBar = view.findViewById(R.id.seekBar111);
        feetSeekBar.setVisibility(View.GONE);
        hilookVisibleSwitch = view.findViewById(R.id.switch1);
        aSwitchHangouts = view.findViewById(R.id.switch11);
        notificationsSwitch = view.findViewById(R.id.switch2);
        aSwitch3 = view.findViewById(R.id.switch3);
        aSwitchFeet = view.findViewById(R.id.switch69);
        meterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Bar progress counts from the 10 m minimum, so progress 0 shows "10m" and
                // progress 40 shows "50m".
                progressValue = i + 10;
                progressText.setText(String.valueOf(progressValue) + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        feetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Bar progress counts from the 32 ft minimum, so progress 0 shows "32ft" and
                // progress 18 shows "50ft".
                progressValue = i + 32;
                progressText.setText(String.valueOf(progressValue) + "ft");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        hilookVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    hilookVisibleSwitch.setText("on");
                } else {
                    hilookVisibleSwitch.setText("off");
                }
            }
        });
        aSwitchHangouts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aSwitchHangouts.setText("on");
                } else {
                    aSwitchHangouts.setText("off");
                }
            }
        });
        aSwitchFeet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means meters and unchecked means feet; convertTo both swaps the visible
                // bar and converts progressValue.
                if (b) {
                    aSwitchFeet.setText(getString(R.string.meter));
                    convertTo("meter");
                } else {
                    aSwitchFeet.setText(getString(R.string.feet));
                    convertTo("feet");
                }
            }
        });

        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    notificationsSwitch.setText("on");
                } else {
                    notificationsSwitch.setText("off");
                }
            }
        });
        aSwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    aSwitch3.setText("on");
                } else {
                    // Turning ads off is allowed only when isSuperUser finds a verified monthly or
                    // yearly purchase; otherwise the switch is forced back on.
                    if (isSuperUser()) {
                        aSwitch3.setText("off");
                    } else {
                        // Re-checking fires this listener again with true, which also sets the
                        // "on" label before the toast appears.
                        aSwitch3.setChecked(true);
                        aSwitch3.setText("on");
                        Toast.makeText(getActivity(), "Hiding ads is only for super users", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Shared by both account buttons: dims the tapped button to 80% opacity as touch feedback.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        deactivateAccount = view.findViewById(R.id.button15);
        deleteAccount = view.findViewById(R.id.button16);
        deactivateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                showDeactivateDialog();
            }
        });
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                showDeleteDialog();
            }
        });

        // Runs after every listener is attached, so the setChecked calls in initializeData also
        // fire the listeners.
        initializeData();
    }

    private void initializeData() {
        // Blocks input until the stored values are shown; the matching stop happens only inside
        // the non-null user branch.
        startProgressBar();
        parseUser = ParseUser.getCurrentUser();
        // load data
        if (parseUser != null) {
            hide_ads = parseUser.getBoolean("hide_ads");
            if (hide_ads == true) {
                // hide_ads true unchecks the switch, which fires its listener with false and runs
                // the super-user check right away; a user without a purchase sees the switch
                // forced back on.
                aSwitch3.setChecked(false);
            } else {
                aSwitch3.setChecked(true);
            }
            int max_distance = parseUser.getInt("max_distance");
            // Stored distance is in meters, so the bar is offset by its 10 m minimum: a stored 50
            // gives progress 40.
            meterSeekBar.setProgress(max_distance - 10);
            // Set directly because setProgress only fires the listener when the progress actually
            // changes.
            progressValue = max_distance;
            progressText.setText(String.valueOf(max_distance) + "m");
            boolean hilook_visible = parseUser.getBoolean("hilook_visible");
            if (hilook_visible) {
                hilookVisibleSwitch.setChecked(true);
                hilookVisibleSwitch.setText("on");
            } else {
                hilookVisibleSwitch.setChecked(false);
                hilookVisibleSwitch.setText("off");
            }
            boolean hangouts_visible = parseUser.getBoolean("hangouts_visible");
            if (hangouts_visible) {
                aSwitchHangouts.setChecked(true);
                aSwitchHangouts.setText("on");
            } else {
                aSwitchHangouts.setChecked(false);
                aSwitchHangouts.setText("off");
            }

            boolean notifications = parseUser.getBoolean("notifications");
            if (notifications) {
                notificationsSwitch.setChecked(true);
                notificationsSwitch.setText("on");
            } else {
                notificationsSwitch.setChecked(false);
                notificationsSwitch.setText("off");
            }


            // A missing feet_or_meter counts as meters. Setting the switch may already fire its
            // listener and convert. The direct convertTo call covers the case where the checked
            // state did not change, and a second call is a no-op.
            String feet_or_meter = "feet".equals(parseUser.getString("feet_or_meter")) ? "feet" : "meter";
            if (feet_or_meter.equals("feet")) {
                aSwitchFeet.setChecked(false);
            } else {
                aSwitchFeet.setChecked(true);
            }
            convertTo(feet_or_meter);

            stopProgressBar();
        }
    }

    // this method checks if the user has a valid monthly or yearly subscription, if he has returns true
    // otherwise returns false
    // it used in the onCheckedChange listener of the hideAds switch for normal users
    public boolean isSuperUser(){
        // get the iHelper from the main activity
        // take the inventory
        // check if it has a verified purchase and return true
        // otherwise return false
        List<String> additionalSkuList = new ArrayList<>();
        // Both subscription products are queried; owning either one with a valid payload is
        // enough.
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
        try {
            // Requires the hosting activity to be MainActivity with its billing helper set up; the
            // cast fails otherwise.
            Inventory mInventory = ((MainActivity)getActivity()).mHelper.queryInventory(true, additionalSkuList);
            Purchase gasMonthlyPurchase = mInventory.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            Purchase gasYearlyPurchase = mInventory.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);
            // A purchase only counts when MainActivity accepts its developer payload.
            if(gasMonthlyPurchase != null && ((MainActivity)getActivity()).verifyDeveloperPayload(gasMonthlyPurchase)){
                return true;
            }
            if(gasYearlyPurchase != null && ((MainActivity)getActivity()).verifyDeveloperPayload(gasYearlyPurchase)){
                return true;
            }
        } catch (IabException e) {
            // A failed inventory query is treated the same as no subscription, so ads cannot be
            // hidden then.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void openSafetyTips(String country) {
        // Only "France" and "Italy" have their own pages; every other country, including unknown
        // spellings, gets the default page.
        switch (country){
            case "France":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/Safety-tips-french/")));
                break;
            case "Italy":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/Safety-tips-italian/")));
                break;
            default:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/safety-tips/")));
                break;
        }
    }
    private void openPrivacyPolicy(String country) {
        switch (country){
            case "France":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy-policy-french/")));
                break;
            case "Italy":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy-policy-italian/")));
                break;
            default:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy-policy/")));
                break;
        }
    }
    private void openTermsOfUse(String country) {
        switch (country){
            case "France":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/Terms-of-use-french/")));
                break;
            case "Italy":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/Terms-of-use-italian/")));
                break;
            default:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/terms-of-use/")));
                break;
        }
    }

    // each bar's progress counts from its own minimum, 10 m or 32 ft
    private void convertTo(String feet_or_meter) {
        // Runs only when the unit actually changes, so repeated calls with the same unit leave
        // progressValue untouched.
        if (feet_or_meter.equals("meter")) {
            // from feet to meter
            if (!feetOrMeter.equals(feet_or_meter)) {
                feetSeekBar.setVisibility(View.GONE);
                meterSeekBar.setVisibility(View.VISIBLE);

                feetOrMeter = "meter";
                // For example, 492 ft becomes round(149.96) = 150 m.
                progressValue = convertToMeter(progressValue);

                // Clamps to the 10–150 m range so the bar offset below stays non-negative and
                // within that range.
                if (progressValue < 10) {
                    progressValue = 10;
                }
                if (progressValue > 150) {
                    progressValue = 150;
                }

                meterSeekBar.setProgress(progressValue - 10);
                progressText.setText(String.valueOf(progressValue) + "m");
            }
        } else {
            // from meters to feet
            if (!feetOrMeter.equals(feet_or_meter)) {
                meterSeekBar.setVisibility(View.GONE);
                feetSeekBar.setVisibility(View.VISIBLE);

                feetOrMeter = "feet";
                // For example, 150 m becomes round(492.13) = 492 ft, and 10 m becomes 33 ft.
                progressValue = convertToFeet(progressValue);

                // Clamps to the 32–492 ft range, the feet equivalent of 10–150 m, keeping the bar
                // offset non-negative.
                if (progressValue < 32) {
                    progressValue = 32;
                }
                if (progressValue > 492) {
                    progressValue = 492;
                }

                feetSeekBar.setProgress(progressValue - 32);
                progressText.setText(String.valueOf(progressValue) + "ft");
            }
        }

    }

    private void showDeactivateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getString(R.string.deactivate_account_dialog));

        // Labels are swapped on purpose here: the positive button reads "no" and only dismisses,
        // while the negative button reads "yes" and deactivates.
        String positiveText = getString(R.string.no);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // positive button logic
                dialog.dismiss();
            }
        });

        String negativeText = getString(R.string.yes);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // negative button logic
                if (isMyServiceRunning(HLocationService.class)) {
                    getActivity().stopService(new Intent(getActivity().getBaseContext(), HLocationService.class));

                }

                deactivateTheAccount();
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getString(R.string.delete_account_dialog));


        String negativeText = getString(R.string.no);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // negative button logic
                dialog.dismiss();
            }
        });

        String positiveText = getString(R.string.yes);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // positive button logic
                // delete the account from here
                startProgressBar();
                // Only a deleted account is logged out and sent back to the login screen.
                ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Toast.makeText(getActivity(), "Could not delete your account!", Toast.LENGTH_SHORT).show();
                            stopProgressBar();
                            return;
                        }
                        // Logout errors are not checked here: the user is sent to the login screen
                        // either way once the account is deleted.
                        ParseUser.logOutInBackground(new LogOutCallback() {
                            @Override
                            public void done(ParseException e) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            }
                        });
                    }
                });
            }
        });

        builder.create().show();
    }

    private void deactivateTheAccount() {
        startProgressBar();
        // Changed locally first; saveInBackground sends it, and the callback puts it back on
        // failure.
        parseUser.put("active", false);
        // The user is logged out only once the save went through. A save or logout error keeps
        // the user here and re-enables the screen.
        parseUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Not kept for the next save either: the account stays active.
                    parseUser.put("active", true);
                    Toast.makeText(getActivity(), "Could not deactivate your account!", Toast.LENGTH_SHORT).show();
                    stopProgressBar();
                    return;
                }
                ParseUser.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // Also logs out synchronously after the background logout succeeded,
                            // before leaving for the login screen.
                            ParseUser.logOut();
                            Toast.makeText(getActivity(), getString(R.string.account_deactivated), Toast.LENGTH_SHORT).show();
                            // Start an intent for the logged out activity
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            // Finishing the activity keeps the back button from returning to the
                            // settings of a logged-out user.
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), "Could not deactivate your account!", Toast.LENGTH_SHORT).show();
                            stopProgressBar();
                        }
                    }
                });
            }
        });
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, which are then matched by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startProgressBar(){
        try{
            progressBar.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while work is running.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // Orientation is locked so a rotation cannot recreate the activity in the middle of a
            // server call.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (NullPointerException e){

        }

    }

    public void stopProgressBar() {
        try {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // Re-enables touches; the orientation stays locked to portrait rather than being
            // released.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Every stop, including leaving the screen or backgrounding the app, writes the current
        // widget state to the server.
        saveToServer();
    }

    private void saveToServer() {
        // Nothing is left to save once deactivating or deleting the account has logged it out.
        if (ParseUser.getCurrentUser() == null) {
            return;
        }
        int meters;
        // aSwitchFeet checked means meters. In feet mode the distance is converted back to meters
        // and clamped to 10–150, so the server always holds meters. For example, 492 ft becomes
        // 150 m (rounded, so a load and save in feet keeps the distance).
        if (aSwitchFeet.isChecked()) {
            // Meter mode stores progressValue unchanged, since it is already a meter value within
            // 10–150.
            parseUser.put("max_distance", progressValue);
            parseUser.put("feet_or_meter", "meter");
        } else {
            meters = convertToMeter(progressValue);
            if (meters < 10) {
                meters = 10;
            }
            if (meters > 150) {
                meters = 150;
            }
            parseUser.put("max_distance", meters);
            parseUser.put("feet_or_meter", "feet");
        }

        // The visibility switch also controls the location service: it is started when visible and
        // stopped when hidden, each only if needed.
        if (hilookVisibleSwitch.isChecked()) {
            if (!isMyServiceRunning(HLocationService.class)) {
                getActivity().startService(new Intent(getActivity().getBaseContext(), HLocationService.class));
            }
            parseUser.put("hilook_visible", true);
        } else {
            if (isMyServiceRunning(HLocationService.class)) {
                getActivity().stopService(new Intent(getActivity().getBaseContext(), HLocationService.class));
            }
            parseUser.put("hilook_visible", false);
        }
        // Inverted mapping: a checked switch means ads are shown, so hide_ads is stored as false.
        if (aSwitch3.isChecked()) {
            parseUser.put("hide_ads", false);
        } else {
            parseUser.put("hide_ads", true);
        }
        if (aSwitchHangouts.isChecked()) {
            parseUser.put("hangouts_visible", true);
        } else {
            parseUser.put("hangouts_visible", false);
        }
        if (notificationsSwitch.isChecked()) {
            parseUser.put("notifications", true);
        } else {
            parseUser.put("notifications", false);
        }

        // Saved without a callback, so a failed save is not reported and the local values simply
        // stay on the user object.
        parseUser.saveInBackground();
    }

    private int convertToFeet(int meter) {
        // Rounded rather than truncated, e.g. 50 m gives round(164.04) = 164 ft.
        return (int) Math.round(meter * 3.280839895);
    }

    private int convertToMeter(int feet) {
        // Rounded so a meter-to-feet-to-meter trip keeps the value, e.g. 164 ft gives round(49.99)
        // = 50 m.
        return (int) Math.round(feet * 0.3048);
    }
}
