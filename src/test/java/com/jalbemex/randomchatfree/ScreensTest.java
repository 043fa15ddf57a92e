/*
 * Checks three screens under Robolectric without touching the databases: the splash's timed
 * hand-off to the start screen, the start screen's first look, and which side ChatRoomAdapter puts
 * sent and received messages on. The adapter test inflates the chat room layout by hand, with a
 * start-screen activity only as context, so no ChatRoom or listener is involved.
 */
package com.jalbemex.randomchatfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbemex.randomchatfree.Adapters.ChatRoomAdapter;
import com.jalbemex.randomchatfree.Model.ChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashOpensTheStartScreenAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());
        // 2.9 s of looper time starts nothing; the next 0.1 s reaches 3 s and the intent appears,
        // so the delay is above 2.9 s and at most 3 s.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartChatActivity.class.getName(), next.getComponent().getClassName());
        // Masked, so other flags the splash may add do not matter, while both of these must be
        // set.
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newClearedTask, next.getFlags() & newClearedTask);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startScreenShowsItsTextAndButtonWithTheProgressHidden() {
        // create() only, so this is the state right after onCreate.
        StartChatActivity start = Robolectric.buildActivity(StartChatActivity.class).create().get();
        assertFalse(start.getSupportActionBar().isShowing());
        assertEquals(start.getString(R.string.description), start.text_des.getText().toString());
        assertTrue(start.text_des.getAnimation() instanceof TranslateAnimation);
        assertEquals(View.VISIBLE, start.btn_chat.getVisibility());
        assertEquals(View.GONE, start.progressBar.getVisibility());
    }

    @Test
    public void ownMessagesGoOnTheSentSideAndOthersOnTheReceivedSide() {
        // The static device id is set directly; rows are expected to be placed by comparing each
        // sender with it.
        StartChatActivity.android_id = "my-device";
        ArrayList<ChatModel> messages = new ArrayList<>();
        messages.add(message("my-device", "mine"));
        messages.add(message("other-device", "theirs"));
        StartChatActivity context = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        View room = LayoutInflater.from(context).inflate(R.layout.activity_chat_room, null);
        RecyclerView list = room.findViewById(R.id.chatdisplay);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new ChatRoomAdapter(context, messages));
        // A fixed 480 by 800 px measure and layout makes the RecyclerView create and bind its
        // rows; before that it has no children.
        room.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        room.layout(0, 0, 480, 800);

        assertRow(list.getChildAt(0), R.id.sender_layout, R.id.receiver_layout, R.id.send_message, "mine");
        assertRow(list.getChildAt(1), R.id.receiver_layout, R.id.sender_layout, R.id.receive_message, "theirs");
    }

    private static ChatModel message(String sender, String text) {
        ChatModel message = new ChatModel();
        message.setSender(sender);
        message.setMessage(text);
        return message;
    }

    /**
     * The other side must be GONE, not merely INVISIBLE, and the text must sit in the given view.
     */
    private static void assertRow(View row, int shown, int hidden, int textId, String text) {
        assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        assertEquals(View.GONE, row.findViewById(hidden).getVisibility());
        assertEquals(text, ((TextView) row.findViewById(textId)).getText().toString());
    }
}
