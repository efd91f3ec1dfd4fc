/*
 * Sets one click handler on all three buttons; it maps the clicked view's id to an action string
 * and sends it as an explicit broadcast to BroadcastNotification.
 */
package com.fentetra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentetra.broadcast.BroadcastNotification;
import com.fentetra.cleaner.R;

/**
 * Flash, camera and calculator: each button sends the action BroadcastNotification serves.
 */
public class ToolBoxActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_box);
        setTitle(R.string.menu_toolbox);

        findViewById(R.id.btnFlash).setOnClickListener(this);
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnCalculator).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String action;
        switch (v.getId()) {
            case R.id.btnFlash:
                action = "flash";
                break;
            case R.id.btnCamera:
                action = "camera";
                break;
            // Any id other than btnFlash and btnCamera lands here, which among the three buttons
            // is only btnCalculator.
            default:
                action = "caculator";
                break;
        }
        // The component is named, so only BroadcastNotification gets the intent, and its action
        // string tells which tool to open.
        sendBroadcast(new Intent(action, null, this, BroadcastNotification.class));
    }
}
