/*
 * Shows the component list from AppListManager in a RecyclerView grid, plus two built-in entries.
 * A refresh-list entry is always present, and a clear-cache entry is added only while SocketClient
 * has no class info. Clicks on these built-ins are throttled to one every five seconds and handled
 * in place; any other entry is launched as a component. The list-changed listener is registered
 * when the view is created and removed in onDestroyView, along with any open dialogs. Every list
 * update passes through checkToSetList on the main thread.
 */
package edu.jalnevan.student.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.fragment.apps.AppAdapter;
import edu.jalnevan.student.fragment.apps.OtherAppUtil;
import edu.jalnevan.student.manager.AppListManager;
import edu.jalnevan.student.manager.app_list.OnComponentListChangedListener;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.util.AppUtil;
import edu.jalnevan.view_lib.util.ComponentInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppFragment extends BaseFragment {

    public static AppFragment newInstance() {

        Bundle args = new Bundle();

        AppFragment fragment = new AppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set to the application context in onCreate, then replaced by the RecyclerView's context once
     * the view exists; components are launched with that context.
     */
    private Context mContext;
    private AppAdapter adapter;
    private SmartRefreshLayout srl_fragment_app;
    private OnComponentListChangedListener appListChangedListener;
    /**
     * Created once in onCreate. checkToSetList matches them with list.contains, so duplicate
     * detection depends on ComponentInfo equality.
     */
    private ComponentInfo clearApp;
    private ComponentInfo refreshApp;

    /**
     * Holds the uptimeMillis of the last accepted click of each kind.
     */
    private long lastClearTime = 0;
    private long lastRefreshTime = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_app;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = App.getInstance();
        clearApp = OtherAppUtil.getClearCacheComponentInfo(mContext);
        refreshApp = OtherAppUtil.getRefreshAppListComponentInfo(mContext);
        appListChangedListener = list -> checkToSetList(list);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        mContext = recyclerView.getContext();
        // The grid has twelve spans per row; with the default span lookup each item takes one
        // span.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 12, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null);

        adapter = new AppAdapter() {
            @Override
            protected void onItemClick(ComponentInfo componentInfo) {
                try {
                    if (componentInfo.getComponentName().getClassName().equals("edu.jalnevan.student.apps.clear_cache")) {
                        long l = SystemClock.uptimeMillis();
                        // Example: a click 3000 ms after the last accepted one is ignored, while
                        // one at 6000 ms runs and resets the timer.
                        if (l - lastClearTime < 5000) {
                            return;
                        }
                        lastClearTime = l;
                        // The dialogs list passed here is dismissed and cleared in onDestroyView.
                        // clearCacheOk is the success callback.
                        OtherAppUtil.clickClearCacheComponentInfo(dialogs, AppFragment.this, () -> clearCacheOk());
                        return;
                    }
                    if (componentInfo.getComponentName().getClassName().endsWith("edu.jalnevan.student.apps.refresh_app_list")) {
                        long l = SystemClock.uptimeMillis();
                        if (l - lastRefreshTime < 5000) {
                            return;
                        }
                        lastRefreshTime = l;
                        AppListManager.getInstance().refresh();
                        toast("已执行刷新");
                        return;
                    }
                    AppUtil.startComponent(mContext, componentInfo.getComponentName());
                } catch (Exception e) {
                    toast("打开应用失败");
                }
            }
        };
        recyclerView.setAdapter(adapter);

        srl_fragment_app = view.findViewById(R.id.srl_fragment_app);
        srl_fragment_app.setEnableLoadMore(false);
        srl_fragment_app.setEnableRefresh(false);
        srl_fragment_app.setOnRefreshListener(refreshLayout -> {
            AppListManager.getInstance().refresh();
            // If no list update has ended the refresh within three seconds, it is ended here;
            // checkToSetList normally ends it first.
            srl_fragment_app.postDelayed(() -> {
                if (srl_fragment_app.isRefreshing()) {
                    srl_fragment_app.finishRefresh(200);
                }
            }, 3000);
        });

        // The grid is filled from the current list first, then the fragment listens for later
        // changes.
        loadApps();
        AppListManager.getInstance().addAppListChangedListener(appListChangedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are dismissed together with the view, and the listener is removed so that later
        // list changes no longer reach this adapter.
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
        AppListManager.getInstance().removeAppListChangedListener(appListChangedListener);
    }

    private void loadApps() {
        checkToSetList(AppListManager.getInstance().getComponentList());
    }

    private void checkToSetList(List<ComponentInfo> list) {

        // Updates can arrive off the main thread, so they are re-posted through the refresh layout
        // before any views are touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            srl_fragment_app.post(() -> {
                checkToSetList(list);
            });
            return;
        }

        if (srl_fragment_app != null && srl_fragment_app.isRefreshing()) {
            srl_fragment_app.finishRefresh(200);
        }

        // Both entries are inserted at index 0, so when both are added the clear-cache entry comes
        // first and refresh second. The contains checks prevent duplicates on repeated updates.
        if (!list.contains(refreshApp)) {
            list.add(0, refreshApp);
        }
        if (SocketClient.getInstance().getClassInfo() == null) {
            if (!list.contains(clearApp)) {
                list.add(0, clearApp);
            }
        }
        adapter.setData(list);
    }

    private final List<Dialog> dialogs = new ArrayList<>();

    /**
     * EvaluationFragment reloads its page when it receives this event.
     */
    private void clearCacheOk() {
        EventBus.getDefault().post(new MyEvent(EventTag.EventWebRefresh));
    }
}
