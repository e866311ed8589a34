/*
 * Lists the user's group chats and works in one of two modes chosen by the "type" extra: picking
 * up to nine forwarding targets, or opening a group chat straight away. On each resume a
 * background task fetches two group lists from the server into mList, marking any group already in
 * the incoming selection. The UI thread then hands mList to the adapter. Taps toggle selection
 * through updataJoinFriends, which keeps userList and each item's check flag in step, and the
 * confirm button returns userList to the caller wrapped the same way it arrived.
 */
package com.veltera.im.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.ChatGroupNewActivity;
import com.veltera.im.activity.CreateGroupActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.adapter.GroupContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends BaseActivity {

    private static final String TAG = "GroupListActivity";

    /**
     * Task code that GroupListTask switches on in both doInBackground and onPostExecute; any other
     * code makes the task return null and show nothing.
     */
    private static final int TASK_GET_GROUP_LIST = 100;

    private ListView mListView;
    private GroupContactsAdapter adapter;

    @BindView(com.welvorio.xq.teacher.R.id.containerView)
    TextView menu;

    @BindView(R.id.search_plate)
    View back;


    @BindView(R.id.textinput_counter)
    TextView title;

    /**
     * Holds the most recently created instance, the same pattern this class uses when it passes
     * CreateGroupActivity.activity and ChatGroupNewActivity.activity to finishActivity.
     */
    public static Activity activity;


    /**
     * Current selection in the order it was picked; its size drives the nine-item cap and the
     * count on the confirm button.
     */
    private List<UserInfo> userList = new ArrayList<>();

    /**
     * Groups shown in the list; filled on the background thread and handed to the adapter in
     * onPostExecute.
     */
    private List<UserInfo> mList = new ArrayList<>();

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        addActivity(this);
        ButterKnife.bind(this);
        activity = this;

        title.setText("选择群聊");
        menu.setText("确定");
        menu.setTextColor(getResources().getColor(R.color.theme_colorDark_green));


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            // In forwarding mode the caller's selection arrives as the first element of a
            // parcelable list, the same wrapping onClick builds when it returns the result.
            if (type.equals("type_zhuanfa")) {
                userList = (List) bundle.getParcelableArrayList("userList").get(0);
            } else if (type.equals("type_chat_group")) {
                // Chat mode has no confirm step, because a tap opens the chat directly.
                menu.setVisibility(View.GONE);
            }
        } else {
            // Without extras there is no mode, so the screen closes and returns before the list
            // and its listener are set up.
            GroupListActivity.this.onBackPressed();
            return;
        }
        mListView = (ListView) this.findViewById(R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final UserInfo user = adapter.getItem(position);

                if (type.equals("type_zhuanfa")) {
                    // With 8 picked, a tap can still add a ninth; with 9 picked, only items whose
                    // check is 2 (already selected) get through, so the tap can only deselect.
                    if (userList.size() < 9) {
                        updataJoinFriends(user);
                    } else {
                        if (user.check == 2) {
                            updataJoinFriends(user);
                        } else {
                            ToastUtils.showLong(getApplication(), "最多选择9个好友和群组");
                        }
                    }

                } else if (type.equals("type_chat_group")) {
                    // Finishes the creation screens through their static instances, starts the
                    // chat with the signed-in user and the tapped group, then finishes this
                    // screen.
                    GroupListActivity.this.finishActivity(CreateGroupActivity.activity);
                    GroupListActivity.this.finishActivity(ChatGroupNewActivity.activity);
                    IMChatActivity.startChat(GroupListActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "group", user.getId(), user.getName(), user.getIcon());
                    GroupListActivity.this.finish();
                }
            }
        });
        // Installs an empty adapter; the rows arrive later from GroupListTask started in onResume.
        initData();
    }

    private void updataJoinFriends(final UserInfo user) {

        // A check of 1 becomes 2 and the item is appended; any other value becomes 1 and the entry
        // with the same id is dropped.
        if (user.check != 1) {
            user.check = 1;

            // Matches by id rather than by reference. The break right after remove matters, since
            // carrying on the for-each after a removal would normally throw
            // ConcurrentModificationException.
            for (UserInfo u : userList) {
                if (TextUtils.equals(u.id, user.id)) {
                    userList.remove(u);
                    break;
                }
            }

        } else {
            user.check = 2;
            userList.add(user);
        }
        // Updates the confirm count first, then redraws the rows so the new check state shows.
        refreshView();
        adapter.notifyDataSetChanged();


    }

    private void initData() {
        List<UserInfo> contactList = new ArrayList<>();

        if (type.equals("type_zhuanfa")) {
            adapter = new GroupContactsAdapter(getApplication(), contactList);
        } else if (type.equals("type_chat_group")) {
            // Chat mode builds the adapter with an extra false argument; forwarding mode uses the
            // two-argument constructor.
            adapter = new GroupContactsAdapter(getApplication(), contactList, false);
        }
        mListView.setAdapter(adapter);
    }

    @OnClick({R.id.containerView, R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                GroupListActivity.this.onBackPressed();
                break;
            case R.id.containerView:
                if (type.equals("type_zhuanfa")) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();

                    // Wraps userList as the single element of a parcelable list, matching the
                    // get(0) read in onCreate.
                    ArrayList mlist = new ArrayList();
                    mlist.add(userList);

                    bundle.putParcelableArrayList("userList", mlist);
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);

                    // Backing out finishes the screen, delivering the RESULT_OK set just above.
                    GroupListActivity.this.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the token passed here is not read by doInBackground, which
        // takes credentials from getUserInfo.
        new GroupListTask(TASK_GET_GROUP_LIST).execute(getUserInfo().getToken());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs off the UI thread. It posts uid and token, and turns each returned group into a
     * UserInfo of type "group" appended to mList. A JSON error is only printed, so mList keeps
     * whatever was added before the error.
     */
    private ResultData createGroupData() {
        // Each load builds a new list, so a resume does not add the groups again.
        mList = new ArrayList<>();
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("uid", getUserInfo().getId());
        values.put("token", getUserInfo().getToken());

        ResultData data = APIHttp.post("http://203.0.113.1:20040/chat/getChatGroupList", values);
        if (ResultManager.isOk(data)) {
            Log.d(TAG, "onPostExecute: " + data.getData().toString());
            try {
                JSONObject json = new JSONObject(data.getData().toString());
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONArray array = json.getJSONArray("data");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            GroupInfoEntity clubItem = GroupInfoEntity.getInstanceFromJson(obj);
                            UserInfo userInfo = new UserInfo();
                            userInfo.setId(clubItem.cgid);
                            userInfo.setName(clubItem.name);
                            userInfo.setIcon(clubItem.icon);
                            userInfo.setType("group");

                            // A group already in the selection is shown checked (2) in forwarding
                            // mode and unchecked (0) in chat mode.
                            if (userList.size() > 0) {
                                for (int j = 0; j < userList.size(); j++) {
                                    if (userList.get(j).id.equals(userInfo.id)) {

                                        if (type.equals("type_zhuanfa")) {
                                            userInfo.check = 2;
                                        } else if (type.equals("type_chat_group")) {
                                            userInfo.check = 0;
                                        }
                                        // Replaces the selected entry with the displayed object,
                                        // so later taps change the check flag on the same instance
                                        // the adapter draws.
                                        userList.set(j, userInfo);

                                    }
                                }
                            }
                            mList.add(userInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The caller ignores this result; only joinGroupData's result decides whether the list is
        // shown.
        return data;
    }

    /**
     * Same parsing as createGroupData for the joined groups, but it appends to mList without
     * resetting it, so it must run after createGroupData.
     */
    public ResultData joinGroupData(){
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("uid", getUserInfo().getId());
        values.put("token", getUserInfo().getToken());

        ResultData data = APIHttp.post("http://203.0.113.1:20040/chat/myJoinChatGroup", values);
        if (ResultManager.isOk(data)) {
            Log.d(TAG, "onPostExecute: " + data.getData().toString());
            try {
                JSONObject json = new JSONObject(data.getData().toString());
                boolean success = json.getBoolean("success");
                if (success) {
                    JSONArray array = json.getJSONArray("data");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            GroupInfoEntity clubItem = GroupInfoEntity.getInstanceFromJson(obj);
                            UserInfo userInfo = new UserInfo();
                            userInfo.setId(clubItem.cgid);
                            userInfo.setName(clubItem.name);
                            userInfo.setIcon(clubItem.icon);
                            userInfo.setType("group");

                            if (userList.size() > 0) {
                                for (int j = 0; j < userList.size(); j++) {
                                    if (userList.get(j).id.equals(userInfo.id)) {

                                        if (type.equals("type_zhuanfa")) {
                                            userInfo.check = 2;
                                        } else if (type.equals("type_chat_group")) {
                                            userInfo.check = 0;
                                        }
                                        userList.set(j, userInfo);

                                    }
                                }
                            }
                            mList.add(userInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Three picks show "确定(3)" with the button enabled; an empty selection shows plain "确定" and
     * disables it.
     */
    public void refreshView() {
        if (userList.size() > 0) {
            menu.setEnabled(true);
            menu.setText("确定(" + userList.size() + ")");
        } else {
            menu.setEnabled(false);
            menu.setText("确定");
        }

    }

    /**
     * 获取群聊列表
     */
    private class GroupListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        /**
         * Starts at -1, which matches no case until the constructor sets it.
         */
        private int task = -1;

        public GroupListTask(int task) {
            super(GroupListActivity.this);
            this.task = task;
            this.setShowLoadingDialog(false);
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_GET_GROUP_LIST:

                    // Order matters: createGroupData starts a fresh mList, and joinGroupData then
                    // adds to it.
                    createGroupData();
                    data = joinGroupData();

                    break;
                default:
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // If the second request fails, the adapter keeps its previous rows even though mList
            // was rebuilt in the background.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_GROUP_LIST:
                        // Hands the combined list to the adapter on the UI thread, then refreshes
                        // the count, since userList may have changed during marking.
                        adapter.setData(mList);
                        refreshView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
