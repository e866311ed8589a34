/*
 * A contact picker screen that, depending on the "type" extra, creates a group chat, adds people
 * to an existing group, removes members, or returns the picks to the caller for type_zhuanfa.
 * onCreate reads the extras and sets the titles. initData then builds the list either from the
 * group's own members (type_exit) or from a FriendsListTask fetch, whose onPostExecute fills mList
 * through loadLocalContact. Tapping a row runs updataJoinFriends, which rebuilds userList and
 * selectUids; this shared selection state is what the confirm branch of onClick sends to the
 * server. After a successful create or join, a notice message is saved and broadcast before the
 * screen finishes.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.share.GroupListActivity;
import com.veltera.im.adapter.GroupContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.GroupSidebar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群聊
 */
public class CreateGroupActivity extends BaseActivity {

    /**
     * Set to the current instance in onCreate; because it is static, that instance stays reachable
     * from outside the activity afterward.
     */
    public static Activity activity;
    private static final String TAG = "ContactsFragment";
    /**
     * Task codes used by FriendsListTask; doInBackground and onPostExecute both switch on the same
     * value, so each code must stay distinct.
     */
    private static final int TASK_GET_FRIENDS_LIST = 100;
    private static final int TASK_CREATE_GROUP = 200;
    private static final int TASK_EXIT_GROUP = 300;
    private static final int TASK_JOIN_GROUP = 400;
    private static final int RESULT_CHAT_GROUP = 100;
    private ChatMessage msg;
    private GroupContactsAdapter adapter;
    /**
     * Full contact list, shown whenever the search box is empty; it is replaced by the sorted list
     * returned from loadLocalContact, so its order is the sidebar section order.
     */
    private List<UserInfo> mList = new ArrayList<>();

    private GroupInfoEntity groupInfo;
    private ListView mListView;
    private GroupSidebar sidebar;
    /**
     * One of type_group, type_join, type_exit or type_zhuanfa; it picks the title, where initData
     * gets its users and what the confirm button does.
     */
    private String type;
    private String cgid;
    /**
     * Join-verification setting, read only for type_join; "0" lets a non-owner add members
     * directly, and any other value sends them through setCheckJoinDialog.
     */
    private String check;
    /**
     * Ids of the checked users joined by commas in mList order, or null when none are checked;
     * sent as the uids parameter of the create, join and exit requests.
     */
    private String selectUids;


    /**
     * Group name input, made visible only for type_group and read when the confirm button is
     * pressed.
     */
    @BindView(com.welvorio.xq.baselib.R.id.emptyView)
    EditText groupName;
    /**
     * Confirm button in the title bar; updataJoinFriends enables it and shows the selection count
     * while at least one user is checked.
     */
    @BindView(com.welvorio.xq.teacher.R.id.containerView)
    TextView menu;
    @BindView(R.id.search_plate)
    View back;
    @BindView(R.id.textinput_counter)
    TextView title;
    @BindView(com.welvorio.xq.baselib.R.id.record_times)
    View rlUser;
    /**
     * Link to the group list screen, made visible only for type_group.
     */
    @BindView(com.welvorio.xq.baselib.R.id.userAvatar)
    TextView groupLiset;
    /**
     * Filter box; every text change re-filters mList by name prefix.
     */
    @BindView(com.welvorio.xq.baselib.R.id.record_btn)
    EditText search;

    /**
     * Horizontal strip showing the avatars of the checked users, fed by mAdapter.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private UserListAdapter mAdapter;
    /**
     * Reused for every search: it is cleared at the start of each text change and then refilled
     * with the matches.
     */
    private List<UserInfo> searchList = new ArrayList<>();
    /**
     * Checked users collected by the latest updataJoinFriends call, and null until the first row
     * tap; used for the avatar strip, the notice messages and the type_zhuanfa result.
     */
    private List<UserInfo> userList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        addActivity(this);
        ButterKnife.bind(this);
        activity = this;
        menu.setTextColor(getResources().getColor(R.color.theme_colorDark_green));
        // With no extras there is no type to set up from, so the screen is closed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            cgid = bundle.getString("cgid");
            groupInfo = (GroupInfoEntity) bundle.getSerializable("groupInfo");
            // Whenever extras exist, type must be present, because equals is called on it directly
            // here and again in initData and onClick.
            if (type.equals("type_group")) {
                title.setText("发起群聊");
                menu.setText("确定");
                groupName.setVisibility(View.VISIBLE);
                groupLiset.setVisibility(View.VISIBLE);
            } else if (type.equals("type_join")) {
                title.setText("选择联系人");
                menu.setText("确定");
                // Only type_join reads check; onClick consults it later when the user confirms.
                check = bundle.getString("check");
            } else if (type.equals("type_exit")) {
                title.setText("聊天成员");
                menu.setText("删除");
            } else if (type.equals("type_zhuanfa")) {
                // The message is kept only so onClick can hand it back in the result intent.
                msg = (ChatMessage) bundle.getSerializable("ChatMessage");
                title.setText("选择");
                menu.setText("确定");
            }
        } else {
            onBackPressed();
        }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new UserListAdapter();
        linearLayoutManager = new LinearLayoutManager(getApplication());
        // Horizontal orientation makes the selected avatars line up in a single scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        sidebar = (GroupSidebar) findViewById(R.id.sidebar);
        mListView = (ListView) findViewById(R.id.list);


        // The header and footer take list positions 0 and count+1, which is why the click handler
        // shifts positions by one.
        View headView = LayoutInflater.from(getApplication()).inflate(R.layout.item_contact_list_header, null);
        View footerView = LayoutInflater.from(getApplication()).inflate(R.layout.item_contact_list_footer, null);
        headView.findViewById(R.id.header).setVisibility(View.GONE);


        mListView.addHeaderView(headView);
        mListView.addFooterView(footerView);

        // Row taps toggle selection; the adapter index is the list position minus the header.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and positions above getCount() belong to the footer;
                // with 5 contacts, only positions 1 to 5 map to items 0 to 4.
                if (!(position == 0) && position <= adapter.getCount()) {
                    UserInfo user = adapter.getItem(position - 1);
                    updataJoinFriends(user);
                }
            }
        });
        // Must run after mListView and sidebar are looked up, since initData attaches the adapter
        // and the sidebar to the list.
        initData();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying searchList first keeps matches from the previous query from lingering.
                searchList.clear();
                if (s != null) {
                    String chatText = s.toString();
                    // An empty query restores the full list; this is also the branch that runs
                    // after updataJoinFriends clears the box.
                    if (s.toString().equals("")) {
                        adapter.setData(mList);
                    } else {
                        // The match is a case-sensitive prefix test on the display name: query
                        // "Li" keeps "Lina" but not "lina". When mList is empty, the adapter is
                        // left unchanged.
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
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Flips the tapped user's check between 1 and 2, where 2 means selected. It then rescans all
     * of mList to rebuild userList and selectUids from scratch instead of patching them, so the
     * selection order always follows list order.
     */
    private void updataJoinFriends(UserInfo user) {
        userList = new ArrayList<>();
        if (user.check == 1) {
            user.check = 2;
        } else {
            user.check = 1;
        }
        // The first checked id starts the string and later ones are appended with a comma:
        // checking ids 7 and 9 gives "7", then "7,9".
        String uids = null;
        int selectedCount = 0;
        for (UserInfo u : mList) {
            if (u.check == 2) {
                selectedCount++;
                if (selectedCount == 1) {
                    uids = u.id;
                } else {
                    uids += "," + u.id;
                }
                userList.add(u);
            }
        }
        selectUids = uids;
        // The button is enabled and shows the count only while something is checked; with 2
        // checked it reads the confirm text followed by "(2)".
        if (selectedCount > 0) {
            menu.setEnabled(true);
            menu.setText("确定" + "(" + selectedCount + ")");
        } else {
            menu.setEnabled(false);
            menu.setText("确定");
        }

        // Needed because check was changed on an item the list adapter displays.
        adapter.notifyDataSetChanged();
        // The strip gets the new userList instance, which is rebuilt on every tap.
        mAdapter.refreshData(userList);
        // Scrolls toward the end of the strip; because the strip follows mList order, the newest
        // pick is not always the last avatar.
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount());

        // Clearing the box fires onTextChanged with empty text, which puts the full mList back so
        // later taps index the unfiltered list.
        search.setText("");
    }


    /**
     * Attaches an empty adapter and connects the sidebar before any data arrives, so later setData
     * calls only swap the contents.
     */
    private void initData() {

        List<UserInfo> contactList = new ArrayList<>();
        adapter = new GroupContactsAdapter(getApplication(), contactList);
        mListView.setAdapter(adapter);
        sidebar.setListView(mListView);

        // Removal candidates are the group's members minus the current user, matched by id. If the
        // group has one member or fewer, nothing is loaded and the list stays empty.
        if (type.equals("type_exit")) {
            List<UserInfo> list = new ArrayList<>();
            if (groupInfo.userInfos.size() > 1) {
                for (UserInfo user : groupInfo.userInfos) {
                    if (!user.getId().equals(getUserInfo().getId())) {
                        list.add(user);
                    }
                }
                mList = loadLocalContact(list);
            }
        } else {
            // Every other type loads friends asynchronously; the token passed here is not used,
            // because the task reads the token again itself.
            new CreateGroupActivity.FriendsListTask(TASK_GET_FRIENDS_LIST).execute(getUserInfo().getToken());
        }
    }

    @OnClick({R.id.containerView, R.id.groupLiset, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.containerView:
                // Creating requires a non-blank, trimmed group name; otherwise a toast is shown
                // and no request is sent.
                if (type.equals("type_group")) {
                    String name = groupName.getText().toString().trim();
                    if (!CommonUtil.isBlank(name)) {
                        new CreateGroupActivity.FriendsListTask(TASK_CREATE_GROUP).execute(name, selectUids);
                    } else {
                        ToastUtils.showShort(getApplication(), "群聊名称不能为空");
                    }
                } else if (type.equals("type_join")) {
                    // The group owner, matched by groupInfo.uid, adds members directly; anyone
                    // else depends on the check setting.
                    if (getUserInfo().getId().equals(groupInfo.uid)) {
                        new CreateGroupActivity.FriendsListTask(TASK_JOIN_GROUP).execute(cgid, selectUids);
                    } else {
                        if (check.equals("0")) {
                            new CreateGroupActivity.FriendsListTask(TASK_JOIN_GROUP).execute(cgid, selectUids);
                        } else {
                            setCheckJoinDialog();
                        }
                    }

                } else if (type.equals("type_exit")) {
                    // Sends the checked members' ids for removal from the group.
                    new CreateGroupActivity.FriendsListTask(TASK_EXIT_GROUP).execute(cgid, selectUids);
                } else if (type.equals("type_zhuanfa")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The selection list is put as the single element of another list before going
                    // into the bundle, so a receiver reading "userList" gets a one-element list
                    // whose element is userList.
                    ArrayList mlist = new ArrayList<>();
                    mlist.add(userList);
                    bundle.putParcelableArrayList("userList", mlist);
                    bundle.putSerializable("ChatMessage", msg);
                    intent.putExtras(bundle);
                    // RESULT_OK together with the picks and the message is returned to the caller
                    // before the screen closes.
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }

                break;

            case R.id.groupLiset:
                // Opens the group list screen with type type_chat_group.
                Intent intent = new Intent(this, GroupListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "type_chat_group");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 对方设置需要验证才可以添加群聊
     */
    private void setCheckJoinDialog() {

        // show() comes before window.setContentView so the custom layout replaces the dialog's
        // default content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        // Clearing these flags lets the text field in the custom layout take focus and receive the
        // soft keyboard, which SOFT_INPUT_STATE_VISIBLE then asks to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        window.setContentView(R.layout.view_group_checkjoin_dialog_alert);
        // Declared final because the send listener reads the typed note when it is clicked.
        final TextView content = (TextView) window.findViewById(R.id.content);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView sendMsg = (TextView) window.findViewById(R.id.sendMsg);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The message is built and broadcast on a new thread; userList, groupInfo and the
                // trimmed note text are read when that thread runs.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendCheckJoinMessage(userList, groupInfo.cgid, groupInfo.name, groupInfo.icon, groupInfo.uid, content.getText().toString().trim());
                    }
                });
                thread.start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Orders users by section. For each of the 28 labels in turn, it scans the whole input and
     * appends users whose initial letter equals that label, so users keep their input order within
     * a section. Initials that are B then A come out A then B. A user whose initial matches no
     * label is left out. The initial letter is recomputed on every pass, and the result is also
     * pushed to the list adapter.
     */
    private List<UserInfo> loadLocalContact(List<UserInfo> mList) {
        List<UserInfo> localContact = new ArrayList<>();
        String[] sections = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        for (int j = 0; j < sections.length; j++) {
            for (int i = 0; i < mList.size(); i++) {
                UserInfo user = mList.get(i);
                CommonUtil.setUserInitialLetter(user);
                if (sections[j].equals(user.getInitialLetter())) {
                    localContact.add(user);
                }
            }
        }
        adapter.setData(localContact);
        return localContact;
    }

    /**
     * One AsyncTask class covering four server calls; the code given to the constructor selects
     * both the request in doInBackground and the parsing in onPostExecute. A fresh instance is
     * made for each call, since an AsyncTask can be executed only once.
     */
    private class FriendsListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public FriendsListTask(int task) {
            super(CreateGroupActivity.this);
            this.task = task;
        }

        private String uids;

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            // The params depend on the task: create takes name then uids, while exit and join take
            // cgid then uids.
            switch (task) {
                case TASK_GET_FRIENDS_LIST:
                    // The friends request ignores params and takes the token from the current
                    // user.
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    data = APIHttp.post("http://203.0.113.10:20030/friends/getFriendsList", values);
                    break;
                case TASK_CREATE_GROUP:
                    HashMap<String, String> values1 = new HashMap<>();
                    values1.put("token", getUserInfo().getToken());
                    values1.put("name", (String) params[0]);
                    values1.put("uids", (String) params[1]);
                    Log.d(TAG, "doInBackground: " + params[1]);
                    data = APIHttp.post("http://203.0.113.10:20040/chat/createChatGroup", values1);
                    break;

                case TASK_EXIT_GROUP:
                    HashMap<String, String> values3 = new HashMap<>();
                    values3.put("token", getUserInfo().getToken());
                    values3.put("cgid", (String) params[0]);
                    values3.put("uids", (String) params[1]);
                    data = APIHttp.post("http://203.0.113.10:20040/chat/exitUserList", values3);
                    break;
                case TASK_JOIN_GROUP:
                    HashMap<String, String> values4 = new HashMap<>();
                    values4.put("token", getUserInfo().getToken());
                    values4.put("cgid", (String) params[0]);
                    values4.put("uids", (String) params[1]);
                    uids = (String) params[1];
                    data = APIHttp.post("http://203.0.113.10:20040/chat/joinChatGroup", values4);
                    break;
            }
            return data;
        }


        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Responses are parsed only when ResultManager.isOk accepts them; otherwise nothing
            // happens beyond the superclass handling.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_FRIENDS_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // The friends response is nested: an outer success flag, then a data
                            // object with its own success flag and a data array. Both flags must
                            // be true for the list to be replaced.
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject obj = json.getJSONObject("data");
                                boolean succ = obj.getBoolean("success");
                                if (succ) {
                                    mList = new ArrayList<>();
                                    JSONArray array = obj.getJSONArray("data");
                                    int length = array.length();
                                    if (length > 0) {
                                        // For type_join, friends already in groupInfo.userInfos
                                        // are left out by id comparison, so only people not yet in
                                        // the group can be picked.
                                        if (type.equals("type_join")) {
                                            for (int i = 0; i < length; i++) {
                                                UserInfo userInfo = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                                                if (groupInfo.userInfos.size() > 0) {
                                                    boolean notInGroup = true;
                                                    for (UserInfo user : groupInfo.userInfos) {
                                                        if (user.getId().equals(userInfo.getId())) {
                                                            notInGroup = false;
                                                        }
                                                    }
                                                    if (notInGroup) {
                                                        mList.add(userInfo);
                                                    }
                                                } else {
                                                    mList.add(userInfo);
                                                }

                                            }
                                        } else {
                                            for (int i = 0; i < length; i++) {
                                                UserInfo userInfo = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                                                mList.add(userInfo);
                                            }
                                        }

                                    }
                                    // Even an empty array goes through loadLocalContact, which
                                    // then shows an empty list.
                                    mList = loadLocalContact(mList);
                                }
                            } else {
                                // When the outer success flag is false, the server's msg text is
                                // shown as a toast.
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_CREATE_GROUP:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // optString returns an empty string for a missing key instead of
                            // throwing, so only malformed JSON reaches the catch.
                            String groupId = json.optString("groupId");
                            String name = json.optString("name");
                            String icon = json.optString("icon");
                            // The notice is saved and broadcast before the new group's chat screen
                            // opens and this screen finishes.
                            sendNoticeMessage(userList, groupId, name, icon);
                            setResult(RESULT_OK);
                            IMChatActivity.startChat(CreateGroupActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "group", groupId, name, icon);
                            finish();
                            ToastUtils.showShort(getApplication(), "创建群聊成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_EXIT_GROUP:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            // Only a true success flag closes the screen with RESULT_OK; otherwise
                            // the server message is shown and the selection stays as it is.
                            boolean success = json.getBoolean("success");
                            if (success) {
                                setResult(RESULT_OK);
                                finish();
                                ToastUtils.showShort(getApplication(), "删除成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_JOIN_GROUP:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // The join notice uses the existing group's id, name and icon from
                                // groupInfo, with userList as the invited members.
                                sendNoticeMessage(userList, groupInfo.cgid, groupInfo.name, groupInfo.icon);
                                setResult(RESULT_OK);
                                finish();
                                ToastUtils.showShort(getApplication(), "添加成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                }
            }
        }
    }

    /**
     * Builds a group notice from the current user to the group that names the invited users, saves
     * it through IMChatManager and then broadcasts it.
     */
    private void sendNoticeMessage(List<UserInfo> userList, String cgid, String cgname, String cgicon) {
        ChatMessage cm = new ChatMessage();
        String userNames = "";
        // Each name is followed by a comma, and the last comma is removed below: users x and y
        // give "x,y", and an empty list leaves an empty string.
        for (UserInfo user : userList) {
            userNames = userNames + user.getName() + ",";
        }
        // drop the trailing comma
        if (userNames.length() > 0) {
            userNames = userNames.substring(0, userNames.length() - 1);
        }

        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(cgid);
        cm.setTousernick(cgname);
        cm.setAvatar(cgicon);
        // The formatted local time is also the input from which clientId is derived, so two
        // notices sent in the same second share the same time string.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cm.setTime(df.format(new Date()));
        String clientId = CommonUtil.getStringToDate(cm.getTime());
        cm.setClientId(clientId);
        cm.setType("group");
        cm.setContentType("notice");
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());
        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        // The content is the inviter's name, the invitation text and then the joined names.
        cm.setContent(getUserInfo().getName() + "邀请" + userNames + "加入了群");

        // Saved locally first, then broadcast, so the notice exists in local storage when the
        // broadcast goes out.
        IMChatManager.getInstance(getApplication()).SaveChatMessage(cm);

        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
    }

    /**
     * Runs on the worker thread started by setCheckJoinDialog. It builds a check_join group
     * message whose extra JSON carries the requester, the invitees' ids joined by commas, the
     * group owner's id as GMid, the typed note and state "0". Unlike sendNoticeMessage, it only
     * broadcasts without saving and then finishes the screen.
     */
    private void sendCheckJoinMessage(List<UserInfo> userList, String cgid, String cgname, String cgicon, String cguid, String content) {
        ChatMessage cm = new ChatMessage();

        String userIds = "";
        for (UserInfo user : userList) {
            userIds = userIds + user.getId() + ",";
        }
        // drop the trailing comma
        if (userIds.length() > 0) {
            userIds = userIds.substring(0, userIds.length() - 1);
        }

        Log.d(TAG, "sendNoticeMessage: userId " + userIds);


        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(cgid);
        cm.setTousernick(cgname);
        cm.setAvatar(cgicon);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cm.setTime(df.format(new Date()));
        String clientId = CommonUtil.getStringToDate(cm.getTime());
        cm.setClientId(clientId);
        cm.setType("group");
        cm.setContentType("check_join");
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());
        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        // The content states the invitee count from userList.size() rather than listing names.
        cm.setContent(getUserInfo().getName() + "想邀请" + userList.size() + "位朋友加入了群");
        JSONObject object = new JSONObject();
        try {
            object.put("uid", getUserInfo().getId());
            object.put("name", getUserInfo().getName());
            object.put("OtherList", userIds);
            object.put("GMid", cguid);
            object.put("info", content);
            object.put("state", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cm.setExtra(object.toString());
        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
        finish();
    }

    /**
     * Adapter for the horizontal avatar strip; it shows whatever list refreshData last received
     * and keeps a reference to that list rather than a copy.
     */
    public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserInfo> datas = new ArrayList<>();

        public UserListAdapter() {

        }

        /**
         * A null list is ignored, so the avatars shown before stay on screen.
         */
        public void refreshData(List<UserInfo> datas) {
            if (null != datas) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item view is inflated without a parent, so its root layout parameters from the
            // XML are not applied.
            View v = getLayoutInflater().inflate(R.layout.view_image_item, null);
            return new UserListAdapter.ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserListAdapter.ItemHolder itemHolder = (UserListAdapter.ItemHolder) holder;
            // Each item shows only the user's icon, loaded through GlideLoader into the holder's
            // image view.
            UserInfo user = datas.get(position);
            String icon = user.icon;
            GlideLoader.LoderAvatar(getApplication(), icon, itemHolder.icon);

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Holds the avatar ImageView looked up once when the item view is created.
         */
        private class ItemHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
            }
        }
    }
}
