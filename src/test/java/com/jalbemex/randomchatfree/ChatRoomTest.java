/*
 * Drives the start screen and the chat room under Robolectric and checks what they write to
 * Userlist documents in Firestore and to chat nodes in the Realtime Database, both kept in memory.
 * Helpers play this device through the screens (startScreen, enter, pickedBy) and play other
 * devices by writing documents or messages directly (device, update, push); field, assertDocument
 * and messages read results back. Database listeners run through posts to the main looper, so
 * checks of the screen follow idle(), list() or waitFor(). Reads call getResult() at once, because
 * the in-memory Firestore returns finished tasks.
 */
package com.jalbemex.randomchatfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalbemex.randomchatfree.Model.ChatModel;
import com.jalbemex.randomchatfree.Model.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/** Chatting from the app's screens. The stores outlive a test: each uses its own device ids. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * The default instance, which the app's own getInstance() calls also return, so writes here
     * act as another device and reads show what the app wrote.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Runs after every test and marks each Userlist document Disconnected, so a device that one
     * test left Looking cannot be paired by a later test; the documents themselves stay.
     */
    @After
    public void leaveNobodyLooking() {
        for (UserData user : db.collection("Userlist").get().getResult().toObjects(UserData.class)) {
            // The document id comes from the deviceid field: device() writes the two equal, and
            // the first test checks that the app does too.
            db.collection("Userlist").document(user.getDeviceid()).update("state", "Disconnected");
        }
    }

    @Test
    public void startChatWritesALookingDocumentAndOpensTheChatRoom() {
        StartChatActivity start = startScreen("dev3");
        start.btn_chat.performClick();
        // Checked straight after the click, before the looper runs; after idle() the progress bar
        // must be gone.
        assertEquals(View.VISIBLE, start.progressBar.getVisibility());
        idle();
        assertDocument("dev3", "Looking", "none", "none");
        assertEquals("dev3", field("dev3", "deviceid"));
        // Needs a signed-in user by now; the in-memory auth makes a new random uid at each
        // anonymous sign-in, so only the latest one matches.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), field("dev3", "user_id"));
        assertEquals(ChatRoom.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, start.progressBar.getVisibility());
    }

    @Test
    public void aLookingDeviceIsPairedWithAnotherLookingDevice() {
        device("dev4-other", "Looking", "none", "none");
        enter("dev4");
        // Made by the app; the test checks only that it is not none and that it is the same in
        // both documents.
        String chat = field("dev4", "chat_id");
        assertNotEquals("none", chat);
        assertDocument("dev4", "Connected", "dev4-other", chat);
        assertDocument("dev4-other", "Connected", "dev4", chat);
    }

    @Test
    public void nobodyIsPairedWhenNoOtherDeviceIsLooking() {
        device("dev4b-other", "Disconnected", "none", "none");
        enter("dev4b");
        assertDocument("dev4b", "Looking", "none", "none");
        assertDocument("dev4b-other", "Disconnected", "none", "none");
    }

    @Test
    public void theRoomShowsMyStateAndPairsOnceSomebodyLooks() {
        ChatRoom room = enter("dev5");
        waitFor(room, "Looking");
        device("dev5-other", "Looking", "none", "none");
        waitFor(room, "Connected");
        assertEquals("dev5-other", field("dev5", "connectedwith"));
        // recreate() swaps in a new instance; room keeps the old, destroyed one, whose label is
        // checked below.
        room.recreate();
        idle();
        update("dev5", "Disconnected", "none", "none");
        // 1.5 s of real time, enough for a reader that kept running to have seen Disconnected.
        LockSupport.parkNanos(1_500_000_000L);
        idle();
        assertEquals("Connected", room.tv_connection_state.getText().toString()); // a closed room reads no more
    }

    @Test
    public void aDeviceThatAnotherPairedMeanwhileIsNotTaken() {
        device("dev4c-other", "Looking", "none", "none");
        startScreen("dev4c").btn_chat.performClick();
        idle();
        // Only onCreate runs, without the start screen's intent; before the next idle() a third
        // device takes dev4c-other, and the pairing must then leave both documents unchanged.
        Robolectric.buildActivity(ChatRoom.class).create();
        update("dev4c-other", "Connected", "dev4c-third", "chat4c");
        idle();
        assertDocument("dev4c-other", "Connected", "dev4c-third", "chat4c");
        assertDocument("dev4c", "Looking", "none", "none");
    }

    @Test
    public void sendPushesTheTrimmedMessageAndShowsIt() {
        ChatRoom room = pickedBy("dev7", "dev7-other", "chat7");
        // Only spaces, so the message is empty once trimmed.
        room.et_msg.setText("   ");
        room.btn_send.performClick();
        assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());
        room.et_msg.setText("  hello  ");
        room.btn_send.performClick();
        // list() idles the looper first, so a row added by a posted database callback is counted.
        assertEquals(1, list(room).getChildCount());
        assertEquals("", room.et_msg.getText().toString());
        // Keeps the adapter, then after 1.5 s of real time expects the very same object.
        RecyclerView.Adapter<?> shown = list(room).getAdapter();
        LockSupport.parkNanos(1_500_000_000L);
        assertSame(shown, list(room).getAdapter()); // not built anew every second
        ChatModel sent = messages("chat7").get(0);
        assertEquals("hello", sent.getMessage());
        assertEquals("dev7", sent.getSender());
        // The receiver must be the partner that pickedBy named in connectedwith.
        assertEquals("dev7-other", sent.getReciever());
    }

    @Test
    public void sendTellsWhenNotConnectedYetAndWhenThePartnerLeft() {
        ChatRoom room = enter("dev7b");
        room.btn_send.performClick();
        assertEquals("Not connected yet", ShadowToast.getTextOfLatestToast());
        update("dev7b", "Disconnected", "none", "none");
        waitFor(room, "Disconnected");
        room.btn_send.performClick();
        assertEquals("User disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAfterThePartnerLeftLooksForANewOne() {
        ChatRoom room = enter("dev8");
        update("dev8", "Disconnected", "none", "none");
        waitFor(room, "Disconnected");
        device("dev8-other", "Looking", "none", "none");
        // The reset to Looking with none is checked before idle(), so it must be written during
        // the click; the pairing with dev8-other may wait for idle().
        room.refreshchat.performClick();
        assertDocument("dev8", "Looking", "none", "none");
        idle();
        assertEquals("dev8-other", field("dev8", "connectedwith"));
    }

    @Test
    public void switchWhenPickedFreesThePartnerAndClearsTheChat() {
        // The partner's document points back at dev8c, so switching has someone to free.
        device("dev8c-other", "Connected", "dev8c", "chat8c");
        ChatRoom room = pickedBy("dev8c", "dev8c-other", "chat8c");
        // Written as the partner with no receiver; the room must show it.
        push("chat8c", "dev8c-other", "hi");
        assertEquals(1, list(room).getChildCount());
        room.refreshchat.performClick();
        assertDocument("dev8c-other", "Disconnected", "none", "none");
        assertDocument("dev8c", "Looking", "none", "none");
        assertEquals(0, list(room).getChildCount());
        // The whole chat8c node must be removed, not only cleared from the list.
        assertTrue(messages("chat8c").isEmpty());
    }

    @Test
    public void backWhileLookingDisconnectsMeAndClosesTheRoom() {
        ChatRoom room = enter("dev9");
        waitFor(room, "Looking");
        room.onBackPressed();
        assertDocument("dev9", "Disconnected", "none", "none");
        assertTrue(room.isFinishing());
    }

    @Test
    public void backWhenPickedDisconnectsBothAndClosesTheRoom() {
        device("dev9c-other", "Connected", "dev9c", "chat9c");
        ChatRoom room = pickedBy("dev9c", "dev9c-other", "chat9c");
        room.onBackPressed();
        assertDocument("dev9c-other", "Disconnected", "none", "none");
        assertDocument("dev9c", "Disconnected", "none", "none");
        assertTrue(room.isFinishing());
    }

    @Test
    public void shareSendsTheInvitationWithTheStoreLink() {
        ChatRoom room = enter("dev10");
        room.imageView_shareApp.performClick();
        Intent share = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jalbemex.randomchatfree"));
    }

    @Test
    public void documentButtonSaysItComesInTheNextUpdate() {
        ChatRoom room = enter("dev11");
        room.image_doc.performClick();
        assertEquals("It will be Available in next Update", ShadowToast.getTextOfLatestToast());
    }

    private static StartChatActivity startScreen(String id) {
        // The app takes ANDROID_ID as its device id, as the first test checks, so each test's id
        // names its own Userlist document.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return Robolectric.buildActivity(StartChatActivity.class).setup().get();
    }

    /** Starts a chat from the start screen and opens the room. */
    private static ChatRoom enter(String id) {
        StartChatActivity start = startScreen(id);
        start.btn_chat.performClick();
        idle();
        // Built from the intent the start screen sent, so its extras reach the room.
        ChatRoom room = Robolectric.buildActivity(ChatRoom.class, shadowOf(start).getNextStartedActivity()).setup().get();
        idle();
        return room;
    }

    /** Device me enters, and the other device's app picks it: my document Connected with that device. */
    private ChatRoom pickedBy(String me, String other, String chat) {
        ChatRoom room = enter(me);
        // Only my document changes; where the partner's side matters, the caller writes it
        // beforehand with device().
        update(me, "Connected", other, chat);
        waitFor(room, "Connected");
        return room;
    }

    /** Another device's app writes its document. */
    private void device(String id, String state, String with, String chat) {
        Map<String, String> document = new HashMap<>();
        document.put("user_id", "user-" + id);
        document.put("deviceid", id);
        document.put("state", state);
        document.put("connectedwith", with);
        document.put("chat_id", chat);
        db.collection("Userlist").document(id).set(document);
    }

    /** The state last, so that the status thread never reads a new state with an old partner. */
    private void update(String id, String state, String with, String chat) {
        // update changes only existing documents; on a missing one the in-memory Firestore returns
        // a failed task that nothing reads, so nothing is written.
        DocumentReference document = db.collection("Userlist").document(id);
        document.update("connectedwith", with);
        document.update("chat_id", chat);
        document.update("state", state);
    }

    private String field(String id, String name) {
        return (String) db.collection("Userlist").document(id).get().getResult().get(name);
    }

    private void assertDocument(String id, String state, String with, String chat) {
        // Joined into one string such as Looking none none, so a failure shows all three fields.
        assertEquals(state + " " + with + " " + chat,
                field(id, "state") + " " + field(id, "connectedwith") + " " + field(id, "chat_id"));
    }

    private static void push(String chat, String sender, String text) {
        Map<String, String> message = new HashMap<>();
        message.put("message", text);
        message.put("sender", sender);
        // Push keys count up, so messages read back in the order they were pushed.
        FirebaseDatabase.getInstance().getReference("chat").child(chat).push().setValue(message);
    }

    private static List<ChatModel> messages(String chat) {
        List<ChatModel> messages = new ArrayList<>();
        // Registering posts the current value to the main looper, so idle() fills the list before
        // it is returned; a missing node has no children, which gives an empty list.
        FirebaseDatabase.getInstance().getReference("chat").child(chat).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    messages.add(child.getValue(ChatModel.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return messages;
    }

    /** The chat list after the main looper has run and drawn its frames. */
    private static RecyclerView list(ChatRoom room) {
        // 100 ms of looper time, so posts delayed by up to that much also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return room.findViewById(R.id.chatdisplay);
    }

    /** Runs the main looper until the room shows the state that its status thread reads every second. */
    private static void waitFor(ChatRoom room, String state) {
        // At most 100 tries of 50 ms real sleep, about 5 s in all, idling after each so posted
        // label updates can run; the assert then shows the last state.
        for (int i = 0; i < 100 && !state.equals(room.tv_connection_state.getText().toString()); i++) {
            LockSupport.parkNanos(50_000_000);
            idle();
        }
        assertEquals(state, room.tv_connection_state.getText().toString());
    }

    private static void idle() {
        // Runs only what is due now on the main looper; delayed posts wait until the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
