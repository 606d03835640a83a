/*
 * Launch screen that waits one second, then opens login when the current user has no GUID or the
 * child list otherwise. It finishes itself so Back does not return to it.
 */
package com.zalladex.parentconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.parentconnect.activity.child.ChildListActivity;
import com.zalladex.parentconnect.activity.login.LoginActivity;

public class SplashActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The sleep runs inside onCreate on the main thread. If interrupted, the trace is
            // printed and routing goes on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent intent = AppLib.getCurrentUser().getUserGuid() == null
                ? new Intent(this, LoginActivity.class)
                :  new Intent(this, ChildListActivity.class) ;

        startActivity(intent);
        finish();
    }
}
