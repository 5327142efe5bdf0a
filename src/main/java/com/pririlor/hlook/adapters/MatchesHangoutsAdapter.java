/*
 * Binds each pending hangout match to a card with a round photo and either an approach button with
 * a distance bucket or a hi button. Button taps become Parse Cloud updates, push messages and
 * removal of the row. Each tap reads the row's current position, starts background work, then
 * drops the row from the shared list at once without waiting for server replies. On distance rows,
 * approach and decline taps share the finishedUpdates counter with stopProgress: each list update
 * reports once on every outcome, and the activity's progress bar stops at the third report. The
 * tips button opens a dialog only when MainActivity's billing helper verifies an active monthly or
 * yearly subscription.
 */
package com.pririlor.hlook.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.entities.MatchHangout;
import com.pririlor.hlook.entities.UserData;
import com.pririlor.hlook.fcm.PushService;
import com.pririlor.hlook.fragments.HangoutsRequestsFragment;
import com.pririlor.hlook.fragments.HilookFragment;
import com.pririlor.hlook.fragments.TabsFragment;
import com.pririlor.hlook.fragments.TipsFragment;
import com.pririlor.hlook.inAppBilling.IabException;
import com.pririlor.hlook.inAppBilling.IabHelper;
import com.pririlor.hlook.inAppBilling.IabResult;
import com.pririlor.hlook.inAppBilling.Inventory;
import com.pririlor.hlook.inAppBilling.Purchase;
import com.pririlor.hlook.utils.ParseErrors;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires context to be a MainActivity and fragmentContext's parent fragment to be a
 * TabsFragment, since both are cast without checks.
 */
public class MatchesHangoutsAdapter extends RecyclerView.Adapter<MatchesHangoutsAdapter.MatchViewHolder> {
    /**
     * The caller's own list; removals here change it for the caller too, and each entry's photo
     * must be non-null for binding.
     */
    List<MatchHangout> matches;
    Context context;
    HangoutsRequestsFragment fragmentContext;
    /**
     * Counts finished list updates for the current tap. Approach starts it at 0 for three updates
     * and decline starts it at 1 for two, so both end at 3.
     */
    int finishedUpdates = 0;
    /**
     * Name held between subscribeToSuperUserForTips and the purchase listener, so tips can open
     * for that user once payment completes.
     */
    String userName = "";


    /**
     * Keeps the passed list by reference rather than copying it.
     */
    public MatchesHangoutsAdapter(List<MatchHangout> matches, Context context, HangoutsRequestsFragment fragmentContext) {
        this.matches = matches;
        this.context = context;
        this.fragmentContext = fragmentContext;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.matches_hangout_item, viewGroup, false);
        return new MatchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MatchViewHolder matchViewHolder, final int i) {
        // One fade from full to 80% opacity, shared by all of this row's buttons as press
        // feedback.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        // A corner radius of half the bitmap width turns a square photo into a circle; a bitmap
        // that is not square gets rounded corners instead.
        RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(context.getResources(), matches.get(i).photo);
        roundedImage.setCornerRadius(matches.get(i).photo.getWidth() / 2);
        matchViewHolder.personPhoto.setImageDrawable(roundedImage);

        // Flag 0 marks a distance-labelled row, and any other value gets the hi layout. Holders
        // are reused, so each branch sets both symbols' visibility and replaces both listeners,
        // clearing whatever an earlier row left behind.
        if (matches.get(i).flag == 0) {
            matchViewHolder.yesApproach.setImageResource(R.mipmap.approach);
            matchViewHolder.hiSymbol.setVisibility(View.GONE);
            matchViewHolder.hilookSymbol.setVisibility(View.VISIBLE);
            matchViewHolder.hilookSymbol.setText("");
            // For example, a distance of 45 shows "<200ft" or "<60m", depending on the user's unit
            // setting.
            matchViewHolder.hilookSymbol.setText(getDistance(matches.get(i).distance));
            matchViewHolder.yesApproach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(buttonClick);
                    // The row's place now: earlier removals move the rows after it up.
                    final int i = matchViewHolder.getAdapterPosition();
                    // NO_POSITION means the row is already gone or not yet laid out, so the tap is
                    // ignored rather than indexing the list with -1.
                    if (i == RecyclerView.NO_POSITION) return;

                    // Reset before the three updates below start; each calls stopProgress once
                    // whatever its outcome, so the bar stops after the last reply.
                    finishedUpdates = 0;

                    ((MainActivity)context).startProgressBar();

                    // Kind 1 sends the approach payload; nothing is sent when the match has an
                    // empty registration id.
                    sendPushNotification(matches.get(i).userName, 1, matches.get(i).registrationId, matches.get(i).device);

                    // The helpers take their arguments in different orders. This call removes the
                    // current user from the match's HLooK list, the next removes the match from
                    // the current user's HLooKed list, and addToList appends "currentUser,,,time"
                    // to the match's Approach list.
                    removeFromAList(ParseUser.getCurrentUser().getUsername(), "HLooK", matches.get(i).userName);
                    removeFromAList(matches.get(i).userName, "HLooKed",  ParseUser.getCurrentUser().getUsername());
                    addToList(matches.get(i).userName, "Approach", ParseUser.getCurrentUser().getUsername());


                    // The entry leaves the list before notifyItemRemoved so the adapter count
                    // already agrees with the removal; the server work carries on in the
                    // background.
                    matches.remove(i);
                    notifyItemRemoved(i);

                    // Rebinds the rows from i onward so their holders pick up their new positions.
                    notifyItemRangeChanged(i, getItemCount());

                    // Acts only when this removal emptied the list.
                    checkNoUsers();
                }
            });
            matchViewHolder.notAHLooK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(buttonClick);
                    final int i = matchViewHolder.getAdapterPosition();
                    if (i == RecyclerView.NO_POSITION) return;

                    // Only the two list updates below report to stopProgress, which ends the bar
                    // at three.
                    finishedUpdates = 1;

                    ((MainActivity)context).startProgressBar();

                    // The same two removals as an approach, without the Approach entry; blockBoth
                    // does not report to stopProgress.
                    removeFromAList(ParseUser.getCurrentUser().getUsername(), "HLooK", matches.get(i).userName);
                    removeFromAList(matches.get(i).userName, "HLooKed",  ParseUser.getCurrentUser().getUsername());

                    // Saves a block record and, once that save succeeds, deletes the pair's link
                    // row.
                    blockBoth(matches.get(i).userName);


                    matches.remove(i);
                    notifyItemRemoved(i);

                    notifyItemRangeChanged(i, getItemCount());

                    checkNoUsers();

                }
            });
        } else {
            // Hi rows show the hi button and symbol and hide the distance text.
            matchViewHolder.yesApproach.setImageResource(R.mipmap.button_hi);
            matchViewHolder.hiSymbol.setVisibility(View.VISIBLE);
            matchViewHolder.hilookSymbol.setVisibility(View.GONE);

            matchViewHolder.yesApproach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(buttonClick);
                    final int i = matchViewHolder.getAdapterPosition();
                    if (i == RecyclerView.NO_POSITION) return;

                    // Marks the pair's link row as looked with a fresh timestamp, then pushes a
                    // hi-back message; none of this touches the progress bar.
                    modifyUserData(matches.get(i).userName, matches.get(i).registrationId, matches.get(i).device);


                    matches.remove(i);
                    notifyItemRemoved(i);

                    notifyItemRangeChanged(i, getItemCount());

                    checkNoUsers();

                }
            });
            matchViewHolder.notAHLooK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(buttonClick);
                    final int i = matchViewHolder.getAdapterPosition();
                    if (i == RecyclerView.NO_POSITION) return;

                    // A decline on a hi row only blocks; no list updates run here.
                    blockBoth(matches.get(i).userName);


                    matches.remove(i);
                    notifyItemRemoved(i);

                    notifyItemRangeChanged(i, getItemCount());

                    checkNoUsers();


                }
            });
        }

        // Bound for both row kinds.
        matchViewHolder.tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(buttonClick);
                final int i = matchViewHolder.getAdapterPosition();
                if (i == RecyclerView.NO_POSITION) return;

                // Without a verified subscription the tap does nothing.
                if (isSuperUser()) {
                    showTips(matches.get(i).userName);
                }
            }
        });


    }

    /**
     * Called after every removal.
     */
    private void checkNoUsers() {
        if (getItemCount() == 0) {
            // noMatch belongs to the owning fragment; nothing in this adapter hides it again.
            fragmentContext.noMatch.setVisibility(View.VISIBLE);
            // Static flag on TabsFragment, cleared so that other code sees no pending requests.
            TabsFragment.thereAreRequests = false;
            TabsFragment fragment = (TabsFragment) fragmentContext.getParentFragment();
            // Tab 2's icon depends on whether tab 3 is the selected one; getParentFragment must
            // return a non-null TabsFragment here.
            if (fragment.tabLayout.getSelectedTabPosition() == 3) {
                fragment.tabLayout.getTabAt(2).setIcon(R.mipmap.request);
            } else {
                fragment.tabLayout.getTabAt(2).setIcon(R.mipmap.request_2);
            }
        }
    }

    /**
     * Queries the billing inventory for both subscription SKUs. Returns true only when a monthly
     * or yearly purchase is present and its developer payload passes MainActivity's check; an
     * IabException is printed and counts as false.
     */
    public boolean isSuperUser() {
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
        try {
            Inventory inventory = ((MainActivity)context).mHelper.queryInventory(true, additionalSkuList);
            Purchase gasPurchaseMonthly = inventory.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            Purchase gasPurchaseYearly = inventory.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);
            if ((gasPurchaseMonthly != null && ((MainActivity)context).verifyDeveloperPayload(gasPurchaseMonthly)) ||
                    ((gasPurchaseYearly != null && ((MainActivity)(context)).verifyDeveloperPayload(gasPurchaseYearly)))) {

                return true;

            }
        } catch (IabException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives the result of the purchase flow started in subscribeToSuperUserForTips. It returns
     * early if the helper is gone, the result failed or the payload check fails.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (((MainActivity)context).mHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (!((MainActivity)context).verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d("tag", "Purchase successful.");

            // Either subscription SKU grants access: the activity flag and UserData's super-user
            // flag are set, then tips open for the name saved in userName.
            if (purchase.getSku().equals(MainActivity.SKU_INFINITE_GAS_MONTHLY) || purchase.getSku().equals(MainActivity.SKU_INFINITE_GAS_YEARLY)) {
                // bought the infinite gas subscription
                Log.d("tag", "Infinite gas subscription purchased.");
                ((MainActivity)context).mSubscribedToInfiniteGas = true;

                UserData.setSuperUser(true);

                showTips(userName);
            }
        }
    };

    /**
     * Saves the name first so the listener can open tips for it after checkout. Launches the
     * monthly subscription flow with request code 10001 and an empty payload. If the helper throws
     * IllegalStateException, it is caught and the flow simply does not start.
     */
    private void subscribeToSuperUserForTips(String username) {
        userName = username;
        if (((MainActivity)context).mHelper != null) {
            List<String> skuNames = new ArrayList<>();
            skuNames.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
            try {
                ((MainActivity)context).mHelper.launchSubscriptionPurchaseFlow((MainActivity)context,
                        MainActivity.SKU_INFINITE_GAS_MONTHLY,
                        10001, mPurchaseFinishedListener, "");
            } catch (IllegalStateException ex) {
            }
        }
    }

    /**
     * Finds the UserData row where the other user is user1 and the current user is user2. If no
     * such row exists or any step fails, nothing changes and no push is sent.
     */
    private void modifyUserData(final String otherUserName, final String registrationId, final String device) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserData");

        query.whereEqualTo("user1", otherUserName);
        query.whereEqualTo("user2", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    if (list.size() > 0) {

                        // Fetches the first match again by object id before editing it.
                        ParseQuery<ParseObject> queries = ParseQuery.getQuery("UserData");
                        queries.getInBackground(list.get(0).getObjectId(), new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject item, ParseException e) {
                                if (e == null) {
                                    if (item != null) {
                                        item.put("looked", true);
                                        // GMT time string from getDateString, in
                                        // hour-day-month-year form.
                                        item.put("time", getDateString());
                                        item.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    // Sent only after the save succeeds; kind 3 selects
                                                    // the hi-back payload.
                                                    sendPushNotification(otherUserName, 3, registrationId, device);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    /**
     * Maps a distance to an upper-bound bucket label, stepping by 20 up to 100 inclusive. Anything
     * above 100, or NaN, matches no branch and leaves just "<", giving "<ft" or "<m"; negative
     * values fall in the first bucket. The feet labels are the metre bounds times about 3.28,
     * rounded, so 20 gives 65 and 60 gives 200.
     */
    private String getDistance(double distance) {
        String distanceLabel = "<";
        String text;
        // Any value of feetOrMeter other than "feet" uses metres; it must be non-null.
        if (UserData.feetOrMeter.equals("feet")) {
            if (distance < 20d) {
                distanceLabel = "<" + 65;
            } else if (distance >= 20d && distance < 40d) {
                distanceLabel = "<" + 130;
            } else if (distance >= 40d && distance < 60d) {
                distanceLabel = "<" + 200;
            } else if (distance >= 60d && distance < 80d) {
                distanceLabel = "<" + 260;
            } else if (distance >= 80d && distance <= 100d) {
                distanceLabel = "<" + 320;
            }

            text = distanceLabel + "ft";
        } else {
            if (distance < 20d) {
                distanceLabel = "<" + 20;
            } else if (distance >= 20d && distance < 40d) {
                distanceLabel = "<" + 40;
            } else if (distance >= 40d && distance < 60d) {
                distanceLabel = "<" + 60;
            } else if (distance >= 60d && distance < 80d) {
                distanceLabel = "<" + 80;
            } else if (distance >= 80d && distance <= 100d) {
                distanceLabel = "<" + 100;
            }

            text = distanceLabel + "m";
        }

        return text;
    }

    /**
     * Passes the name as the "username" argument and shows TipsFragment as a dialog through the
     * hosting activity's support fragment manager, so fragmentContext must still be attached to an
     * activity.
     */
    private void showTips(String name) {
        FragmentManager fm = fragmentContext.getActivity().getSupportFragmentManager();
        TipsFragment tipsDialog = new TipsFragment();
        Bundle arg = new Bundle();
        arg.putString("username", name);
        tipsDialog.setArguments(arg);
        tipsDialog.show(fm, "Dialog Fragment");
    }

    /**
     * Called once per finished list update, on success and failure alike. Only the exact count 3
     * stops the bar; later calls keep incrementing without effect until a tap resets the counter.
     */
    private void stopProgress() {
        finishedUpdates++;
        if (finishedUpdates == 3) {
            ((MainActivity)context).stopProgressBar();
        }
    }

    /**
     * Removes name from the array field named by list on the UserData row whose user_id is userId.
     * The row is looked up, fetched again by id, edited and saved in the background. Every path
     * calls stopProgress exactly once, including no matching row, a failed lookup or fetch, and a
     * failed save.
     */
    private void removeFromAList(final String name, final String list, String userId) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserData");

        query.setLimit(1);
        query.whereEqualTo("user_id", userId);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> li, ParseException e) {
                if (e == null) {
                    if (li.size() > 0) {
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserData");
                        query.getInBackground(li.get(0).getObjectId(), new GetCallback<ParseObject>() {
                            public void done(ParseObject object, ParseException e) {
                                if (e == null) {
                                    // A missing array becomes empty, so the save writes an empty
                                    // list instead of failing.
                                    List<String> values = object.getList(list);
                                    if (values == null) {
                                        values = new ArrayList<>();
                                    }
                                    // List.remove(Object) drops only the first equal entry;
                                    // duplicates stay, and an absent name leaves the list
                                    // unchanged.
                                    values.remove(name);
                                    object.put(list, values);
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                stopProgress();
                                            } else {
                                                stopProgress();
                                            }
                                        }
                                    });
                                } else {
                                    stopProgress();
                                }
                            }
                        });
                    } else {
                        stopProgress();
                    }
                } else {
                    stopProgress();
                }
            }
        });
    }

    /**
     * Appends "name,,,date" to the array field named by list on the UserData row whose user_id is
     * userId. It uses the same lookup, refetch and save steps as removeFromAList, with the same
     * single stopProgress call on every path.
     */
    private void addToList(final String userId, final String list, final String name) {

        // Taken once, before the query, so the entry records the tap time rather than the time the
        // reply arrives.
        final String date = getDateString();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserData");

        query.setLimit(1);
        query.whereEqualTo("user_id", userId);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> li, ParseException e) {
                if (e == null) {
                    if (li.size() > 0) {
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserData");
                        query.getInBackground(li.get(0).getObjectId(), new GetCallback<ParseObject>() {
                            public void done(ParseObject object, ParseException e) {
                                if (e == null) {
                                    List<String> values = object.getList(list);
                                    if (values == null) {
                                        values = new ArrayList<>();
                                    }
                                    // The ",,," separator joins name and GMT time; for example,
                                    // user "u1" at hour 9 on day 5 of month 3 gives "u1,,,9-5-3-"
                                    // followed by the year.
                                    values.add(name + ",,," + date);
                                    object.put(list, values);
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                stopProgress();
                                            } else {
                                                stopProgress();
                                            }

                                        }
                                    });
                                } else {
                                    stopProgress();
                                }
                            }
                        });
                    } else {
                        stopProgress();
                    }
                } else {
                    stopProgress();
                }
            }
        });
    }

    /**
     * Current GMT time as hour-day-month-year, without zero padding and precise only to the hour.
     */
    private String getDateString() {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added and MONTH index 2 becomes 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // At hour 9 on day 5 with month 3, this reads "9-5-3-" followed by the year.
        return hour + "-" + day + "-" + month + "-" + year;
    }

    /**
     * Writes a BlockedUser record with the current user as userId and name as blockedId. The
     * pair's link row is deleted only after that save succeeds; a failed save shows the Parse
     * error on the activity.
     */
    private void blockBoth(final String name) {
        ParseObject pObj = new ParseObject("BlockedUser");
        pObj.put("userId", ParseUser.getCurrentUser().getUsername());
        pObj.put("blockedId", name);
        pObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    removeFromUserData(name);
                } else {
                    ParseErrors.showError((MainActivity) context, e);
                }
            }
        });
    }

    /**
     * Both fields are limited to the same two names, so a row linking the pair in either direction
     * matches. The limit of 1 means at most one row is deleted per call, and the delete result is
     * not acted on.
     */
    private void removeFromUserData (final String name) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserData");
        List<String> list = new ArrayList<>();
        list.add(name);
        list.add(ParseUser.getCurrentUser().getUsername());
        query.whereContainedIn("user1", list);
        query.whereContainedIn("user2", list);
        query.setLimit(1);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> li, ParseException e) {
                if (e == null) {
                    if (li.size() > 0) {
                        ParseQuery<ParseObject> q = ParseQuery.getQuery("UserData");
                        q.setLimit(1);
                        q.getInBackground(li.get(0).getObjectId(), new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e == null) {
                                    if (object != null) {
                                        object.deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {

                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Chooses a payload by kind: 1 is approach, 2 is yes-but-later, 3 is hi-back, and any other
     * kind sends nothing. regId must be non-null because equals is called on it, and an empty id
     * skips sending. The payload is built and sent on an AsyncTask background thread.
     */
    private void sendPushNotification(String userId, int type, final String regId, final String device) {
        if (type == 1) {
            if (!regId.equals("")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        PushService.sendPush(regId, device, getJsonObjectYesApproach().toString());
                        return null;
                    }
                }.execute();
            }
        } else if (type == 2) {
            if (!regId.equals("")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        PushService.sendPush(regId, device, getJsonObjectYesButLater().toString());
                        return null;
                    }
                }.execute();
            }
        } else if (type == 3) {
            if (!regId.equals("")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        PushService.sendPush(regId, device, getJsonObjectHi().toString());
                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Every payload has the shape {"data": {title, message, username, type}}, filled with the
     * current user's name. The payload type differs from the sendPushNotification kind: kind 1
     * sends type 2 here.
     */
    private JSONObject getJsonObjectYesApproach() {

        // json schema for push notifications

        JSONObject jsonObject = new JSONObject();
        JSONObject jData = new JSONObject();

        try {
            jData.put("title", context.getString(R.string.notification3_approach_title));
            jData.put("message",context.getString(R.string.notification3_approach_message));
            jData.put("username", ParseUser.getCurrentUser().getUsername());
            jData.put("type", 2);
            jsonObject.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private JSONObject getJsonObjectYesButLater() {

        // json schema for push notifications

        JSONObject jsonObject = new JSONObject();
        JSONObject jData = new JSONObject();

        try {
            jData.put("title", "Congratulations!");
            jData.put("message","you got a H!LooK back, but timing is bad!");
            jData.put("username", ParseUser.getCurrentUser().getUsername());
            // Kind 2 also sends type 3, the same type as the hi-back payload, but with fixed
            // English text instead of string resources.
            jData.put("type", 3);
            jsonObject.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private JSONObject getJsonObjectHi() {

        // json schema for push notifications

        JSONObject jsonObject = new JSONObject();
        JSONObject jData = new JSONObject();

        try {
            jData.put("title", context.getString(R.string.notification4_hiback_title));
            jData.put("message",context.getString(R.string.notification4_hiback_message));
            jData.put("username", ParseUser.getCurrentUser().getUsername());
            // Kind 3 sends the same type value as kind 2, with text taken from string resources.
            jData.put("type", 3);
            jsonObject.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Caches the row views and sizes them from HilookFragment's static screen dimensions.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        ImageButton yesApproach;
        ImageButton notAHLooK;
        ImageButton tips;
        ImageView personPhoto;
        ImageView hiSymbol;
        TextView hilookSymbol;


        MatchViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv67);
            // The card spans the full width and is a fifth of HilookFragment.height tall; for
            // example, 1920 gives 384 px.
            cv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HilookFragment.height / 5));
            yesApproach = itemView.findViewById(R.id.button68);
            notAHLooK = itemView.findViewById(R.id.button69);
            tips = itemView.findViewById(R.id.button45);
            personPhoto = itemView.findViewById(R.id.person_photo67);
            hiSymbol = itemView.findViewById(R.id.hiSymbol67);
            hilookSymbol = itemView.findViewById(R.id.hilookSymbol67);

            ViewGroup.LayoutParams params=personPhoto.getLayoutParams();
            // The photo is a square of width / 3.5, truncated; a width of 1080 gives 308.57, which
            // is set as 308.
            double imageSize = HilookFragment.width / 3.5;
            params.width=(int)(imageSize);
            params.height=(int)(imageSize);

            personPhoto.setLayoutParams(params);
        }

    }
}
