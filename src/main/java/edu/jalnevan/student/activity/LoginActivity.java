package edu.jalnevan.student.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.fragment.login.LoginFragment;
import edu.jalnevan.student.util.HuaweiPermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: hosts LoginFragment, which logs in and moves on to WorkActivity. Every
 * logout comes back here. Before a login the fragment asks this activity for the permissions the
 * class needs: camera and microphone (photos, notes, speech), storage up to Android 10 (the files
 * under FileManager.BASE_PATH) and drawing over other apps (the class float windows).
 */
public class LoginActivity extends BaseActivity {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // replace, so a fragment restored without the callback gives way to a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_activity_login, new LoginFragment(v -> checkPermission()), LoginFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns true when everything is granted. Otherwise it asks for what is missing, runtime
     * permissions first and then the overlay settings page, and returns false; the student taps
     * login again afterwards.
     */
    private boolean checkPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                String name = HuaweiPermissionUtil.getPermissionName(this, permission);
                if (names.indexOf(name) < 0) {
                    names.append(names.length() == 0 ? "" : "、").append(name);
                }
            }
        }
        if (!missing.isEmpty()) {
            toast("请授予以下权限：" + names);
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            toast("请开启悬浮窗权限");
            Intent intent = HuaweiPermissionUtil.getOverlayPermissionIntent(this);
            if (intent != null) {
                startActivity(intent);
            }
            return false;
        }
        return true;
    }
}
