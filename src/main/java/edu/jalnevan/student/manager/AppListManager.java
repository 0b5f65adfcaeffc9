package edu.jalnevan.student.manager;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import edu.jalnevan.student.App;
import edu.jalnevan.student.manager.app_list.OnComponentListChangedListener;
import edu.jalnevan.view_lib.util.AppUtil;
import edu.jalnevan.view_lib.util.ComponentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher apps the student may open. Listing runs on a worker thread; the new list and the
 * listener calls come on the main thread. On a Linspirer tablet only the apps that the MDM filters
 * mark 0 (allowed) are listed, and a filter change lists again.
 */
public class AppListManager {
    private static AppListManager instance;

    private final Context context = App.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private List<ComponentInfo> componentList = new ArrayList<>();

    private final List<OnComponentListChangedListener> listeners = new ArrayList<>();

    private AppListManager() {
        PadOptionManager.getInstance().addOnAppsFilterChangedListener(filterMap -> refresh());
        refresh();
    }

    public static AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    public void addAppListChangedListener(OnComponentListChangedListener listener) {
        listeners.add(listener);
    }

    public void removeAppListChangedListener(OnComponentListChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * A copy, which the caller may change; empty until the first listing has finished.
     */
    public List<ComponentInfo> getComponentList() {
        return new ArrayList<>(componentList);
    }

    public void refresh() {
        executor.execute(() -> {
            List<ComponentInfo> list = AppUtil.getAllLauncherComponents(context, this::isHidden);
            mainHandler.post(() -> {
                componentList = list;
                for (OnComponentListChangedListener listener : listeners) {
                    listener.onChanged(getComponentList());
                }
            });
        });
    }

    private boolean isHidden(ResolveInfo info) {
        String packageName = info.activityInfo.packageName;
        if (packageName.equals(context.getPackageName())) {
            return true;
        }
        PadOptionManager padOptionManager = PadOptionManager.getInstance();
        if (!padOptionManager.isLinpirer()) {
            return false;
        }
        Map<String, Integer> filters = padOptionManager.getAppsFilters();
        Integer state = filters.get(packageName);
        return state == null || state != 0;
    }
}
