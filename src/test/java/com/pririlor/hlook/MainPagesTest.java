/*
 * Robolectric tests that drive MainActivity's tab pages, hilook and hangouts lists, tutorials and
 * subscription dialog against a Parse backend, through helpers inherited from AppHost. Each test
 * creates people around a point, signs in as one of them and starts MainActivity. It then polls
 * with idleUntil until the asynchronous lists, icons or toasts settle, and asserts on views and on
 * cloud-function results. The signed-in Parse user is shared state that every logIn replaces, so
 * the order of logIn calls decides who each cloud call acts as. The static helpers at the end
 * locate fragments, rows and tab icons, and PaidBilling records and answers the billing calls the
 * activity makes.
 */
package com.pririlor.hlook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.android.vending.billing.PurchaseScreenStandIn;
import com.parse.*;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.adapters.HangoutsAdapter;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.fragments.*;
import com.pririlor.hlook.views.HilookViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

/**
 * The main screen, My hangouts, H!LooK, tips and the subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest extends AppHost {

    @Test
    public void tabsShowTitlesTutorialsOnceAndBadges() throws Exception {
        ParseGeoPoint here = somewhere();
        String me = newPerson("male", "women", here), myId = logIn(me).getObjectId();
        logIn(newPerson("female", "men", here));
        // Each hilookRequest is sent by whoever signed in last, so two different women each send
        // me a request.
        call("hilookRequest", "objectId", myId);
        logIn(newPerson("female", "men", here));
        // The second request row is kept: its objectId and its user1 pointer feed the approach and
        // chat-room calls made as me below.
        ParseObject row = call("hilookRequest", "objectId", myId);
        logIn(me);
        call("approachRequest", "objectId", row.getObjectId());
        call("createChatRoom", "objectId", row.getObjectId(), "userId", row.getParseObject("user1").getObjectId());
        MainActivity main = startMain();
        TabsFragment tabs = tabs(main);
        // icon compares resource entry names rather than drawables, so the wait ends only once
        // tabs 2, 3 and 4 all show the expected badge icons.
        idleUntil(() -> icon(main, 2).equals("request_4") && icon(main, 3).equals("matches_4") && icon(main, 4).equals("message_4"));
        View tutorial = main.findViewById(R.id.tutorialLayout);
        ImageView tutImage = main.findViewById(R.id.tutImage);
        assertEquals("My Hangouts", main.getTitle().toString());
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // shown advances the clock 50 ms on each poll, which lets Picasso deliver the tutorial
        // image for page 0.
        idleUntil(() -> shown(tutImage) == R.drawable.a1);
        tutImage.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        tabs.viewPager.setCurrentItem(1);
        assertEquals("H!LooK", main.getTitle().toString());
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        idleUntil(() -> shown(tutImage) == R.drawable.a2);
        tutImage.performClick();
        // Leaving page 1 and coming back checks that a dismissed tutorial stays hidden for the
        // rest of the session.
        tabs.viewPager.setCurrentItem(0);
        tabs.viewPager.setCurrentItem(1);
        assertEquals(View.GONE, tutorial.getVisibility());
        // the selected requests tab keeps its badge; the menu item goes to matches
        tabs.viewPager.setCurrentItem(2);
        assertEquals("request_3", icon(main, 2));
        // The matches menu item moves the pager to index 3 and sets the title, as the next asserts
        // check.
        shadowOf(main).clickMenuItem(R.id.matches);
        assertEquals(3, tabs.viewPager.getCurrentItem());
        assertEquals("Matches", main.getTitle().toString());
        assertEquals("matches_3", icon(main, 3));
        shadowOf(main).clickMenuItem(R.id.settings);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
        // Home pops the settings screen, and the container again holds the very same TabsFragment
        // instance, not a new one.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        assertSame(tabs, main.getSupportFragmentManager().findFragmentById(R.id.main_container));
        idleUntil(() -> shown(main.findViewById(R.id.myPhoto)) != 0);
        // page 0's tutorial stays seen on the next start
        assertEquals(View.GONE, startMain().findViewById(R.id.tutorialLayout).getVisibility());
    }

    @Test
    public void hangoutsPageShowsWhoSharesAHangoutAndATapSendsThemARequest() throws Exception {
        ParseGeoPoint here = somewhere();
        // Suffixing the latitude to the place names keeps them from matching people created around
        // other points.
        String park = "Park " + here.getLatitude(), lake = "Lake " + here.getLatitude();
        String me = newPerson("male", "women", here, "Cafe " + here.getLatitude(), park);
        String sharer = newPerson("female", "men", north(here, 5000), lake, park.toUpperCase());
        newPerson("female", "men", north(here, 20), lake);
        logIn(me);
        MainActivity main = startMain();
        HangoutsFragment hangouts = page(main, HangoutsFragment.class);
        RecyclerView rv = list(hangouts);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        View card = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(sharer, ((PUser) card.getTag()).getUsername());

        // The tap removes the card and shows the empty view at once; the confirmation toast only
        // arrives after more looper time.
        card.performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, hangouts.getView().findViewById(R.id.noUsers).getVisibility());
        idleUntil(() -> "Request sent!".equals(ShadowToast.getTextOfLatestToast()));
        logIn(sharer);
        // getRequests returns a map whose results list holds the request rows, with user1 as the
        // sender.
        List<ParseObject> rows = (List<ParseObject>) ((HashMap) call("getRequests", "type", "hangouts")).get("results");
        assertEquals(1, rows.size());
        assertEquals(me, rows.get(0).getParseObject("user1").getString("username"));
    }

    @Test
    public void hilookListHlookNoUndoAndEmptyView() throws Exception {
        ParseGeoPoint here = somewhere();
        // The person 400 m away is left out, since only three rows appear. The others are created
        // out of distance order, so the order asserted below comes from sorting by distance.
        newPerson("female", "men", north(here, 400));
        String c = newPerson("female", "men", north(here, 130));
        String a = newPerson("female", "men", north(here, 10));
        String b = newPerson("female", "men", north(here, 50));
        String me = newPerson("male", "women", here);
        logIn(me);
        MainActivity main = startMain();
        HilookFragment hilook = page(main, HilookFragment.class);
        RecyclerView rv = list(hilook);
        idleUntil(() -> hilook.adapter.getItemCount() == 3);
        assertEquals(Arrays.asList(a, b, c), names(hilook.adapter.entities));
        // Each row's band is a bound above its distance: 10 m shows <20m, 50 m shows <60m, and 130
        // m shows <140m.
        assertEquals(Arrays.asList("<20m", "<60m", "<140m"), Arrays.asList(band(rv, 0), band(rv, 1), band(rv, 2)));

        // a takes her photo away: after a pull her row shows none, not a picture the row had shown.
        idleUntil(() -> {
            // Each poll advances the clock 50 ms until Picasso has put her photo in row 0, so the
            // later check sees a real change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return row(rv, 0).personPhoto.getDrawable() != null;
        });
        // Her photo is removed while signed in as her, then the session returns to me before the
        // list is refreshed.
        ParseUser her = logIn(a);
        her.remove("image_url");
        her.save();
        logIn(me);
        pull(hilook.getView().findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> hilook.adapter.getItemCount() == 3 && row(rv, 0).personPhoto.getDrawable() == null);

        // After hlook removes a, b moves up to row 0, so the no tap on row 0 removes b and only c
        // remains.
        row(rv, 0).hlook.performClick();
        row(rv, 0).no.performClick();
        assertEquals(Arrays.asList(c), names(hilook.adapter.entities));
        // Undo without a subscription opens the SuperFragment offer with action undo instead of
        // restoring anyone.
        main.findViewById(R.id.undo).performClick();
        SuperFragment offer = shown(main, SuperFragment.class);
        assertEquals("undo", offer.getArguments().getString("action"));
        offer.dismiss();
        // Saying no to c empties the list, which shows the no-users layout whose link returns the
        // pager to page 0.
        row(rv, 0).no.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noUsersLayout).getVisibility());
        main.findViewById(R.id.textView35).performClick();
        assertEquals(0, tabs(main).viewPager.getCurrentItem());

        // the hlooked person gets a request badge; the one I said no to does not
        logIn(a);
        MainActivity theirs = startMain();
        idleUntil(() -> icon(theirs, 2).equals("request_4"));
        logIn(b);
        // b got no request, because the no tap sends nothing, so her request count is 0.
        assertEquals(0, ((HashMap) call("getRequestsCount")).get("count"));
    }

    @Test
    public void tipsOpenTheSubscriptionDialogWhichEndsUnpaid() throws Exception {
        ParseGeoPoint here = somewhere();
        newPerson("female", "men", north(here, 30));
        logIn(newPerson("male", "women", here));
        MainActivity main = startMain();
        HilookFragment hilook = page(main, HilookFragment.class);
        RecyclerView rv = list(hilook);
        idleUntil(() -> hilook.adapter.getItemCount() == 1);
        // Without a subscription, tips opens the SuperFragment offer with action tips rather than
        // TipsFragment.
        row(rv, 0).tips.performClick();
        SuperFragment offer = shown(main, SuperFragment.class);
        assertEquals("tips", offer.getArguments().getString("action"));

        Intent buy = buyMonthly(main, offer);
        // The purchase screen is built from the captured intent, and whatever result code and
        // intent it set are fed back to MainActivity.
        Activity screen = Robolectric.buildActivity(PurchaseScreenStandIn.class, buy).create().get();
        shadowOf(main).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // With that result the activity stays unsubscribed, the offer stays open, no tips appear
        // and the list is untouched.
        assertFalse(main.mSubscribedToInfiniteGas);
        assertTrue(offer.isAdded());
        assertNull(shown(main, TipsFragment.class));
        assertEquals(1, hilook.adapter.getItemCount());
    }

    @Test
    public void aPaidSubscriptionUndoesAndShowsTips() throws Exception {
        ParseGeoPoint here = somewhere();
        String a = newPerson("female", "men", north(here, 30));
        String myId = logIn(newPerson("male", "women", here)).getObjectId();
        PaidBilling billing = new PaidBilling();
        // PaidBilling is provided before the activity is built, so every billing call MainActivity
        // makes reaches this instance.
        providePlayBilling(billing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HilookFragment hilook = page(main, HilookFragment.class);
        RecyclerView rv = list(hilook);
        idleUntil(() -> hilook.adapter.getItemCount() == 1);
        // hlook removes the only row; undo is what later brings it back.
        row(rv, 0).hlook.performClick();
        idle();

        // a purchase that does not carry my payload buys nothing
        main.findViewById(R.id.undo).performClick();
        Intent buy = buyMonthly(main, shown(main, SuperFragment.class));
        assertEquals(MainActivity.SKU_INFINITE_GAS_MONTHLY, billing.sku);
        // The purchase payload is my objectId, and PaidBilling recorded it from getBuyIntent.
        assertEquals(myId, billing.payload);
        // A purchase result whose developerPayload belongs to someone else leaves the activity
        // unsubscribed, and nobody is restored.
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, paid(billing.json("someone else")));
        idle();
        assertFalse(main.mSubscribedToInfiniteGas);
        assertEquals(0, hilook.adapter.getItemCount());

        main.findViewById(R.id.undo).performClick();
        buy = buyMonthly(main, shown(main, SuperFragment.class));
        // From here on getPurchases also reports the subscription, and the result carries my own
        // payload, so the activity subscribes, undoes the hlook and closes the offer.
        billing.paid = true;
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, paid(billing.json(billing.payload)));
        idleUntil(() -> hilook.adapter.getItemCount() == 1);
        assertTrue(main.mSubscribedToInfiniteGas);
        assertEquals(Arrays.asList(a), names(hilook.adapter.entities));
        assertNull(shown(main, SuperFragment.class));

        // As a subscriber, tips opens TipsFragment, whose tip1 shows the person's stored tip.
        row(rv, 0).tips.performClick();
        TipsFragment tips = shown(main, TipsFragment.class);
        assertEquals("Nurse", ((TextView) tips.getView().findViewById(R.id.tip1)).getText().toString());
    }

    @Test
    public void listsPageTwentyAtATimeNearestFirstInFeet() throws Exception {
        ParseGeoPoint here = somewhere();
        String cafe = "Cafe " + here.getLatitude();
        List<String> near = new ArrayList<>();
        // The 21 people stand 7, 14 … 147 m north, in that order, and all share the cafe, so both
        // lists hold the same people.
        for (int i = 1; i <= 21; i++) near.add(newPerson("female", "men", north(here, 7 * i), cafe));
        ParseUser me = logIn(newPerson("male", "women", here, cafe));
        me.put("feet_or_meter", "feet");
        me.save();
        MainActivity main = startMain();
        HilookFragment hilook = page(main, HilookFragment.class);
        RecyclerView rv = list(hilook);
        idleUntil(() -> hilook.adapter.getItemCount() == 21);
        // The first page holds 20 people, and the 21st adapter item is a pagination placeholder.
        assertTrue(hilook.adapter.entities.get(20).isPagination());
        assertEquals(near.subList(0, 20), names(hilook.adapter.entities).subList(0, 20));
        // Distances show in feet. 7 m is about 23 ft and shows <65ft, 21 m is about 69 ft and
        // shows <130ft, and 42 m is about 138 ft and shows <200ft.
        assertEquals(Arrays.asList("<65ft", "<130ft", "<200ft"), Arrays.asList(band(rv, 0), band(rv, 2), band(rv, 5)));

        // Scrolling to the placeholder loads the next page, which replaces it with the 21st
        // person; 147 m is about 482 ft and shows <500ft.
        rv.scrollToPosition(20);
        idleUntil(() -> !hilook.adapter.entities.get(hilook.adapter.getItemCount() - 1).isPagination());
        assertEquals(near, names(hilook.adapter.entities));
        assertEquals("<500ft", band(rv, 20));

        // The hangouts page pages the same way, with its own placeholder at index 20 until
        // scrolled.
        RecyclerView cards = list(page(main, HangoutsFragment.class));
        List<PUser> shared = ((HangoutsAdapter) cards.getAdapter()).entities;
        idleUntil(() -> shared.size() == 21 && shared.get(20).isPagination());
        cards.scrollToPosition(20);
        idleUntil(() -> !shared.get(shared.size() - 1).isPagination());
        assertEquals(near, names(shared));
    }

    @Test
    public void listsLeaveOutWhoShouldNotShow() throws Exception {
        ParseGeoPoint here = somewhere();
        String cafe = "Cafe " + here.getLatitude();
        String shown = newPerson("female", "men", north(here, 30));
        // The sharer is male, so he is absent from my hilook list. His hangout differs from mine
        // only in case and a trailing space, yet he is the one hangouts result.
        String sharer = newPerson("male", "men", north(here, 20), cafe.toUpperCase() + " ");
        // These two share no hangout with me; one is 151 m away and one has no location, and
        // neither appears.
        newPerson("female", "men", north(here, 151), "Lake");
        newPerson("female", "men", null, "Lake");
        String hidden = newPerson("female", "men", north(here, 10), cafe);
        String inactive = newPerson("female", "men", north(here, 12), cafe);
        String blocker = newPerson("female", "men", north(here, 14), cafe);
        String hlooked = newPerson("female", "men", north(here, 16), cafe);
        String me = newPerson("male", "women", here, cafe);
        String myId = logIn(me).getObjectId();
        set(hidden, "hilook_visible", false, "hangouts_visible", false);
        set(inactive, "active", false);
        logIn(blocker);
        // The blocker blocks me, which keeps her out of both of my lists.
        call("blockRequest", "objectId", myId);
        String hlookedId = logIn(hlooked).getObjectId();
        logIn(me);
        call("hilookRequest", "objectId", hlookedId);

        HashMap<String, Object> hilooks = call("getHilooks");
        assertEquals(1, hilooks.get("count"));
        assertEquals(shown, ((List<ParseObject>) hilooks.get("results")).get(0).getString("username"));
        // String.valueOf accepts whichever number type the extras map holds; the 30 m distance
        // must match within half a metre.
        double meters = Double.parseDouble(String.valueOf(((List<HashMap>) hilooks.get("extras")).get(0).get("distance_between")));
        assertEquals(30, meters, 0.5);
        HashMap<String, Object> hangouts = call("getHangouts");
        assertEquals(1, hangouts.get("count"));
        assertEquals(sharer, ((List<ParseObject>) hangouts.get("results")).get(0).getString("username"));
    }

    /** A Play billing service that, once the test has paid, owns the subscription bought. */
    static class PaidBilling extends PlayBillingStandIn {
        /**
         * Both values come from the latest getBuyIntent; json and getPurchases reuse them.
         */
        String sku, payload;
        boolean paid;

        PaidBilling() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            this.sku = sku;
            this.payload = payload;
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
            // Only subscription queries, and only after paid is set, get the extra purchase. It is
            // added to each of the three parallel lists, so their indices stay aligned.
            if (paid && type.equals("subs")) {
                owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(json(payload));
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            }
            return owned;
        }

        String json(String payload) {
            // The caller chooses the developerPayload, which lets a test send a purchase carrying
            // another person's payload.
            return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        }
    }

    static Intent paid(String json) {
        // RESPONSE_CODE 0 marks success, and the purchase JSON travels in INAPP_PURCHASE_DATA.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json);
    }

    /** Taps the monthly subscription; answers the intent of the purchase screen it opens. */
    static Intent buyMonthly(MainActivity main, SuperFragment offer) {
        offer.getDialog().findViewById(R.id.super_monthly).performClick();
        // getNextStartedActivity consumes the intent, so each purchase needs a fresh tap.
        Intent buy = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseScreenStandIn.class.getName(), buy.getComponent().getClassName());
        return buy;
    }

    /**
     * params alternate key and value; an odd count throws ArrayIndexOutOfBoundsException. The
     * result is cast unchecked to whatever type the caller assigns it to.
     */
    static <T> T call(String function, Object... params) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) map.put((String) params[i], params[i + 1]);
        return ParseCloud.callFunction(function, map);
    }

    /**
     * The user stays signed in afterwards, so callers sign in again as whoever they need next.
     */
    static void set(String username, Object... fields) throws Exception {
        ParseUser user = logIn(username);
        for (int i = 0; i < fields.length; i += 2) user.put((String) fields[i], fields[i + 1]);
        user.save();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TabsFragment tabs(MainActivity main) {
        return (TabsFragment) main.getSupportFragmentManager().findFragmentByTag("tabs");
    }

    static String icon(MainActivity main, int tab) {
        // The tab icon's drawable is traced back to the resource it was created from, and that
        // resource's entry name is returned.
        return main.getResources().getResourceEntryName(shadowOf(tabs(main).tabLayout.getTabAt(tab).getIcon()).getCreatedFromResId());
    }

    /** The picture's resource, 0 if none. Picasso batches its answers on the clock, so it moves. */
    static int shown(ImageView image) {
        // Each call advances the clock 50 ms, so polling this inside idleUntil lets batched image
        // results arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // The pager pages are child fragments of TabsFragment, not of the activity's manager.
        return find(tabs(main).getChildFragmentManager().getFragments(), type);
    }

    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // Idling first commits pending fragment transactions, so a dialog just shown can be found.
        idle();
        return find(main.getSupportFragmentManager().getFragments(), type);
    }

    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Only added fragments count, so a dismissed dialog still listed is skipped; null means
        // none is shown.
        for (Fragment f : fragments) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    static List<String> names(List<PUser> people) {
        List<String> names = new ArrayList<>();
        for (PUser p : people) names.add(p.getUsername());
        return names;
    }

    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv);
    }

    static HilookViewHolder row(RecyclerView rv, int position) {
        // The row is scrolled into view and laid out first, because off-screen positions have no
        // view holder.
        rv.scrollToPosition(position);
        idle();
        return (HilookViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    static String band(RecyclerView rv, int position) {
        return row(rv, position).distance.getText().toString();
    }
}
