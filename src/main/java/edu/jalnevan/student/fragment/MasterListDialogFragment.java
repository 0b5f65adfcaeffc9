/*
 * Shows a full-screen list of teacher sessions ("masters") that the student can join, built from
 * live packets held by SocketClient merged with a per-class list fetched from the server. The view
 * is populated in onViewCreated, and then kept current by the Refresh taps and by SocketClient
 * handler messages; the Wi-Fi label is refreshed by onStart and by a broadcast receiver. Every
 * rebuild clears masterList, reloads SocketClient's online packets, then appends server entries
 * whose subject is not already present, and toggles between the list and the empty state. Tapping
 * a row, or submitting a six-character code, resolves a comma-separated host list and tries each
 * host in turn through SocketClient. When the hosts are judged to be on another network, a
 * confirmation dialog runs first.
 */
package edu.jalnevan.student.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.master.network.result.ServerOnlineMasterBean;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.manager.IpManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import the.flash.udp.UdpPacket;

/**
 * Registrations are paired with lifecycle callbacks: the Wi-Fi receiver lives from onCreate to
 * onDestroy, and the SocketClient handler lives from onViewCreated to onDestroyView, so a fragment
 * instance whose view is recreated re-registers only the handler.
 */
public class MasterListDialogFragment extends DialogFragment {

    private RecyclerView rvDialogFragmentMasterList;
    private TextView tvDialogFragmentMasterListScan;
    private TextView tvDialogFragmentMasterListRefresh;
    private LinearLayout llDialogFragmentMasterListEmpty;
    private ImageView ivDialogFragmentMasterListBack;
    private FragmentActivity context;
    private Handler handler;
    /**
     * Backs MasterAdapter directly; the rebuild paths clear and refill it inside
     * synchronized(masterList), while the adapter reads it without the lock.
     */
    private final List<UdpPacket> masterList = new ArrayList<>();
    /**
     * Both dialogs are created on first use and then reused, with their listeners rebound on every
     * show.
     */
    private Dialog inputDialog, netDialog;
    private TextView tv_dialog_fragment_master_list_code;
    private ColorLinearLayout cll_fragment_master_list_wifi;
    private TextView tv_fragment_master_list_wifi;
    private TextView tv_master_list_env;
    /**
     * Defaults apply when the fragment is built with the no-argument newInstance, because no
     * arguments Bundle is then set.
     */
    private boolean showWifi = true;
    private boolean inClass = false;
    private MasterAdapter masterAdapter;

    public static MasterListDialogFragment newInstance() {
        return new MasterListDialogFragment();
    }

    /**
     * @param inClass  是否在班级中（不可扫描和输入连接码）
     * @param showWifi 是否显示ssid
     */
    public static MasterListDialogFragment newInstance(boolean inClass, boolean showWifi) {
        // The keys "DATA1" and "DATA2" must match the ones read back in onCreate, or the defaults
        // false/true are used instead.
        Bundle args = new Bundle();
        args.putBoolean("DATA1", inClass);
        args.putBoolean("DATA2", showWifi);
        MasterListDialogFragment fragment = new MasterListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the field initialisers stay in effect (inClass false, showWifi true).
        if (getArguments() != null) {
            inClass = getArguments().getBoolean("DATA1", false);
            showWifi = getArguments().getBoolean("DATA2", true);
        }
        // Captured once here; runOnUiThread calls later in the handler and in tryConnect go
        // through this reference.
        context = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
        // Registered on the application context in onCreate, before any view exists, so a
        // broadcast can arrive while the view fields are still null; getWifiName absorbs that
        // through its catch blocks.
        registerReceiverWifi();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Commits allowing state loss, so showing the dialog after the host has saved its state
        // does not throw, at the cost that the add may be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must mirror registerReceiverWifi; requireActivity throws if the fragment is already
        // detached at this point.
        unRegisterReceiverWifi();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_master_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initView();
        // Built on the looper of the calling thread, which is the main thread for onViewCreated,
        // so handleMessage can touch views.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // After a successful login, the code-input dialog (if open) is dismissed first and
                // then this fragment, skipping both once the activity is gone.
                if (msg.what == SocketClient.LOGINSUCCESS) {
                    if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                        return;
                    }
                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.dismiss();
                    }
                    dismissAllowingStateLoss();
                } else if (msg.what == SocketClient.MASTER_INFO_UPDATE) {
                    // Rebuilds from SocketClient's pruned live list, then re-merges the last
                    // server response cached in serverOnLineMasterList so server-only rows are not
                    // dropped.
                    SocketClient.getInstance().removeStaleOnlineMasters();
                    synchronized (masterList) {
                        masterList.clear();
                        masterList.addAll(SocketClient.getInstance().getOnlineMasterList());
                    }
                    // The merge updates views, so it is posted to the UI thread; any exception is
                    // only printed, leaving the previous screen state.
                    context.runOnUiThread(() -> {
                        try {
                            dealWithServerMaster(serverOnLineMasterList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        };
        // Must be matched by unRegHandler in onDestroyView so SocketClient does not keep posting
        // to a handler whose views are gone.
        SocketClient.getInstance().regHandler(handler);
    }

    @Override
    public void onDestroyView() {
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, e.g. when returning from the Wi-Fi or location settings opened
        // by the Wi-Fi row.
        getWifiName();
    }

    private void findView(View view) {
        tvDialogFragmentMasterListScan = view.findViewById(R.id.tv_dialog_fragment_master_list_scan);
        tvDialogFragmentMasterListRefresh = view.findViewById(R.id.tv_dialog_fragment_master_list_refresh);
        llDialogFragmentMasterListEmpty = view.findViewById(R.id.ll_dialog_fragment_master_list_empty);
        rvDialogFragmentMasterList = view.findViewById(R.id.rv_dialog_fragment_master_list);
        ivDialogFragmentMasterListBack = view.findViewById(R.id.iv_dialog_fragment_master_list_back);
        tv_dialog_fragment_master_list_code = view.findViewById(R.id.tv_dialog_fragment_master_list_code);
        cll_fragment_master_list_wifi = view.findViewById(R.id.cll_fragment_master_list_wifi);
        tv_fragment_master_list_wifi = view.findViewById(R.id.tv_fragment_master_list_wifi);
        tv_master_list_env = view.findViewById(R.id.tv_master_list_env);
        // This view's field is declared just below the method, but is assigned here with the
        // others before initView uses it.
        tv_dialog_fragment_master_list_list = view.findViewById(R.id.tv_dialog_fragment_master_list_list);
    }

    private TextView tv_dialog_fragment_master_list_list;

    @SuppressLint("NotifyDataSetChanged")
    private void initView() {
        // Fixed environment/version label; it is not derived from build data.
        tv_master_list_env.setText("正式版 3.0.2_137");
        // Initial visibility only: getWifiName, run from onStart and from the receiver, afterwards
        // sets this row from showWifi instead.
        if (!inClass) {
            cll_fragment_master_list_wifi.setVisibility(View.GONE);
        } else {
            cll_fragment_master_list_wifi.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        rvDialogFragmentMasterList.setLayoutManager(lm);
        masterAdapter = new MasterAdapter();
        rvDialogFragmentMasterList.setAdapter(masterAdapter);
        // Scanning and entering a code are both disabled while inClass; scanning closes this
        // dialog and leaves the scan to whoever handles the startMainScan event.
        tvDialogFragmentMasterListScan.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (inClass) {
                    return;
                }
                dismissAllowingStateLoss();
                EventBus.getDefault().post(new MyEvent(EventTag.startMainScan));
            }
        });
        ivDialogFragmentMasterListBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvDialogFragmentMasterListRefresh.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getHostsFromServer(true);
            }
        });

        llDialogFragmentMasterListEmpty.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getHostsFromServer(true);
            }
        });

        cll_fragment_master_list_wifi.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // getWifiName returns "<unknown ssid>" when the system hides the network name,
                // which happens while location is off, so location settings are opened then and
                // Wi-Fi settings otherwise.
                if (getWifiName().equals("<unknown ssid>")) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });
        tv_dialog_fragment_master_list_code.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (inClass) {
                    return;
                }
                showInput();
            }
        });
        // Reflects whatever masterList already holds, which is empty for a new instance but may
        // contain rows when the view is recreated on the same fragment.
        if (masterList.size() <= 0) {
            llDialogFragmentMasterListEmpty.setVisibility(View.VISIBLE);
            rvDialogFragmentMasterList.setVisibility(View.GONE);
            tv_dialog_fragment_master_list_list.setVisibility(View.GONE);
            tvDialogFragmentMasterListRefresh.setVisibility(View.GONE);
        } else {
            llDialogFragmentMasterListEmpty.setVisibility(View.GONE);
            rvDialogFragmentMasterList.setVisibility(View.VISIBLE);
            tv_dialog_fragment_master_list_list.setVisibility(View.VISIBLE);
            tvDialogFragmentMasterListRefresh.setVisibility(View.VISIBLE);
            masterAdapter.notifyDataSetChanged();
        }
        // Initial fetch with showNotice false, so no "refresh succeeded" toast is shown; only the
        // Refresh and empty-state taps pass true.
        getHostsFromServer(false);
    }

    /**
     * Holds the last non-empty server response, reused by MASTER_INFO_UPDATE to merge server rows
     * again without another request.
     */
    private final List<ServerOnlineMasterBean> serverOnLineMasterList = new ArrayList<>();

    @SuppressLint("NotifyDataSetChanged")
    private void getHostsFromServer(boolean showNotice) {
        // The request lists every class of the student as {classId, classType}; with no student
        // info or no classes the method returns before any request, leaving the screen as it is.
        StudentInfoResult studentInfo = SocketClient.getInstance().getStudentInfo();
        List<Map<String, String>> body = new ArrayList<>();
        if (studentInfo == null || studentInfo.getClassInfoList() == null || studentInfo.getClassInfoList().size() == 0) {
            return;
        }
        for (StudentInfoResult.ClassInfo item : studentInfo.getClassInfoList()) {
            Map<String, String> toAdd = new HashMap<>();
            toAdd.put("classId", String.valueOf(item.getClassId()));
            toAdd.put("classType", String.valueOf(item.getClassType()));
            body.add(toAdd);
        }
        // Each callback first rebuilds masterList from SocketClient, so a server failure still
        // shows the sessions SocketClient reports online.
        HttpApi.getServerListByClass(body)
                .subscribeWith(new MyDisposableSubscriber<BaseResult<List<ServerOnlineMasterBean>>>(null) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // Falls back to the SocketClient list alone and shows it or the empty
                        // state; view fields are null-checked because the response can arrive
                        // after the view is gone.
                        try {
                            SocketClient.getInstance().removeStaleOnlineMasters();
                            synchronized (masterList) {
                                masterList.clear();
                                masterList.addAll(SocketClient.getInstance().getOnlineMasterList());
                            }
                            if (masterList.size() <= 0) {
                                if (llDialogFragmentMasterListEmpty != null && rvDialogFragmentMasterList != null) {
                                    llDialogFragmentMasterListEmpty.setVisibility(View.VISIBLE);
                                    rvDialogFragmentMasterList.setVisibility(View.GONE);
                                    tv_dialog_fragment_master_list_list.setVisibility(View.GONE);
                                    tvDialogFragmentMasterListRefresh.setVisibility(View.GONE);
                                }
                            } else {
                                if (llDialogFragmentMasterListEmpty != null && rvDialogFragmentMasterList != null) {
                                    llDialogFragmentMasterListEmpty.setVisibility(View.GONE);
                                    rvDialogFragmentMasterList.setVisibility(View.VISIBLE);
                                    tv_dialog_fragment_master_list_list.setVisibility(View.VISIBLE);
                                    tvDialogFragmentMasterListRefresh.setVisibility(View.VISIBLE);
                                }
                                masterAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(BaseResult<List<ServerOnlineMasterBean>> objectBaseResult) {
                        try {
                            // The toast is shown even when the response carries no sessions; it
                            // only confirms that the request completed.
                            if (showNotice) {
                                Toast.makeText(App.getInstance(), "刷新成功", Toast.LENGTH_SHORT).show();
                            }
                            SocketClient.getInstance().removeStaleOnlineMasters();
                            synchronized (masterList) {
                                masterList.clear();
                                masterList.addAll(SocketClient.getInstance().getOnlineMasterList());
                            }
                            // Only a successful, non-empty payload replaces the cache; otherwise
                            // the previous server list stays cached and is merged again on the
                            // next MASTER_INFO_UPDATE.
                            if (objectBaseResult.getCode() == 0 &&
                                    objectBaseResult.getData() != null &&
                                    objectBaseResult.getData().size() > 0) {
                                serverOnLineMasterList.clear();
                                serverOnLineMasterList.addAll(objectBaseResult.getData());
                                dealWithServerMaster(objectBaseResult.getData());
                            } else {
                                // No usable server data: display the SocketClient-only list, or
                                // the empty state if it has no rows.
                                if (masterList.size() <= 0) {
                                    if (llDialogFragmentMasterListEmpty != null && rvDialogFragmentMasterList != null) {
                                        llDialogFragmentMasterListEmpty.setVisibility(View.VISIBLE);
                                        rvDialogFragmentMasterList.setVisibility(View.GONE);
                                        tv_dialog_fragment_master_list_list.setVisibility(View.GONE);
                                        tvDialogFragmentMasterListRefresh.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (llDialogFragmentMasterListEmpty != null && rvDialogFragmentMasterList != null) {
                                        llDialogFragmentMasterListEmpty.setVisibility(View.GONE);
                                        rvDialogFragmentMasterList.setVisibility(View.VISIBLE);
                                        tv_dialog_fragment_master_list_list.setVisibility(View.VISIBLE);
                                        tvDialogFragmentMasterListRefresh.setVisibility(View.VISIBLE);
                                    }
                                    masterAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @SuppressLint("NotifyDataSetChanged")
    private void dealWithServerMaster(List<ServerOnlineMasterBean> data) throws Exception {
        synchronized (masterList) {
            // Runs on data before deduplication; the result depends on what clearNotInClassInfo
            // does to the list.
            SocketClient.getInstance().clearNotInClassInfo(data);
            List<ServerOnlineMasterBean> serverOnlyOne = new ArrayList<>();
            for (ServerOnlineMasterBean serverItem : data) {
                boolean has = false;
                for (ServerOnlineMasterBean nowItem : serverOnlyOne) {
                    if (nowItem.getClassId() == serverItem.getClassId() &&
                            nowItem.getClassType() == serverItem.getClassType() &&
                            nowItem.getSubjectId() == serverItem.getSubjectId()
                    ) {
                        has = true;
                        break;
                    }
                }
                if (!has) {//没有的添上
                    serverOnlyOne.add(serverItem);
                }
            }

            for (ServerOnlineMasterBean nowItem : serverOnlyOne) {
                boolean has = false;
                for (UdpPacket nowPack : masterList) {
                    if (nowPack.getSubjectId() == nowItem.getSubjectId()) {//这里先判断课程是否在线中已存在
                        has = true;
                        break;
                    }
                }
                if (!has) {//添加到网络表中
                    // Server entries become UdpPacket rows; only the fields set below are copied,
                    // so sendTime and lessonId keep whatever UdpPacket defaults to, and the
                    // comma-separated host string goes into hosts for the row-tap path.
                    UdpPacket toAdd = new UdpPacket();
                    toAdd.setPort(nowItem.getPort());
                    toAdd.setClassId(nowItem.getClassId());
                    toAdd.setSubjectId(nowItem.getSubjectId());
                    toAdd.setClassName(nowItem.getClassName());
                    toAdd.setTeacherName(nowItem.getTeacherName());
                    toAdd.setSubjectName(nowItem.getSubjectName());
                    toAdd.setTeacherId(nowItem.getTeacherId());
                    toAdd.setHosts(nowItem.getHost());
                    masterList.add(toAdd);
                }
            }
            // Same list/empty toggle as the other paths, run here after the merge so the screen
            // matches the merged list.
            if (masterList.size() <= 0) {
                if (llDialogFragmentMasterListEmpty != null && rvDialogFragmentMasterList != null) {
                    llDialogFragmentMasterListEmpty.setVisibility(View.VISIBLE);
                    rvDialogFragmentMasterList.setVisibility(View.GONE);
                    tv_dialog_fragment_master_list_list.setVisibility(View.GONE);
                    tvDialogFragmentMasterListRefresh.setVisibility(View.GONE);
                }
            } else {
                if (llDialogFragmentMasterListEmpty != null && rvDialogFragmentMasterList != null) {
                    llDialogFragmentMasterListEmpty.setVisibility(View.GONE);
                    rvDialogFragmentMasterList.setVisibility(View.VISIBLE);
                    tv_dialog_fragment_master_list_list.setVisibility(View.VISIBLE);
                    tvDialogFragmentMasterListRefresh.setVisibility(View.VISIBLE);
                }
                masterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tries the hosts in order by recursion. hostList must be non-empty and mutable, because the
     * head is removed after each attempt. Example: [a, b]: a fails, leaving [b]; b is tried and
     * fails, leaving []; the last failure reason is toasted. If a succeeds, the list becomes [b]
     * and nothing more happens.
     */
    @SuppressLint("CheckResult")
    private void tryConnect(List<String> hostList, int port, int classId, int teacherId, int subjectId,
                            String className, String teacherName, String subjectName, long sendTime) {
        UdpPacket packet = new UdpPacket();
        packet.setClassId(classId);
        packet.setPort(port);
        packet.setSubjectId(subjectId);
        packet.setTeacherId(teacherId);
        packet.setSendTime(sendTime);
        // Only the current head host is put in the packet; the remaining hosts are used only if
        // this attempt fails.
        packet.host = hostList.get(0);
        packet.setTeacherName(teacherName);
        packet.setClassName(className);
        packet.setSubjectName(subjectName);
        SocketClient.getInstance().handConnectSocket(packet, new SocketClient.ConnectCallBack() {
            @Override
            public void onSuccess() {
                hostList.remove(0);
            }

            @Override
            public void onFail(String why) {
                hostList.remove(0);
                if (hostList.size() <= 0) {
                    // The callback thread is not fixed here, so the toast is posted through the
                    // activity's UI thread.
                    context.runOnUiThread(() -> Toast.makeText(App.getInstance(), why, Toast.LENGTH_SHORT).show());
                } else {
                    tryConnect(hostList, port, classId, teacherId, subjectId, className, teacherName, subjectName, sendTime);
                }
            }
        });
    }

    /**
     * Warns that the target hosts seem to be on another network. "Confirm" runs the given connect
     * action and "change" opens Wi-Fi settings. Listeners are rebound on every call so the reused
     * dialog runs the latest action.
     */
    private void showNoSameNetDialog(View.OnClickListener onClickListener) {
        if (netDialog == null) {
            netDialog = new Dialog(requireContext(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_net, null);
            netDialog.setContentView(layout_mainLayout);
            netDialog.setCancelable(true);
            netDialog.setCanceledOnTouchOutside(false);
        }
        ColorTextView tvConfirm = netDialog.findViewById(R.id.tv_confirm);
        ColorTextView tvChange = netDialog.findViewById(R.id.tv_change);
        
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a second tap, after dismissal has begun, from running
                // the action twice.
                if (netDialog != null && netDialog.isShowing()) {
                    netDialog.dismiss();
                    onClickListener.onClick(v);
                }
            }
        });
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netDialog != null && netDialog.isShowing()) {
                    netDialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });
        // Calling again while the dialog is open only swaps the listeners and does not stack
        // another window.
        if (!netDialog.isShowing()) {
            netDialog.show();
        }
    }

    /**
     * Opens the connection-code dialog and raises the keyboard. The keyboard's send action and the
     * commit icon both pass the current text to connectByCode.
     */
    protected void showInput() {
        if (inputDialog == null) {
            inputDialog = new Dialog(getActivity(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_fragment_master_list_input_code, null);
            inputDialog.setContentView(layout_mainLayout);
        }
        ImageView ivClose = inputDialog.findViewById(R.id.iv_close);
        EditText etCode = inputDialog.findViewById(R.id.et_code);
        ImageView ivCommit = inputDialog.findViewById(R.id.iv_commit);
        inputDialog.setCancelable(true);
        inputDialog.setCanceledOnTouchOutside(true);
        ivClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
            }
        });
        etCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                connectByCode(etCode.getText().toString());
                return true;
            }
            return false;
        });

        ivCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                connectByCode(etCode.getText().toString());
            }
        });

        inputDialog.getWindow().setGravity(Gravity.CENTER);
        if (!inputDialog.isShowing()) {//dialog没有在显示
            // Showing is skipped when the activity is gone or the fragment is detached; the
            // keyboard request below still runs.
            if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                inputDialog.show();
            }
        }
        // Posted so that focus and the soft keyboard are requested after the dialog window is
        // attached; doing it immediately often has no effect.
        etCode.post(() -> showSoft(etCode));
    }

    protected void showSoft(EditText editText) {
        editText.requestFocus();
        // The cursor goes to the trimmed text length, e.g. after "123456" it sits at index 6.
        String temp = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(temp)) {
            editText.setSelection(temp.length());
        }
        InputMethodManager manager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, 0);
        }
    }

    @SuppressLint("CheckResult")
    private void connectByCode(String code) {
        if (code.length() != 6) {
            if (getActivity() != null) {
                Toast.makeText(App.getInstance(), "请输入六位连接码", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        HttpApi.connectCode(code)
                .subscribeWith(new MyDisposableSubscriber<BaseResult<String>>(null) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        if (getActivity() != null) {
                            Toast.makeText(App.getInstance(), "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult<String> stringBaseResult) {
                        // Every field is read with opt*, so a missing key yields 0 or an empty
                        // string and the whole response is dropped silently by the check below;
                        // invalid JSON goes to the catch and shows the parse-failure toast.
                        String json = stringBaseResult.getData();
                        try {
                            JSONObject content = new JSONObject(json);
                            String host = content.optString("host");
                            int port = content.optInt("port");
                            long sendTime = content.optLong("sendTime");
                            int classId = content.optInt("classId");
                            int teacherId = content.optInt("teacherId");
                            int subjectId = content.optInt("subjectId");
                            String className = content.optString("className");
                            String teacherName = content.optString("teacherName");
                            String subjectName = content.optString("subjectName");
                            if (TextUtils.isEmpty(host) || port == 0 || sendTime == 0 || classId == 0 || teacherId == 0 || subjectId == 0
                                    || TextUtils.isEmpty(className) || TextUtils.isEmpty(teacherName) || TextUtils.isEmpty(subjectName)) {
                                return;
                            }
                            List<String> hostList = new ArrayList<>();
                            // The host field may list several addresses, e.g. "a,b" becomes [a,
                            // b]; IpManager decides the order in which tryConnect tries them.
                            Collections.addAll(hostList, host.split(","));
                            List<String> sorted = IpManager.sortIps(hostList);
                            // Hosts on the same network are dialled at once; otherwise the user
                            // must confirm in the network dialog before tryConnect runs.
                            if (SocketClient.sameNet(sorted)) {
                                tryConnect(sorted, port, classId, teacherId, subjectId, className, teacherName, subjectName, sendTime);
                            } else {
                                showNoSameNetDialog(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tryConnect(sorted, port, classId, teacherId, subjectId, className, teacherName, subjectName, sendTime);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                Toast.makeText(App.getInstance(), "解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private WifiBroadcastReceiver wifiReceiver;

    /**
     * Updates the Wi-Fi label and returns the SSID without quotes, or "" when no connection is
     * complete. When the view or context is missing (a broadcast before onViewCreated or after
     * onDestroyView), the resulting exception is caught and "" is returned, which also makes the
     * row's click handler open Wi-Fi settings.
     */
    public String getWifiName() {
        String str = "";
        try {
            try {
                // Shown first, then hidden again below when showWifi is false.
                cll_fragment_master_list_wifi.setVisibility(View.VISIBLE);
                WifiManager wifiMng = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiMng.getConnectionInfo();
                // Only a fully associated network (SupplicantState.COMPLETED) counts as connected;
                // any earlier state shows the grey "not connected" label.
                if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                    // Android reports SSIDs in double quotes, e.g. "\"Lab\"" becomes "Lab", and
                    // reports "<unknown ssid>" when the name is withheld.
                    str = info.getSSID().replace("\"", "");
                    if (str.equals("<unknown ssid>")) {
                        tv_fragment_master_list_wifi.setText("名称未知，请打开gps");
                    } else if (str.length() > 8) {
                        tv_fragment_master_list_wifi.setText(str.substring(0, 8) + "...");
                    } else {
                        tv_fragment_master_list_wifi.setText(str);
                    }
                    tv_fragment_master_list_wifi.setTextColor(Color.parseColor("#0084FF"));
                    tv_fragment_master_list_wifi.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_wifi_online, 0, 0, 0);
                } else {
                    tv_fragment_master_list_wifi.setText("未连接");
                    tv_fragment_master_list_wifi.setTextColor(Color.parseColor("#A9A9A9"));
                    tv_fragment_master_list_wifi.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_wifi_offline, 0, 0, 0);
                }
                if (!showWifi) {
                    cll_fragment_master_list_wifi.setVisibility(View.GONE);
                } else {
                    cll_fragment_master_list_wifi.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
        }
        return str;
    }

    /**
     * Inner class, so every broadcast re-runs getWifiName on this fragment instance.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @SuppressLint("CheckResult")
        @Override
        public void onReceive(Context context, Intent intent) {
            getWifiName();
        }
    }

    /**
     * Location provider and mode changes are included because turning location on or off changes
     * whether the SSID can be read.
     */
    private void registerReceiverWifi() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        requireActivity().getApplicationContext().registerReceiver(wifiReceiver, filter);
    }

    private void unRegisterReceiverWifi() {
        requireActivity().getApplicationContext().unregisterReceiver(wifiReceiver);
    }

    /**
     * Reads masterList directly; it holds no copy, so every rebuild must be followed by a notify
     * on the UI side.
     */
    private class MasterAdapter extends RecyclerView.Adapter<MasterAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(requireContext()).inflate(R.layout.item_dialog_fragment_master_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tvItemDialogFragmentMasterListSubject.setText(masterList.get(position).getSubjectName());
            holder.tvItemDialogFragmentMasterListName.setText(masterList.get(position).getTeacherName());
            holder.tvItemDialogFragmentMasterListClass.setText(masterList.get(position).getClassName());
            holder.llItemDialogFragmentMasterList.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Rejects stale holders: a position of -1, or e.g. position 3 when masterList
                    // has only 3 rows (3 + 1 > 3).
                    if (holder.getBindingAdapterPosition() < 0 || masterList.size() < holder.getBindingAdapterPosition() + 1) {
                        return;
                    }
                    final UdpPacket item = masterList.get(holder.getBindingAdapterPosition());
                    // Tapping the session already joined, with a matching non-empty lessonId, only
                    // shows a toast and does not reconnect.
                    if (SocketClient.getInstance().isConnect() &&
                            !TextUtils.isEmpty(SocketClient.getInstance().getLessonId()) &&
                            SocketClient.getInstance().getLessonId().equals(item.getLessonId())) {
                        Toast.makeText(requireActivity(), "已在课堂内", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Called before any attempt, including attempts that wait for the network
                    // dialog, so it runs even if the user later cancels that dialog.
                    SocketClient.getInstance().switchLesson();
                    // Rows with a hosts string (server-merged rows, or live packets that carry
                    // one) go through the multi-host fallback; other rows use their single host
                    // field.
                    if (!TextUtils.isEmpty(item.getHosts())) {
                        List<String> hostList = new ArrayList<>(Arrays.asList(item.getHosts().split(",")));
                        List<String> sorted = IpManager.sortIps(hostList);
                        if (SocketClient.sameNet(sorted)) {
                            tryConnect(sorted, item.getPort(), item.getClassId(), item.getTeacherId(), item.getSubjectId(),
                                    item.getClassName(), item.getTeacherName(), item.getSubjectName(), item.getSendTime());
                        } else {
                            showNoSameNetDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tryConnect(sorted, item.getPort(), item.getClassId(), item.getTeacherId(), item.getSubjectId(),
                                            item.getClassName(), item.getTeacherName(), item.getSubjectName(), item.getSendTime());
                                }
                            });
                        }
                    } else {
                        // Looks the row up again by position; unlike the dialog branch, this
                        // connection starts immediately, so the row cannot change in between.
                        if (SocketClient.sameNet(masterList.get(holder.getBindingAdapterPosition()).host)) {
                            SocketClient.getInstance().handConnectSocket(masterList.get(holder.getBindingAdapterPosition()), new SocketClient.ConnectCallBack() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFail(String why) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> Toast.makeText(App.getInstance(), why, Toast.LENGTH_SHORT).show());
                                    }
                                }
                            });
                        } else {
                            showNoSameNetDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The list may change while the dialog is open, so the
                                    // row taken at tap time is connected.
                                    SocketClient.getInstance().handConnectSocket(item, new SocketClient.ConnectCallBack() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onFail(String why) {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(() -> Toast.makeText(App.getInstance(), why, Toast.LENGTH_SHORT).show());
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return masterList.size();
        }

        /**
         * Caches the row's views once per holder so onBindViewHolder only sets text and the click
         * listener.
         */
        class VH extends RecyclerView.ViewHolder {

            LinearLayout llItemDialogFragmentMasterList;
            TextView tvItemDialogFragmentMasterListSubject;
            TextView tvItemDialogFragmentMasterListName;
            TextView tvItemDialogFragmentMasterListClass;

            public VH(View itemView) {
                super(itemView);
                llItemDialogFragmentMasterList = itemView.findViewById(R.id.ll_item_dialog_fragment_master_list);
                tvItemDialogFragmentMasterListSubject = itemView.findViewById(R.id.tv_item_dialog_fragment_master_list_subject);
                tvItemDialogFragmentMasterListName = itemView.findViewById(R.id.tv_item_dialog_fragment_master_list_name);
                tvItemDialogFragmentMasterListClass = itemView.findViewById(R.id.tv_item_dialog_fragment_master_list_class);
            }
        }
    }
}
