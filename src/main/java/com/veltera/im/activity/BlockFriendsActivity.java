/*
 * Lists the friends the user blocked and lets each one be restored. A single AsyncTask class,
 * BlockTask, makes both server calls and chooses between them by its task code.
 * TASK_GET_BLOCK_LIST fills mList from the reply. TASK_RESTORE_FRIEND posts one friend's id and,
 * on success, removes that friend from the local blacklist table and from mList. Each task shows
 * the loading dialog while it runs. After either task succeeds, the adapter is refreshed and the
 * empty view is shown when mList has no entries.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单: the friends I blocked, each with a button that takes it off the list.
 */
public class BlockFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Task codes for BlockTask. Any code other than TASK_GET_BLOCK_LIST is handled as a restore.
     */
    private static final int TASK_GET_BLOCK_LIST = 100;
    private static final int TASK_RESTORE_FRIEND = 200;

    private View emptyView;
    private BlockAdapter adapter;
    /**
     * Shared by BlockAdapter and BlockTask, and changed only in onPostExecute, on the UI thread.
     */
    private List<UserInfo> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_friends);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("黑名单");
        findViewById(R.id.back).setOnClickListener(this);
        emptyView = findViewById(R.id.emptyView);
        adapter = new BlockAdapter();
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // Runs without params, because the list request needs only the token.
        new BlockTask(TASK_GET_BLOCK_LIST).execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    private class BlockTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task;
        /**
         * The friend being restored, set in doInBackground and read in onPostExecute; it stays
         * unset for the list task.
         */
        private UserInfo user;

        public BlockTask(int task) {
            super(BlockFriendsActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            HashMap<String, String> values = new HashMap<>();
            values.put("token", getUserInfo().getToken());
            if (task == TASK_GET_BLOCK_LIST) {
                return APIHttp.post(APIUrls.URL_POST_FRIENDS_GET_BLOCKLIST, values);
            }
            // A restore task must be executed with the friend's UserInfo as its first param, which
            // is what the row's restore button passes.
            user = (UserInfo) params[0];
            values.put("friendId", user.getId());
            return APIHttp.post(APIUrls.URL_POST_FRIENDS_RESTORE_FRIENDS, values);
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A failed request shows a generic error toast, and a reply with success false shows
            // the server's msg; in both cases the list is left unchanged.
            if (!ResultManager.isOk(resultData)) {
                ToastUtils.showShort(getApplication(), "访问出错");
                return;
            }
            try {
                JSONObject json = new JSONObject(resultData.getData().toString());
                if (!json.getBoolean("success")) {
                    ToastUtils.showShort(getApplication(), json.getString("msg"));
                    return;
                }
                if (task == TASK_GET_BLOCK_LIST) {
                    JSONArray data = json.getJSONArray("data");
                    // Cleared before the refill so a reload replaces the list instead of appending
                    // to it.
                    mList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        // optJSONObject gives null for an entry that is not a JSON object, and
                        // that null is passed on to getInstanceFromJson.
                        mList.add(UserInfo.getInstanceFromJson(data.optJSONObject(i)));
                    }
                } else {
                    // The pair of the user's id and the friend's id is also removed from the local
                    // blacklist table.
                    DBManager.getInstance().getBlacklist().deleteThread(getUserInfo().getId(), user.getId());
                    // The row passed in the same instance it took from mList, so that object is
                    // the one removed.
                    mList.remove(user);
                    ToastUtils.showShort(getApplication(), "已移出黑名单");
                }
                adapter.notifyDataSetChanged();
                // Runs for both tasks, so the empty view appears as soon as the last friend is
                // restored.
                emptyView.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                // A malformed reply is only logged; the list and the empty view keep their
                // previous state.
                e.printStackTrace();
            }
        }
    }

    private class BlockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so every bind resets the name, the avatar and the restore
                // listener for the current position.
                convertView = getLayoutInflater().inflate(R.layout.row_block_friend_item, parent, false);
            }
            final UserInfo user = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(user.getName());
            GlideLoader.LoderAvatar(getApplication(), user.getIcon(), (ImageView) convertView.findViewById(R.id.avatar));
            convertView.findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap starts its own task, with its own loading dialog.
                    new BlockTask(TASK_RESTORE_FRIEND).execute(user);
                }
            });
            return convertView;
        }
    }
}
