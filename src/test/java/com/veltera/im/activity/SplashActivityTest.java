/*
 * Launches the splash screen against the stub server and checks both outcomes of its version
 * check. With no newer version it eventually starts the login screen. With a 9.9.9 version
 * registered on the stub first, it shows an update dialog carrying that version's name and info.
 * Storage permissions are granted before every launch so the flow is not held up by a prompt.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.Stub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both tests depend on the stub answering, so it must be running before any launch.
        Stub.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void reachesLoginWhenNoNewerVersion() throws Exception {
        Activity splash = launch();
        Intent next = null;
        // Polls up to 300 times. Each round advances the main looper by 100 ms of fake time and
        // sleeps 20 ms of real time so background work can post back. If no start is ever
        // recorded, next stays null and the assert line throws.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void showsUpdateDialogForNewerVersion() throws Exception {
        Stub.post(20030, "version/add", "versionNumber", "9.9.9", "name", "9.9.9", "info", "修复若干问题",
                "url", "http://" + Stub.HOST + ":20030/im.apk", "must", "0", "type", "1");
        // The finally block deletes 9.9.9 so that a failing assert cannot leave the newer version
        // on the stub for the other test.
        try {
            launch();
            Dialog dialog = null;
            for (int i = 0; i < 300 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                dialog = ShadowDialog.getLatestDialog();
            }
            assertEquals("新版本 9.9.9", ((TextView) dialog.findViewById(com.veltera.im.R.id.name)).getText().toString());
            assertEquals("修复若干问题", ((TextView) dialog.findViewById(com.veltera.im.R.id.info)).getText().toString());
        } finally {
            Stub.post(20030, "version/delete", "versionNumber", "9.9.9");
        }
    }
}
