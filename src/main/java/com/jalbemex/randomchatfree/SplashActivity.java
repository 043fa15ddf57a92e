/*
 * Shows a full-screen splash with the navigation bar hidden. Three seconds after it resumes, it
 * opens StartChatActivity in a new, cleared task and finishes itself.
 */
package com.jalbemex.randomchatfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Runnable r = new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, StartChatActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        };
        // The delay is posted on every resume, so leaving and coming back before it fires posts
        // another start.
        new Handler().postDelayed(r, 3000);
    }
}
