/*
 * Shows one conversation's notice messages from the local chat_history table as a vertical list of
 * text or picture cards. startChat passes the user, chat type and peer as extras. initData reads
 * them, loads the newest 20 matching rows, marks the conversation's unread rows as read and hands
 * the list to NoticeAdapter; it runs on create and again on every resume. Reaching the end of the
 * list starts LoadMoreChat, which fetches the next 20 rows, offset by the count already held, and
 * prepends them. Tapping a card opens its http redirect, and a long press offers copy, forward or
 * delete.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.share.ShareChatListAvtivity;
import com.veltera.im.utils.GlideLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImNoticeActivity extends BaseActivity {

    private static final String TAG = "ImNoticeActivity";
    private NoticeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String master = "";//用户名
    private String avator = "";//自己的头像
    private String nickname = "";//自己的昵称
    private String friend = "";//聊天的好友
    private String friendNick = "";//好友昵称
    private String friendicon = "";//好友头像
    private String chatType = "";//聊天的类型
    /**
     * After the first refreshData the adapter holds this same list object, so its size is the
     * number of rows shown and also the offset LoadMoreChat reads.
     */
    private List<ChatMessage> chatMsgs = new ArrayList<ChatMessage>();
    @BindView(R.id.search_plate)View back;
    @BindView(com.welvorio.xq.baselib.R.id.uid)ImageView ivmenu;
    @BindView(R.id.textinput_counter)TextView title;
    @BindView(R.id.itemImage)RecyclerView recyclerView;
    @BindView(R.id.rl_takephoto)View emptyView;

    /**
     * Puts the arguments under the extra keys that initData reads and starts this screen with
     * request code 100. The type argument is stored as chat_type, and no nickname is passed
     * because initData sets it to a fixed value.
     */
    public static void startChat(Activity activity, String master, String avator, String type, String friend, String friendNick, String friendicon) {
        Bundle mBundle = new Bundle();
        mBundle.putString("master", master);
        mBundle.putString("avator", avator);
        mBundle.putString("chat_type", type);
        mBundle.putString("chat_friend", friend);
        mBundle.putString("chat_friendNick", friendNick);
        mBundle.putString("chat_friendicon", friendicon);

        Intent mIntent = new Intent();
        mIntent.setClass(activity, ImNoticeActivity.class);
        mIntent.putExtras(mBundle);
        activity.startActivityForResult(mIntent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the bound ids can be found in it.
        setContentView(R.layout.activity_im_notice);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("鸡毛信小助手");

        ivmenu.setImageResource(R.mipmap.ic_search);
        // The menu icon is hidden, so the ivmenu branch of onClick only runs if something makes it
        // visible again.
        ivmenu.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NoticeAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(TAG, "onScrollStateChanged: ");
                // Fires once scrolling stops with the last item visible, for example 20 items with
                // last visible position 19. On an empty list the position is -1, so -1 + 1 equals
                // the count of 0 and a load starts as well.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && !isLoadingMore && (findLastVisibleItemPosition(layoutManager) + 1 == adapter.getItemCount())) {
                    // 最后一个可见的Item为adapter中的最后一个count
                    scrollLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled: ");
                // A scroll that reaches the end of the list starts a load when none is running.
                if (!isLoadingMore && (findLastVisibleItemPosition(layoutManager) + 1 == adapter.getItemCount())) {
                    scrollLoadMore();
                }
            }
        });
        initData();
    }

    private void initData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            master = mBundle.getString("master");
            avator = mBundle.getString("avator");
            nickname = "你";
            chatType = mBundle.getString("chat_type");
            friend = mBundle.getString("chat_friend");
            friendNick = mBundle.getString("chat_friendNick");
            friendicon = mBundle.getString("chat_friendicon");
        }

        ChatDBHelper mchatHelper = new ChatDBHelper(this.getApplicationContext());
        SQLiteDatabase msqlDB = mchatHelper.getWritableDatabase();
        // The inner query takes the newest 20 rows by _id sent either way between master and
        // friend for this chat type. The outer query sorts those 20 by msg_time so the oldest
        // comes first, which matches the order loadMoreData prepends in.
        Cursor mCursor = msqlDB.rawQuery("SELECT * FROM (SELECT * FROM chat_history WHERE username=? AND "
                + "msg_type=? AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?)) ORDER BY _id DESC LIMIT 0,20)"
                + " ORDER BY msg_time", new String[]{String.valueOf(master), String.valueOf(chatType),
                String.valueOf(master), String.valueOf(friend), String.valueOf(friend), String.valueOf(master)});

        // The list is cleared and refilled in place rather than replaced, because the adapter
        // keeps this same list object.
        chatMsgs.clear();
        while (mCursor.moveToNext()) {
            ChatMessage mchatMsg = IMChatManager.getInstance(getApplication()).cursorToChatMessage(mCursor);
            chatMsgs.add(mchatMsg);
        }
        Log.d(TAG, "initData: " + chatMsgs.size());
        //更新某个会话的未读数
        msqlDB.execSQL("UPDATE chat_history SET msg_state='read' WHERE username=? AND msg_type=? AND "
                + "msg_state='unread' AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?))",
                new Object[]{String.valueOf(master), String.valueOf(chatType), String.valueOf(master),
                        String.valueOf(friend), String.valueOf(friend), String.valueOf(master)});

        mCursor.close();
        msqlDB.close();
        adapter.refreshData(chatMsgs);

        // The empty view follows the loaded count only; it is not updated after a load-more or a
        // delete.
        if (chatMsgs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        Log.d(TAG, "initData: chatMsgs " + chatMsgs.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database so rows that changed while the screen was away show up. On
        // first start this is the second load after onCreate.
        initData();
    }

    @OnClick({R.id.back,R.id.ivmenu})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivmenu) {
            openActivity(SearchChatCollectActivity.class);
        } else if (id == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * True from the start of a load of older messages until it finishes.
     */
    private boolean isLoadingMore = false;

    /**
     * Returns the adapter position of the bottom-most visible row. It returns -1 when nothing is
     * visible or when the manager is neither supported type.
     */
    private int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        int position = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            position = findMax(lastPositions);
        }
        return position;
    }

    /**
     * In a staggered grid each span reports its own last position, so {7, 9} gives 9. The array
     * must hold at least one entry.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private void scrollLoadMore() {
        Log.d(TAG, "scrollLoadMore: ");
        // The flag is set before the task starts, so the many onScrolled calls in one fling start
        // only one load. onPostExecute clears it.
        isLoadingMore = true;
        new LoadMoreChat().execute();
    }

    /**
     * Renders datas with two row types chosen from each message's extra JSON. Both holders show
     * title, desc and time; the picture holder also loads cover.
     */
    public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_TXT = 1;
        private static final int VIEW_TYPE_PIC = 2;
        private List<ChatMessage> datas = new ArrayList<>();

        /**
         * Keeps the caller's list object instead of a copy, so later changes to chatMsgs show on
         * the next notify. A null argument keeps the current data.
         */
        public void refreshData(List<ChatMessage> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        /** Older messages go above the ones shown, so the list still reads oldest first. */
        public void loadMoreData(List<ChatMessage> datas) {
            if (datas != null) {
                // Since datas is chatMsgs, this prepend also raises the offset for the next page,
                // for example from 20 to 40.
                this.datas.addAll(0, datas);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the first message whose time string equals cm's. The break leaves the for-each
         * loop right after the removal instead of iterating on over the changed list. The notify
         * runs even when nothing matched.
         */
        public void changedData(ChatMessage cm) {
            for (ChatMessage msg : datas) {
                if (msg.getTime().equals(cm.getTime())) {
                    datas.remove(msg);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage chatMessage = datas.get(position);
            String extra = chatMessage.getExtra();
            String cover = null;
            try{
                JSONObject messageNotice = new JSONObject(extra);
                cover = messageNotice.optString("cover");
            }catch (JSONException e){
                e.printStackTrace();
            }
            return CommonUtil.isBlank(cover) ? VIEW_TYPE_TXT : VIEW_TYPE_PIC;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View v = null;
            if (viewType == VIEW_TYPE_TXT) {
                // Inflating with a null parent means the XML root's layout params are not applied
                // to the row.
                v = getLayoutInflater().inflate(R.layout.row_chat_notice_txt_item, null);
                holder = new TxtHolder(v);
            } else if (viewType == VIEW_TYPE_PIC) {
                v = getLayoutInflater().inflate(R.layout.row_chat_notice_pic_item, null);
                holder = new PicHolder(v);
            }
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatMessage msg = datas.get(position);
            String extra = msg.getExtra();
            String title = null;
            String desc = null;
            String cover = null;
            try{
                JSONObject messageNotice = new JSONObject(extra);
                title = messageNotice.optString("title");
                desc = messageNotice.optString("desc");
                cover = messageNotice.optString("cover");
                String redirect = messageNotice.optString("redirect");
            }catch (JSONException e){
                e.printStackTrace();
            }

            // The stored time is parsed as yyyy-MM-dd HH:mm:ss and shown as month and day with
            // hour and minute, dropping the year and seconds.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat dfDay = new SimpleDateFormat("MM月dd日 HH:mm");
            Date chatTime = null;
            try {
                chatTime = df.parse(msg.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (holder instanceof TxtHolder) {
                TxtHolder mHodler = (TxtHolder) holder;
                mHodler.noticeTitle.setText(""+title);
                mHodler.noticeDesc.setText(""+desc);
                mHodler.time.setText(dfDay.format(chatTime));
            }else if (holder instanceof PicHolder) {
                PicHolder mHodler = (PicHolder) holder;
                mHodler.noticeTitle.setText(""+title);
                mHodler.noticeDesc.setText(""+desc);
                GlideLoader.LoderImage(getApplication(),cover,mHodler.noticeCover,5);
                mHodler.time.setText(dfDay.format(chatTime));
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class TxtHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
            TextView time,noticeTitle,noticeDesc;
            ImageView noticeCover;
            public TxtHolder(View itemView) {
                super(itemView);
                time = (TextView) itemView.findViewById(R.id.time);
                noticeTitle = (TextView) itemView.findViewById(R.id.notice_title);
                noticeDesc = (TextView) itemView.findViewById(R.id.notice_desc);
                noticeCover = (ImageView) itemView.findViewById(R.id.notice_cover);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                // getAdapterPosition gives the row's current position, so the tap still maps to
                // the right message after older rows are prepended.
                ChatMessage cm = datas.get(getAdapterPosition());
                try{
                    JSONObject messageNotice = new JSONObject(cm.extra);
                    String redirect = messageNotice.optString("redirect");
                    // Only redirects starting with http are opened, passed to WebViewActivity
                    // under the address key. A blank or other redirect leaves the tap with no
                    // effect.
                    if (!CommonUtil.isBlank(redirect) && redirect.startsWith("http")){
                        Bundle bundle = new Bundle();
                        bundle.putString("address", redirect);
                        openActivity(WebViewActivity.class,bundle);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick: ");
                ChatMessage message = datas.get(getAdapterPosition());
                contentManager(message);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        }

        private class PicHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
            TextView time,noticeTitle,noticeDesc;
            ImageView noticeCover;
            public PicHolder(View itemView) {
                super(itemView);
                time = (TextView) itemView.findViewById(R.id.time);
                noticeTitle = (TextView) itemView.findViewById(R.id.notice_title);
                noticeDesc = (TextView) itemView.findViewById(R.id.notice_desc);
                noticeCover = (ImageView) itemView.findViewById(R.id.notice_cover);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
            @Override
            public void onClick(View view) {
                // Same handling as the text row: opens the http redirect from extra, or does
                // nothing.
                ChatMessage cm = datas.get(getAdapterPosition());
                try{
                    JSONObject messageNotice = new JSONObject(cm.extra);
                    String redirect = messageNotice.optString("redirect");
                    if (!CommonUtil.isBlank(redirect) && redirect.startsWith("http")){
                        Bundle bundle = new Bundle();
                        bundle.putString("address", redirect);
                        openActivity(WebViewActivity.class,bundle);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick: ");
                ChatMessage message = datas.get(getAdapterPosition());
                contentManager(message);
                return true;
            }
        }
    }

    private class LoadMoreChat extends AsyncTask<Void, Void, List<ChatMessage>> {
        @Override
        protected List<ChatMessage> doInBackground(Void... voids) {
            // The offset is the number of messages already shown; a page is 20 rows.
            int curCount = chatMsgs.size();
            int limit = 20;
            ChatDBHelper mChatHelper = new ChatDBHelper(getApplicationContext());
            SQLiteDatabase mSqlDB = mChatHelper.getReadableDatabase();
            // The offset and limit are put into the SQL as integers. With 20 rows shown this
            // becomes LIMIT 20,20, which takes the 21st to 40th newest rows; the outer query then
            // sorts them by msg_time.
            Cursor mCursor = mSqlDB.rawQuery("SELECT * FROM (SELECT * FROM chat_history WHERE username=? AND "
                    + "msg_type=? AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?)) ORDER BY _id DESC LIMIT "
                    + curCount + "," + limit + ")"
                    + " ORDER BY msg_time", new String[]{String.valueOf(master), String.valueOf(chatType),
                    String.valueOf(master), String.valueOf(friend), String.valueOf(friend), String.valueOf(master)});

            List<ChatMessage> moreCms = new ArrayList<ChatMessage>();
            while (mCursor.moveToNext()) {
                ChatMessage mchatMsg = IMChatManager.getInstance(getApplication()).cursorToChatMessage(mCursor);
                moreCms.add(mchatMsg);
            }
            mCursor.close();
            mSqlDB.close();
            return moreCms;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(List<ChatMessage> cms) {
            // The flag is cleared before the result is checked, so an empty page still lets a
            // later scroll try again. An empty page leaves the list unchanged.
            isLoadingMore = false;
            // No rows are added once the screen is finishing.
            if (!isFinishing() && cms.size() > 0) {
                adapter.loadMoreData(cms);
            }
        }
    }

    private void contentManager(final ChatMessage msg){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The window's content is set after show(), so the dialog's own content setup does not
        // replace the custom layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_content_dialog_alert);
        LinearLayout[] linearLayouts = new LinearLayout[]{
                (LinearLayout) window.findViewById(R.id.ll_content1),
                (LinearLayout) window.findViewById(R.id.ll_content2),
                (LinearLayout) window.findViewById(R.id.ll_content3),
                (LinearLayout) window.findViewById(R.id.ll_content4),
                (LinearLayout) window.findViewById(R.id.ll_content5),
                (LinearLayout) window.findViewById(R.id.ll_content6)
        };
        // Rows act by array position: 0 copies, 1 forwards and 2 deletes. Rows 3 to 5 only close
        // the dialog, because every listener cancels it first.
        for (int i = 0; i < linearLayouts.length; i++){
            final int finalI = i;
            linearLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (finalI == 0){
                        CommonUtil.contentClipboard(getApplication(),msg);
                    }else if (finalI == 1){
                        Intent intent = new Intent(ImNoticeActivity.this, ShareChatListAvtivity.class);
                        // Forwarding passes the whole message, serialized under the ChatMessage
                        // key, to the share list with type type_zhuanfa.
                        intent.putExtra("type", "type_zhuanfa");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ChatMessage", msg);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if (finalI == 2){
                        deleteMsg(msg);
                    }else if (finalI == 3){
                    }else if (finalI == 4){
                    }else if (finalI == 5){
                    }
                }
            });
        }
    }

    //删除
    private void deleteMsg(ChatMessage cm) {
        // Deletes from chat_collect the rows that match the current user's id, the message type,
        // content and time, and the two parties in either direction. It then removes the message
        // from the shown list by its time.
        ChatDBHelper mChatDBHelper = new ChatDBHelper(getApplication());
        SQLiteDatabase sqlDB = mChatDBHelper.getWritableDatabase();
        sqlDB.execSQL("DELETE FROM chat_collect WHERE username=? AND msg_type=? AND msg_content=? AND "
                + "msg_time=? AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?))",
                new Object[]{String.valueOf(getUserInfo().id), String.valueOf(cm.getType()), cm.getContent(),
                        String.valueOf(cm.getTime()), String.valueOf(cm.getFromuser()), String.valueOf(cm.getTouser()),
                        String.valueOf(cm.getTouser()), String.valueOf(cm.getFromuser())});
        sqlDB.close();

        adapter.changedData(cm);

    }
}
