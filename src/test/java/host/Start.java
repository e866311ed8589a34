/*
 * Moves the app from its launcher screen to the screen it settles on. After the first activity is
 * set up, a loop advances the main looper in 100 ms steps and builds each activity the current one
 * starts, restarting a 4-second quiet timer. When no new screen appears for 4 seconds, print walks
 * the last screen's views and its decor view is drawn into the PNG.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testutil.Stub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host (README "Start"): starts the stub server, launches a launcher activity as Android would
 * (-Dlaunch=im or school), follows the screens it opens, prints the texts of the screen it reaches and
 * saves a PNG of it as target/screen.png. Run only by name: it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The app may call the server as soon as it launches, so the server must already be
        // listening.
        Stub.ensureStarted();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Class<? extends Activity> launcher = "school".equals(System.getProperty("launch"))
                ? com.welvorio.xq.baselib.activity.SplashActivity.class : com.veltera.im.activity.SplashActivity.class;
        // setup() takes the activity through create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(launcher, new Intent(Intent.ACTION_MAIN)).setup().get();
        long quiet = System.currentTimeMillis();
        // The loop ends only after 4000 ms of wall time pass with no new screen, and each switch
        // restarts that count.
        while (System.currentTimeMillis() - quiet < 4000) {
            // This advances the paused main looper's clock by 100 ms and runs the posted and
            // delayed tasks that fall due. The sleep gives other threads time to deliver their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("-> " + next.getComponent().getClassName());
                // The new activity gets the started intent, so its extras reach it. Only the
                // newest activity is watched after this.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root);
        // createBitmap rejects a zero width or height, which a view that was never laid out has,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
