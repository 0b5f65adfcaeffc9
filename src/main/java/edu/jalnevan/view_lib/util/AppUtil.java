/*
 * Queries the package manager for installed applications and launcher activities, wraps each entry
 * as an AppInfo or ComponentInfo with icon, label and package or component name, and starts apps
 * or components. Most list methods go through getAllApps, which walks getInstalledApplications(0)
 * and drops each entry for which the given filter returns true, so a filter names what to exclude.
 * getSystemApps supplies the system packages that getUserApps and
 * getUserAppsExceptMeAndIncludeThose subtract; below Android N it returns an empty list, so those
 * methods then treat no app as a system app. The getAllLauncherComponents overloads instead query
 * activities that answer MAIN with the LAUNCHER category.
 */
package edu.jalnevan.view_lib.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>描述：应用工具类<p>
 */
public class AppUtil {


    /**
     * 打开包名
     *
     * @param context         context
     * @param packageToOpen   包名
     */
    public static void startPackage(Context context, final String packageToOpen) {
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launchable activity, and the method then returns quietly without starting anything.
        Intent intent =
                context.getPackageManager().getLaunchIntentForPackage(packageToOpen);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 打开application
     *
     * @param context             context
     * @param componentNameToOpen 模块名
     */
    public static void startComponent(Context context, final ComponentName componentNameToOpen) {
        // Builds a launcher-style MAIN intent aimed at one explicit component; the new-task flag
        // lets a non-activity Context start it, and startActivity throws ActivityNotFoundException
        // if the component cannot be found.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        //指定要启动的组件
        intent.setComponent(componentNameToOpen);
        context.startActivity(intent);
    }


    /**
     * 获取除本APP外的用户应用，并包含常用的系统应用
     *
     * @param context context
     * @return 应用列表
     */
    public static List<AppInfo> getUserAppsExceptMeAndIncludeCommon(
            @NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();

        // The camera and settings package names come from resolving their standard intents and
        // fall back to these fixed defaults when resolveActivity returns null or the resolved
        // package name is null, so the list always holds an entry for each.
        String captureApp =
                "com.android.camera";
        Intent onCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        ResolveInfo resolveInfo = packageManager.resolveActivity(onCaptureIntent,
                0);
        if (resolveInfo != null
                && resolveInfo.activityInfo.packageName != null) {
            captureApp = resolveInfo.activityInfo.packageName;
        }

        String settingsApp = "com.android.settings";
        Intent appSetting = new Intent(Settings.ACTION_SETTINGS);
        ResolveInfo settingResolveInfo = packageManager.resolveActivity(appSetting,
                0);
        if (settingResolveInfo != null
                && settingResolveInfo.activityInfo.packageName != null) {
            settingsApp = settingResolveInfo.activityInfo.packageName;
        }


        // Any installed app named here is kept even if it is a system app; this app's own package
        // is still dropped because getAllAppsExceptMe supplies the source list.
        return getUserAppsExceptMeAndIncludeThose(context, new String[]{
                captureApp,
                "com.android.browser",
                "com.android.calendar",
                "com.android.gallery3d",
                "com.android.gallery",
                settingsApp,
                "com.android.music",
                "com.android.soundrecorder",
                "com.android.calculator2",
                "com.android.calculator",
                "com.android.deskclock",
        });
    }

    /**
     * Keeps every non-self installed app whose package is in packagesToGet, and every other
     * non-self app only if its package is not among getSystemApps. Example: with packagesToGet
     * holding a calculator package, an installed system calculator stays while any other system
     * package is dropped; below Android N nothing counts as system, so the whole non-self list
     * comes back.
     */
    public static List<AppInfo> getUserAppsExceptMeAndIncludeThose(
            @NonNull Context context,
            @NonNull String[] packagesToGet) {
        List<AppInfo> appUser = getAllAppsExceptMe(context);
        List<AppInfo> appSystem = getSystemApps(context);
        List<AppInfo> apps = new ArrayList<>();
        for (AppInfo appInfo : appUser) {
            boolean notIncluded = true;
            for (String pkg : packagesToGet) {
                if (pkg.equals(appInfo.getPackageName())) {
                    notIncluded = false;
                    break;
                }
            }
            // 包含列表中的应用总是保留，其余应用排除系统应用
            boolean found = false;
            if (notIncluded) {
                for (AppInfo system : appSystem) {
                    if (system.getPackageName().equals(appInfo.getPackageName())) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                apps.add(appInfo);
            }

        }
        return apps;
    }

    /**
     * 获取所有的应用，除系统应用和本应用
     *
     * @param context context
     * @return 所有应用列表
     */
    public static List<AppInfo> getUserAppsExceptMe(
            @NonNull Context context) {
        // Its own package is the only extra exclusion passed on; getUserApps then adds every
        // system package.
        String app = context.getPackageName();
        return getUserApps(context, new String[]{app});
    }

    /**
     * 获取用户应用列表，除系统应用和排除列表中的应用
     *
     * @param context  context
     * @param excepted 排除列表
     * @return 应用列表
     */
    public static List<AppInfo> getUserApps(
            @NonNull Context context,
            @NonNull String[] excepted) {
        List<AppInfo> appSystem = getSystemApps(context);
        // The exclusion array holds the caller's names followed by each system package name and is
        // sized exactly for both, e.g. 2 excepted names and 30 system apps give length 32; entries
        // must be non-null because each is the receiver of equals.
        String[] exceptTotal = new String[excepted.length + appSystem.size()];
        int i = 0;
        for (String s : excepted) {
            exceptTotal[i] = s;
            i += 1;
        }
        for (AppInfo appInfo : appSystem) {
            exceptTotal[i] = appInfo.getPackageName();
            i += 1;
        }
        // The filter returns true, meaning skip, when the application's package equals any array
        // entry.
        return getAllApps(context, (appInfo) -> {
            boolean should = false;
            for (String s : exceptTotal) {
                if (s.equals(appInfo.packageName)) {
                    should = true;
                    break;
                }
            }
            return should;
        });
    }

    /**
     * 获取所有可启动的应用，除应用本身和涉及到权限的信任名单
     *
     * @param context context
     * @return 应用列表
     */
    public static List<AppInfo> getAllLaunchAppsExceptMeAndShouldExcepts(
            @NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String shouldExceptApp = context.getPackageName();
        // Apps with no launch intent are excluded; among launchable ones the filter excludes this
        // app, any package containing "launcher", one exact package name, two name fragments, and
        // the case the double negation reduces to: the name contains "android" and also "trace" or
        // "xposed". Example: a package containing both "android" and "xposed" is dropped, one
        // containing only "android" is kept.
        return getAllApps(context, (app) -> {
            Intent intent = pm.getLaunchIntentForPackage(app.packageName);
            boolean should = true;
            if (intent != null) {
                // launchable
                should = shouldExceptApp.equals(app.packageName) ||
                        app.packageName.contains("launcher") ||
                        !(!app.packageName.contains("android")
                                || !(app.packageName.contains("trace") || app.packageName.contains(
                                "xposed")))
                        ||
                        app.packageName.equals("com.mediatek.duraspeed") ||
                        app.packageName.contains("app.automation") ||
                        app.packageName.contains("com.innofidei.guardsecure");
            }
            return should;
        });
    }

    /**
     * 获取所有可启动的应用，除应用本身
     *
     * @param context context
     * @return 应用
     */
    public static List<AppInfo> getAllLaunchAppsExceptMe(
            @NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String shouldExceptApp = context.getPackageName();
        // Keeps exactly the apps that have a launch intent, minus this app; the default true drops
        // apps without one.
        return getAllApps(context,(app) -> {
            Intent intent = pm.getLaunchIntentForPackage(app.packageName);
            boolean should = true;
            if (intent != null) {

                should = shouldExceptApp.equals(app.packageName) ;
            }
            return should;
        });
    }

    /**
     * 获取所有可启动的应用
     *
     * @param context  context
     * @param excepted 排除应用
     * @return 应用列表
     */
    public static List<AppInfo> getAllLaunchApps(
            @NonNull Context context,
            @NonNull String[] excepted) {
        PackageManager pm = context.getPackageManager();
        // Same launch-intent test, but the caller's list is excluded instead of only this app;
        // excepted entries must be non-null. Example: excepted {"a.b"} drops a.b even though it is
        // launchable.
        return getAllApps(context, (app) -> {
            Intent intent = pm.getLaunchIntentForPackage(app.packageName);
            boolean should = true;
            if (intent != null) {
                should = false;
                for (String packageName : excepted) {
                    if (packageName.equals(app.packageName)) {
                        should = true;
                        break;
                    }
                }
            }
            return should;
        });
    }

    /**
     * 获取所有应用，除应用本身
     *
     * @param context contex
     * @return 应用列表
     */
    public static List<AppInfo> getAllAppsExceptMe(
            @NonNull Context context) {
        String shouldExceptApp = context.getPackageName();
        // The filter is true only for this app's package, so that is the single entry skipped.
        return getAllApps(context, (app) -> app.packageName.equals(shouldExceptApp));
    }

    /**
     * 获取所有的PackageManager中应用
     *
     * @param context context
     * @param filter  过滤
     * @return 应用列表
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static List<AppInfo> getAllApps(
            @NonNull Context context,
            @NonNull Func<ApplicationInfo, Boolean> filter) {
        Intent mainIntent = new Intent();
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> appInfoList = new ArrayList<>();
        // Flag 0 asks for installed applications of every kind, launchable or not; from Android 11
        // the result is limited by package visibility, which the lint suppression above concerns.
        final List<ApplicationInfo> apps =
                context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo appInfo : apps) {
            // A true filter result skips the entry; loadLabel returns a CharSequence, hence
            // toString before storing the label.
            if (filter.invoke(appInfo)) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setIcon(appInfo.loadIcon(
                    context.getPackageManager()));
            app.setLabel(appInfo.loadLabel(
                    context.getPackageManager()).toString());
            app.setPackageName(appInfo.packageName);
            appInfoList.add(app);
        }
        return appInfoList;
    }

    /**
     * 获取PackageManager中的系统应用
     *
     * @param context context
     * @param filter  过滤
     * @return 应用列表
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static List<AppInfo> getSystemApps(
            @NonNull Context context,
            @NonNull Func<ApplicationInfo,Boolean> filter) {
        Intent mainIntent = new Intent();
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> appInfoList = new ArrayList<>();
        final List<ApplicationInfo> apps;
        // MATCH_SYSTEM_ONLY exists only from Android N, so older versions get an empty list and
        // report no system apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apps = context.getPackageManager().getInstalledApplications(PackageManager.MATCH_SYSTEM_ONLY);
        } else {
            apps = new ArrayList<>();
        }
        for (ApplicationInfo appInfo : apps) {
            // Same skip rule as getAllApps: a true filter result drops the entry.
            if (filter.invoke(appInfo)) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setIcon(appInfo.loadIcon(
                    context.getPackageManager()));
            app.setLabel(appInfo.loadLabel(
                    context.getPackageManager()).toString());
            app.setPackageName(appInfo.packageName);
            appInfoList.add(app);
        }
        return appInfoList;
    }

    /**
     * 获取PackageManager中的系统应用
     *
     * @param context context
     * @return 应用列表
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static List<AppInfo> getSystemApps(
            @NonNull Context context) {
        Intent mainIntent = new Intent();
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> appInfoList = new ArrayList<>();
        final List<ApplicationInfo> apps;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same query as the filtered overload but every system app is kept; callers use the
            // result as the set of packages to subtract.
            apps = context.getPackageManager().getInstalledApplications(PackageManager.MATCH_SYSTEM_ONLY);
        } else {
            apps = new ArrayList<>();
        }
        for (ApplicationInfo appInfo : apps) {
            AppInfo app = new AppInfo();
            app.setIcon(appInfo.loadIcon(
                    context.getPackageManager()));
            app.setLabel(appInfo.loadLabel(
                    context.getPackageManager()).toString());
            app.setPackageName(appInfo.packageName);
            appInfoList.add(app);
        }
        return appInfoList;
    }


    /**
     * 获取所有配置了Category.Launcher应用
     *
     * @param context context
     * @param filter  过滤
     * @return 组件列表
     */
    public static ArrayList<ComponentInfo> getAllLauncherComponents(
            @NonNull Context context,
            @NonNull Func<ResolveInfo, Boolean> filter) {

        ArrayList<ComponentInfo> componentInfos = new ArrayList<>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        // Each result is one launcher activity, so an app with several launcher activities yields
        // several components.
        List<ResolveInfo> queryResils = packageManager.queryIntentActivities(mainIntent, 0);
        // Results are sorted by display name before logging and filtering; List.sort exists only
        // from Android N, so older versions use Collections.sort with the same comparator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            queryResils.sort(new ResolveInfo.DisplayNameComparator(packageManager));
        } else {
            Collections.sort(queryResils, new ResolveInfo.DisplayNameComparator(packageManager));
        }

        // The log lists every queried entry as package:activity lines, including those the filter
        // later drops.
        StringBuilder sb = new StringBuilder();
        for (ResolveInfo r : queryResils) {
            sb.append(r.activityInfo.applicationInfo.packageName)
                    .append(":").append(r.activityInfo.name).append("\n");
        }
        MyLogger.d("AppListManager", "查询到的所有应用列表: " + sb);

        for (ResolveInfo r : queryResils) {
            // A true filter result skips the activity.
            if (filter.invoke(r)) {
                continue;
            }
            ComponentInfo componentInfo = new ComponentInfo();
            componentInfo.setIcon(r.activityInfo.loadIcon(packageManager));
            componentInfo.setLabel(r.loadLabel(packageManager).toString());
            // Pairs the owning package with the activity class name, the form startComponent
            // takes.
            componentInfo.setComponentName(new ComponentName(r.activityInfo.applicationInfo.packageName, r.activityInfo.name));
            componentInfos.add(componentInfo);
        }

        return componentInfos;
    }

    /**
     * 获取所有配置了Category.Launcher应用
     *
     * @param context context
     * @return 组件
     */
    public static ArrayList<ComponentInfo> getAllLauncherComponents(Context context) {

        ArrayList<ComponentInfo> componentInfos = new ArrayList<>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        // Unlike the filtered overload this one neither sorts nor logs, so the order is whatever
        // queryIntentActivities returns.
        List<ResolveInfo> queryResils = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo r : queryResils) {
            ComponentInfo componentInfo = new ComponentInfo();
            componentInfo.setIcon(r.activityInfo.loadIcon(packageManager));
            componentInfo.setLabel(r.loadLabel(packageManager).toString());
            componentInfo.setComponentName(new ComponentName(r.activityInfo.applicationInfo.packageName, r.activityInfo.name));
            componentInfos.add(componentInfo);
        }
        return componentInfos;
    }

}
