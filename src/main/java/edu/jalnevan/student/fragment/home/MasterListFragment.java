/*
 * Shows the classroom hosts a student can join, built from two sources: the socket client's own
 * list of UdpPacket entries and a per-class server query whose results are merged in by
 * dealWithServerMaster. masterList holds the merged rows that the adapter shows, and
 * serverOnLineMasterList keeps the last usable server reply so it can be merged again later. A
 * Handler registered with SocketClient in onViewCreated reacts to login and list-update messages,
 * while getHostsFromServer refreshes the list on view setup, when the fragment is shown again, and
 * on taps. Tapping a row, or entering a six-character code that the HTTP API resolves to host
 * details, starts a connect attempt; when SocketClient.sameNet rejects the hosts, a prompt is
 * shown first. A broadcast receiver, registered from onCreate to onDestroy, keeps the Wi-Fi label
 * current.
 */
package edu.jalnevan.student.fragment.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.master.network.result.ServerOnlineMasterBean;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import the.flash.udp.UdpPacket;

public class MasterListFragment extends BaseFragment {

    /**
     * Built lazily by showInput and reused on later calls; the socket handler dismisses it on
     * LOGINSUCCESS.
     */
    private Dialog inputDialog;
    private ColorLinearLayout cll_fragment_master_list_wifi;
    private FragmentActivity context;
    /**
     * Registered on the application context in onCreate and unregistered in onDestroy, so it lives
     * longer than the fragment's view.
     */
    private WifiBroadcastReceiver wifiReceiver;
    private TextView tv_fragment_master_list_wifi;
    private TextView tvDialogFragmentMasterListScan;
    private TextView tvDialogFragmentMasterListRefresh;
    private LinearLayout llDialogFragmentMasterListEmpty;
    private RecyclerView rvDialogFragmentMasterList;
    private TextView tv_dialog_fragment_master_list_code;
    /**
     * Backing list of the adapter. Every rebuild first refills it from SocketClient, then appends
     * server entries whose subject id is missing; the rebuild paths shown lock on this list while
     * writing it.
     */
    private List<UdpPacket> masterList = new ArrayList<>();
    /**
     * Replaced only by a reply with code 0 and non-empty data, so an empty or failed reply keeps
     * the previous server list for the next MASTER_INFO_UPDATE merge.
     */
    private List<ServerOnlineMasterBean> serverOnLineMasterList = new ArrayList<>();
    private MasterAdapter masterAdapter;
    /**
     * One handler per view: created in onViewCreated, registered with SocketClient, and set to
     * null in onDestroyView.
     */
    private Handler handler;
    /**
     * Built lazily by showNoSameNetDialog and reused; its button listeners are rebound on each
     * show.
     */
    private Dialog netDialog;
    private TextView tv_master_list_env;
    private TextView tv_dialog_fragment_master_list_list;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_master_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registered before any view exists, so a broadcast that arrives early reaches getWifiName
        // with unbound views; the exception that follows is caught there.
        registerReceiverWifi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the Wi-Fi label each time the fragment starts; the returned name is not used
        // here.
        getWifiName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiverWifi in onCreate; the same receiver instance is unregistered.
        unRegisterReceiverWifi();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Refreshes without a toast, and only when the fragment becomes visible.
        if (!hidden) {
            getHostsFromServer(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // findView must run first because initView dereferences every bound view.
        findView(view);
        initView();

        // Bound to the looper of the calling thread; onViewCreated runs on the main thread, so
        // handleMessage runs there too.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // LOGINSUCCESS only closes the connect-code dialog; MASTER_INFO_UPDATE reloads the
                // socket list and merges it again with the last server list.
                if (msg.what == SocketClient.LOGINSUCCESS) {
                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.dismiss();
                    }

                } else if (msg.what == SocketClient.MASTER_INFO_UPDATE) {
                    SocketClient.getInstance().removeStaleOnlineMasters();
                    // Holding the list's lock keeps this clear-and-refill from interleaving with
                    // the merge in dealWithServerMaster, which takes the same lock.
                    synchronized (masterList) {
                        masterList.clear();
                        masterList.addAll(SocketClient.getInstance().getOnlineMasterList());
                    }
                    try {
                        // The message can arrive after the fragment has been detached; the merge
                        // touches views, so it is skipped in that case.
                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded()) {
                            getActivity().runOnUiThread(() -> {
                                try {
                                    // Merges against the cached server list instead of sending a
                                    // new request; any exception is swallowed.
                                    dealWithServerMaster(serverOnLineMasterList);

                                } catch (Exception e) {
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }


                }

            }
        };

        // Paired with unRegHandler in onDestroyView.
        SocketClient.getInstance().regHandler(handler);

    }

    @Override
    public void onDestroyView() {
        // Unregisters first so SocketClient stops getting this handler, then drops any messages
        // already queued before the reference is cleared.
        SocketClient.getInstance().unRegHandler(handler);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroyView();
    }

    private void findView(View view) {

        tvDialogFragmentMasterListScan = view.findViewById(R.id.tv_dialog_fragment_master_list_scan);
        tvDialogFragmentMasterListRefresh = view.findViewById(R.id.tv_dialog_fragment_master_list_refresh);
        llDialogFragmentMasterListEmpty = view.findViewById(R.id.ll_dialog_fragment_master_list_empty);
        rvDialogFragmentMasterList = view.findViewById(R.id.rv_dialog_fragment_master_list);
        tv_dialog_fragment_master_list_code = view.findViewById(R.id.tv_dialog_fragment_master_list_code);
        cll_fragment_master_list_wifi = view.findViewById(R.id.cll_fragment_master_list_wifi);
        tv_fragment_master_list_wifi = view.findViewById(R.id.tv_fragment_master_list_wifi);
        tv_master_list_env = view.findViewById(R.id.tv_master_list_env);
        tv_dialog_fragment_master_list_list = findViewById(R.id.tv_dialog_fragment_master_list_list);
    }

    private void initView() {

        // Fixed label text for the environment view.
        tv_master_list_env.setText("正式版 3.0.2_137");
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        rvDialogFragmentMasterList.setLayoutManager(lm);
        masterAdapter = new MasterAdapter();
        rvDialogFragmentMasterList.setAdapter(masterAdapter);

        tvDialogFragmentMasterListScan.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The fragment does no scanning itself; it only posts an EventBus event tagged
                // startMainScan.
                EventBus.getDefault().post(new MyEvent(EventTag.startMainScan));
            }
        });

        tvDialogFragmentMasterListRefresh.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Passing true makes a successful reply show the refresh toast.
                getHostsFromServer(true);
            }
        });

        llDialogFragmentMasterListEmpty.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getHostsFromServer(true);
            }
        });

        // masterList is a field, so after the view is recreated it may still hold rows from an
        // earlier fetch. The empty placeholder and the list, its header and the refresh button are
        // shown as a mutually exclusive group.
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

        cll_fragment_master_list_wifi.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // getWifiName returns the string unknown ssid when connected but unable to read
                // the name; the label for that case asks for GPS, so location settings are opened
                // instead of Wi-Fi settings.
                if (getWifiName().equals("<unknown ssid>")) {
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });

        tv_dialog_fragment_master_list_code.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showInput();
            }
        });


        // First fetch for this view, with no toast.
        getHostsFromServer(false);
    }

    private void getHostsFromServer(boolean showNotice) {
        // Returns before sending any request when there is no student info or no class, so the
        // list keeps whatever it already showed.
        StudentInfoResult studentInfo = SocketClient.getInstance().getStudentInfo();
        List<Map<String, String>> body = new ArrayList<>();
        if (studentInfo == null || studentInfo.getClassInfoList() == null || studentInfo.getClassInfoList().size() == 0) {
            return;
        }
        // One map per class with both values as strings; for example, class 12 of type 1 becomes
        // classId "12" and classType "1".
        for (StudentInfoResult.ClassInfo item : studentInfo.getClassInfoList()) {
            Map<String, String> toAdd = new HashMap<>();
            toAdd.put("classId", String.valueOf(item.getClassId()));
            toAdd.put("classType", String.valueOf(item.getClassType()));
            body.add(toAdd);
        }

        HttpApi.getServerListByClass(body).subscribeWith(new MyDisposableSubscriber<BaseResult<List<ServerOnlineMasterBean>>>(null) {
            @Override
            public void onServerFail(BaseResult baseResult) {

                try {

                    // On failure only the socket-sourced rows are shown; serverOnLineMasterList is
                    // neither changed nor merged.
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

            @Override
            public void onSuccess(BaseResult<List<ServerOnlineMasterBean>> objectBaseResult) {
                try {
                    // The toast appears only for refreshes the user started.
                    if (showNotice) {
                        Toast.makeText(App.getInstance(), "刷新成功", Toast.LENGTH_SHORT).show();
                    }
                    SocketClient.getInstance().removeStaleOnlineMasters();
                    synchronized (masterList) {
                        masterList.clear();
                        masterList.addAll(SocketClient.getInstance().getOnlineMasterList());
                    }
                    // A usable reply needs code 0 and at least one entry; it replaces the cached
                    // list, and the new entries are merged in.
                    if (objectBaseResult.getCode() == 0 && objectBaseResult.getData() != null && objectBaseResult.getData().size() > 0) {
                        serverOnLineMasterList.clear();
                        serverOnLineMasterList.addAll(objectBaseResult.getData());
                        dealWithServerMaster(objectBaseResult.getData());


                    } else {
                        // Without usable server data the list shows only the socket rows refilled
                        // just above.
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
                                masterAdapter.notifyDataSetChanged();

                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks whether to connect although the hosts failed the same-network check. Confirm dismisses
     * and then runs the given callback; change dismisses and opens Wi-Fi settings. The back key
     * cancels, but a touch outside does not.
     */
    private void showNoSameNetDialog(View.OnClickListener onClickListener) {
        if (netDialog == null) {
            netDialog = new Dialog(requireContext(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_net, null);
            netDialog.setContentView(layout_mainLayout);
            netDialog.setCancelable(true);
            netDialog.setCanceledOnTouchOutside(false);
        }

        // Listeners are rebound on each call, so confirm runs the callback passed to the most
        // recent call, not an older one.
        ColorTextView tvConfirm = netDialog.findViewById(R.id.tv_confirm);
        ColorTextView tvChange = netDialog.findViewById(R.id.tv_change);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check lets the callback run once per display even if the button is
                // tapped twice.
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
        // A call while the dialog is already up only swaps the callbacks.
        if (!netDialog.isShowing()) {
            netDialog.show();
        }
    }

    /**
     * Runs in three steps under the masterList lock: it removes duplicate server entries, appends
     * the remaining ones whose subject id is not yet listed, and then updates the views. It
     * touches views, so the handler path posts it with runOnUiThread; it declares Exception and
     * its callers catch it.
     */
    private void dealWithServerMaster(List<ServerOnlineMasterBean> data) throws Exception {
        // The whole server list goes to SocketClient before the merge.
        SocketClient.getInstance().clearNotInClassInfo(data);
        synchronized (masterList) {
            List<ServerOnlineMasterBean> serverOnlyOne = new ArrayList<>();
            // Keeps the first entry for each combination of class id, class type and subject id.
            // For example, A(class 5, type 1, subject 3), B(5, 1, 3) and C(5, 2, 3) reduce to A
            // and C.
            for (ServerOnlineMasterBean serverItem : data) {
                boolean has = false;
                for (ServerOnlineMasterBean nowItem : serverOnlyOne) {
                    if (nowItem.getClassId() == serverItem.getClassId() && nowItem.getClassType() == serverItem.getClassType() && nowItem.getSubjectId() == serverItem.getSubjectId()) {
                        has = true;
                    }
                }
                if (!has) {
                    serverOnlyOne.add(serverItem);
                }
            }

            // Only the subject id is compared here. In the example above, if no row has subject 3,
            // A is appended; C is then skipped because A's new packet now carries subject 3.
            for (ServerOnlineMasterBean nowItem : serverOnlyOne) {
                boolean has = false;
                for (UdpPacket nowPack : masterList) {
                    if (nowPack.getSubjectId() == nowItem.getSubjectId()) {
                        has = true;
                    }
                }
                if (!has) {
                    // Server-sourced rows carry the raw host string in hosts rather than host, and
                    // setSendTime is not called; the row click handler chooses its connect path by
                    // whether hosts is empty.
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

            // When the list is empty the recycler is hidden rather than notified.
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
     * Reads masterList directly, so the item count follows the list, and each rebuild that leaves
     * rows calls notifyDataSetChanged.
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
            // Binding sets a fresh listener each time, replacing the one from the previous row
            // bound to this holder.
            holder.llItemDialogFragmentMasterList.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The position is read at click time because rows may move after a rebuild. A
                    // result of -1 (no position) or one beyond the current size ends the click
                    // with no action.
                    int pos = holder.getBindingAdapterPosition();
                    if (pos < 0 || masterList.size() < pos + 1) {
                        return;
                    }
                    UdpPacket item = masterList.get(pos);
                    // A non-empty hosts value is split on commas, so a value of the form a,b gives
                    // two candidates. IpManager.sortIps orders them, and tryConnect tries them one
                    // by one.
                    if (!TextUtils.isEmpty(item.getHosts())) {
                        List<String> hostList = new ArrayList<>(Arrays.asList(item.getHosts().split(",")));

                        List<String> sorted = IpManager.sortIps(hostList);
                        // Connects at once when sameNet accepts the sorted list; otherwise the
                        // prompt lets the user connect anyway.
                        if (SocketClient.sameNet(sorted)) {
                            tryConnect(sorted, item.getPort(), item.getClassId(), item.getTeacherId(), item.getSubjectId(), item.getClassName(), item.getTeacherName(), item.getSubjectName(), item.getSendTime());
                        } else {
                            showNoSameNetDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The sorted list is captured; tryConnect removes entries from
                                    // it as attempts finish.
                                    tryConnect(sorted, item.getPort(), item.getClassId(), item.getTeacherId(), item.getSubjectId(), item.getClassName(), item.getTeacherName(), item.getSubjectName(), item.getSendTime());
                                }
                            });
                        }
                    } else {
                        // Rows without hosts use the single host field, checked with the one-host
                        // form of sameNet.
                        if (SocketClient.sameNet(masterList.get(pos).host)) {
                            SocketClient.getInstance().handConnectSocket(masterList.get(pos), new SocketClient.ConnectCallBack() {
                                        @Override
                                        public void onSuccess() {


                                        }

                                        @Override
                                        public void onFail(String why) {
                                            // The failure may arrive off the main thread, so the
                                            // toast is posted to the UI thread, and only while the
                                            // fragment is still attached.
                                            FragmentActivity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            activity.runOnUiThread(() -> {
                                                if (getActivity() != null) {
                                                    Toast.makeText(App.getInstance(), why, Toast.LENGTH_SHORT).show();
                                                }

                                            });

                                        }
                                    }

                            );
                        } else {
                            showNoSameNetDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position was captured before the dialog opened; the list
                                    // may have shrunk since then, so the upper bound is checked
                                    // again.
                                    if (masterList.size() <= pos) {
                                        return;
                                    }
                                    SocketClient.getInstance().handConnectSocket(masterList.get(pos), new SocketClient.ConnectCallBack() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onFail(String why) {
                                                    FragmentActivity activity = getActivity();
                                                    if (activity == null) {
                                                        return;
                                                    }
                                                    activity.runOnUiThread(() -> {
                                                        if (getActivity() != null) {
                                                            Toast.makeText(App.getInstance(), why, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            }

                                    );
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
         * Caches the three text views and the clickable container of one row.
         */
        class VH extends RecyclerView.ViewHolder {

            LinearLayout llItemDialogFragmentMasterList;
            TextView tvItemDialogFragmentMasterListSubject;
            TextView tvItemDialogFragmentMasterListName;
            TextView tvItemDialogFragmentMasterListClass;

            public VH(@NonNull View itemView) {
                super(itemView);
                llItemDialogFragmentMasterList = itemView.findViewById(R.id.ll_item_dialog_fragment_master_list);
                tvItemDialogFragmentMasterListSubject = itemView.findViewById(R.id.tv_item_dialog_fragment_master_list_subject);
                tvItemDialogFragmentMasterListName = itemView.findViewById(R.id.tv_item_dialog_fragment_master_list_name);
                tvItemDialogFragmentMasterListClass = itemView.findViewById(R.id.tv_item_dialog_fragment_master_list_class);
            }
        }
    }

    /**
     * Tries the hosts in order, one at a time. It connects to the first entry; on failure it
     * removes that entry and calls itself with the rest, and it shows the last failure reason only
     * after the list is used up. For example, with a, b and c, a fails and leaves b and c, b fails
     * and leaves c, c fails and leaves none, and then the toast appears. The list must not be
     * empty, or get(0) throws. It is changed in place, so callers cannot reuse it for a fresh
     * attempt.
     */
    private void tryConnect(List<String> hostList, int port, int classId, int teacherId, int subjectId, String className, String teacherName, String subjectName, long sendTime) {
        UdpPacket packet = new UdpPacket();
        packet.setClassId(classId);
        packet.setPort(port);
        packet.setSubjectId(subjectId);
        packet.setTeacherId(teacherId);
        packet.setSendTime(sendTime);

        // Only the host field is set on this packet; hosts stays unset.
        packet.host = hostList.get(0);
        packet.setTeacherName(teacherName);
        packet.setClassName(className);
        packet.setSubjectName(subjectName);
        SocketClient.getInstance().handConnectSocket(packet,
                new SocketClient.ConnectCallBack() {
                    @Override
                    public void onSuccess() {

                        // Success also drops the used entry, so the list holds only hosts that
                        // were never tried.
                        hostList.remove(0);
                    }

                    @Override
                    public void onFail(String why) {
                        hostList.remove(0);
                        if (hostList.size() <= 0) {

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    if (getActivity() != null) {
                                        Toast.makeText(App.getInstance(), why, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // Recursion depth grows with the number of candidate hosts.
                            tryConnect(hostList, port, classId, teacherId, subjectId, className, teacherName, subjectName, sendTime);
                        }
                    }
                });
    }

    /**
     * Opens the connect-code dialog. The dialog and its EditText are reused, so earlier input is
     * kept; the listeners are rebound on every call.
     */
    protected void showInput() {

        if (inputDialog == null) {
            inputDialog = new Dialog(getActivity(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_master_list_input_code, null);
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


        // The IME send action submits the code and consumes the event; other actions return false
        // so the default handling applies.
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


        // getWindow is non-null here because setContentView has already run on this dialog.
        inputDialog.getWindow().setGravity(Gravity.CENTER);

        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
        // Posted so that focus and the keyboard request run after show has been handled.
        etCode.post(() -> showSoft(etCode));


    }

    //显示键盘
    @Override
    protected void showSoft(EditText editText) {
        editText.requestFocus();
        // The cursor is placed at the trimmed length, which is never greater than the text length,
        // so setSelection stays in range.
        String temp = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(temp)) {
            editText.setSelection(temp.length());
        }
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, 0);
        }
    }

    private void connectByCode(String code) {
        // Checks only that the code is exactly six characters, not what kind; for example, a
        // five-character input is rejected with a toast and no request.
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

                        // The toast uses the application context but is shown only while the
                        // fragment is attached.
                        if (getActivity() != null) {


                            Toast.makeText(App.getInstance(), "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult<String> stringBaseResult) {
                        // The reply data is itself a JSON string holding the host details; a parse
                        // failure falls into the catch below and shows a toast.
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
                            // The optXxx calls return empty or zero for missing keys, so any
                            // missing field, or a zero port, time or id, ends the method silently
                            // with no toast.
                            if (TextUtils.isEmpty(host) || port == 0 || sendTime == 0 || classId == 0 || teacherId == 0 || subjectId == 0 || TextUtils.isEmpty(className) || TextUtils.isEmpty(teacherName) || TextUtils.isEmpty(subjectName)) {

                                return;
                            }
                            // host may list several addresses separated by commas; from here on
                            // the flow matches a row tap on a server-sourced row.
                            List<String> hostList = new ArrayList<>(Arrays.asList(host.split(",")));
                            List<String> sorted = IpManager.sortIps(hostList);
                            if(SocketClient.sameNet(sorted)){
                                tryConnect(sorted, port, classId, teacherId, subjectId, className, teacherName, subjectName, sendTime);
                            }
                            else {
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

    /**
     * Updates the Wi-Fi label and returns the SSID with quotes removed, or an empty string when
     * not fully connected. Because the return sits in finally, an exception still returns whatever
     * name was read before it.
     */
    public String getWifiName() {
        String wifiName = "";
        try {
            // With no view bound this line throws, and the catch below absorbs the exception.
            cll_fragment_master_list_wifi.setVisibility(View.VISIBLE);
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // COMPLETED means association and authentication have finished; any other state shows
            // the not-connected label in grey.
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                // Android returns the SSID wrapped in double quotes when it can be read as text;
                // they are removed before the name is compared and shown.
                wifiName = wifiInfo.getSSID().replace("\"", "");
                if (wifiName.equals("<unknown ssid>")) {
                    tv_fragment_master_list_wifi.setText("名称未知，请打开gps");
                } else if (wifiName.length() > 8) {
                    tv_fragment_master_list_wifi.setText(wifiName.substring(0, 8) + "...");

                } else {
                    tv_fragment_master_list_wifi.setText(wifiName);

                }
                tv_fragment_master_list_wifi.setTextColor(Color.parseColor("#0084FF"));

                tv_fragment_master_list_wifi.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_wifi_online, 0, 0, 0);
            } else {
                tv_fragment_master_list_wifi.setText("未连接");
                tv_fragment_master_list_wifi.setTextColor(Color.parseColor("#A9A9A9"));

                tv_fragment_master_list_wifi.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_wifi_offline, 0, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            return wifiName;
        }
    }


    /**
     * Wi-Fi state, network state, location provider and location mode changes all trigger a label
     * refresh, because the shown name depends on both Wi-Fi and location state.
     */
    private void registerReceiverWifi() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("android.location.MODE_CHANGED");
        requireActivity().getApplicationContext().registerReceiver( wifiReceiver, filter);
    }

    private void unRegisterReceiverWifi() {
        requireActivity().getApplicationContext().unregisterReceiver(wifiReceiver);

    }


    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; every matching broadcast simply reruns
            // getWifiName.
            getWifiName();
        }

    }


}
