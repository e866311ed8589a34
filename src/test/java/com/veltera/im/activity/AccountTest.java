/*
 * Drives the account screens end to end under Robolectric against the stub server reached through
 * Users and Stub. Each test creates or logs in a user, starts an activity, types into fields and
 * clicks, then checks toasts, started intents and the stored user. The type, text and login
 * helpers fill and read views by id, while toast and next poll through Users.waitFor because
 * server replies arrive later. askCode resets ShadowDialog before tapping, so the dialog it waits
 * for is the one that tap opened. The @After hook reuses ChatTest's cleanup, so chat socket
 * services started by a test are destroyed before the next one.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.baseim.service.teacher.MsgPushService;
import com.veltera.im.MainActivity;
import com.veltera.im.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, forgot password, switch account, "logged in elsewhere". */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Sets the text directly rather than typing key by key, so only the final value reaches any
     * listeners.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The cast to TextView also covers EditText and Button, since both are TextView subclasses;
     * this is how the countdown label on bt_send_code is read.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the most recent toast equals this text. It is used for messages that appear only
     * after a server reply, where an immediate read would still see an older toast.
     */
    private static void toast(final String text) throws Exception {
        Users.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next activity
     * not yet taken. The one-element array lets the lambda hand back the intent it found.
     */
    private static Intent next(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        Users.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Fills both fields before clicking, so passing "" for the password reaches the activity's
     * empty-password check.
     */
    private static void login(Activity a, String phone, String password) {
        type(a, R.id.ed_login_username, phone);
        type(a, R.id.ed_login_password, password);
        a.findViewById(R.id.bt_login).performClick();
    }

    /** Taps 获取验证码, answers the image code dialog with imageCode (or the issued one) and returns the dialog's picture. */
    private static ImageView askCode(Activity a, String phone, String imageCode) throws Exception {
        // Clears the remembered dialogs so that the wait below cannot match a dialog left over
        // from an earlier askCode call.
        ShadowDialog.reset();
        a.findViewById(R.id.bt_send_code).performClick();
        // Waits for a dialog whose layout holds the code field, not just any dialog, since other
        // dialogs could be latest.
        Users.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.code)).setText(imageCode != null ? imageCode : Users.codes(phone).getString("verifyCode"));
        // Submitting the code asks the server for the SMS code; the caller then waits for the
        // resulting toast.
        dialog.findViewById(R.id.confirm).performClick();
        return (ImageView) dialog.findViewById(R.id.image);
    }

    /**
     * A successful login starts MainActivity, finishes the login screen and stores the user, then
     * starts two services in a fixed order. The chat socket service comes first, then the push
     * service, whose extras carry the stub host, port "20050" and the stored user's id as
     * "master".
     */
    @Test
    public void logInOpensMainAndStartsServices() throws Exception {
        UserInfo user = Users.create("登录者");
        LoginActivity a = Users.start(LoginActivity.class, null);
        assertEquals("登录", text(a, R.id.textinput_counter));
        login(a, user.phone, user.password);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        UserInfo stored = BaseApplication.getUserInfo();
        assertEquals(user.phone, stored.getPhone());
        // getNextStartedService also removes what it returns, so this call takes the socket
        // service and the next one gets the push service.
        assertEquals(ImSocketService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        Intent push = shadowOf(a).getNextStartedService();
        assertEquals(MsgPushService.class.getName(), push.getComponent().getClassName());
        assertEquals(Stub.HOST, push.getStringExtra("notice"));
        assertEquals("20050", push.getStringExtra("tzPoint"));
        assertEquals(stored.getId(), push.getStringExtra("master"));
    }

    /**
     * The empty-field toasts appear at once, so they are read without waiting. The wrong-password
     * toast comes from the server, so it goes through toast().
     */
    @Test
    public void logInChecksFieldsAndPassword() throws Exception {
        UserInfo user = Users.create("输错者");
        LoginActivity a = Users.start(LoginActivity.class, null);
        a.findViewById(R.id.bt_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login(a, user.phone, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login(a, user.phone, "wrong");
        toast("密码错误");
        assertTrue(!a.isFinishing());
    }

    /**
     * Users.loggedIn leaves a stored session, so LoginActivity forwards to MainActivity during
     * start and the intent is already queued without polling.
     */
    @Test
    public void reopeningGoesStraightToMain() throws Exception {
        Users.loggedIn("自动登录");
        LoginActivity a = Users.start(LoginActivity.class, null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        Users.start(MainActivity.class, main);  // starts the chat and push connections, as login does
        assertEquals(ImSocketService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(MsgPushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void registerWithImageAndSmsCodes() throws Exception {
        // The phone is "1" followed by ten zero-padded digits of nanoTime, which differs from run
        // to run. For example, nanoTime ending in 12345 gives "10000012345".
        String phone = "1" + String.format("%010d", Math.abs(System.nanoTime()) % 10000000000L);
        RegisterActivity a = Users.start(RegisterActivity.class, null);
        assertEquals("注册账号", text(a, R.id.textinput_counter));
        type(a, R.id.ed_username, phone);
        // The image code "x" is checked and rejected first; passing null on the next call answers
        // with the verifyCode the server issued for this phone.
        askCode(a, phone, "x");
        toast("图形验证码错误");
        ImageView image = askCode(a, phone, null);
        // A width of 120 shows that the dialog decoded and displayed the server's picture.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        toast("已发验证码，注意查收");
        // After sending, the button counts down: its label ends in "s" and it stays disabled until
        // the countdown ends.
        Users.waitFor(() -> text(a, R.id.bt_send_code).endsWith("s") && !a.findViewById(R.id.bt_send_code).isEnabled());
        type(a, R.id.ed_password, "secret1");
        a.findViewById(R.id.bt_register).performClick();
        // Registering without an SMS code is refused locally, so the toast is immediate.
        assertEquals("验证码不能为", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_code, "000000x");
        a.findViewById(R.id.bt_register).performClick();
        toast("验证码错误");
        // The authCode the server recorded for this phone is the correct SMS code.
        type(a, R.id.ed_code, Users.codes(phone).getString("authCode"));
        a.findViewById(R.id.bt_register).performClick();
        toast("注册成功");
        assertTrue(a.isFinishing());
        // Registration is confirmed by logging in with the new password straight against the
        // stub's HTTP port.
        assertTrue(Stub.post(20030, "user/loginByPassword", "phone", phone, "password", "secret1").getBoolean("success"));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        UserInfo user = Users.create("健忘者");
        ForgotPasswordActivity a = Users.start(ForgotPasswordActivity.class, null);
        a.findViewById(R.id.bt_send_code).performClick();
        // The phone is checked before any dialog opens, so the toast is immediate and no askCode
        // is needed.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_phone, user.phone);
        askCode(a, user.phone, null);
        toast("已发验证码，注意查收");
        type(a, R.id.ed_password, "newpass");
        type(a, R.id.ed_code, Users.codes(user.phone).getString("authCode"));
        a.findViewById(R.id.bt_forgot).performClick();
        toast("修改成功");
        // The new password is proven by a direct server login with it.
        assertTrue(Stub.post(20030, "user/loginByPassword", "phone", user.phone, "password", "newpass").getBoolean("success"));
    }

    /**
     * The first user is the stored session and the second only exists on the server. The switch
     * screen first offers a login, which is opened with loginType "switch", and logging in as the
     * second user replaces the stored user. After that, each switch screen offers the other known
     * account and switches to it straight into MainActivity.
     */
    @Test
    public void switchAccountBackAndForth() throws Exception {
        UserInfo first = Users.loggedIn("甲");
        UserInfo second = Users.create("乙");
        SwitchAccountActivity s = Users.start(SwitchAccountActivity.class, null);
        assertEquals(first.getPhone(), text(s, R.id.de_emotion_newtu));
        assertEquals("切换账号", text(s, R.id.add_emotion_tu_layout));
        s.findViewById(R.id.userIcon2).performClick();
        Intent toLogin = next(s);
        assertEquals("switch", toLogin.getStringExtra("loginType"));
        LoginActivity l = Users.start(LoginActivity.class, toLogin);
        login(l, second.phone, second.password);
        assertEquals(MainActivity.class.getName(), next(l).getComponent().getClassName());
        assertEquals(second.phone, BaseApplication.getUserInfo().getPhone());

        s = Users.start(SwitchAccountActivity.class, null);
        assertEquals(first.getPhone(), text(s, R.id.add_emotion_tu_layout));
        s.findViewById(R.id.userIcon2).performClick();
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
        assertEquals(first.getPhone(), BaseApplication.getUserInfo().getPhone());

        s = Users.start(SwitchAccountActivity.class, null);
        // After switching back to the first user, the other account on offer is the second one.
        assertEquals(second.phone, text(s, R.id.add_emotion_tu_layout));
        s.findViewById(R.id.deleteAccount).performClick();
        // button1 is the positive button of a platform AlertDialog; confirming the delete leaves
        // only the placeholder label.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        final SwitchAccountActivity last = s;
        Users.waitFor(() -> "切换账号".equals(text(last, R.id.add_emotion_tu_layout)));
    }

    @After
    public void stopSockets() {
        // sockets in ChatTest is static, so a fresh ChatTest instance destroys and clears the same
        // services this class started.
        new ChatTest().stopSockets();
    }

    /**
     * The app's connection is proven by a stored message from another peer. Then a raw socket
     * login with the same account makes MainActivity open ApplyHintActivity. Confirming its dialog
     * starts LoginActivity, while MainActivity is finishing and the new login screen is not.
     */
    @Test
    public void loggedInElsewhereBringsLoginBack() throws Exception {
        UserInfo user = Users.create("被挤下线");
        UserInfo me = Users.login(user);
        MainActivity main = Users.start(MainActivity.class, null);
        ChatTest.startSocket();
        ChatTest.Peer other = new ChatTest.Peer(Users.create("旁人"));
        other.send(me.getId(), "txt", "在线吗", "");  // once it is stored, the app is connected
        Users.waitFor(() -> IMChatManager.getInstance(main).getChatMessages(me.getId(), "friend", other.id, 0, 1).size() == 1);
        new ChatTest.Peer(user);  // the same account logs in elsewhere: the chat socket service ends the session
        Intent toHint = next(main);
        assertEquals(ApplyHintActivity.class.getName(), toHint.getComponent().getClassName());
        ApplyHintActivity hint = Users.start(ApplyHintActivity.class, toHint);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent toLogin = next(hint);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Users.start(LoginActivity.class, toLogin);
        assertTrue(main.isFinishing());
        assertTrue(!login.isFinishing());
    }
}
