/*
 * Logs a user in, opens the settings screen and taps logout. It then checks three things: the
 * login screen is the next activity started, the settings screen is finishing, and the stored
 * user's token has been cleared to an empty string.
 */
package com.veltera.im.activity;

import com.veltera.baseim.BaseApplication;
import com.veltera.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void logoutGoesBackToLogin() throws Exception {
        Users.loggedIn("小红");
        SettingsActivity settings = Users.start(SettingsActivity.class, null);
        settings.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", BaseApplication.getUserInfo().getToken());
    }
}
