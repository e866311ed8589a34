/*
 * Robolectric tests for setting and changing a payment password and for sending and taking red
 * envelopes in a group chat, checked against the server on port 20030 (user and redEnvelope paths)
 * and group creation on 20040. groupOfThree creates B and C, logs A into the app with password
 * 112233 and makes the group, returning {cgid, A, B, C} in that order. Sending runs through the
 * chat's 红包 dialog, SendRedActivity and a pay-password dialog. take logs the taker in and copies
 * A's latest group message into the taker's store as if received, then opens it from the chat
 * list. Every take switches the app's user, so code that reads BaseApplication's user acts for the
 * last taker.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red envelopes in a group of three (甲 sends, 乙 and 丙 take) and the payment password. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {

    /** Waits until the view (or, for null, the latest toast) shows text. */
    private static void waitText(final TextView view, final String text) throws Exception {
        Users.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null view means the test waits for the latest toast instead of a view's text;
                // the poll ends only on an exact match.
                return text.equals(view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString());
            }
        });
    }

    private static boolean payPasswordIs(UserInfo user, String pwd) throws Exception {
        // The server compares the uppercase form of CommonUtil.payMD5 of the password and answers
        // with its "success" flag.
        return Stub.post(20030, "user/checkPayPassword", "token", user.getToken(),
                "password", CommonUtil.payMD5(pwd).toUpperCase()).getBoolean("success");
    }

    /** Logs in a new user who sets the payment password: SettingsActivity → PayPassWordManagerActivity (type 0). */
    private static UserInfo withPayPassword(String name, String pwd) throws Exception {
        UserInfo user = Users.loggedIn(name);
        SettingsActivity settings = Users.start(SettingsActivity.class, null);
        // The settings button starts PayPassWordManagerActivity; the test starts it from the
        // recorded intent.
        settings.findViewById(R.id.setPayPassword).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        PayPassWordManagerActivity pp = Users.start(PayPassWordManagerActivity.class, open);
        assertEquals("设置密码", text(pp, R.id.textinput_counter));
        ((EditText) pp.findViewById(R.id.layoutCacheStrategy)).setText(pwd);
        // The password screen's result, returned as RESULT_OK, is what makes the settings screen
        // save the password and toast "设置成功".
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, shadowOf(pp).getResultIntent());
        waitText(null, "设置成功");
        assertTrue(payPasswordIs(user, pwd));
        return user;
    }

    /** 甲 (payment password 112233, logged in) in a new group with 乙 and 丙; returns {cgid, 甲, 乙, 丙}. */
    private static Object[] groupOfThree() throws Exception {
        // B and C are created first, and A is set up last, so A is the user logged into the app
        // when the group is made.
        UserInfo b = Users.create("乙"), c = Users.create("丙");
        String uids = id(b) + "," + id(c);
        UserInfo a = withPayPassword("甲", "112233");
        String cgid = Stub.post(20040, "chat/createChatGroup", "token", a.getToken(), "name", "红包群", "uids", uids).getString("groupId");
        return new Object[]{cgid, a, b, c};
    }

    private static String id(UserInfo u) throws Exception {
        // Logs the user in on the server only to read the id; the token is not kept.
        return Stub.post(20030, "user/loginByPassword", "phone", u.phone, "password", u.password).getJSONObject("user").getString("id");
    }

    private static IMChatActivity chat(String cgid) {
        // The chat's master is whoever the app has logged in, so after take it is the taker's
        // chat.
        return Users.start(IMChatActivity.class, new Intent().putExtra("master", BaseApplication.getUserInfo().getId()).putExtra("avator", "")
                .putExtra("chat_type", "group").putExtra("chat_friend", cgid).putExtra("chat_friendNick", "红包群"));
    }

    /** Taps 红包 in the group chat, picks the kind (BUTTON_POSITIVE 群红包, BUTTON_NEGATIVE 指定领取人). */
    private static SendRedActivity sendRed(IMChatActivity chat, int button, int type) {
        chat.findViewById(R.id.hongbao).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the dialog's click start SendRedActivity before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The tests expect type 1 for the group envelope and type 0 for the chosen-member one.
        assertEquals(type, open.getIntExtra("type", -1));
        return Users.start(SendRedActivity.class, open);
    }

    private static void pay(SendRedActivity send, String pwd) {
        // The send button opens the pay dialog; entering the password is the last step, and
        // callers then wait for the outcome.
        tap(send, R.id.sendRed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.payPwd)).setText(pwd);
    }

    /** The user gets 甲's last group message (as the chat socket hands it over), opens the chat and taps it. */
    private static OpenRedActivity take(Object[] group, UserInfo user) throws Exception {
        String cgid = (String) group[0];
        // Reads A's newest stored message in the group, which the tests expect to be the envelope
        // just sent.
        ChatMessage red = IMChatManager.getInstance(RuntimeEnvironment.getApplication())
                .getChatMessages(((UserInfo) group[1]).getId(), "group", cgid, 0, 1).get(0);
        UserInfo me = Users.login(user);
        // A JSON round trip makes a separate copy, stored under the taker's id as if the socket
        // had delivered it.
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).receiveChatMessage(me.getId(), ChatMessage.getInstanceFromJson(red.toJson()));
        final IMChatActivity chat = chat(cgid);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // The newest message is the last row of the chat list.
        list.getChildAt(list.getChildCount() - 1).performClick();
        final Intent[] open = new Intent[1];
        Users.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                open[0] = shadowOf(chat).getNextStartedActivity();
                // Other screens may start first, so the poll keeps draining started intents until
                // OpenRedActivity appears.
                return open[0] != null && open[0].getComponent().getClassName().equals(OpenRedActivity.class.getName());
            }
        });
        return Users.start(OpenRedActivity.class, open[0]);
    }

    /** A click; ButterKnife's click listeners take the next one only after the main looper ran. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changesPayPasswordAfterTheOldOne() throws Exception {
        UserInfo user = withPayPassword("改密", "123456");
        // Type 1 opens the screen in change mode, which first asks for the old password.
        PayPassWordManagerActivity pp = Users.start(PayPassWordManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayPassWordManagerActivity.class).putExtra("type", 1));
        EditText pwd = (EditText) pp.findViewById(R.id.layoutCacheStrategy);
        TextView hint = (TextView) pp.findViewById(R.id.loadingImageView);
        assertEquals("修改密码 请输入原密码", text(pp, R.id.textinput_counter) + " " + hint.getText());
        // A wrong old password is rejected with a toast, and the hint does not advance.
        pwd.setText("000000");
        waitText(null, "支付密码错误");
        pwd.setText("123456");
        // The correct old password moves the screen on to ask for the new one.
        waitText(hint, "请输入新密码");
        pwd.setText("654321");
        waitText(null, "修改成功");
        assertTrue(payPasswordIs(user, "654321"));
        // After the change the old password no longer passes the server's check.
        assertFalse(payPasswordIs(user, "123456"));
    }

    @Test
    public void groupEnvelopeIsSplitAndEachMemberTakesOneShareOnce() throws Exception {
        Object[] group = groupOfThree();
        String cgid = (String) group[0];
        IMChatActivity chat = chat(cgid);
        SendRedActivity send = sendRed(chat, DialogInterface.BUTTON_POSITIVE, 1);
        tap(send, R.id.sendRed);
        // Sending with no amount is refused with a toast.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.redmoney)).setText("3");
        // The amount is echoed as "¥ 3".
        assertEquals("¥ 3", text(send, R.id.tv_money));
        ((EditText) send.findViewById(R.id.redNum)).setText("0");
        tap(send, R.id.sendRed);
        // A share count of 0 is refused like a missing one.
        assertEquals("请输入包数", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.redNum)).setText("3");
        ((EditText) send.findViewById(R.id.leaveWord)).setText("大吉");
        pay(send, "999999");
        waitText(null, "支付密码错误");
        pay(send, "112233");
        Users.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The chat shows the envelope with its message "大吉".
                return ChatTest.shown(chat).equals("[红包] 大吉;");
            }
        });
        assertTrue(send.isFinishing());

        OpenRedActivity b = take(group, (UserInfo) group[2]);
        // 3.00 split into 3 shares gives B 1.00, shown with the total and the message.
        assertEquals("红包金额3.00元 1.00 大吉", text(b, R.id.record) + " " + text(b, R.id.record_time) + " " + text(b, R.id.textinput_counter));
        OpenRedActivity bAgain = take(group, (UserInfo) group[2]);
        // A second take by B shows the same share and still only one taker, so B cannot take
        // twice.
        assertEquals("1.00", text(bAgain, R.id.record_time));
        assertEquals(1, ((RecyclerView) bAgain.findViewById(R.id.itemImage)).getAdapter().getItemCount());
        // BaseApplication's user is B now, so this reads B's balance after the share.
        assertEquals("1001.00", Stub.post(20030, "redEnvelope/balance", "token", BaseApplication.getUserInfo().getToken()).getString("data"));
        tap(bAgain, R.id.button1);
        assertTrue(bAgain.isFinishing());
        OpenRedActivity c = take(group, (UserInfo) group[3]);
        // C becomes the second of the two takers, also with 1.00.
        assertEquals(2, ((RecyclerView) c.findViewById(R.id.itemImage)).getAdapter().getItemCount());
        assertEquals("1.00", text(c, R.id.record_time));
    }

    @Test
    public void envelopeForAChosenMemberOnlyThatMemberTakes() throws Exception {
        Object[] group = groupOfThree();
        String cgid = (String) group[0];
        IMChatActivity chat = chat(cgid);
        SendRedActivity send = sendRed(chat, DialogInterface.BUTTON_NEGATIVE, 0);
        // Tapping the recipient field opens ChoiceFriendActivity to pick a group member.
        tap(send, R.id.tvfriend);
        ChoiceFriendActivity choice = Users.start(ChoiceFriendActivity.class, shadowOf(send).getNextStartedActivity());
        final ListView list = (ListView) choice.findViewById(R.id.list);
        Users.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });
        // B's row may be row 1 or row 2, so the test checks row 1's name to decide.
        int row = ((UserInfo) list.getAdapter().getItem(1)).getName().equals("乙") ? 1 : 2;
        list.performItemClick(null, row, 0);
        // Picking B writes B's name back into the send screen.
        assertEquals("乙", text(send, R.id.tvfriend));
        ((EditText) send.findViewById(R.id.redmoney)).setText("2");
        pay(send, "112233");
        Users.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing() && !ChatTest.shown(chat).isEmpty();
            }
        });
        OpenRedActivity c = take(group, (UserInfo) group[3]);
        // C is not the chosen member, so C's screen shows retry_record instead of a share.
        assertEquals(View.VISIBLE, c.findViewById(R.id.retry_record).getVisibility());
        OpenRedActivity b = take(group, (UserInfo) group[2]);
        // B, the chosen member, gets the whole 2.00.
        assertEquals("红包金额2.00元 2.00", text(b, R.id.record) + " " + text(b, R.id.record_time));
    }
}
