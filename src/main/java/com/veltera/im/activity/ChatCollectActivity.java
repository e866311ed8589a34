/*
 * Shows the user's collected chat messages from IMChatManager. The list is reloaded in every
 * onResume, so changes made on other screens appear on return. CollectAdapter is public and static
 * and needs only an Activity, so other screens can reuse it. It renders each message as one line
 * of content plus a line with author, time and optional label. As the list's item-click listener,
 * it opens ChatCollectInfoActivity with the tapped message under "info".
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages the user collected in chats, newest first; a tap opens one in ChatCollectInfoActivity.
 */
public class ChatCollectActivity extends BaseActivity {

    private CollectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_collect);
        addActivity(this);
        ((TextView) findViewById(R.id.collect_title)).setText("我的收藏");
        adapter = new CollectAdapter(this);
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
                openActivity(SearchChatCollectActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded here rather than in onCreate; onResume also follows onCreate, so the first
        // display loads here as well.
        adapter.setData(IMChatManager.getInstance(this).getCollectMessages(getUserInfo().getId(), null));
    }

    /** Rows of collected messages: the text (or its kind) and the author, time and label. */
    public static class CollectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private Activity activity;
        /**
         * Starts empty so getCount works before the first setData.
         */
        private List<ChatMessage> datas = new ArrayList<>();

        public CollectAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setData(List<ChatMessage> datas) {
            // Keeps the caller's list reference rather than a copy, then redraws the rows.
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.row_chat_collect_item, parent, false);
            }
            ChatMessage cm = datas.get(position);
            String content;
            // Text and location messages show their content. A pic message shows a picture or
            // sticker placeholder depending on CommonUtil.isPicture of its url. Audio and video
            // show placeholders, and any other kind falls back to its content.
            if (cm.getContentType().equals("txt") || cm.getContentType().equals("location")) {
                content = cm.getContent();
            } else if (cm.getContentType().equals("pic")) {
                content = CommonUtil.isPicture(cm.getUrl()) ? "[图片]" : "[表情]";
            } else if (cm.getContentType().equals("audio")) {
                content = "[语音]";
            } else if (cm.getContentType().equals("video")) {
                content = "[视频]";
            } else {
                content = cm.getContent();
            }
            ((TextView) convertView.findViewById(R.id.collect_content)).setText(content);
            ((TextView) convertView.findViewById(R.id.collect_info)).setText(cm.getNickname() + "  " + cm.getTime()
                    + (CommonUtil.isBlank(cm.getLabel()) ? "" : "  " + cm.getLabel()));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, ChatCollectInfoActivity.class);
            Bundle bundle = new Bundle();
            // The message is passed as a Serializable under "info", the same key
            // CompileLabelActivity reads.
            bundle.putSerializable("info", datas.get(position));
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
