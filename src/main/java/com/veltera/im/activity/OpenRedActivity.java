/*
 * Shows one received red envelope: onCreate reads a RedEnvelopeEntity and a ChatMessage from the
 * launching intent's extras, then showView fills the bound views according to the envelope's
 * status string. Status "0" shows the sender from the chat message, the title and the tishi view.
 * Status "1" shows the sender from the envelope, reveals infoll with the current user's own share
 * when that user is among the recipients, and lists every recipient through the nested
 * UserListAdapter. ButterKnife.bind must run before showView, because showView writes to the bound
 * fields.
 */
package com.veltera.im.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;
import com.veltera.im.model.RedEnvelopeEntity;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 领取红包页面
 * </pre>
 */
public class OpenRedActivity extends BaseActivity {

    private static final String TAG = "OpenRedActivity";
    @BindView(R.id.itemImage)
    RecyclerView recyclerView;
    @BindView(R.id.textinput_counter)
    TextView title;
    @BindView(R.id.rl_video)
    TextView userName;
    @BindView(R.id.search_plate)
    View back;
    @BindView(com.welvorio.xq.teacher.R.id.title_tv)
    ImageView sendIcon;
    @BindView(com.welvorio.xq.teacher.R.id.close_record)
    View openrl;
    @BindView(com.welvorio.xq.teacher.R.id.record_layout)
    View infoll;
    @BindView(com.welvorio.xq.teacher.R.id.retry_record)
    TextView tishi;
    @BindView(com.welvorio.xq.teacher.R.id.video_view)
    View status_bar;
    @BindView(com.welvorio.xq.teacher.R.id.record)
    TextView red_money;
    @BindView(com.welvorio.xq.teacher.R.id.record_time)
    TextView user_money;
    private UserListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private RedEnvelopeEntity redEnvelope;
    private ChatMessage chatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_open_red);
        ButterKnife.bind(this);

        // On KitKat and later the status and navigation bars become translucent, so the status_bar
        // placeholder is made visible to keep the content clear of the system bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            status_bar.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getIntent().getExtras();
        // showView reads redEnvelope without a check, so the launching intent is expected to carry
        // the "redEnvelope" extra.
        if (bundle != null) {
            redEnvelope = (RedEnvelopeEntity) bundle.getSerializable("redEnvelope");
            chatMessage = (ChatMessage) bundle.getSerializable("ChatMessage");
        }
        showView();
    }

    /**
     * Status is compared as text, and the amount line is always set first; a status other than "0"
     * or "1" leaves only the amount filled in.
     */
    private void showView() {
        red_money.setText("红包金额" + redEnvelope.money + "元");
        if (redEnvelope.status.equals("0")) {
            // The sender avatar and name are filled only when CommonUtil.isBlank(chatMessage)
            // returns false; otherwise those views keep their layout contents.
            if (!CommonUtil.isBlank(chatMessage)) {
                GlideLoader.LoderAvatar(getApplication(), chatMessage.getUserIcon(), sendIcon, 10);
                userName.setText("" + chatMessage.getNickname());
            }
            title.setText("" + redEnvelope.title);
            tishi.setVisibility(View.VISIBLE);
        } else if (redEnvelope.status.equals("1")) {
            if (redEnvelope.users.size() > 0) {
                // Each recipient is compared by id with the logged-in user. The first match puts
                // that user's money into user_money and shows infoll, and break skips any later
                // entries; with no match infoll keeps its layout state.
                for (UserInfo userInfo : redEnvelope.users) {
                    if (getUserInfo().getId().equals(userInfo.getId())) {
                        user_money.setText(userInfo.money);
                        infoll.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            // In the opened state the sender's avatar and name come from the envelope itself
            // rather than from the chat message.
            GlideLoader.LoderAvatar(getApplication(), redEnvelope.sendIcon, sendIcon, 10);
            userName.setText("" + redEnvelope.userName);
            title.setText("" + redEnvelope.title);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new UserListAdapter();
            linearLayoutManager = new LinearLayoutManager(getApplication());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(adapter);
            Log.d(TAG, "showView: " + redEnvelope.users.size());
            // The adapter stores the list reference itself and redraws all rows.
            adapter.refreshData(redEnvelope.users);
        }

    }

    /**
     * Only button1 is handled, and it leaves through onBackPressed.
     */
    @OnClick({R.id.button1})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                onBackPressed();
                break;
        }
    }

    /**
     * datas starts as an empty list, so getItemCount is 0 until refreshData supplies recipients. A
     * null argument to refreshData keeps the current list.
     */
    public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserInfo> datas = new ArrayList<>();

        public void refreshData(List<UserInfo> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        public UserInfo getItem(int position) {
            return this.datas.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertViewNew = getLayoutInflater().inflate(R.layout.row_new_friends_item, null);
            return new ItemHolder(convertViewNew);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfo userInfo = datas.get(position);
            itemHolder.uname.setText(userInfo.getName());
            itemHolder.uname.setTextSize(16);
            // The info line shows the recipient's ctime as formatted by
            // CommonUtil.getDateToString3.
            itemHolder.info.setText(CommonUtil.getDateToString3(userInfo.ctime) + "");
            // The row layout is shared with another screen, so confirm and agree are hidden and
            // disagree is reused as the amount label, e.g. money "5.20" is shown as "5.20元".
            itemHolder.confirm.setVisibility(View.GONE);
            itemHolder.agree.setVisibility(View.GONE);
            itemHolder.disagree.setVisibility(View.VISIBLE);
            itemHolder.disagree.setText(userInfo.getMoney() + "元");
            itemHolder.disagree.setTextColor(getResources().getColor(R.color.title_color_select));
            GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), itemHolder.avatar, 10);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Each inflated row looks up its child views once in the constructor, and binding reuses
         * them. onClick is empty, so tapping a row changes nothing.
         */
        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView uname;
            ImageView avatar;
            TextView info;
            TextView confirm, agree, disagree;
            TextView score;
            TextView applyType;
            View rlInfo;

            public ItemHolder(View itemView) {
                super(itemView);
                uname = (TextView) itemView.findViewById(R.id.nickname);
                avatar = (ImageView) itemView.findViewById(R.id.avatar);
                info = (TextView) itemView.findViewById(R.id.info);
                confirm = (TextView) itemView.findViewById(R.id.confirm);
                agree = (TextView) itemView.findViewById(R.id.agree);
                disagree = (TextView) itemView.findViewById(R.id.disagree);
                rlInfo = itemView.findViewById(R.id.rl_info);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }
    }
}
