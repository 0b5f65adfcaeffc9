/*
 * Helpers for permission screens: one builds the system intent for granting the
 * draw-over-other-apps permission, the other resolves a readable label for a permission through
 * the PackageManager.
 */
package edu.jalnevan.student.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class HuaweiPermissionUtil {
    public static final String PERMISSION_GROUP_UNDEFINED = "android.permission-group.UNDEFINED";

    /**
     * 兼容性处理浮窗权限
     */
    public static Intent getOverlayPermissionIntent(Activity activity) {
        Intent intent = null;
        // From API 26 the intent carries no package data; on API 23 to 25 it targets this app's
        // package; below 23 the method returns null, so callers must check for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android 8.0引导用户打开使用权限设置页面
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //M及以上
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        return intent;
    }

    /**
     * 获取权限（或其所属权限组）的显示名称，获取失败时返回权限本身
     */
    public static String getPermissionName(Context context, String permission) {
        String name = permission;
        PackageManager packageManager = context.getPackageManager();
        try {
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
            if (permissionInfo == null) {
                return name;
            }
            // A permission with no group or with the undefined group is labeled by itself;
            // otherwise the label of its group is returned, so a permission in a group shows that
            // group's name.
            if (permissionInfo.group == null || PERMISSION_GROUP_UNDEFINED.equals(permissionInfo.group)) {
                name = permissionInfo.loadLabel(packageManager).toString();
            } else {
                PermissionGroupInfo permissionGroupInfo = packageManager.getPermissionGroupInfo(
                        permissionInfo.group, 0);
                name = permissionGroupInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If either lookup fails, name still holds the raw permission string, since it is only
            // reassigned after a lookup succeeds.
            return name;
        }

        return name;
    }
}
