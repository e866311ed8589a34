/*
 * Lets the user edit the label of one collected message, passed as a Serializable under "info".
 * Save trims the text, writes it through IMChatManager.updateCollectLabel, and finishes with
 * RESULT_OK and the new label under "label". Back leaves without setting a result.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.im.R;

/**
 * Edits the label of a collected message ("info"): keeps it in the store and returns it as "label".
 */
public class CompileLabelActivity extends BaseActivity {

    private ChatMessage msg;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compile_label);
        addActivity(this);
        ((TextView) findViewById(R.id.collect_title)).setText("编辑标签");
        // The intent must carry extras containing "info"; getExtras() is dereferenced here without
        // a check.
        msg = (ChatMessage) getIntent().getExtras().getSerializable("info");
        input = (EditText) findViewById(R.id.label_input);
        input.setText(msg.getLabel());
        findViewById(R.id.collect_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.label_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input saves an empty label.
                String label = input.getText().toString().trim();
                IMChatManager.getInstance(CompileLabelActivity.this).updateCollectLabel(msg, label);
                Intent intent = new Intent();
                intent.putExtra("label", label);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
