/*
 * Robolectric tests that drive the requests and matches pages of MainActivity against a Parse
 * server, and also call cloud functions directly to check the server's rules. Static helpers
 * create people, sign in as them, call functions, start the app and wait for the badge state, pick
 * a page and sub-page in the nested view pagers, then find a row by comparing its photo bitmap
 * with the one Picasso's memory cache gives back. The signed-in Parse user and TabsFragment's
 * badge flags are shared state, so the helpers sign out before signing in and reset the flags
 * before each start. Each UI test ends by checking the badges, an empty list or the server's
 * counts and lists.
 */
package com.pririlor.hlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.adapters.HangoutsRequestsAdapter;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.entities.PUserData;
import com.pririlor.hlook.fragments.HangoutsMatchesFragment;
import com.pririlor.hlook.fragments.HangoutsRequestsFragment;
import com.pririlor.hlook.fragments.HilookMatchesFragment;
import com.pririlor.hlook.fragments.HilookRequestsFragment;
import com.pririlor.hlook.fragments.SuperFragment;
import com.pririlor.hlook.fragments.TabsFragment;
import com.pririlor.hlook.fragments.TabsFragment2;
import com.pririlor.hlook.fragments.TabsFragment3;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Requests (TabsFragment2) and matches (TabsFragment3) pages, and the cloud rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsMatchesTest extends AppHost {

    /** A new person with picture n and a hangout of the spot's own, signed out again. */
    static ParseUser person(String gender, ParseGeoPoint at, int picture) throws Exception {
        // The gender picks who is looked for: "male" looks for "women", any other value for "men".
        // The hangout name is built from the spot's longitude, so a longitude of 12.5 gives "Cafe
        // 12.5".
        ParseUser user = logIn(newPerson(gender, gender.equals("male") ? "women" : "men", at, "Cafe " + at.getLongitude()));
        // Each test gives its people different picture numbers, because row() tells rows apart
        // only by their photos.
        user.put("image_url", "http://127.0.0.1:1337/public/person" + picture + ".png");
        user.save();
        // Leaves no one signed in, so the next sign-in starts without a session.
        ParseUser.logOut();
        return user;
    }

    /** The person's record has no distance unit, as one made before the setting existed: meters show. */
    static void noUnit(ParseUser who) throws Exception {
        ParseUser me = logIn(who.getUsername());
        // The person signs in first because the record is saved under that user's own session.
        me.remove("feet_or_meter");
        me.save();
        ParseUser.logOut();
    }

    /** Calls a cloud function as the person. */
    static Object call(ParseUser as, String function, String key, Object value) throws Exception {
        // Without signing out first, the function could run under whoever signed in last rather
        // than under the given person.
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
        logIn(as.getUsername());
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        // A server refusal comes back as a ParseException, which refused() relies on; on success,
        // callers cast the result to the type that function returns.
        return ParseCloud.callFunction(function, params);
    }

    /**
     * Passes only if the function throws a ParseException; if it returns, fail throws an
     * AssertionError, which is not a ParseException, so it escapes the empty catch and fails the
     * test.
     */
    static void refused(ParseUser as, String function, String objectId) throws Exception {
        try {
            call(as, function, "objectId", objectId);
            fail(function + " went through");
        } catch (ParseException expected) {
        }
    }

    /** The rows of a list function, as the person. */
    static List<ParseObject> rows(ParseUser as, String function, String type) throws Exception {
        // The list functions answer a map whose "results" entry holds the rows; getHilooks and
        // getHangouts are called with a null type.
        return (List<ParseObject>) ((Map<String, Object>) call(as, function, "type", type)).get("results");
    }

    static int count(ParseUser as, String function) throws Exception {
        // A dummy "none" parameter is sent; if the answer has no "count", unboxing the null throws
        // a NullPointerException.
        return (Integer) ((Map<String, Object>) call(as, function, "none", "")).get("count");
    }

    /** Opens the app as the person and waits for the requests and matches badges. */
    static MainActivity start(ParseUser as, boolean requests, boolean matches) throws Exception {
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
        logIn(as.getUsername());
        // The flags start opposite to what is expected, so the wait in badges() cannot pass on
        // values left from an earlier start, only once the app sets them again.
        TabsFragment.thereAreRequests = !requests;
        TabsFragment.thereAreMatches = !matches;
        MainActivity main = startMain();
        badges(main, requests, matches);
        return main;
    }

    /** Waits until both badges are as given, in the statics and on the tab icons. */
    static void badges(MainActivity main, boolean requests, boolean matches) throws Exception {
        idleUntil(() -> TabsFragment.thereAreRequests == requests && TabsFragment.thereAreMatches == matches);
        TabsFragment tabs = (TabsFragment) main.getSupportFragmentManager().findFragmentByTag("tabs");
        // Tab 2 carries the requests icon and tab 3 the matches icon; the resource an icon was
        // made from shows which variant is set.
        int requestsIcon = shadowOf(tabs.tabLayout.getTabAt(2).getIcon()).getCreatedFromResId();
        int matchesIcon = shadowOf(tabs.tabLayout.getTabAt(3).getIcon()).getCreatedFromResId();
        // Only request_3 or request_4 counts as a badge: with requests true, any other icon fails
        // the test.
        assertEquals(requests, requestsIcon == R.mipmap.request_3 || requestsIcon == R.mipmap.request_4);
        assertEquals(matches, matchesIcon == R.mipmap.matches_3 || matchesIcon == R.mipmap.matches_4);
    }

    /** Selects page 2 or 3, then its sub-page, and answers the list fragment shown there. */
    static <T extends Fragment> T open(MainActivity main, int page, int sub, Class<T> type) throws Exception {
        TabsFragment tabs = (TabsFragment) main.getSupportFragmentManager().findFragmentByTag("tabs");
        tabs.viewPager.setCurrentItem(page);
        // With an always-true condition, idleUntil is used here only to let queued work run, so
        // the pager's child fragments exist before they are read.
        idleUntil(() -> true);
        for (Fragment pages : tabs.getChildFragmentManager().getFragments()) {
            if (page == 2 && pages instanceof TabsFragment2) ((TabsFragment2) pages).viewPager.setCurrentItem(sub);
            // TabsFragment3's pager is static, so it is set through the class, not through the
            // page instance.
            if (page == 3 && pages instanceof TabsFragment3) TabsFragment3.viewPager.setCurrentItem(sub);
            idleUntil(() -> true);
            for (Fragment list : pages.getChildFragmentManager().getFragments()) {
                // The second condition takes a list only from the page asked for: with page 2 only
                // TabsFragment2's children qualify, with page 3 any other page's.
                if (type.isInstance(list) && (page == 2) == (pages instanceof TabsFragment2)) return type.cast(list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(Fragment list) {
        View rv = list.getView().findViewById(R.id.rv2);
        // A list fragment has either rv2 or rv67; rv2 is tried first.
        return (RecyclerView) (rv != null ? rv : list.getView().findViewById(R.id.rv67));
    }

    /** Waits for the list to show this many rows, and answers the row of the person. */
    static View row(Fragment fragment, int rows, ParseUser of) throws Exception {
        RecyclerView list = list(fragment);
        // Waits until the adapter holds exactly this many rows and every position has a bound view
        // holder, so the loop below can read each row's view.
        idleUntil(() -> {
            boolean laidOut = list.getAdapter().getItemCount() == rows;
            for (int i = 0; i < rows; i++) laidOut &= list.findViewHolderForAdapterPosition(i) != null;
            return laidOut;
        });
        for (int i = 0; i < rows; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // This is a reference comparison: it holds because the cached bitmap for the same URL
            // and size is the very object the row shows.
            if (shown(row) == picture(of)) return row;
        }
        throw new AssertionError("no row with the photo of " + of.getUsername());
    }

    /** The bitmap the row's photo shows, once Picasso has rounded it. */
    static Bitmap shown(View row) throws Exception {
        ImageView photo = row.findViewById(R.id.person_photo);
        // Picasso's dispatcher delivers in batches after a delay on the clock, so the clock moves on.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return photo.getDrawable() instanceof RoundedBitmapDrawable;
        });
        // The drawable's bitmap is the one Picasso delivered before rounding, so it can be
        // compared with picture().
        return ((RoundedBitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /** The person's picture as the rows load it: Picasso's memory cache answers the same bitmap. */
    static Bitmap picture(ParseUser of) throws Exception {
        Bitmap[] bitmap = new Bitmap[1];
        // Picasso's synchronous get() must not run on the main thread, so the load runs on its own
        // thread, which is joined at once.
        Thread load = new Thread(() -> {
            try {
                // The 400 by 400 resize is part of Picasso's cache key, so it must match how the
                // rows load the picture. On failure the bitmap stays null, matches no row, and
                // row() then throws its AssertionError.
                bitmap[0] = Picasso.get().load(of.getString("image_url")).resize(400, 400).get();
            } catch (Exception ignored) {
            }
        });
        load.start();
        load.join();
        return bitmap[0];
    }

    /** Taps tips; a person who is not a subscriber gets the subscription offer for that person. */
    static void tipsConcern(MainActivity main, View row, ParseUser person) throws Exception {
        // button10 is the row's tips button.
        row.findViewById(R.id.button10).performClick();
        idleUntil(() -> true);
        SuperFragment offer = (SuperFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        // The offer fragment is found by its tag and must carry the tapped person as its "pUser"
        // argument, compared by object id.
        assertEquals(person.getObjectId(), ((PUser) offer.getArguments().getParcelable("pUser")).getObjectId());
        // The offer is dismissed and the looper idled, so later steps in the same activity start
        // with it gone.
        offer.dismiss();
        idleUntil(() -> true);
    }

    /** Waits for the list to show none and its empty view. */
    static void noRows(Fragment list) throws Exception {
        // The empty view's id differs by list: textView125 on the hangouts requests list,
        // textView324 on any other.
        View empty = list.getView().findViewById(list instanceof HangoutsRequestsFragment ? R.id.textView125 : R.id.textView324);
        idleUntil(() -> list(list).getAdapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void hilookRequestsListShowsDistanceAndApproachMakesAMatch() throws Exception {
        // b gets no unit, so the distance shows in meters: placed 50 north, a shows as "<60m".
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 1);
        ParseUser b = person("female", north(here, 50), 2);
        noUnit(b);
        call(a, "hilookRequest", "objectId", b.getObjectId());

        MainActivity main = start(b, true, false);
        HilookRequestsFragment requests = open(main, 2, 1, HilookRequestsFragment.class);
        View row = row(requests, 1, a);
        assertEquals("<60m", ((TextView) row.findViewById(R.id.hilookSymbol)).getText().toString());
        tipsConcern(main, row, a);
        // button7 approaches; the request becomes a match, so the requests badge goes off, the
        // matches badge comes on and the list empties.
        row.findViewById(R.id.button7).performClick();
        badges(main, false, true);
        noRows(requests);

        // a then opens the app to a matches badge only, which start() waits for.
        start(a, false, true);
    }

    @Test
    public void hilookMatchesListFromBothSidesAndNoBlocks() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 3);
        ParseUser b = person("female", north(here, 30), 4);
        // The request's id is needed to approach it, since approachRequest takes the request, not
        // the person.
        ParseObject request = (ParseObject) call(a, "hilookRequest", "objectId", b.getObjectId());
        call(b, "approachRequest", "objectId", request.getObjectId());

        MainActivity chat = start(b, false, true);
        View row = row(open(chat, 3, 1, HilookMatchesFragment.class), 1, a);
        tipsConcern(chat, row, a);
        row.findViewById(R.id.messageButton).performClick();
        // Peeking waits without consuming the started intent; getNextStartedActivity then takes
        // it, and it must name ChatActivity.
        idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        noUnit(a);
        MainActivity main = start(a, false, true);
        HilookMatchesFragment matches = open(main, 3, 1, HilookMatchesFragment.class);
        row = row(matches, 1, b);
        // 30 north here shows "<40m", as 50 showed "<60m" in the test above.
        assertEquals("<40m", ((TextView) row.findViewById(R.id.hilookSymbol)).getText().toString());
        tipsConcern(main, row, b);
        // button9 removes the match; both badges go off, and at the end b's list is empty too, so
        // removing works for both people.
        row.findViewById(R.id.button9).performClick();
        badges(main, false, false);
        noRows(matches);

        noRows(open(start(b, false, false), 3, 1, HilookMatchesFragment.class));
    }

    @Test
    public void hangoutsRequestsListHiBackNoAndClearAll() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 1);
        ParseUser b = person("female", north(here, 20), 2);
        ParseUser c = person("male", north(here, 40), 3);
        ParseUser d = person("male", north(here, 60), 4);
        // b, at 20 north, gets hangouts requests from a, c at 40 and d at 60.
        for (ParseUser sender : new ParseUser[]{a, c, d}) {
            call(sender, "hangoutsRequest", "objectId", b.getObjectId());
        }

        MainActivity main = start(b, true, false);
        HangoutsRequestsFragment requests = open(main, 2, 0, HangoutsRequestsFragment.class);
        tipsConcern(main, row(requests, 3, d), d);
        // Hi back on a's row makes a match, so the matches badge comes on while c and d keep the
        // requests badge on.
        row(requests, 3, a).findViewById(R.id.button7).performClick();
        badges(main, true, true);
        // Saying no to c leaves d's as the only row.
        row(requests, 2, c).findViewById(R.id.button9).performClick();
        row(requests, 1, d);
        requests.getView().findViewById(R.id.floatingActionButton).performClick();
        // The negative button is the one that confirms clearing all here, as the empty list and
        // cleared requests badge show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        noRows(requests);
        badges(main, false, true);

        // The earlier hi back still stands on the server as a's hangouts match, and c cannot send
        // b a request again after the no.
        assertEquals(1, rows(a, "getMatches", "hangouts").size());
        refused(c, "hangoutsRequest", b.getObjectId());
    }

    @Test
    public void hangoutsMatchesListClearAllOnlyForMe() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("female", here, 2);
        ParseUser b = person("male", north(here, 20), 1);
        // a sends the hangouts request and b answers it, so both start with one hangouts match.
        ParseObject request = (ParseObject) call(a, "hangoutsRequest", "objectId", b.getObjectId());
        call(b, "hiBackRequest", "objectId", request.getObjectId());

        MainActivity main = start(b, false, true);
        HangoutsMatchesFragment matches = open(main, 3, 0, HangoutsMatchesFragment.class);
        tipsConcern(main, row(matches, 1, a), a);
        // b clears all matches; the check from a's side below shows a still has the match until a
        // removes it with button9.
        matches.getView().findViewById(R.id.floatingActionButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        noRows(matches);
        badges(main, false, false);

        main = start(a, false, true);
        matches = open(main, 3, 0, HangoutsMatchesFragment.class);
        View row = row(matches, 1, b);
        tipsConcern(main, row, b);
        row.findViewById(R.id.button9).performClick();
        noRows(matches);
        badges(main, false, false);
    }

    /** Leaving the app before the server answers a no or a message: its answer crashes nothing. */
    @Test
    public void answersAfterLeavingCrashNothing() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 1);
        ParseUser b = person("female", north(here, 20), 2);
        ParseUser c = person("male", north(here, 40), 3);
        // b gets one pending hangouts request from a, and one hilook and one hangouts match with
        // c.
        call(a, "hangoutsRequest", "objectId", b.getObjectId());
        for (String type : new String[]{"hilook", "hangouts"}) {
            ParseObject request = (ParseObject) call(c, type + "Request", "objectId", b.getObjectId());
            call(b, type.equals("hilook") ? "approachRequest" : "hiBackRequest", "objectId", request.getObjectId());
        }

        // Each tap is followed by leaving the app before settling, so the server's answer arrives
        // after the activity has gone.
        row(open(start(b, true, true), 2, 0, HangoutsRequestsFragment.class), 1, a).findViewById(R.id.button9).performClick();
        leaveMain();
        settle();
        row(open(start(b, false, true), 3, 0, HangoutsMatchesFragment.class), 1, c).findViewById(R.id.messageButton).performClick();
        leaveMain();
        settle();
        row(open(start(b, false, true), 3, 1, HilookMatchesFragment.class), 1, c).findViewById(R.id.messageButton).performClick();
        leaveMain();
        settle();
        // No requests remain for b, so the no reached the server although the app had been left.
        assertEquals(0, count(b, "getRequestsCount"));
    }

    /** A pull to refresh while the next page loads shows the first page once, in order. */
    @Test
    public void pullingWhileTheNextPageLoadsShowsTheFirstPageOnce() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser b = person("female", here, 2);
        // Each of the 21 senders signs up and sends the request as the newly signed-in person;
        // they have no image_url, so rows are checked through the adapter's entities instead of
        // photos.
        for (int i = 1; i <= 21; i++) {
            logIn(newPerson("male", "women", north(here, i), "Cafe " + here.getLongitude()));
            ParseCloud.callFunction("hangoutsRequest", Collections.singletonMap("objectId", b.getObjectId()));
        }
        HangoutsRequestsFragment requests = open(start(b, true, false), 2, 0, HangoutsRequestsFragment.class);
        RecyclerView list = list(requests);
        List<PUserData> rows = ((HangoutsRequestsAdapter) list.getAdapter()).entities;
        // The 21 entries are read as a first page of 20 plus a pagination row at index 20, which
        // the assertions after the refresh check.
        idleUntil(() -> rows.size() == 21);
        List<String> firstPage = new ArrayList<>();
        for (PUserData row : rows.subList(0, 20)) firstPage.add(row.getObjectId());

        // Scrolling to index 20 brings the pagination row into view, and the pull follows before
        // the looper settles.
        list.scrollToPosition(20);
        ShadowLooper.idleMainLooper();
        pull(requests.getView().findViewById(R.id.swipeRefreshLayout67));
        settle();
        // Still 21 entries, the last a pagination row and the first 20 in the same order: the
        // first page shows once, with no duplicates.
        assertEquals(21, rows.size());
        assertTrue(rows.get(20).isPagination());
        for (int i = 0; i < 20; i++) assertEquals(firstPage.get(i), rows.get(i).getObjectId());
    }

    @Test
    public void aRequestTurnsIntoAMatchForBothPeopleAndTheCountsFollow() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 1);
        ParseUser b = person("female", here, 2);
        ParseObject request = (ParseObject) call(a, "hilookRequest", "objectId", b.getObjectId());
        assertEquals(1, count(b, "getRequestsCount"));
        assertEquals(0, count(a, "getRequestsCount"));
        // a cannot approach a request a sent, and b cannot hi back a hilook request; only b's
        // approach goes through.
        refused(a, "approachRequest", request.getObjectId());
        refused(b, "hiBackRequest", request.getObjectId());
        call(b, "approachRequest", "objectId", request.getObjectId());
        for (ParseUser who : new ParseUser[]{a, b}) {
            // After the approach, both people see the same request object as their hilook match,
            // with no requests left and one match each.
            assertEquals(request.getObjectId(), rows(who, "getMatches", "hilook").get(0).getObjectId());
            assertEquals(0, rows(who, "getMatches", "hangouts").size());
            assertEquals(0, count(who, "getRequestsCount"));
            assertEquals(1, count(who, "getMatchesCount"));
        }
    }

    @Test
    public void aBlockHidesBothWays() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 1);
        ParseUser b = person("female", north(here, 10), 2);
        // Before the block, each can find the other: a in b's hangouts list and b in a's hilook
        // list.
        assertEquals(b.getObjectId(), rows(a, "getHilooks", null).get(0).getObjectId());
        assertEquals(a.getObjectId(), rows(b, "getHangouts", null).get(0).getObjectId());
        // The two now share a hangouts match and a pending hilook request, all of which the block
        // removes for both.
        ParseObject request = (ParseObject) call(a, "hangoutsRequest", "objectId", b.getObjectId());
        call(b, "hiBackRequest", "objectId", request.getObjectId());
        call(a, "hilookRequest", "objectId", b.getObjectId());

        call(b, "blockRequest", "objectId", a.getObjectId());
        for (ParseUser who : new ParseUser[]{a, b}) {
            assertEquals(0, rows(who, "getHilooks", null).size());
            assertEquals(0, rows(who, "getHangouts", null).size());
            assertEquals(0, count(who, "getRequestsCount"));
            assertEquals(0, count(who, "getMatchesCount"));
            // Neither can send a new request to the other after the block.
            refused(who, "hilookRequest", (who == a ? b : a).getObjectId());
        }
    }

    @Test
    public void clearAllClearsOnlyThatTypeAndOnlyForMe() throws Exception {
        ParseGeoPoint here = somewhere();
        ParseUser a = person("male", here, 1);
        ParseUser b = person("female", here, 2);
        ParseUser c = person("male", here, 3);
        // b ends with a hilook and a hangouts match with a, and pending hilook and hangouts
        // requests from c.
        for (String type : new String[]{"hilook", "hangouts"}) {
            ParseObject request = (ParseObject) call(a, type + "Request", "objectId", b.getObjectId());
            call(b, type.equals("hilook") ? "approachRequest" : "hiBackRequest", "objectId", request.getObjectId());
            call(c, type + "Request", "objectId", b.getObjectId());
        }
        call(b, "clearRequests", "type", "hilook");
        call(b, "clearMatches", "type", "hilook");
        assertEquals(0, rows(b, "getRequests", "hilook").size());
        // Clearing hilook leaves b only the hangouts request from c and the hangouts match with a,
        // so each of b's counts is 1.
        assertEquals(1, rows(b, "getRequests", "hangouts").size());
        assertEquals(0, rows(b, "getMatches", "hilook").size());
        assertEquals(1, rows(b, "getMatches", "hangouts").size());
        // a keeps its hilook match, so a still counts 2 matches: one hilook and one hangouts.
        assertEquals(1, rows(a, "getMatches", "hilook").size());
        assertEquals(1, count(b, "getRequestsCount"));
        assertEquals(1, count(b, "getMatchesCount"));
        assertEquals(2, count(a, "getMatchesCount"));
    }
}
