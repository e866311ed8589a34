/*
 * Lets the user pick one person from a list and returns that person to the calling screen as the
 * activity result. The list is either the current user's friends or the members of a group other
 * than the current user, depending on the "userType" extra. onCreate binds the views and calls
 * initView, which calls initData to start a FriendsListTask. The task's onPostExecute parses the
 * response and passes the users through loadLocalContact, which orders them by initial letter,
 * shows them and stores them in mList. The search box then filters mList into searchList by name
 * prefix and hands one of the two lists to the adapter.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.adapter.ContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.view.Sidebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class FriendListActivity extends BaseActivity {

    private static final String TAG = "FriendListActivity";


    @BindView(R.id.ll_back)
    Sidebar sidebar;
    @BindView(R.id.media)
    ListView mListView;
    private ContactsAdapter adapter;
    @BindView(R.id.search_plate)
    View back;
    @BindView(R.id.record_btn)
    EditText search;
    @BindView(R.id.video_container_play)
    View rlView;
    @BindView(R.id.textinput_counter)
    TextView title;

    private String userType;
    /**
     * Task codes passed to FriendsListTask; each one selects both the request sent in
     * doInBackground and the parser used in onPostExecute.
     */
    private static final int TASK_GET_MY_FRIENDS_LIST = 100;//我的好友FriendsListTask
    private static final int TASK_GET_GROUP_FRIENDS_LIST = 200;//群成员列表
    /**
     * Full, letter-ordered result of the last load; searchList holds the filtered subset while the
     * search box has text.
     */
    private List<UserInfo> mList = new ArrayList<>();
    private List<UserInfo> searchList = new ArrayList<>();

    private String cgid;
    private GroupInfoEntity groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        addActivity(this);
        ButterKnife.bind(FriendListActivity.this);
        initView();

    }


    private void initView() {
        title.setText("选择好友");
        // The empty header occupies list position 0, so every row's list position is one more than
        // its adapter index, which is why the click handler subtracts 1.
        mListView.addHeaderView(new View(FriendListActivity.this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfo", userInfo);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The chosen user goes back under the key "userInfo" with RESULT_OK, and leaving
                // through onBackPressed delivers it to the caller.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
        initData();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds searchList from scratch, so results never accumulate
                // across edits; the adapter is given this same list object every time.
                searchList.clear();
                if (s != null) {
                    String chatText = s.toString();
                    // Clearing the box restores the full mList instead of filtering it.
                    if (s.toString().equals("")) {
                        adapter.setData(mList);
                    } else {
                        // While nothing has loaded yet, typing leaves whatever the adapter already
                        // shows.
                        if (mList.size() > 0) {
                            for (UserInfo userInfo : mList) {
                                // The match is a case-sensitive prefix test: "Li" keeps "Lisa" but
                                // not "lisa" or "Ali".
                                if (userInfo.getName().startsWith(chatText)) {
                                    searchList.add(userInfo);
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
     * The adapter starts with an empty list so the ListView has an adapter before the network
     * result arrives; the loaded users are supplied later through setData.
     */
    private void initData() {
        List<UserInfo> contactList = new ArrayList<>();
        adapter = new ContactsAdapter(FriendListActivity.this.getApplication(), contactList);
        mListView.setAdapter(adapter);
        sidebar.setListView(mListView);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userType = bundle.getString("userType");
            // "type_my_user" loads friends with no parameters, while "type_group_user" also reads
            // "cgid" and passes it as the task's first parameter. With no extras, or any other
            // type, no task runs and the list stays empty.
            if (userType.equals("type_my_user")) {
                new FriendsListTask(TASK_GET_MY_FRIENDS_LIST).execute();
            } else if (userType.equals("type_group_user")) {
                cgid = bundle.getString("cgid");
                new FriendsListTask(TASK_GET_GROUP_FRIENDS_LIST).execute(cgid);
            }
        }

    }


    /**
     * Orders users into the 28 label groups in array order by scanning the whole input once per
     * label, so the cost is 28 × n comparisons. For example, users with initials "C", "A" and "#"
     * come out as A, C, #. A user whose initial letter matches none of the labels is dropped. The
     * result is pushed to the adapter and also returned, so callers can keep it in mList.
     */
    private List<UserInfo> loadLocalContact(List<UserInfo> list) {
        List<UserInfo> userList = new ArrayList<>();
        String[] arr = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        for (int i = 0; i < arr.length; i++) {
            for (int j = 0; j < list.size(); j++) {
                UserInfo entity = list.get(j);
                // The initial letter is set on the entity just before comparing, so the input does
                // not need letters assigned beforehand.
                CommonUtil.setUserInitialLetter(entity);
                if (arr[i].equals(entity.getInitialLetter())) {
                    userList.add(entity);
                }
            }
        }
        adapter.setData(userList);
        return userList;
    }

    /**
     * One task instance handles one request type, fixed by the code given to the constructor. A
     * code other than the two constants makes doInBackground return null.
     */
    private class FriendsListTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public FriendsListTask(int task) {
            super(FriendListActivity.this, getString(R.string.str_loading_wait));
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData resultData = null;
            switch (task) {
                case TASK_GET_MY_FRIENDS_LIST:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", getUserInfo().getToken());
                    resultData = APIHttp.post("http://203.0.113.10:20030/friends/getFriendsList", map);

                    break;
                case TASK_GET_GROUP_FRIENDS_LIST:
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("token", getUserInfo().getToken());
                    // The group id arrives as the first execute() argument and is cast back to
                    // String here.
                    map2.put("cgid", (String) params[0]);
                    resultData = APIHttp.post("http://203.0.113.10:20040/chat/loadChatGroupInfo", map2);
                    break;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            // The superclass handler runs first, before any result handling.
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                // This view is shown whenever the transport result is OK, even if the JSON later
                // reports failure or fails to parse.
                rlView.setVisibility(View.VISIBLE);
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_MY_FRIENDS_LIST:
                        try {
                            // The friends response is nested: an outer "success", then a "data"
                            // object with its own "success", and then a "data" array of users.
                            JSONObject obj = new JSONObject(resultData.getData().toString());
                            boolean success = obj.getBoolean("success");
                            if (success) {
                                JSONObject dataObj = obj.getJSONObject("data");
                                boolean success1 = dataObj.getBoolean("success");
                                if (success1) {
                                    JSONArray data = dataObj.getJSONArray("data");
                                    int length = data.length();
                                    if (length > 0) {
                                        for (int i = 0; i < length; i++) {
                                            UserInfo userInfo = UserInfo.getInstanceFromJson(data.optJSONObject(i));
                                            // New users are appended to mList before sorting, and
                                            // the sorted copy then replaces mList.
                                            mList.add(userInfo);
                                        }
                                    }
                                    mList= loadLocalContact(mList);
                                }
                            } else {
                                String msg = obj.getString("msg");
                                // When the outer "success" is false, the server's "msg" is shown
                                // as a toast. When only the inner one is false, nothing is shown.
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed, so the list keeps its previous
                            // contents.
                            e.printStackTrace();
                        }
                        break;
                    case TASK_GET_GROUP_FRIENDS_LIST:
                        try {
                            JSONObject obj = new JSONObject(resultData.getData().toString());
                            boolean success = obj.getBoolean("success");
                            if (success) {
                                JSONObject data = obj.getJSONObject("data");
                                groupInfo = GroupInfoEntity.getInstanceFromJsonInfn(data);
                                List<UserInfo> userInfoList = new ArrayList<>();
                                // Members are listed only when the group has more than one. For
                                // example, a group of 3 that includes the current user shows the
                                // other 2. A group of 1 leaves mList and the list unchanged.
                                if(groupInfo.userInfos.size()>1){
                                    for (UserInfo userInfo : groupInfo.userInfos) {
                                        // The current user is matched by id and left out, so a
                                        // user cannot pick themselves.
                                        if (!userInfo.getId().equals(getUserInfo().getId())) {
                                            userInfoList.add(userInfo);
                                        }
                                    }
                                    mList = loadLocalContact(userInfoList);
                                }
                            } else {
                                String msg = obj.getString("msg");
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


    /**
     * Only the view with id back is handled; clicks from any other view fall to the empty default.
     */
    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
