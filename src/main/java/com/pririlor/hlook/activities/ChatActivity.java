package com.pririlor.hlook.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.MessageAdapter;
import com.pririlor.hlook.entities.PMessage;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.utils.PUtils;
import com.pririlor.hlook.utils.ParseErrors;
import com.pririlor.hlook.videoCalls.VideoChat;
import com.pririlor.hlook.videoCalls.activities.PermissionsActivity2;
import com.pririlor.hlook.videoCalls.utils.Consts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One chat room, from the extra "room_entity" (a PRoom): its messages, newest at the bottom and
 * older ones paged in at the top, a text box to send, and the time the room has left.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Screen width, read by MessageViewHolder when rows are built.
     */
    public static int width;

    PRoom room;
    PUser otherUser;
    MessageAdapter adapter;
    RecyclerView rv;
    EditText messageText;
    Button sendButton;
    TextView timeText;
    VideoChat videoChat;
    Button videoCallButton;
    Button audioCallButton;
    int count = 0;
    private boolean isLoading;
    private boolean hasPagination;
    private int visibleThreshold = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        setContentView(R.layout.activity_chat);

        room = getIntent().getParcelableExtra("room_entity");
        ParseUser me = ParseUser.getCurrentUser();
        otherUser = room.getUser1().getObjectId().equals(me.getObjectId()) ? room.getUser2() : room.getUser1();
        setTitle(otherUser.getUsername());

        timeText = findViewById(R.id.timeLeft);
        timeText.setText(room.getRemainingHours() + " " + getString(R.string.hours) + " " + getString(R.string.and) + " "
                + room.getRemainingMinutes() + " " + getString(R.string.minutes) + " " + getString(R.string.remaining));
        messageText = findViewById(R.id.messageText);
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        videoCallButton = findViewById(R.id.videoCallButton);
        audioCallButton = findViewById(R.id.audioCallButton);
        videoCallButton.setEnabled(false);
        audioCallButton.setEnabled(false);
        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallClicked(true);
            }
        });
        audioCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallClicked(false);
            }
        });
        // The room is the tag both people share; the names are the Parse usernames that VideoChat
        // compares.
        videoChat = new VideoChat(this, room.getObjectId(), me.getUsername(), otherUser.getUsername());
        videoChat.prepareToChat();

        rv = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Newest first in the list, drawn from the bottom up.
        layoutManager.setReverseLayout(true);
        rv.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(onScrollListener);
        getMessages(true);
    }

    /**
     * @param isFirstTime true for the newest page, false for the next older one
     */
    private void getMessages(final boolean isFirstTime) {
        isLoading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", room.getObjectId());
        if (!isFirstTime) {
            params.put("skip", adapter.getItemCount() - 1);
        }
        ParseCloud.callFunctionInBackground("getMessages", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                isLoading = false;
                if (e == null) {
                    if (isFirstTime) {
                        adapter.entities.clear();
                    } else if (hasPagination) {
                        adapter.entities.remove(adapter.getItemCount() - 1);
                    }
                    hasPagination = false;
                    HashMap<String, Object> map = (HashMap) object;
                    count = (Integer) map.get("count");
                    for (ParseObject o : (ArrayList<ParseObject>) map.get("results")) {
                        adapter.entities.add(PUtils.initPMessage(o));
                    }
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PMessage(true));
                        hasPagination = true;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ParseErrors.showError(ChatActivity.this, e);
                }
            }
        });
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int loaded = hasPagination ? adapter.getItemCount() - 1 : adapter.getItemCount();
            if (!isLoading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + visibleThreshold
                    && count > loaded) {
                getMessages(false);
            }
        }
    };

    /**
     * An empty text is not sent.
     */
    private void sendMessage() {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        sendButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", room.getObjectId());
        params.put("text", text);
        ParseCloud.callFunctionInBackground("sendMessage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                sendButton.setEnabled(true);
                if (e == null) {
                    messageText.setText("");
                    count++;
                    adapter.entities.add(0, PUtils.initPMessage((ParseObject) object));
                    adapter.notifyItemInserted(0);
                    rv.scrollToPosition(0);
                } else {
                    ParseErrors.showError(ChatActivity.this, e);
                }
            }
        });
    }

    /**
     * Missing permissions are asked first; PermissionsActivity2's answer then starts the call.
     */
    private void onCallClicked(boolean isVideoCall) {
        String[] needed = isVideoCall ? Consts.PERMISSIONS : new String[]{Manifest.permission.RECORD_AUDIO};
        if (videoChat.checker.lacksPermissions(needed)) {
            videoChat.startPermissionsActivity(!isVideoCall);
        } else {
            videoChat.startCall(isVideoCall);
        }
    }

    /**
     * Called by VideoChat once the opponents of this room are known.
     */
    public void finishedPreparingVideoCalls() {
        videoCallButton.setEnabled(true);
        audioCallButton.setEnabled(true);
    }

    /**
     * Request code 1002 is CallService's report that the chat login succeeded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            videoChat.loginSuccess();
        } else if (requestCode == PermissionsActivity2.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            videoChat.startCall(!data.getBooleanExtra(PermissionsActivity2.EXTRA_CHECK_ONLY_AUDIO, false));
        }
    }
}
