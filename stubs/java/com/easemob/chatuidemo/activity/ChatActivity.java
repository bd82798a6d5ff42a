package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the EaseMob demo's ChatActivity, the chat service's own screen: it shows whom the
 * chat is with, from the extras "userId" (the peer's chat id), "watchNum" (its name) and
 * "mobile".
 */
public class ChatActivity extends Activity {

    private String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toChatUsername = getIntent().getStringExtra("userId");
        String name = getIntent().getStringExtra("watchNum");
        String mobile = getIntent().getStringExtra("mobile");
        setTitle(name);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(name + " (" + toChatUsername + ")\n" + mobile);
        setContentView(view);
    }
}
