/*
 * Lets the user start a chat by signing in anonymously and writing a fresh "Looking" record for
 * this device to Firestore. Only after that write succeeds does it open ChatRoom. The device id it
 * uses is kept in a static field that ChatRoom uses as its own document id. The screen also loads
 * two banner ads.
 */
package com.jalbemex.randomchatfree;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

public class StartChatActivity extends AppCompatActivity implements View.OnClickListener {
    TextView text_des;
    Button btn_chat;
    FirebaseFirestore db;
    FirebaseAuth auth;
    ProgressBar progressBar;
    AdView adView;
    AdView adView2;
    /**
     * Null until the start button is pressed. It is set before sign-in begins, so ChatRoom always
     * finds it set when this screen opens it.
     */
    public static String android_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_start_chat);
        text_des = findViewById(R.id.text_description);
        btn_chat = findViewById(R.id.btn_strtchat);
        progressBar = findViewById(R.id.progress);
        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();



        // load ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        adView2 = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The same request object is used for both banners.
        adView.loadAd(adRequest);
        adView2.loadAd(adRequest);


        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        text_des.startAnimation(animation);
        btn_chat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_strtchat) {
            progressBar.setVisibility(View.VISIBLE);
            // The device id, not the auth uid, becomes the document id. The same device therefore
            // reuses one record across sign-ins.
            android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Because the listener is tied to this activity, it is removed if the activity stops
            // before sign-in completes.
            auth.signInAnonymously().addOnCompleteListener(StartChatActivity.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        String userid = auth.getCurrentUser().getUid();
                        //userdata to insert in firebase
                        HashMap<String, String> map = new HashMap<>();
                        // These five fields are the ones ChatRoom reads and rewrites. "none" marks
                        // an empty partner and chat.
                        map.put("user_id", userid);
                        map.put("deviceid", android_id);
                        map.put("state", "Looking");
                        map.put("connectedwith", "none");
                        map.put("chat_id", "none");
                        //insert data into fire store

                        db.collection("Userlist")
                                .document(android_id)
                                .set(map)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // ChatRoom opens only after the write succeeds, so its
                                            // first poll finds the record.
                                            startActivity(new Intent(StartChatActivity.this, ChatRoom.class));
                                            progressBar.setVisibility(View.GONE);
                                        } else {
                                            // On failure the spinner is hidden and the button can
                                            // be pressed again.
                                            progressBar.setVisibility(View.GONE);
                                            //user could not be created
                                        }
                                    }
                                });

                    } else {
                        //failed to login
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });


        }

    }
}
