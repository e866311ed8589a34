/*
 * Logs a user in, opens the me tab of the main screen and checks the name and number shown. It
 * then walks through the personal edit screen to the name editor and saves a new name. The new
 * name is checked on both screens and on the stub server. Robolectric records activity starts
 * without running them, so each step builds the next screen from the intent the previous one
 * recorded.
 */
package com.veltera.im.fragment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.MainActivity;
import com.veltera.im.R;
import com.veltera.im.activity.PersonalEditActivity;
import com.veltera.im.activity.UpdateInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsUserAndEditedName() throws Exception {
        UserInfo me = Users.loggedIn("小红");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_center).performClick();
        assertEquals("小红", text(main.get(), R.id.username));
        // The number label is a fixed prefix followed by the account number of the logged-in user.
        assertEquals("鸡毛信号: " + me.getNumber(), text(main.get(), R.id.userId));

        main.get().findViewById(R.id.center).performClick();
        ActivityController<PersonalEditActivity> edit =
                Robolectric.buildActivity(PersonalEditActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        edit.get().findViewById(R.id.nameRow).performClick();
        final UpdateInfoActivity update = Users.start(UpdateInfoActivity.class, shadowOf(edit.get()).getNextStartedActivity());
        assertEquals("小红", text(update, R.id.rl_location));
        ((EditText) update.findViewById(R.id.rl_location)).setText("小明");
        update.findViewById(R.id.containerView).performClick();
        // The editor finishes asynchronously after saving, so the checks wait until it is
        // finishing.
        Users.waitFor(() -> update.isFinishing());

        // Pausing and resuming both screens runs their resume path. The name assertions below
        // expect that path to show the new name.
        main.pause().resume();
        edit.pause().resume();
        assertEquals("小明", text(main.get(), R.id.username));
        assertEquals("小明", text(edit.get(), R.id.name));
        assertEquals("小明", Stub.post(20030, "user/loadUserInfo", "token", me.getToken()).getJSONObject("data").getString("name"));
    }
}
