/*
 * Screen for sending a red packet: it collects an amount, a greeting, and either one chosen friend
 * or a packet count, asks for the pay password in a dialog, and checks that password with the
 * server on a background thread. If the server accepts it, the fragment posts a "SendRed" EventBus
 * message carrying the JSON payload and finishes the hosting activity. The type argument picks the
 * mode (0 targets a friend, 1 is a group packet with a count), and onCreateView hides the rows the
 * mode doesn't use. A friend is picked in ChoiceFriendActivity and comes back as a "ChoiceFriend"
 * event handled by onEvent. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.veltera.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.im.R;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.activity.ChoiceFriendActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.model.MessageBus;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发送红包
 */
public class SendRedGroupFragment extends BaseFragment {

    private static final String TAG = "SendRedGroupFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * keys.
     */
    private static final String ARG_CGID = "cgid";
    private static final String ARG_TYPE = "type";
    /**
     * View fields are package-private because SendRedGroupFragment_ViewBinding assigns them
     * directly when ButterKnife.bind runs.
     */
    EditText leaveWord;
    EditText redmoney;
    Button sendRed;
    TextView tvfriend;
    View rlfriend;
    TextView tv_money;
    View rlRedNum;
    TextView redNum;


    private String cgid = "";
    /**
     * Sent as getUid in the payload. onEvent sets it to the chosen friend's uid, and onClick sets
     * it to "0" when there is no specific recipient.
     */
    private String friend = "";//这个uid用来指定领取人
    private int redType=0;//0：指定好友  1：群红包，不指定好友

    public SendRedGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SendRedGroupFragment.
     */
    public static SendRedGroupFragment newInstance(String cgid, int type) {
        // The values go into the arguments Bundle rather than fields, so Android restores them
        // when it recreates the fragment and onCreate can read them again.
        SendRedGroupFragment fragment = new SendRedGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CGID, cgid);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, cgid stays "" and redType stays 0, which is friend mode.
        if (getArguments() != null) {
            cgid = getArguments().getString(ARG_CGID);
            redType = getArguments().getInt(ARG_TYPE);
        }
        // Registered in onCreate rather than onCreateView, so a ChoiceFriend event sent while
        // ChoiceFriendActivity is on top still reaches this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_send_red_group, container, false);

        ButterKnife.bind(this, rootView);
        // Any redType other than 0 takes the else branch, which shows the count row and hides the
        // friend row.
        if (redType == 0) {
            rlRedNum.setVisibility(View.GONE);
        } else {
            rlRedNum.setVisibility(View.VISIBLE);
            rlfriend.setVisibility(View.GONE);
        }

        // Mirrors the typed amount into tv_money unchanged, so typing "12.5" shows "¥ 12.5" and
        // clearing the field shows "¥ 0.00".
        redmoney.addTextChangedListener(new TextWatcher() {
            //s:变化前的字符串; start：字符串开始位置; count：字符串变化的count; after：字符串变化后的个数
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * s : 变化后的字符串
             * start ：字符串开始位置
             * before：字符串被改变的个数
             * count: 字符串长度变化后的个数
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(TAG, "onTextChanged: " + s.toString());
                String chatText = s.toString();
                if (s.toString().equals("")) {
                    tv_money.setText("¥ 0.00");
                } else {
                    tv_money.setText("¥ " + chatText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "afterTextChanged: " + s.toString());
            }
        });

        return rootView;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sendRed) {
            CommonUtil.hideSoftInput(getActivity());
            // A blank amount only shows a toast; no dialog opens and no request is sent.
            final String money = redmoney.getText().toString().trim();
            String word = leaveWord.getText().toString().trim();
            String num = redNum.getText().toString().trim();
            if (CommonUtil.isBlank(money)) {
                ToastUtils.showShort(getActivity(), "请输入金额");
            } else {
                // Friend mode always sends redNum "0". If no friend was chosen, getUid becomes
                // "0".
                if (redType == 0) {
                    if (CommonUtil.isBlank(friend)) {
                        friend = "0";
                    }
                    num = "0";
                } else if (redType == 1) {
                    Log.d(TAG, "onClick: number " + num);
                    // Group mode needs a count that parses to an integer above zero: "3" passes,
                    // while "" or "0" shows a toast and returns.
                    if (CommonUtil.isBlank(num) || Integer.parseInt(num) <= 0) {
                        ToastUtils.showShort(getActivity(), "请输入包数");
                        return;
                    }
                    friend = "0";
                }

                // An empty greeting is replaced by the default greeting before it is sent.
                if (CommonUtil.isBlank(word)) {
                    word = "恭喜发财，大吉大利";
                }

                // word and num are reassigned above, so final copies are needed for the anonymous
                // listener to capture them.
                final String finalWord = word;
                final String finalNumber = num;
                // The dialog shows the user's icon and the amount, then hands the entered pay
                // password to the callback.
                DialogManager.showInputDialog(getActivity(), getUserInfo().icon, money, new DialogManager.InputDialogOnClickListener() {
                    @Override
                    public void onClick(String payPwd) {
                        // The password in the payload is payMD5 of the input, upper-cased. redId
                        // is always "1", and redType goes in as a number.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("title", finalWord);
                            jsonObject.put("money", money);
                            jsonObject.put("getUid", friend);
                            jsonObject.put("redId", "1");
                            jsonObject.put("redNum", finalNumber);
                            jsonObject.put("redType", redType);
                            jsonObject.put("password", CommonUtil.payMD5(payPwd).toUpperCase());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The payload is only posted after checkPayPassword gets a successful
                        // reply, so nothing is sent if the password is rejected.
                        checkPayPassword(payPwd, finalWord, jsonObject.toString());
                    }
                });
            }
        } else if (id == R.id.tvfriend) {//指定好友
            // The chooser receives the group id. Its result comes back through onEvent, not
            // through an activity result.
            Intent intent = new Intent(getActivity(), ChoiceFriendActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cgid", cgid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Runs the blocking APIHttp.post on a new thread and sends the user's token with the hashed
     * password. If ResultManager.isOk fails or the reply cannot be parsed, nothing happens. If the
     * reply says success is false, the server's msg is shown as a toast.
     */
    private void checkPayPassword(final String password, final String word, final String object) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://203.0.113.10:20030/user/checkPayPassword";
                HashMap<String, String> params = new HashMap<>();
                params.put("token", getUserInfo().getToken());
                params.put("password", CommonUtil.payMD5(password).toUpperCase());

                ResultData result = APIHttp.post(url, params);

                if (ResultManager.isOk(result)) {
                    Log.d(TAG, "onPostExecute: " + result.getData());
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData().toString());
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // Subscribers receive the JSON payload as param1 and the greeting as
                            // param2.
                            EventBus.getDefault().post(new MessageBus("SendRed", object, word));
                            getActivity().finish();
                        } else {
                            String msg = jsonObject.getString("msg");
                            ToastUtils.showShort(getActivity(), msg + "");
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }).start();
    }


    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBus message) {
        LogUtil.d(TAG, "onEvent: ");
        // Only "ChoiceFriend" messages are handled: param1 is the friend's uid and param2 is the
        // name shown in tvfriend.
        if (message.getCodeType().equals("ChoiceFriend")) {
            friend = (String) message.getParam1();
            String friendname = (String) message.getParam2();

            tvfriend.setText("" + friendname);
            Log.d(TAG, "onEvent: " + friend + "   " + friendname);

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the fragment stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


}
