/*
 * Opens the red-packet screen. The back button closes it, and on first creation
 * SendRedGroupFragment is placed in the container with the intent's cgid and type.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;

import com.veltera.im.R;
import com.veltera.im.fragment.SendRedGroupFragment;

/**
 * 发红包: hosts SendRedGroupFragment for the chat's cgid; type 0 a friend, 1 a group.
 */
public class SendRedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red);
        addActivity(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. A missing type extra reads as 0.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    SendRedGroupFragment.newInstance(getIntent().getStringExtra("cgid"), getIntent().getIntExtra("type", 0))).commit();
        }
    }
}
