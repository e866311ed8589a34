/*
 * Entry screen that first asks for the listed runtime permissions and goes on only once all of
 * them are granted. It then reads a stored advertisement list: a non-empty list opens
 * SplashAdvertisingActivity. Otherwise, after a one-second delay, it opens GuideActivity on the
 * first start or WebPageModule on later starts. For WebPageModule the start page comes from a
 * newly downloaded widget, then a previously copied one, then the bundled asset, in that order of
 * preference.
 */
package com.welvorio.xq.baselib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.data.SharedPreferencesData;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.utils.FileUtils;

import org.json.JSONArray;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * This request code links the permission request to the method annotated with it,
     * permissionsManager.
     */
    private final int RC_CAMERA_AND_LOCATION = 100;
    private String[] needPermissions = {
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE"
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashmain);
        permissionsManager();
    }

    /**
     * 权限申请回调方法
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing the result to EasyPermissions lets it call permissionsManager again through its
        // annotation once every permission is granted, and that call reaches jumpManager. If any
        // permission is denied, nothing here moves the screen on.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 跳转逻辑处理方法
     */
    private void jumpManager() {
        String jsAdvs = com.welvorio.xq.baselib.data.SharedPreferencesData.SplashData
                .getSplashAdvertisingData(getApplicationContext())
                .get("SplashAdvertisingActivity.data");
        try {
            // A missing or unparsable stored value is caught below and handled the same way as an
            // empty list.
            JSONArray array = new JSONArray(jsAdvs);
            if (array.length() > 0) {
                Intent intent = new Intent(getApplicationContext(), SplashAdvertisingActivity.class);
                startActivity(intent);
                finish();
            } else {
                jumpWebPageModule();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jumpWebPageModule();
        }
    }

    private void jumpWebPageModule() {
        // The Handler is bound to the calling thread's looper, so the decision runs on that thread
        // after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back pressed during the delay: the splash is gone and opens nothing.
                if (isFinishing()) {
                    return;
                }
                // A start count above zero means WebPageModule has been opened before. This method
                // increases the count only on this branch, so the guide branch leaves it
                // unchanged.
                if (com.welvorio.xq.baselib.data.SharedPreferencesData.SplashData.getStartTimes(getApplicationContext()) > 0) {
                    //跳转到网页界面
                    Intent intent = new Intent(SplashActivity.this, WebPageModule.class);
                    Log.d(TAG, "run: getWidget " + SharedPreferencesUtils.getDownloadWidget());
                    // The stored download path is joined directly to "index.html", so it must end
                    // with a path separator. A download is used only when it contains that file.
                    if (!CommonUtil.isBlank(SharedPreferencesUtils.getDownloadWidget()) &&
                            FileUtils.fileIsExists(SharedPreferencesUtils.getDownloadWidget() + "index.html")) {
                        //优先加载下载下来的新文件
                        Log.d(TAG, "run:  newFile startUrl :" + "file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html");
                        // The download is copied into the widget folder, deleted, and its stored
                        // path reset to empty, so the next start takes the cached branch instead.
                        String newPath = FileUtils.makeRootDirectory(FileUtils.getWidgetPath() + "widget").getAbsolutePath();
                        FileUtils.copyFolder(SharedPreferencesUtils.getDownloadWidget(), newPath);
                        FileUtils.clearDownloadWidgetFile(SharedPreferencesUtils.getDownloadWidget());
                        SharedPreferencesUtils.setDownloadWidget("");
                        intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
                    }
                    //加载之前缓存的文件
                    else if (FileUtils.fileIsExists(FileUtils.getWidgetPath() + "widget/index.html")) {
                        Log.d(TAG, "run: oldFile startUrl :" + "file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html");
                        intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
                    }
                    //没有缓存文件时默认加载assets文件夹下的入口文件
                    else {
                        Log.d(TAG, "run: asset startUrl :");
                        intent.putExtra("startUrl", "file:///android_asset/widget/index.html");
                    }
                    startActivity(intent);
                    // The count is increased only after the web page module has been started,
                    // which is what moves later launches past the guide.
                    com.welvorio.xq.baselib.data.SharedPreferencesData.SplashData.updateStartupTimes(getApplicationContext());
                    finish();
                } else {
                    //跳转引导页
                    Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    @AfterPermissionGranted(RC_CAMERA_AND_LOCATION)
    private void permissionsManager() {
        // When some permissions are still missing, the request result comes back through
        // onRequestPermissionsResult rather than continuing here.
        if (!EasyPermissions.hasPermissions(this, needPermissions)) {
            EasyPermissions.requestPermissions(this, "请同意下面的权限",
                    RC_CAMERA_AND_LOCATION, needPermissions);
        } else {
            jumpManager();
        }
    }
}
