package testutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.LoginActivity;
import com.veltera.im.asynchttp.APIHttp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import butterknife.internal.DebouncingOnClickListener;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: users on the stub server, and screens opened as one of them.
 * - Users.create("名字"): a fresh phone registered as RegisterActivity does (user/verifyCode, createAuthCode,
 *   register, with the codes the stub issued), then named (user/updateUserInfo). Returns phone + password.
 * - Users.login(user): logs the user in through LoginActivity, so the app stores it (user_info, current account);
 *   returns the stored UserInfo (id, token, name …). The activities and services it started are cleared.
 * - Users.loggedIn("名字"): both. Users.start(cls, intentOrNull): builds and sets up a screen.
 * - Users.waitFor(condition): idles the main looper (and its clock) until the condition holds, at most 20 s (the first
 *   test of a run starts slowly).
 */
public class Users {

    public static UserInfo create(String name) throws Exception {
        Stub.ensureStarted();
        UserInfo user = new UserInfo();
        user.phone = "1" + String.format("%010d", Math.abs(System.nanoTime()) % 10000000000L);
        user.password = "pw" + user.phone.substring(7);
        HashMap<String, String> phone = new HashMap<>();
        phone.put("phone", user.phone);
        APIHttp.post("http://203.0.113.10:20030/user/verifyCode", phone);
        Stub.post(20030, "user/createAuthCode", "phone", user.phone, "verifyCode", codes(user.phone).getString("verifyCode"));
        Stub.post(20030, "user/register", "phone", user.phone, "password", user.password, "code", codes(user.phone).getString("authCode"));
        String token = Stub.post(20030, "user/loginByPassword", "phone", user.phone, "password", user.password)
                .getJSONObject("user").getString("token");
        Stub.post(20030, "user/updateUserInfo", "token", token, "name", name);
        user.name = name;
        return user;
    }

    /** The image code and SMS code the stub server last issued for the phone ("verifyCode", "authCode"). */
    public static JSONObject codes(String phone) throws Exception {
        return Stub.post(20030, "user/issuedCodes", "phone", phone);
    }

    public static UserInfo login(final UserInfo user) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_login_username)).setText(user.phone);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText(user.password);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.phone.equals(BaseApplication.getUserInfo().getPhone());
            }
        });
        shadowOf(login).clearNextStartedActivities();
        shadowOf(login).clearStartedServices();
        return BaseApplication.getUserInfo();
    }

    public static UserInfo loggedIn(String name) throws Exception {
        return login(create(name));
    }

    /** ButterKnife lets one click through per main-looper turn by a static flag that a posted runnable sets
     * again; a test that ends right after a click leaves it off, so each screen start turns it on. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
