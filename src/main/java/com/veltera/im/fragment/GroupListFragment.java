/*
 * Shows the user's chat groups and opens a group chat when a row or its header area is tapped. The
 * arguments supply uid, token and type. Each onResume, and each RESULT_OK return for request code
 * 200, starts a ChatGroupTask that posts uid and token to one of two endpoints chosen by type. On
 * a successful reply the task parses the "data" array into GroupInfoEntity objects, stores them in
 * items and hands a copy to GroupAdapter. Each row then shows a three-column grid of member
 * avatars through its own UserListAdapter.
 */
package com.veltera.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功    能：群
 */

public class GroupListFragment extends BaseFragment {

    private static final String TAG = "ClubListFragment";
    /**
     * Task code passed to ChatGroupTask. Both doInBackground and onPostExecute switch on it, and
     * doInBackground returns null for any other code.
     */
    private static final int TASK_CLUB_LIST = 100;

    /**
     * Request code checked in onActivityResult. When it comes back with RESULT_OK, the group list
     * is reloaded.
     */
    private static final int RESULT_GROUP_CONTROL = 200;

    private ListView listView;
    private GroupAdapter myAdapter;

    private String uid;
    private String token;

    //0我加入的群，1系统的群
    private int type;

    /**
     * Holds the most recently parsed groups and is replaced by a new list on each successful load.
     * The row click listener indexes it by position, which matches GroupAdapter's rows because
     * setData adds them in the same order.
     */
    private List<GroupInfoEntity> items;

    /**
     * Reads the arguments before building the list. Without arguments, uid and token stay null and
     * type stays 0.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_list, null);
        Bundle args = getArguments();
        if (args != null) {
            this.uid = args.getString("uid");
            this.token = args.getString("token");
            this.type = args.getInt("type");
        }

        listView = (ListView) rootView.findViewById(R.id.listView);
        myAdapter = new GroupAdapter();
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Opens a group chat with the current user's id and icon from getUserInfo, plus
                // the tapped group's cgid and name.
                IMChatActivity.startChat(getActivity(), getUserInfo().getId(), getUserInfo().getIcon(), "group", items.get(position).cgid, items.get(position).name, "");
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here refreshes the list every time the fragment resumes, not only on first
        // creation.
        new ChatGroupTask(TASK_CLUB_LIST).execute(uid, token, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case RESULT_GROUP_CONTROL:
                    new ChatGroupTask(TASK_CLUB_LIST).execute(uid, token, type);
                    break;
            }

        }
    }

    /**
     * Loads the group list off the view code. The execute parameters must be the uid String, the
     * token String and the type Integer, in that order, because doInBackground casts them by
     * index.
     */
    private class ChatGroupTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        int task = -1;

        public ChatGroupTask(int task) {
            super(getActivity());
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            String url = null;
            switch (task) {
                case TASK_CLUB_LIST:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("uid", (String) params[0]);
                    values.put("token", (String) params[1]);

                    // A type of 0 selects the endpoint for groups the user has joined, and a type
                    // of 1 selects the full group list.
                    int type = ((Integer) params[2]).intValue();

                    if (type == 0) {
                        url = "http://203.0.113.10:20040/chat/myJoinChatGroup";
                    } else if (type == 1) {
                        url = "http://203.0.113.10:20040/chat/getChatGroupList";
                    }

                    data = APIHttp.post(url, values);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // The result passes through two checks. ResultManager.isOk judges the response, and
            // the body's own "success" flag decides between parsing and toasting the server's
            // "msg".
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_CLUB_LIST:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Builds a fresh list on each success. An empty "data" array gives
                                // an empty list, and setData then clears every row.
                                items = new ArrayList<>();

                                JSONArray array = json.getJSONArray("data");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        GroupInfoEntity clubItem = GroupInfoEntity.getInstanceFromJson(obj);
                                        items.add(clubItem);
                                    }
                                }
                                myAdapter.setData(items);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getActivity(), "" + msg);
                            }

                        } catch (JSONException e) {
                            // A parse error is only printed, so the rows from the previous load
                            // stay on screen.
                            e.printStackTrace();
                        }
                        break;

                }
            } else {
                ToastUtils.showShort(getActivity(), "访问出错");
            }

        }
    }

    public class GroupAdapter extends BaseAdapter {

        private List<GroupInfoEntity> datas = new ArrayList<>();

        public GroupAdapter() {

        }

        /**
         * A null argument leaves the current rows untouched. Otherwise the contents are replaced
         * with a copy of the given list and the view is redrawn.
         */
        public void setData(List<GroupInfoEntity> data) {
            if (data != null) {
                datas.clear();
                datas.addAll(data);

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflates a row only when no recycled view is offered. The ViewHolder is kept in
                // the view's tag so reused rows skip the findViewById lookups.
                convertView = getLayoutInflater(getArguments()).inflate(R.layout.view_chat_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.abvance = convertView.findViewById(R.id.abvance);
                viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
                viewHolder.icom = (ImageView) convertView.findViewById(R.id.icom);
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GroupInfoEntity item = datas.get(position);
            viewHolder.groupName.setText("" + item.name);
            // Resets the group icon to the default on every bind, so a recycled row never shows
            // another group's image.
            viewHolder.icom.setImageResource(R.mipmap.ic_head_default);

            // A new grid manager and member adapter are built on every bind, so recycled rows
            // never keep the previous group's members. With three columns, seven members fill rows
            // of 3, 3 and 1.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            viewHolder.recyclerView.setLayoutManager(layoutManager);

            UserListAdapter userListAdapter = new UserListAdapter();
            viewHolder.recyclerView.setAdapter(userListAdapter);
            userListAdapter.loadData(item.userInfos);

            // The listener is replaced on each bind so it captures the item for this position
            // rather than the row's earlier item.
            viewHolder.abvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMChatActivity.startChat(getActivity(), getUserInfo().getId(), getUserInfo().getIcon(), "group", item.cgid, item.name, "");
                }
            });
            return convertView;
        }

    }

    /**
     * Caches one row's views, looked up once when the row is inflated.
     */
    public static class ViewHolder {

        private View abvance;

        private RecyclerView recyclerView;

        private ImageView icom;
        private TextView groupName;

    }

    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserInfo> datas;

        public UserListAdapter() {
            datas = new ArrayList<>();
        }

        /**
         * A null list keeps the current (initially empty) list. Otherwise the caller's list
         * reference is kept as is, so later changes to item.userInfos show up here.
         */
        public void loadData(List<UserInfo> data) {
            if (data == null) return;
            this.datas = data;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater(getArguments()).inflate(R.layout.view_image_item, null);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfo item = datas.get(position);
            // Binds only the member's avatar, loading it from the user's icon into the item's
            // image view through GlideLoader.
            GlideLoader.LoderAvatar(getActivity(), item.getIcon(), itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Holds the icon and name views, found once per inflated grid cell.
         */
        private class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView name;

            public ItemHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.userName);
            }

        }

    }

}
