package com.pririlor.hlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.fragments.HilookMatchesFragment;
import com.pririlor.hlook.fragments.MessagesFragment;
import com.pririlor.hlook.fragments.TabsFragment;
import com.pririlor.hlook.fragments.TabsFragment3;
import com.pririlor.hlook.views.LoadingViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest extends AppHost {

    /**
     * The minutes may be anywhere from 50 to 59, so the check still passes while minutes go by
     * between the room's creation and the assertion.
     */
    private static final String TIME_LEFT = "23 hours and 5\\d minutes remaining";

    /** A taps message on the match, the chat opens, an empty text is not sent, two are. */
    @Test
    public void messageOnMatchOpensChatAndSends() throws Exception {
        String[] m = match(somewhere());
        logIn(m[0]);
        final MainActivity main = startMain();
        final View matches = openHilookMatches(main);
        idleUntil(() -> matches.findViewById(R.id.messageButton) != null);
        matches.findViewById(R.id.messageButton).performClick();
        // peek leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = openChat(intent);
        assertTrue(((TextView) chat.findViewById(R.id.timeLeft)).getText().toString().matches(TIME_LEFT));
        RecyclerView rv = chat.findViewById(R.id.rv);
        // Text of spaces alone must leave the list at zero rows, and send also waits until the
        // button is enabled again.
        send(chat, "   ", 0);
        send(chat, "Hello B", 1);
        send(chat, "Coffee?", 2);
        // The newest message sits at position 0.
        assertEquals("Coffee?", text(rv, 0));
        assertTrue(!otherSide(rv, 0) && !otherSide(rv, 1));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A count of 2 on the server shows that the blank text was never stored; the room id comes
        // from the intent's room_entity extra.
        assertEquals(2, messages(((PRoom) intent.getParcelableExtra("room_entity")).getObjectId()).get("count"));
    }

    /** B finds the room under messages, opens it, sees A's messages paged in on the other side, answers. */
    @Test
    public void messagesPageOpensRoomWithOlderMessages() throws Exception {
        String[] m = match(somewhere());
        logIn(m[0]);
        // A sends 22 messages, more than one page, so B's chat has to page in the rest.
        String roomId = room(m).getObjectId();
        for (int i = 1; i <= 22; i++) {
            ParseCloud.callFunction("sendMessage", params("roomId", roomId, "text", "Message " + i));
        }
        logIn(m[1]);
        MainActivity main = startMain();
        View rooms = openMessagesPage(main);
        idleUntil(() -> rooms.findViewById(R.id.textView99) != null);
        assertTrue(((TextView) rooms.findViewById(R.id.textView99)).getText().toString().matches(TIME_LEFT));
        // A takes his photo away: after a pull the card shows none, not the picture it had shown.
        RecyclerView cards = rooms.findViewById(R.id.rv);
        // The photo must be shown first, so that a null after the pull means the card was bound
        // again without it.
        idleUntil(() -> photo(cards) != null);
        // logIn switches the current user: A must be signed in to change his own user, and then B
        // signs in again before the pull.
        ParseUser his = logIn(m[0]);
        his.remove("image_url");
        his.save();
        logIn(m[1]);
        pull(rooms.findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> cards.getAdapter().getItemCount() == 1 && cards.findViewHolderForAdapterPosition(0) != null
                && photo(cards) == null);
        rooms.findViewById(R.id.cv).performClick();

        ChatActivity chat = openChat(shadowOf(main).getNextStartedActivity());
        RecyclerView rv = chat.findViewById(R.id.rv);
        // 21 rows are the first 20 messages plus the loading row at position 20. Scrolling to that
        // row loads the last 2, which gives 22 rows and no loading row.
        idleUntil(() -> rv.getAdapter().getItemCount() == 21);
        assertTrue(loadingRow(rv, 20));
        rv.scrollToPosition(20);
        idleUntil(() -> rv.getAdapter().getItemCount() == 22);
        assertEquals("Message 22", text(rv, 0));
        // Oldest last: Message 22 at 0 and Message 1 at 21, both from A.
        assertEquals("Message 1", text(rv, 21));
        assertTrue(otherSide(rv, 0) && otherSide(rv, 21));
        send(chat, "Hi A", 23);
        // B's reply is at 0 on B's own side, and A's newest moves to 1.
        assertTrue(!otherSide(rv, 0) && otherSide(rv, 1));
    }

    /** A room past its time is gone and closed; only its two members may read it. */
    @Test
    public void roomClosesAndOnlyMembersReadIt() throws Exception {
        String[] m = match(somewhere());
        logIn(m[0]);
        String roomId = room(m).getObjectId();
        ParseCloud.callFunction("sendMessage", params("roomId", roomId, "text", "Secret"));

        // A third person, not a member, is refused by each call with SCRIPT_ERROR, and direct
        // queries count 0 rows for the room and its messages.
        logIn(newPerson("female", "men", somewhere()));
        assertRefused("getRoomById", params("objectId", roomId));
        assertRefused("getMessages", params("roomId", roomId));
        assertRefused("sendMessage", params("roomId", roomId, "text", "Me too"));
        assertRefused("createChatRoom", params("objectId", m[3], "userId", m[2]));
        assertEquals(0, ParseQuery.getQuery("Room").whereEqualTo("objectId", roomId).count());
        assertEquals(0, ParseQuery.getQuery("Message").whereEqualTo("room", ParseObject.createWithoutData("Room", roomId)).count());

        logIn(m[1]);
        // As B: one open room before closing and none after. Sending is refused, but the one
        // message can still be read.
        assertEquals(1, ParseCloud.<Map<String, Object>>callFunction("getRoomsCount", params()).get("count"));
        closeRoom(roomId);
        assertEquals(0, ParseCloud.<Map<String, Object>>callFunction("getRoomsCount", params()).get("count"));
        assertRefused("sendMessage", params("roomId", roomId, "text", "Still there?"));
        assertEquals(1, messages(roomId).get("count"));
        // Asking again after the close makes a new room, and closing that one too leaves the
        // messages page empty.
        assertNotEquals(roomId, room(m).getObjectId());
        closeRoom(room(m).getObjectId());

        View rooms = openMessagesPage(startMain());
        idleUntil(() -> rooms.findViewById(R.id.noRooms).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) rooms.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** A non-subscriber opens DAILY_ROOMS rooms a day, then gets the toast; a subscriber may open more, paged. */
    @Test
    public void dailyRoomLimitForNonSubscribers() throws Exception {
        ParseGeoPoint spot = somewhere();
        String[] m = match(spot);
        logIn(m[0]);
        // A opens 20 rooms with freshly made people, each without isSuper, which uses up A's daily
        // allowance.
        for (int i = 0; i < 20; i++) {
            String id = ParseCloud.<Map<String, Object>>callFunction("signUp", person()).get("objectId").toString();
            ParseObject row = ParseCloud.callFunction("hilookRequest", params("objectId", id));
            ParseCloud.callFunction("createChatRoom", params("objectId", row.getObjectId(), "userId", id, "isSuper", false));
        }
        MainActivity main = startMain();
        View matches = openHilookMatches(main);
        idleUntil(() -> matches.findViewById(R.id.messageButton) != null);
        matches.findViewById(R.id.messageButton).performClick();
        // Tapping message then gives the limit toast, and no activity is started.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have Consumed your daily H!LooK messages for today", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With isSuper true the room is made despite the limit, which brings A to 21 rooms.
        ParseCloud.callFunction("createChatRoom", params("objectId", m[3], "userId", m[2], "isSuper", true));
        tab(main, 0);
        View rooms = openMessagesPage(main);
        RecyclerView rv = rooms.findViewById(R.id.rv);
        // 20 rooms plus the loading row make 21. After the scroll the loading row turns into the
        // 21st room, so the count stays at 21.
        idleUntil(() -> rv.getAdapter().getItemCount() == 21);
        assertTrue(loadingRow(rv, 20));
        rv.scrollToPosition(20);
        idleUntil(() -> !loadingRow(rv, 20));
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    /** A hilook match: A asked, B approached. Answers A, B, B's id and the row's id. */
    private static String[] match(ParseGeoPoint spot) throws Exception {
        String a = newPerson("male", "women", spot);
        // B stands 20 m north of A at a spot of this test's own.
        String b = newPerson("female", "men", north(spot, 20));
        String bId = logIn(b).getObjectId();
        logIn(a);
        // The request row's id is what B approaches and what createChatRoom later takes as
        // objectId.
        ParseObject row = ParseCloud.callFunction("hilookRequest", params("objectId", bId));
        logIn(b);
        ParseCloud.callFunction("approachRequest", params("objectId", row.getObjectId()));
        return new String[]{a, b, bId, row.getObjectId()};
    }

    private static HashMap<String, Object> params(Object... pairs) {
        HashMap<String, Object> params = new HashMap<>();
        // Arguments are read as key, value, key, value, and each key is cast to String.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static HashMap<String, Object> person() {
        // nanoTime keeps the 20 names made in a row apart.
        String name = "p" + System.nanoTime();
        return params("username", name, "password", PASSWORD, "name", name, "gender", "female",
                "interested_in", "men", "image_url", "http://127.0.0.1:1337/public/person1.png");
    }

    private static ParseObject room(String[] m) throws Exception {
        return ParseCloud.callFunction("createChatRoom", params("objectId", m[3], "userId", m[2], "isSuper", false));
    }

    private static Map<String, Object> messages(String roomId) throws Exception {
        return ParseCloud.callFunction("getMessages", params("roomId", roomId));
    }

    /**
     * The call must throw a ParseException with SCRIPT_ERROR; an answer fails the test.
     */
    private static void assertRefused(String function, HashMap<String, Object> params) {
        try {
            ParseCloud.callFunction(function, params);
            fail(function + " answered");
        } catch (ParseException expected) {
            assertEquals(ParseException.SCRIPT_ERROR, expected.getCode());
        }
    }

    /** Sets the room's closes_at a minute back, with the master key over REST. */
    private static void closeRoom(String roomId) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/Room/" + roomId).openConnection();
        http.setRequestMethod("PUT");
        http.setRequestProperty("X-Parse-Application-Id", "hlook");
        http.setRequestProperty("X-Parse-Master-Key", "hlook-master");
        http.setRequestProperty("Content-Type", "application/json");
        http.setDoOutput(true);
        // The anonymous subclass sets UTC, so the time, one minute in the past, is written in the
        // ISO form that a Parse Date expects.
        String past = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") {{
            setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }}.format(new java.util.Date(System.currentTimeMillis() - 60000));
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"closes_at\":{\"__type\":\"Date\",\"iso\":\"" + past + "\"}}").getBytes("UTF-8"));
        }
        assertEquals(200, http.getResponseCode());
    }

    /**
     * Returns the first child fragment of the type, or an AssertionError if there is none.
     */
    private static <T extends Fragment> T page(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the tab and lets the pages come up. */
    private static TabsFragment tab(MainActivity main, int position) {
        TabsFragment tabs = (TabsFragment) main.getSupportFragmentManager().findFragmentByTag("tabs");
        tabs.tabLayout.getTabAt(position).select();
        // Idling lets the pager attach the selected tab's pages before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private static View openMessagesPage(MainActivity main) {
        return page(tab(main, 4), MessagesFragment.class).getView();
    }

    private static View openHilookMatches(MainActivity main) {
        TabsFragment tabs = tab(main, 3);
        // The second tab of TabsFragment3 holds HilookMatchesFragment.
        TabsFragment3.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return page(page(tabs, TabsFragment3.class), HilookMatchesFragment.class).getView();
    }

    /** What the first card's photo shows, once Picasso's timed batch is handed over. */
    private static Drawable photo(RecyclerView cards) {
        // Idling 50 ms hands over Picasso's batch; an unbound card gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(0);
        return card == null ? null : ((ImageView) card.itemView.findViewById(R.id.person_photo)).getDrawable();
    }

    /** The row at the position would be the loading row. */
    private static boolean loadingRow(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A new holder made for the position's view type answers even when that row is not bound
        // on screen.
        return adapter.createViewHolder(rv, adapter.getItemViewType(position)) instanceof LoadingViewHolder;
    }

    private static ChatActivity openChat(Intent intent) throws Exception {
        // The intent must name ChatActivity before the activity is built from it.
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Types the text, taps send, waits until the list holds that many rows. */
    private static void send(ChatActivity chat, String text, int rows) throws Exception {
        RecyclerView rv = chat.findViewById(R.id.rv);
        ((EditText) chat.findViewById(R.id.messageText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == rows && chat.findViewById(R.id.sendButton).isEnabled());
    }

    private static String text(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        // Scrolling and waiting make sure the row is bound before its text is read.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView)).getText().toString();
    }

    /** listitem (the other person) has the photo first, listitem2 (mine) last. */
    private static boolean otherSide(RecyclerView rv, int position) throws Exception {
        text(rv, position);
        ViewGroup row = (ViewGroup) rv.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(ChatActivity.width > 0);
        // The photo is a fifth of ChatActivity.width: a width of 1000 gives 200.
        assertEquals(ChatActivity.width / 5, row.findViewById(R.id.imageView7).getLayoutParams().width);
        // A row that starts with the photo belongs to the other person.
        return row.getChildAt(0).getId() == R.id.imageView7;
    }
}
