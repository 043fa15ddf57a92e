/*
 * Runs the matching and chat screen, driven by this device's record in the Firestore "Userlist"
 * collection. A background loop reads that record once a second, and its "state" field decides
 * what happens next. While the state is "Looking", loadAllusers picks a random other user who is
 * also looking and, inside a transaction, marks both records "Connected" with each other's device
 * id and one shared chat id. When the loop then reads "Connected", it copies the partner and chat
 * id into fields, and LoadChat listens to that chat's messages in the Realtime Database. Switching
 * partners or going back rewrites the records, deletes the chat's messages and may show an ad.
 */
package com.jalbemex.randomchatfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.jalbemex.randomchatfree.Adapters.ChatRoomAdapter;
import com.jalbemex.randomchatfree.Model.ChatModel;
import com.jalbemex.randomchatfree.Model.UserData;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The click handlers read the fields reciever, sento, chatid and state. The Firestore callbacks
 * write them on the main thread, so the last poll decides what a click does.
 */
public class ChatRoom extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recycler;
    private ArrayList<UserData> userlist;
    private ChatRoomAdapter adapter;
    /**
     * LoadChat replaces this list on each data change, and the switch branch clears it.
     */
    private ArrayList<ChatModel> modelArrayList = new ArrayList<>();
    /**
     * reciever names the partner's Userlist document for the disconnect writes. sento goes into
     * each sent message. Both come from the "connectedwith" field, and chatid keys this chat's
     * messages under ref.
     */
    String reciever, sento, chatid, state = "Looking"; // as written just before the room opens
    String listenedchat; // the chat whose messages LoadChat listens to
    TextView tv_connection_state;
    EditText et_msg;
    ImageView btn_send;
    ImageView refreshchat, image_doc, imageView_shareApp;

    //Firebase
    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    /**
     * Each child of the "chat" node is a chat id, and its children are the pushed messages of that
     * chat.
     */
    DatabaseReference ref;

    /**
     * initializeAd rebuilds both ad objects after every showAd, so the next switch has newly
     * loading ads.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_chat_room);

        //FirebaseSetting
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        ref = FirebaseDatabase.getInstance().getReference("chat");

        //Ads
        initializeAd();

        // The views must be bound before loadmystatus writes the state label. loadAllusers tries a
        // match at once instead of waiting for the first tick.
        allIds();
        loadAllusers();
        runningthread();
    }

    private void initializeAd() {
        //video ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // No listener is set on the rewarded ad, so closing it does not reach the LoadChat call
        // below.
        mRewardedVideoAd.loadAd("REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());

        //interstitial Ad
        mInterstitialAd = new InterstitialAd(ChatRoom.this);
        mInterstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each initializeAd call builds a new interstitial with its own copy of this listener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            // Reattaches to the known chat after an ad is closed. LoadChat returns at once if it
            // already listens to that chat.
            @Override
            public void onAdClosed() {
                if (chatid != null) { // no chat was joined yet
                    LoadChat();
                }
                Toast.makeText(ChatRoom.this, "loadAdd", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Polls until the activity is destroyed. An interrupt is only logged, and the loop goes on.
     */
    private void runningthread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after the sleep, so no read starts more than about one second after
                    // the activity is destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    // This only starts an asynchronous get, so a read slower than one second
                    // overlaps the next one.
                    loadmystatus();
                }


            }
        }).start();
    }

    /**
     * Three outcomes follow a successful read. On "Connected" it copies the partner and chat id
     * and calls LoadChat. On "Looking" it starts a new match attempt, so a looking user reads the
     * whole collection about once a second. On "Disconnected" only the label changes. A missing
     * document does nothing, and a failed task shows a toast.
     */
    private void loadmystatus() {
        db.collection("Userlist")
                .document(StartChatActivity.android_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot snapshot = task.getResult();
                            if (snapshot.exists()) {
                                state = (String) snapshot.get("state");
                                tv_connection_state.setText(state);
                                if (state.equals("Connected")) {
                                    sento = (String) snapshot.get("connectedwith");
                                    reciever = sento;
                                    chatid = (String) snapshot.get("chat_id");
                                    LoadChat();
                                } else if (state.equals("Looking")) {
                                    loadAllusers();

                                }
                            }
                        } else {
                            Toast.makeText(ChatRoom.this, "User Not exist", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The listenedchat guard keeps the one-second poll from adding a second listener to the same
     * chat. A new chat id gets its own listener.
     */
    private void LoadChat() {
        if (chatid.equals(listenedchat)) {
            return; // its listener keeps the list current
        }
        listenedchat = chatid;
        ref.child(chatid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt from the full snapshot, so it mirrors the node's children in
                // key order. Push keys sort by creation time, so the messages come out oldest
                // first.
                modelArrayList = new ArrayList<>();
                // When the node is empty or removed, the recycler keeps whatever adapter it had.
                if (snapshot.exists()) {
                    for (DataSnapshot message : snapshot.getChildren()) {
                        modelArrayList.add(message.getValue(ChatModel.class));
                    }
                    adapter = new ChatRoomAdapter(ChatRoom.this, modelArrayList);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    // Opens on the newest message: with 5 messages it scrolls to position 4.
                    layoutManager.scrollToPosition(modelArrayList.size() - 1);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(adapter);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * A fresh userlist is built on every call, so candidates from earlier attempts are dropped.
     */
    private void loadAllusers() {
        userlist = new ArrayList<>();
        // This needs a signed-in user. StartChatActivity signs in anonymously before it opens this
        // screen.
        String myid = firebaseAuth.getCurrentUser().getUid();
        db.collection("Userlist")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (UserData user : task.getResult().toObjects(UserData.class)) {
                                // Own record is skipped by comparing the auth uid, and only users
                                // whose state is "Looking" become candidates.
                                if (!myid.equals(user.getUser_id()) && user.getState().equals("Looking")) {
                                    userlist.add(user);
                                }
                            }
                            // With no candidates nothing is written, and the next "Looking" poll
                            // tries again.
                            if (userlist.size() != 0) {
                                Random random = new Random();
                                // nextInt(size) gives an index from 0 to size-1. With 3 candidates
                                // that is 0, 1 or 2.
                                UserData userData = userlist.get(random.nextInt(userlist.size()));
                                // This is set before the transaction runs. If the pairing fails,
                                // it names this candidate until a "Connected" read replaces it.
                                reciever = userData.getDeviceid();
                                // 130 random bits written in base 32, at 5 bits a digit, give at
                                // most 26 characters.
                                String chat_id = new BigInteger(130, new SecureRandom()).toString(32);
                                final DocumentReference other = db.collection("Userlist").document(userData.getDeviceid());
                                final DocumentReference mine = db.collection("Userlist").document(StartChatActivity.android_id);
                                // pairs the two only while both still look
                                db.runTransaction(new Transaction.Function<Void>() {
                                    @Override
                                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                                        // Both reads come before any write, as Firestore
                                        // transactions require. If either user has already left
                                        // "Looking", nothing is written, so a candidate taken by
                                        // someone else is left alone. Firestore reruns this
                                        // function if a document it read changes before the
                                        // commit.
                                        if ("Looking".equals(transaction.get(other).get("state")) && "Looking".equals(transaction.get(mine).get("state"))) {
                                            //setting status on another user
                                            transaction.update(other, "state", "Connected", "connectedwith", StartChatActivity.android_id, "chat_id", chat_id);
                                            //setting status on my id in firebase
                                            transaction.update(mine, "state", "Connected", "connectedwith", userData.getDeviceid(), "chat_id", chat_id);
                                        }
                                        // The transaction's outcome is not watched here. The next
                                        // loadmystatus read shows whether the pairing took hold.
                                        return null;
                                    }
                                });

                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Binds the views and sends the four clickable ones to onClick, which tells them apart by view
     * id.
     */
    private void allIds() {
        recycler = findViewById(R.id.chatdisplay);
        recycler.setHasFixedSize(true);
        tv_connection_state = findViewById(R.id.connectionStates);
        et_msg = findViewById(R.id.et_msg);
        btn_send = findViewById(R.id.img_msg_sent);
        refreshchat = findViewById(R.id.switchchat);
        image_doc = findViewById(R.id.img_doc);
        imageView_shareApp = findViewById(R.id.image_share_App);
        btn_send.setOnClickListener(this);
        refreshchat.setOnClickListener(this);
        image_doc.setOnClickListener(this);
        imageView_shareApp.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_msg_sent) {
            // Sending uses the state from the last poll, so a partner who has just left is noticed
            // within about a second.
            if (state.equals("Connected")) {
                sendMessage();
            } else if (state.equals("Disconnected")) {
                Toast.makeText(this, "User disconnected", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "Not connected yet", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.switchchat) {
            // The partner has left. Three separate writes reset own record to "Looking". If the
            // transaction reads the record before they land, its state check fails and a later
            // poll retries.
            if (state.equals("Disconnected")) {
                db.collection("Userlist").document(StartChatActivity.android_id).update("state", "Looking");
                db.collection("Userlist").document(StartChatActivity.android_id).update("connectedwith", "none");
                db.collection("Userlist").document(StartChatActivity.android_id).update("chat_id", "none");

                showAd();
                loadAllusers();

            } else if (state.equals("Looking")) {
                showAd();
                loadAllusers();

            } else { //Connected
                //update the reciever also
                db.collection("Userlist").document(reciever).update("state", "Disconnected");
                db.collection("Userlist").document(reciever).update("connectedwith", "none");
                db.collection("Userlist").document(reciever).update("chat_id", "none");

                //set my status back to looking in firebase
                db.collection("Userlist").document(StartChatActivity.android_id).update("state", "Looking");
                db.collection("Userlist").document(StartChatActivity.android_id).update("connectedwith", "none");
                db.collection("Userlist").document(StartChatActivity.android_id).update("chat_id", "none");
                //update in firebase chat history
                ref.child(chatid)
                        .removeValue();
                showAd();
                loadAllusers();
                // Empties the list on screen at once rather than waiting for a listener update.
                modelArrayList.clear();
                if (adapter != null) { // none yet while the chat has no message
                    adapter.notifyDataSetChanged();
                }
            }


        }else if (id == R.id.img_doc) {
            Toast.makeText(this, "It will be Available in next Update", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.image_share_App) {
            actionShare();

        }
    }

    /**
     * Builds a plain-text send intent that carries the store link, and the system picks the app
     * that receives it.
     */
    private void actionShare() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "hey I found an amazing app lets connect with each other: https://play.google.com/store/apps/details?id=com.jalbemex.randomchatfree");
        i.setType("text/plain");
        startActivity(i);


    }


    /**
     * A loaded rewarded ad is preferred over the interstitial. After either is shown, initializeAd
     * replaces both, so a loaded ad of the other kind is dropped. If neither is loaded, it only
     * logs.
     */
    public void showAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            initializeAd();
        } else if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            initializeAd();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }


    }

    private void sendMessage() {
        // Trimmed, so a message of only spaces counts as empty.
        String msgget = et_msg.getText().toString().trim();
        if (msgget.isEmpty()) {
            Toast.makeText(this, "Message cannot be empty", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("message", msgget);
            map.put("sender", StartChatActivity.android_id);
            map.put("reciever", sento);
            // push() makes a new time-ordered child key under the chat. The partner's listener
            // then gets the new message through its own data change.
            ref.child(chatid).push().setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    et_msg.setText("");
                    // On success the box is cleared. A failure leaves the text in place.
                    LoadChat();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });

        }

    }

    /**
     * Before leaving, each branch updates Firestore and then shows a loaded ad without reloading
     * one. Both "Looking" and "Disconnected" set own record to "Disconnected", which takes it out
     * of the matching pool. "Connected" also marks the partner and deletes the chat's messages.
     * super.onBackPressed finishes the activity, and that ends the polling thread.
     */
    @Override
    public void onBackPressed() {
        if (state.equals("Looking")) {
            db.collection("Userlist").document(StartChatActivity.android_id).update("state", "Disconnected");
            db.collection("Userlist").document(StartChatActivity.android_id).update("connectedwith", "none");
            db.collection("Userlist").document(StartChatActivity.android_id).update("chat_id", "none");
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else if (state.equals("Disconnected")) {
            db.collection("Userlist").document(StartChatActivity.android_id).update("state", "Disconnected");
            db.collection("Userlist").document(StartChatActivity.android_id).update("connectedwith", "none");
            db.collection("Userlist").document(StartChatActivity.android_id).update("chat_id", "none");
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else if (state.equals("Connected")) {
            //update the reciever also
            db.collection("Userlist").document(reciever).update("state", "Disconnected");
            db.collection("Userlist").document(reciever).update("connectedwith", "none");
            db.collection("Userlist").document(reciever).update("chat_id", "none");

            //set my status to disconnected in firebase
            db.collection("Userlist").document(StartChatActivity.android_id).update("state", "Disconnected");
            db.collection("Userlist").document(StartChatActivity.android_id).update("connectedwith", "none");
            db.collection("Userlist").document(StartChatActivity.android_id).update("chat_id", "none");


            //update in firebase chat history
            ref.child(chatid)
                    .removeValue();
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

        } else {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        super.onBackPressed();
    }


}
