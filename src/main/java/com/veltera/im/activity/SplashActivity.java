/*
 * Runs the full-screen launch screen and decides when to move on to login. On first use it asks
 * for the INIT permission group, unpacks emotions.zip from assets into the app's external files
 * directory and records the once_opened flag. Every launch then runs SplashTask, which asks the
 * server for the newest version. The answer either opens an update dialog or, after a one-second
 * delay, opens LoginActivity. If permissions are denied, onConfirmClicked sets appDetails so that
 * the next onResume checks them again.
 */
package com.veltera.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyApplication;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.image.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements PermissionUtils.OnClickListener {

    private static final String TAG = "SplashActivity";
    /**
     * Used for the INIT permission request and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_INIT_CODE = 100;
    private PermissionUtils permissionUtils;
    /**
     * getPreferences is scoped to this activity, so once_opened lives in a file private to
     * SplashActivity.
     */
    private SharedPreferences sp;
    /**
     * Back presses since the last reset; a timer puts it back to 0 three seconds after the first
     * press.
     */
    private int keyBackClickCount;
    /**
     * One-shot flag, set in onConfirmClicked and consumed by the next onResume.
     */
    private boolean appDetails = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the splash layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        permissionUtils = new PermissionUtils();
        permissionUtils.setOnClickListener(this);
        sp = getPreferences(MODE_PRIVATE);
        // once_opened is written only after the unpack finishes without an IOException, so a
        // failed unpack is tried again on the next launch.
        if (!sp.getBoolean("once_opened", false)) {
            Log.d(TAG, "onCreate: once_opened false ");
            // Returns true before Android M or when all permissions are already granted; otherwise
            // a request starts and the unpack waits for onRequestPermissionsResult.
            if (checkPermissionsAll(PermissionUtils.INIT, REQUEST_INIT_CODE)) {
                installZipFromAssets();
            }
        } else {
            Log.d(TAG, "onCreate: once_opened true ");
            // Later launches skip the unpack and go straight to the version check.
            new SplashTask(SplashTask.TASK_CHECK_UPDATE).execute();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. When must is false the back view is hidden, so only
     * the update button stays usable. When must is true, back closes the dialog and continues to
     * login.
     */
    public void updateVersionDialog(final String url, String name, String info, final boolean must) {
        final AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this).create();
        dialog.setCancelable(false);
        // The window content is replaced after show(), so the custom layout stands in for the
        // builder's own layout; the transparent decor lets that layout's background show through.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_update_version_dialog);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        TextView name_tv = (TextView) window.findViewById(R.id.name);
        TextView info_tv = (TextView) window.findViewById(R.id.info);
        TextView update = (TextView) window.findViewById(R.id.update);
        View back = window.findViewById(R.id.back);
        name_tv.setText("新版本 " + name);
        info_tv.setText("" + info);

        if (!must) {
            back.setVisibility(View.GONE);
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the download url to whatever handles ACTION_VIEW; the dialog stays open
                // behind it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Both branches first cancel the dialog. must true goes on to LoginActivity
                // through openActivity, otherwise the splash simply finishes.
                if (must) {
                    openActivity();
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * The version check runs whether or not the unpack succeeded, so an IOException only delays
     * the unpack to a later launch and never blocks startup.
     */
    private void installZipFromAssets() {
        try {
            File _target = this.getExternalFilesDir(null);
            Log.d(TAG, "run: filePath " + _target);

            unEmotionZip(getApplication(), "emotions.zip", _target.getAbsolutePath());


            // apply() saves the flag asynchronously and does not wait for the disk write.
            sp.edit().putBoolean("once_opened", true).apply();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "run: e " + e.getMessage());
        }
        new SplashTask(SplashTask.TASK_CHECK_UPDATE).execute();
    }

    /**
     * Streams the asset zip one entry at a time into outPathString. File entries are created or
     * truncated and then filled; directory entries are made with mkdir, which creates one level
     * only, so a folder's entry must come before the files inside it. Returns true whenever it
     * completes, and any failure surfaces as IOException.
     */
    public boolean unEmotionZip(Context context, String zipFileString, String outPathString) throws IOException {
        File outPath = new File(outPathString);
        if (!outPath.exists()) {
            outPath.mkdirs();
        }
        InputStream inputStream = null;
        ZipInputStream inZip = null;
        inputStream = context.getAssets().open(zipFileString);
        inZip = new ZipInputStream(inputStream);
        ZipEntry zipEntry = inZip.getNextEntry();

        // One 1 MiB buffer is reused for every entry.
        byte[] byteArray = new byte[1024 * 1024];
        while (zipEntry != null) {
            if (!zipEntry.isDirectory()) {
                File newFile = new File(outPathString + File.separator + zipEntry.getName());
                newFile.createNewFile();
                FileOutputStream fileout = new FileOutputStream(newFile);

                int len = -1;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies exactly one file.
                while ((len = inZip.read(byteArray)) > 0) {
                    fileout.write(byteArray, 0, len);
                }
                fileout.close();
            } else {
                File folder = new File(outPathString + File.separator + zipEntry.getName());
                folder.mkdir();
            }
            zipEntry = inZip.getNextEntry();
        }
        inZip.close();
        return true;
    }

    /**
     * Uses the same entry-by-entry copy as unEmotionZip, applied to any named asset zip and output
     * directory.
     */
    public boolean unWidgetZip(Context context, String zipFileString, String outPathString) throws IOException {
        File outPath = new File(outPathString);
        if (!outPath.exists()) {
            outPath.mkdirs();
        }
        InputStream inputStream = null;
        ZipInputStream inZip = null;
        inputStream = context.getAssets().open(zipFileString);
        inZip = new ZipInputStream(inputStream);

        ZipEntry zipEntry = inZip.getNextEntry();

        byte[] byteArray = new byte[1024 * 1024];
        while (zipEntry != null) {
            if (!zipEntry.isDirectory()) {
                File newFile = new File(outPathString + File.separator + zipEntry.getName());
                newFile.createNewFile();
                FileOutputStream fileout = new FileOutputStream(newFile);

                int len = -1;
                while ((len = inZip.read(byteArray)) > 0) {
                    fileout.write(byteArray, 0, len);
                }
                fileout.close();
            } else {
                File folder = new File(outPathString + File.separator + zipEntry.getName());
                folder.mkdir();
            }
            zipEntry = inZip.getNextEntry();
        }
        inZip.close();
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case REQUEST_INIT_CODE:
                // Starting from length > 0 makes an empty result, as with a cancelled request,
                // count as not granted.
                boolean isAllGranted = grantResults.length > 0;
                // 判断是否所有的权限都已经授予了
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {

                    installZipFromAssets();
                } else {
                    // On denial the confirm and cancel callbacks below decide what happens next:
                    // recheck on resume, or finish.
                    PermissionUtils.openAppDetailsInit(this);
                }
                break;

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (appDetails) {
            Log.d(TAG, "onResume: true");
            // Cleared first so later resumes do not repeat the check. Below Android M nothing
            // happens here.
            appDetails = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, PermissionUtils.INIT);
                Log.d(TAG, "onResume: isAllGranted " + isAllGranted);
                if (!isAllGranted) {
                    finish();
                } else {
                    installZipFromAssets();
                }
            }
        } else {
            Log.d(TAG, "onResume: false");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfirmClicked() {
        Log.d(TAG, "onConfirmClicked: ");
        // Marks that the user went to the settings prompt, so onResume checks the permissions
        // again when they return.
        appDetails = true;
    }

    @Override
    public void onCancelClicked() {
        Log.d(TAG, "onCancelClicked: ");
        finish();
    }


    /**
     * Waits one second on a Handler bound to the calling thread's looper, then starts
     * LoginActivity and removes the splash from the back stack.
     */
    public void openActivity() {
        Log.d(TAG, "openActivity: ");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The post-increment checks the old count. 0 shows a toast and starts the 3-second
                // reset, 1 finishes the activity, and any higher count does nothing. result stays
                // true, so the back key is consumed and the default finish does not run.
                switch (keyBackClickCount++) {
                    case 0:
                        ToastUtils.showShort(getApplication(), "再按一次退出");
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread, not the UI thread.
                                keyBackClickCount = 0;
                            }
                        }, 3000);
                        break;
                    case 1:
                        finish();
                        break;
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    /**
     * Takes a PermissionUtils group name rather than a single permission. It returns false only
     * when a request was actually launched.
     */
    public boolean checkPermissionsAll(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = PermissionUtils.checkPermissionAllGranted(this, permission);
            if (!isAllGranted) {
                PermissionUtils.requestPermissions(this, permission, requestCode);
                return false;
            }

        }

        return true;
    }


    /**
     * The task code chooses which request doInBackground makes; onPostExecute branches on the same
     * code.
     */
    private class SplashTask extends AsyncTask<Void, Void, ResultData> {
        public static final int TASK_CHECK_UPDATE = 100;
        private int task = -1;

        public SplashTask(int task) {
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Void... voids) {
            ResultData result = null;
            switch (task) {
                case TASK_CHECK_UPDATE:
                    HashMap<String, String> params = new HashMap<>();
                    // Sends the version from the app's meta-data, together with type "1", to the
                    // version endpoint.
                    params.put("versionNumber", MyApplication.getInstance().getMetaData("version"));
                    params.put("type", "1");
                    result = APIHttp.post("http://203.0.113.10:20030/version/getNewVersionList", params);
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultData result) {
            super.onPostExecute(result);

            // A failed or empty response goes straight to login.
            if (ResultManager.isOk(result)) {
                switch (task) {
                    case TASK_CHECK_UPDATE:
                        try {
                            // Any parse error, including a missing data object, ends in the catch
                            // block and still opens login.
                            JSONObject json = new JSONObject((String) result.getData());
                            boolean success = json.optBoolean("success");
                            if (success) {
                                JSONObject obj = json.optJSONObject("data");
                                int is_forced = obj.optInt("must");
                                String url = obj.optString("url");
                                String name = obj.optString("name");
                                String info = obj.optString("info");
                                String new_v = obj.optString("versionNumber");
                                String old_v = MyApplication.getInstance().getMetaData("version");

                                Log.d(TAG, "onPostExecute: obj " + obj);
                                // A newer server version opens the dialog with new_v as the shown
                                // name. When must is 1, false is passed, which hides the back
                                // view.
                                if (CommonUtil.isHigherVersion(new_v, old_v)) {
                                    if (is_forced == 1) {
                                        updateVersionDialog(url, new_v, info, false);
                                    } else {
                                        updateVersionDialog(url, new_v, info, true);
                                    }
                                } else {
                                    openActivity();
                                }


                            } else {
                                openActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            openActivity();
                        }
                        break;
                }
            } else {
                switch (task) {
                    case TASK_CHECK_UPDATE:
                        openActivity();
                        break;
                }
            }
        }
    }
}
