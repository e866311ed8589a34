/*
 * Searches the current user's collected messages by a typed keyword and lists the matches. It
 * reuses ChatCollectActivity's CollectAdapter as both the list adapter and the item click
 * listener. The list is refilled only when the search button is tapped.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.im.R;

/**
 * Finds collected messages by their text or label; a tap opens one in ChatCollectInfoActivity.
 */
public class SearchChatCollectActivity extends BaseActivity {

    private ChatCollectActivity.CollectAdapter adapter;
    private EditText keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_collect);
        addActivity(this);
        ((TextView) findViewById(R.id.collect_title)).setText("搜索收藏");
        keyword = (EditText) findViewById(R.id.collect_keyword);
        adapter = new ChatCollectActivity.CollectAdapter(this);
        ListView list = (ListView) findViewById(R.id.collect_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        findViewById(R.id.collect_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.collect_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Each tap replaces the list with a new query on the user's id and the keyword trimmed of
     * outer spaces. Typing alone runs no search.
     */
    private void search() {
        adapter.setData(IMChatManager.getInstance(this).getCollectMessages(getUserInfo().getId(), keyword.getText().toString().trim()));
    }
}
