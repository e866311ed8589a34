/*
 * Lists the signed-in user's group chats in up to two sections: groups they created and groups
 * they joined, each fetched from its own server endpoint. onCreate starts one background thread
 * that runs the created-groups load and then the joined-groups load, so a created section, when
 * present, always comes before a joined one. Each load parses the JSON reply into a GroupClassify,
 * appends it to the shared classifies list, posts a copy of that list to the outer adapter on the
 * UI thread and caches the section in MsgCache. The outer adapter shows one titled row per
 * section, each holding a nested list of groups, and tapping a group opens its chat and closes
 * this screen.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.AppData;
import com.veltera.im.model.GroupClassify;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.SuspensionDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupNewActivity extends BaseActivity {

  private static final String TAG = "ChatGroupNewActivity";

  /**
   * Each BindView field is filled by ButterKnife.bind in onCreate, so none may be used before that
   * call.
   */
  @BindView(R.id.search_plate)
  View back;
  @BindView(R.id.textinput_counter)
  TextView title;
  @BindView(com.welvorio.xq.baselib.R.id.uid)
  ImageView ivmenu;
  @BindView(R.id.itemImage)
  RecyclerView recyclerView;
  @BindView(R.id.rl_takephoto)
  View emptyView;

  public static Activity activity;
  private LinearLayoutManager layoutManager;
  /**
   * Shared by the loading thread, which appends sections, and the SuspensionDecoration, which is
   * given this same list; the adapter only ever receives copies of it.
   */
  protected List<GroupClassify> classifies = new ArrayList<>();
  private GroupClassifyAdapter adapter;
  private boolean isShowCreate = false;
  private boolean isShowJoin = false;
  /**
   * Request code for CreateGroupActivity, matched again in onActivityResult.
   */
  private static final int RESULT_CREATE_GROUP = 200;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_group_new);
    addActivity(this);
    ButterKnife.bind(this);
    activity = this;
    title.setText("群聊");
    ivmenu.setImageResource(R.mipmap.ic_add_black);
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    layoutManager.findFirstVisibleItemPosition();
    recyclerView.setLayoutManager(layoutManager);
    adapter = new GroupClassifyAdapter(this);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new SuspensionDecoration(this, classifies));

    // The network calls run here because APIHttp.post returns its result directly, and the two
    // loads run one after the other on this thread.
    new Thread(new Runnable() {
      @Override public void run() {
        createGroupData();
        joinGroupData();
        // Reached only after both loads have returned, so the empty view shows when neither added
        // a section: both failed, both were rejected, or both returned empty arrays.
        if (classifies.size() <= 0) {
          runOnUiThread(new Runnable() {
            @Override public void run() {
              emptyView.setVisibility(View.VISIBLE);
            }
          });
        }
      }
    }).start();
  }

  private void initData() {
    if (AppData.getCreateGroup(getUserInfo().id) != null) {
      classifies.add(AppData.getCreateGroup(getUserInfo().id));
    }

    if (AppData.getJoinGroup(getUserInfo().id) != null) {
      classifies.add(AppData.getJoinGroup(getUserInfo().id));
    }

    runOnUiThread(new Runnable() {
      @Override public void run() {
        adapter.refreshData(classifies);
      }
    });
  }

  private void createGroupData() {

    HashMap<String, String> values = new HashMap<>();
    // Both group requests send the user's id and token from getUserInfo.
    values.put("uid", getUserInfo().getId());
    values.put("token", getUserInfo().getToken());

    final ResultData data = APIHttp.post("http://203.0.113.10:20040/chat/getChatGroupList", values);

    // If isOk is false, only the generic error toast is shown; a reply with success false shows
    // the server's msg instead; malformed JSON is only printed.
    if (ResultManager.isOk(data)) {
      Log.d(TAG, "onPostExecute: " + data.getData().toString());

      try {
        JSONObject json = new JSONObject(data.getData().toString());
        boolean success = json.getBoolean("success");
        if (success) {
          final GroupClassify groupClassify = new GroupClassify();
          final JSONArray array = json.getJSONArray("data");
          // With an empty array no section is appended, yet the refresh is still posted and an
          // empty GroupClassify, with type and title unset, is still cached.
          if (array.length() > 0) {
            groupClassify.type = "create";
            groupClassify.title = "我创建的";
            // Groups keep the order of the server's array.
            for (int i = 0; i < array.length(); i++) {
              JSONObject obj = array.getJSONObject(i);
              GroupInfoEntity clubItem = GroupInfoEntity.getInstanceFromJson(obj);
              groupClassify.groupList.add(clubItem);
            }
            classifies.add(groupClassify);
          }
          runOnUiThread(new Runnable() {
            @Override public void run() {
              // A copy: the loading thread may still add the next section to classifies.
              adapter.refreshData(new ArrayList<>(classifies));
            }
          });
          // The key is "create_group" plus the user id, so id 42 gives "create_group42"; this runs
          // right after the refresh is posted, not after the UI has redrawn.
          MsgCache.get(ChatGroupNewActivity.this).put("create_group" + getUserInfo().id, groupClassify);
        } else {
          String msg = json.getString("msg");
          ToastUtils.showShort(getApplication(), "" + msg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      ToastUtils.showShort(getApplication(), "访问出错");
    }
  }

  /**
   * Same flow as createGroupData, but against the joined-groups endpoint, with type "join" and
   * cache key "join_group" plus the user id; because it runs second, its section lands after the
   * created one.
   */
  public void joinGroupData() {
    HashMap<String, String> values = new HashMap<>();
    values.put("uid", getUserInfo().getId());
    values.put("token", getUserInfo().getToken());
    final ResultData data = APIHttp.post("http://203.0.113.10:20040/chat/myJoinChatGroup", values);
    if (ResultManager.isOk(data)) {
      Log.d(TAG, "onPostExecute: " + data.getData().toString());
      try {
        JSONObject json = new JSONObject(data.getData().toString());
        boolean success = json.getBoolean("success");
        if (success) {
          final GroupClassify groupClassify = new GroupClassify();
          final JSONArray array = json.getJSONArray("data");
          if (array.length() > 0) {
            groupClassify.type = "join";
            groupClassify.title = "我加入的";
            for (int i = 0; i < array.length(); i++) {
              JSONObject obj = array.getJSONObject(i);
              GroupInfoEntity clubItem = GroupInfoEntity.getInstanceFromJson(obj);
              groupClassify.groupList.add(clubItem);
            }
            classifies.add(groupClassify);
          }
          runOnUiThread(new Runnable() {
            @Override public void run() {
              // A copy: the loading thread may still add the next section to classifies.
              adapter.refreshData(new ArrayList<>(classifies));
            }
          });
          MsgCache.get(ChatGroupNewActivity.this).put("join_group" + getUserInfo().id, groupClassify);
        } else {
          String msg = json.getString("msg");
          ToastUtils.showShort(getApplication(), "" + msg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      ToastUtils.showShort(getApplication(), "访问出错");
    }
  }

  /**
   * The add icon opens group creation, and the back view acts like the system back button.
   */
  @OnClick({ com.welvorio.xq.baselib.R.id.uid, R.id.search_plate })
  public void onClick(View view) {
    switch (view.getId()) {
      case com.welvorio.xq.baselib.R.id.uid://创建群组
        Intent intent = new Intent(ChatGroupNewActivity.this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_group");
        intent.putExtras(bundle);
        // Started for a result so that onActivityResult can close this list once a group is
        // created.
        startActivityForResult(intent, RESULT_CREATE_GROUP);
        break;
      case R.id.search_plate:
        onBackPressed();
        break;
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy: ");
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK reply to request 200 finishes this screen; a cancelled creation leaves the
    // list open.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case RESULT_CREATE_GROUP://创建群聊
          finish();
          break;
      }
    }
  }

  /**
   * Outer adapter with one row per GroupClassify section, each row holding its own nested
   * RecyclerView of groups.
   */
  public class GroupClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<GroupClassify> classifies = new ArrayList<>();

    public GroupClassifyAdapter(Context context) {
      this.context = context;
    }

    /**
     * Keeps the given list by reference and redraws every row; null is ignored and the previous
     * list stays.
     */
    public void refreshData(List<GroupClassify> classifies) {
      if (classifies != null) {
        this.classifies = classifies;
        notifyDataSetChanged();
      }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      return new GroupTypeHolder(View.inflate(context, R.layout.view_chat_group_classify, null));
    }

    /**
     * Every bind builds a fresh layout manager and a fresh ChatGroupAdapter over the section's
     * groupList, so a recycled row never keeps the groups of the section it showed before.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final GroupTypeHolder groupTypeHolder = (GroupTypeHolder) holder;
      final GroupClassify classify = classifies.get(position);

      groupTypeHolder.title.setText(classify.title);
      groupTypeHolder.title.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Log.d(TAG, "onClick: " + classify.type);
          // Tapping a section title only logs its type and rebinds all sections.
          notifyDataSetChanged();
        }
      });
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      groupTypeHolder.groupView.setLayoutManager(layoutManager);
      groupTypeHolder.groupView.setLayoutManager(layoutManager);
      groupTypeHolder.groupView.setAdapter(new ChatGroupAdapter(classify.groupList));
    }

    @Override public int getItemCount() {
      return classifies.size();
    }

    /**
     * Inner adapter for one section; it holds the section's groupList by reference and shows
     * whatever that list contains when bound.
     */
    public class ChatGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private List<GroupInfoEntity> datas = new ArrayList<>();

      public ChatGroupAdapter(List<GroupInfoEntity> datas) {
        this.datas = datas;
      }

      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = getLayoutInflater().inflate(R.layout.view_chat_group_item, null);
        return new SubItemHolder(v);
      }

      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SubItemHolder itemHolder = (SubItemHolder) holder;
        GroupInfoEntity groupInfo = datas.get(position);

        itemHolder.groupName.setText("" + groupInfo.name);
        // The avatar is loaded through GlideLoader with the application context.
        GlideLoader.LoderAvatar(getApplication(), groupInfo.icon, itemHolder.icom);
      }

      @Override public int getItemCount() {
        return datas.size();
      }

      private class SubItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View abvance;
        private ImageView icom;
        private TextView groupName;

        public SubItemHolder(View itemView) {
          super(itemView);
          abvance = itemView.findViewById(R.id.abvance);
          icom = (ImageView) itemView.findViewById(R.id.icom);
          groupName = (TextView) itemView.findViewById(R.id.groupName);
          itemView.setOnClickListener(this);
        }

        @Override public void onClick(View view) {
          // getAdapterPosition maps the tapped row back to its entry in datas at the moment of the
          // click.
          GroupInfoEntity groupInfo = datas.get(getAdapterPosition());

          // Opens a "group" chat for the group's cgid and name, passing the current user's id and
          // icon; the last argument is empty.
          IMChatActivity.startChat(ChatGroupNewActivity.this, getUserInfo().getId(), getUserInfo().getIcon(), "group", groupInfo.cgid, groupInfo.name, "");
          // Finishing here means that leaving the chat does not return to this list.
          finish();
        }
      }
    }

    /**
     * Row holder for one section: its title text and the nested RecyclerView that ChatGroupAdapter
     * fills.
     */
    class GroupTypeHolder extends RecyclerView.ViewHolder {
      private TextView title;
      private RecyclerView groupView;

      public GroupTypeHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        groupView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
      }
    }
  }
}
