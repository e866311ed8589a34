/*
 * Lets the user pick recipients for forwarding a chat message and returns them to the caller. The
 * caller's Bundle supplies the message and any current picks. FriendsListTask fetches the friend
 * list on every resume, loadLocalContact sorts it into alphabetical sections, and a ListView shows
 * it with a search box that filters by name prefix. The picks live in userList, which the
 * horizontal UserListAdapter strip displays. updataJoinFriends, the strip's click handler and
 * onActivityResult all change userList, and the confirm button returns it with the message as the
 * activity result.
 */
package com.veltera.im.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.adapter.GroupContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.GroupSidebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserListActivity extends BaseActivity {
    private static final String TAG = "ShareUserListActivity";
    /**
     * Request code for FriendsListTask; doInBackground and onPostExecute only act when the task
     * code equals this value.
     */
    private static final int TASK_GET_FRIENDS_LIST = 100;
    /**
     * Request code used when launching GroupListActivity; onActivityResult only handles results
     * that carry this code.
     */
    private static final int RESULT_ZHUANFA_MESSAGE = 1;
    @BindView(R.id.textinput_counter)
    TextView title;
    @BindView(R.id.containerView)
    TextView menu;
    @BindView(R.id.search_plate)
    View back;

    /**
     * The current picks, which can be friends or groups; the strip adapter holds this same list
     * instance, so changes show up after its refreshData call.
     */
    private List<UserInfo> userList = new ArrayList<>();
    /**
     * The full friend list, sorted by initial letter, that the search box filters; each network
     * refresh replaces it.
     */
    private List<UserInfo> mList = new ArrayList<>();
    /**
     * Reused buffer for prefix-search hits; it is cleared on every keystroke before being
     * refilled.
     */
    private List<UserInfo> searchList = new ArrayList<>();
    private String type;
    private ChatMessage msg;
    @BindView(R.id.emptyView)
    EditText groupName;
    @BindView(R.id.record_times)
    View rlUser;
    @BindView(R.id.record_btn)
    EditText search;

    private GroupContactsAdapter adapter;
    private ListView mListView;
    private GroupSidebar sidebar;

    private RecyclerView recyclerView;
    private UserListAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_list);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("选择联系人");
        menu.setText("确定");
        menu.setTextColor(getResources().getColor(R.color.theme_colorDark_green));

        // Only the forward flow ("type_zhuanfa") reads the message and the earlier picks from the
        // extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            if (type.equals("type_zhuanfa")) {
                msg = (ChatMessage) bundle.getSerializable("ChatMessage");
                // The picks travel as a one-element list whose single element is the whole
                // UserInfo list, so element 0 is unwrapped here; the group screen and the result
                // use the same wrapping.
                ArrayList list = bundle.getParcelableArrayList("userList");
                userList = (List<UserInfo>) list.get(0);
            }
        } else {
            onBackPressed();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new UserListAdapter(userList);
        // A horizontal layout puts the selected avatars in a single scrolling row.
        linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        sidebar = (GroupSidebar) findViewById(R.id.sidebar);
        mListView = (ListView) findViewById(R.id.list);

        // The header row becomes ListView position 0 and acts as the entry to group selection, so
        // contact rows start at position 1.
        View headView = LayoutInflater.from(getApplication()).inflate(R.layout.item_contact_list, null);
        headView.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
        ((TextView) headView.findViewById(R.id.tv_name)).setText("选择群聊");
        mListView.addHeaderView(headView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header, which opens the group picker and passes along the
                // current picks wrapped the same way as the incoming extras.
                if (position == 0) {
                    Intent intent = new Intent(ShareUserListActivity.this, GroupListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "type_zhuanfa");
                    ArrayList mlist = new ArrayList();
                    mlist.add(userList);
                    bundle.putParcelableArrayList("userList", mlist);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, RESULT_ZHUANFA_MESSAGE);
                } else {
                    // The header shifts ListView positions by one compared with the adapter, so
                    // position 3 maps to adapter item 2.
                    UserInfo user = adapter.getItem(position - 1);
                    // The cap is nine picks: below nine, any tap toggles. At nine, only an already
                    // selected entry (check == 2) can be tapped to deselect it, and any other tap
                    // shows a toast.
                    if (userList.size() < 9) {
                        updataJoinFriends(user);
                    } else {
                        if (user.check == 2) {
                            updataJoinFriends(user);
                        } else {
                            ToastUtils.showLong(getApplication(), "最多选择9个好友和群组");
                        }
                    }
                }
            }
        });

        // initData must run before any text change, because the watcher below calls
        // adapter.setData.
        initData();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchList.clear();
                if (charSequence != null) {
                    String chatText = charSequence.toString();
                    // Empty text restores the full sorted list; otherwise only names that start
                    // with the typed text are kept, so typing "Li" matches "Lily" but not "Ali".
                    if (charSequence.toString().equals("")) {
                        adapter.setData(mList);
                    } else {
                        // With no contacts loaded, a non-empty query leaves the list as it is.
                        if (mList.size() > 0) {
                            for (UserInfo user : mList) {
                                if (user.getName().startsWith(chatText)) {
                                    searchList.add(user);
                                }
                            }
                            adapter.setData(searchList);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 更新选择好友
     */
    private void updataJoinFriends(UserInfo user) {
        // check == 2 marks a selected entry. Any value other than 1 is treated as selected, so it
        // is set to 1 and the entry with the same id is removed; a value of 1 becomes 2 and the
        // user is appended.
        if (user.check != 1) {
            user.check = 1;
            // The loop stops right after the removal, so the list is never iterated again once it
            // has changed.
            for (UserInfo u : userList) {
                if (u.id == user.id) {
                    userList.remove(u);
                    break;
                }
            }
        } else {
            user.check = 2;
            userList.add(user);
        }
        // Updates the confirm label, the contact rows' checkmarks and the avatar strip, then
        // clears the search box, which puts the full list back through the watcher.
        refreshView();
        adapter.notifyDataSetChanged();
        mAdapter.refreshData(userList);
        // Scrolling to the item count scrolls to the end of the strip, so the newest pick stays in
        // view.
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount());
        search.setText("");
    }

    /**
     * The adapter starts empty; FriendsListTask fills it later through loadLocalContact.
     */
    private void initData() {
        List<UserInfo> contactList = new ArrayList<>();
        adapter = new GroupContactsAdapter(getApplication(), contactList);
        mListView.setAdapter(adapter);
        sidebar.setListView(mListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the group picker leaves the current picks unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RESULT_ZHUANFA_MESSAGE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList list = bundle.getParcelableArrayList("userList");
                        ChatMessage msg = (ChatMessage) bundle.getSerializable("ChatMessage");
                        // The group picker returns the full updated pick list, which replaces
                        // userList as a whole.
                        List<UserInfo> glist = (List<UserInfo>) list.get(0);
                        userList.clear();
                        userList = glist;
                        // All friend checkmarks are first reset to 1 (unselected). Those whose id
                        // is in the returned list are then set back to 2, and the matching
                        // userList entry is swapped for the mList instance so that both lists
                        // share one object per friend.
                        for (UserInfo user : mList) {
                            if (user.check == 2) {
                                user.check = 1;
                            }
                        }
                        if (mList.size() > 0) {
                            for (int i = 0; i < mList.size(); i++) {
                                for (int j = 0; j < userList.size(); j++) {
                                    if (mList.get(i).id.equals(userList.get(j).id)) {
                                        mList.get(i).check = 2;
                                        userList.set(j, mList.get(i));
                                    }

                                }
                            }
                        }

                        refreshView();
                        adapter.notifyDataSetChanged();
                        mAdapter.refreshData(userList);
                        recyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                    }
                }
                break;
        }
    }

    @OnClick({R.id.containerView, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.containerView:
                // Confirm only returns a result in the forward flow. It sends the picks, wrapped
                // the same way as the extras, together with the message being forwarded.
                if (type.equals("type_zhuanfa")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    ArrayList mlist = new ArrayList();
                    mlist.add(userList);
                    bundle.putParcelableArrayList("userList", mlist);
                    bundle.putSerializable("ChatMessage", msg);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The friend list is fetched again on every resume, including the return from the group
        // picker, so the selected flags are rebuilt from userList each time.
        new FriendsListTask(TASK_GET_FRIENDS_LIST).execute(getUserInfo().getToken());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private List<UserInfo> loadLocalContact(List<UserInfo> mList) {
        List<UserInfo> localContact = new ArrayList<>();
        // The section order sets the display order: "↑" first, then A to Z, then "#".
        final String[] sections = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z", "#"};
        // Each section makes one full pass over the list and keeps only the users whose initial
        // letter matches it. For example, initials B, A and # come out as A, B, #. A user whose
        // initial letter is in no section is dropped.
        for (int j = 0; j < sections.length; j++) {
            for (int i = 0; i < mList.size(); i++) {
                UserInfo user = mList.get(i);
                CommonUtil.setUserInitialLetter(user);
                if (sections[j].equals(user.getInitialLetter())) {
                    localContact.add(user);
                }
            }
        }
        // The sorted list is both shown and returned, and the caller stores the returned list as
        // mList.
        adapter.setData(localContact);
        return localContact;
    }

    public void refreshView() {
        // With three picks the button reads "确定(3)" and is enabled; with none it is disabled and
        // shows the plain label.
        if (userList.size() > 0) {
            menu.setEnabled(true);
            menu.setText("确定(" + userList.size() + ")");
        } else {
            menu.setEnabled(false);
            menu.setText("确定");
        }
    }

    /**
     * Shows the avatar of each pick in the strip; tapping an avatar removes that pick.
     */
    public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserInfo> datas = new ArrayList<>();

        /**
         * A null list keeps the empty default, so getItemCount returns 0 instead of failing.
         */
        public UserListAdapter(List<UserInfo> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        public void refreshData(List<UserInfo> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.view_image_item, null);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfo user = datas.get(position);
            String icon = user.icon;
            GlideLoader.LoderAvatar(getApplication(), icon, itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Handles a tap on one avatar in the strip; the item's position is looked up at click time
         * with getAdapterPosition.
         */
        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                UserInfo user = datas.get(getAdapterPosition());
                // Groups are not in mList, so they are removed from userList directly by id.
                // Friends go through updataJoinFriends, which deselects them because their check
                // is 2.
                if (user.type.equals("group")) {
                    if (userList.size() > 0) {
                        // only refresh when the group was actually selected
                        for (UserInfo u : userList) {
                            if (u.id.equals(user.id)) {
                                userList.remove(u);
                                mAdapter.refreshData(userList);
                                recyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                                refreshView();
                                return;
                            }
                        }
                    }
                } else {
                    updataJoinFriends(user);
                }
            }
        }
    }

    /**
     * Runs the friend-list request in the background without a loading dialog; task chooses both
     * the request and how the response is parsed.
     */
    private class FriendsListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public FriendsListTask(int task) {
            super(ShareUserListActivity.this);
            this.task = task;
            this.setShowLoadingDialog(false);
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_GET_FRIENDS_LIST:
                    HashMap<String, String> values = new HashMap<>();

                    values.put("token", getUserInfo().getToken());

                    data = APIHttp.post("http://203.0.113.10:20030/friends/getFriendsList", values);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // The response is nested: the outer "success", then "data.success", then the
            // "data.data" array of users. If the outer flag is false, its "msg" is shown as a
            // toast.
            if (ResultManager.isOk(resultData)) {
                Log.d("ShareUserListActivity", "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_FRIENDS_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject obj = json.getJSONObject("data");
                                boolean succ = obj.getBoolean("success");
                                if (succ) {
                                    // mList becomes a new list, so a search result left on screen
                                    // no longer comes from the current mList.
                                    mList = new ArrayList<>();
                                    JSONArray array = obj.getJSONArray("data");
                                    int length = array.length();
                                    if (length > 0) {
                                        for (int i = 0; i < length; ++i) {
                                            UserInfo userInfo = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                                            // When a fetched friend's id matches a pick, that
                                            // friend is marked selected and replaces the pick, so
                                            // the row checkmark and the strip share one object.
                                            if (userList.size() > 0) {
                                                for (int j = 0; j < userList.size(); j++) {
                                                    if (userList.get(j).id.equals(userInfo.id)) {
                                                        userInfo.check = 2;
                                                        userList.set(j, userInfo);
                                                    }
                                                }
                                                mList.add(userInfo);
                                            } else {
                                                mList.add(userInfo);
                                            }
                                        }
                                    }
                                    // Sorting also pushes the list into the adapter, and
                                    // refreshView syncs the confirm label with the picks carried
                                    // over.
                                    mList = loadLocalContact(mList);
                                    refreshView();
                                }
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
