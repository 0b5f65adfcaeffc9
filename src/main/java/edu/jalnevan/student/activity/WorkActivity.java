/*
 * The main screen after sign-in. It holds three pages (slave list, student home, app list) in a
 * ViewPager2, with a row of indicator dots that follows the current page. It scans a class QR code
 * and tries each teacher host in turn until a socket connection succeeds. When SocketClient
 * reports a login, it opens ClassActivity. While the screen is started, it re-checks for app
 * updates every five minutes, and in onStart it renews the auth token after a successful
 * student-info call. The fragment list and the selection list are shared by index between the
 * pager, the indicator adapter and the page callback, so they must stay the same length and order.
 */
package edu.jalnevan.student.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.arialyy.aria.core.download.DownloadEntity;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.db.DownloadTaskTable;
import edu.jalnevan.student.fragment.AppFragment;
import edu.jalnevan.student.fragment.home.MasterListFragment;
import edu.jalnevan.student.fragment.home.StudentHomeFragment;
import edu.jalnevan.student.manager.IpManager;
import edu.jalnevan.student.manager.download.SimpleDownloadStatusListener;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.network.result.auth.AuthOauthTokenResult;
import edu.jalnevan.student.service.manage.FloatManage;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.student.weiget.ColorTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import the.flash.protocol.response.LoginResponsePacket;
import the.flash.udp.UdpPacket;

public class WorkActivity extends BaseActivity {

    /**
     * 工作活动
     * 根布局fragment
     */
    private StudentHomeFragment studentHomeFragment;//学生管理端Fragment
    private MasterListFragment  masterListFragment;//从机列表
    private AppFragment         appFragment;//app列表
    /**
     * Page order is fixed by onCreate: index 0 is the slave list, 1 is the student home and 2 is
     * the app list. FragmentAdapter hands out these same instances instead of creating new ones.
     */
    private ArrayList<BaseFragment> fragList   = new ArrayList<>();//fragment列表
    /**
     * Holds one flag per entry of fragList, at the same index. Exactly one flag is true, and it
     * marks the dot the indicator paints as selected.
     */
    private ArrayList<Boolean>      fragSelect = new ArrayList<>();//fragment选中列表

    private static final int REQUEST_CODE_SCAN = 99;
    private Dialog netDialog;
    public  RecyclerView recycle_indicator;//fragment指示器
    private IndexAdapter indexAdapter;//fragment指示器 adapter
    public  ViewPager2   vp_activity_work;//容纳fragment的容器

    /**
     * Message code for the periodic update check. It only needs to differ from the SocketClient
     * codes handled by the same handler.
     */
    private static final int checkUpdate = 100000001;//检查升级
    private              Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);


        /**
         * 初始化fragList
         */
        studentHomeFragment = new StudentHomeFragment();
        masterListFragment = new MasterListFragment();
        appFragment = new AppFragment();
        // The flags added alongside start with index 1 selected, to match setCurrentItem(1)
        // further down.
        fragList.add(masterListFragment);
        fragSelect.add(false);
        fragList.add(studentHomeFragment);
        fragSelect.add(true);
        fragList.add(appFragment);
        fragSelect.add(false);

        App.getInstance().preloadhost();

        vp_activity_work = findViewById(R.id.vp_activity_work);
        recycle_indicator = findViewById(R.id.recycle_indicator);
        // This limit is set again to 3 before the first page is shown, so 3 is the value that ends
        // up in effect.
        vp_activity_work.setOffscreenPageLimit(10);
        vp_activity_work.setAdapter(new FragmentAdapter(WorkActivity.this));


        indexAdapter = new IndexAdapter();
        recycle_indicator.setLayoutManager(new LinearLayoutManager(WorkActivity.this, RecyclerView.HORIZONTAL, false));
        recycle_indicator.setAdapter(indexAdapter);

        vp_activity_work.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Remembers the page that was previously selected, so it can be told it is now hidden
            // when another page is selected.
            Fragment last = null;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page marks the new fragment visible and the previous one hidden. The
                // fragments can then react in onHiddenChanged, as if they were shown and hidden
                // through a transaction.
                Field hiddenField = null;
                try {
                    hiddenField = Fragment.class.getDeclaredField("mHidden");
                    hiddenField.set(fragList.get(position), false);
                    hiddenField.setAccessible(true);
                    if (last != null)
                        hiddenField.set(last, true);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // 反射失败时忽略
                } finally {
                    // The finally block runs even when the reflection throws. The hidden-state
                    // callbacks, the last-page update and the indicator refresh therefore happen
                    // whether or not mHidden could be written.
                    fragList.get(position).onHiddenChanged(false);
                    if (last != null)
                        last.onHiddenChanged(true);
                    last = fragList.get(position);
                    try {
                        // Clears every flag, then sets only the selected one. For example, moving
                        // from page 1 to page 2 turns the flags from false,true,false into
                        // false,false,true and redraws the dots.
                        for (int i = 0; i < fragSelect.size(); i++) {
                            fragSelect.set(i, false);
                        }
                        fragSelect.set(position, true);
                        indexAdapter.notifyDataSetChanged();
                    } catch (Exception throwable) {
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vp_activity_work.setOffscreenPageLimit(3);
        // Opens on the student home page, which is the middle of the three.
        vp_activity_work.setCurrentItem(1);

        // The handler is created on the looper of the thread running onCreate, which is the main
        // thread. It serves both the socket login reply and the update timer.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A successful class login prepares the class state first and then opens
                    // ClassActivity.
                    case SocketClient.LOGINSUCCESS://登录回复
                        LoginResponsePacket obj = (LoginResponsePacket) msg.obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.getInstance().enterClassInit();
                                startActivity(new Intent(WorkActivity.this, ClassActivity.class));
                            }
                        });
                        break;
                    case checkUpdate:
                        // Clears any pending check before rescheduling, so repeated messages never
                        // stack. The result is one update check every 300000 ms (five minutes) for
                        // as long as the activity is started.
                        handler.removeMessages(checkUpdate);
                        App.getInstance().autoCheckUpdate(WorkActivity.this);
                        handler.sendEmptyMessageDelayed(checkUpdate, 5 * 60 * 1000);
                        break;
                }
            }
        };

        // Registers for socket events. This is undone in onDestroy, so a destroyed activity does
        // not receive logins.
        SocketClient.getInstance().regHandler(handler);

        App.getInstance().getDownloadTaskManager().addDownloadStatusListener(downloadListener);

        // 通过反射加大ViewPager2内部RecyclerView的滑动阈值
        try {
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(vp_activity_work);
            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);//屏幕分辨率
            // The swipe threshold is one sixth of the screen width, passed through
            // DensityUtil.px2dp, with 180 as the floor. For example, if the converted value comes
            // out as 160, the threshold becomes 180; if it comes out as 240, it stays 240.
            int px2dp = (int) DensityUtil.px2dp(WorkActivity.this, dm.widthPixels / 6);
            if (px2dp < 180)
                touchSlopField.set(recyclerView, 180);
            else
                touchSlopField.set(recyclerView, (int) DensityUtil.px2dp(WorkActivity.this, dm.widthPixels / 6));
        } catch (Exception e) {
        }

        // Runs a single update check at creation. The periodic check is armed separately in
        // onStart.
        App.getInstance().checkUpdate(WorkActivity.this,false);
    }


    private void getUserInfo() {
        // Called from onStart on every return to the foreground. A token refresh is requested only
        // when this call succeeds.
        HttpApi.getStudentInfo().subscribeWith(new MyDisposableSubscriber<BaseResult<StudentInfoResult>>(getHostActivity()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.getMsg());
            }

            @Override
            public void onSuccess(BaseResult<StudentInfoResult> studentInfoResultBaseResult) {
                // The token still holds: renew it, so a session in use does not run out.
                refreshToken();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the socket and the download manager, then drops all pending handler
        // messages, before the activity is torn down. This keeps callbacks from reaching a
        // destroyed screen.
        SocketClient.getInstance().unRegHandler(handler);
        if (this.downloadListener != null) {
            App.getInstance().getDownloadTaskManager().removeDownloadStatusListener(downloadListener);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // After this, handler is null. Code that runs after onDestroy must not use it.
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatManage.close();
        App.getInstance().initBuglyPro();
        // Runs on every resume, including the return from ClassActivity or the scanner, after the
        // floating view is closed.
        SocketClient.getInstance().checkAndDisConnect();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed, so the activity never closes through the back key. The key
            // is handed to the student home fragment to handle.
            case KeyEvent.KEYCODE_BACK:
                if (studentHomeFragment != null)
                    studentHomeFragment.onKeyDown(keyCode, event);
                return true;//拦截事件
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        switch (event.getTag()) {
            case startMainScan://开始扫码
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The scanner returns JSON text under the extra "result". org.json gives 0 or
                    // an empty string for absent keys, so a missing field fails the check below in
                    // the same way as a zero or empty one.
                    JSONObject content = new JSONObject(data.getStringExtra("result"));
                    String host = content.optString("host");
                    int port = content.optInt("port");
                    long sendTime = content.optLong("sendTime");
                    int classId = content.optInt("classId");
                    int teacherId = content.optInt("teacherId");
                    int subjectId = content.optInt("subjectId");
                    String className = content.optString("className");
                    String teacherName = content.optString("teacherName");
                    String subjectName = content.optString("subjectName");

                    if (TextUtils.isEmpty(host) || port == 0 || sendTime == 0 || classId == 0 || teacherId == 0 || subjectId == 0 || TextUtils.isEmpty(className) || TextUtils.isEmpty(teacherName) || TextUtils.isEmpty(subjectName)) {
                        toast("无效二维码，请刷新后重试");
                        return;
                    }

                    List<String> hostList = new ArrayList<>();
                    // The host field may carry several comma-separated addresses. After sorting,
                    // they are tried one at a time, first in order first.
                    String[] split = host.split(",");
                    for (String t : split) {
                        hostList.add(t);
                    }

                    List<String> sorted = IpManager.sortIps(hostList);

                    // If the hosts are on the same network, it connects at once. Otherwise the
                    // dialog asks first, and the connection is made only if the user confirms.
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
                    toast("无效二维码，请刷新后重试");
                }
            }
        } else {
            if (studentHomeFragment != null)
                studentHomeFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @SuppressLint("SetTextI18n")
    private void showNoSameNetDialog(View.OnClickListener onClickListener) {
        // The dialog is built once and reused. The click listeners are set again on every call, so
        // the confirm button always runs the callback from the latest scan.
        if (netDialog == null) {
            netDialog = new Dialog(getHostActivity(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.dialog_net, null);
            netDialog.setContentView(layout_mainLayout);
            netDialog.setCancelable(true);
            netDialog.setCanceledOnTouchOutside(false);
        }
        TextView view = netDialog.findViewById(R.id.tv_tip);
        ColorTextView tvConfirm = netDialog.findViewById(R.id.tv_confirm);
        ColorTextView tvChange = netDialog.findViewById(R.id.tv_change);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button acts only while the dialog is showing, which ignores a second tap
                // that lands after dismissal.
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
                    // Opens the system Wi-Fi settings so the user can join the teacher's network.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });

        if (!netDialog.isShowing()) {
            netDialog.show();
        }
    }

    /**
     * Connects to the first address in hostList and removes it once the attempt ends. On failure
     * it recurses with the remaining addresses, and only the last failure's reason is shown. For
     * example, with hosts A and B: A fails, so B is tried; if B also fails, the list is empty and
     * B's message is toasted. hostList must not be empty when this is called, and it is changed in
     * place.
     */
    private void tryConnect(List<String> hostList, int port, int classId, int teacherId, int subjectId, String className, String teacherName, String subjectName, long sendTime) {
        UdpPacket packet = new UdpPacket();
        packet.setClassId(classId);
        packet.setPort(port);
        packet.setSubjectId(subjectId);
        packet.setTeacherId(teacherId);
        packet.setSendTime(sendTime);
        packet.host = hostList.get(0);
        packet.setTeacherName(teacherName);
        packet.setClassName(className);
        packet.setSubjectName(subjectName);

        SocketClient.getInstance().handConnectSocket(packet, new SocketClient.ConnectCallBack() {
            @Override
            public void onSuccess() {
                // On success, the move to ClassActivity comes from the handler's login message.
                // This only shows a toast.
                hostList.remove(0);
                runOnUiThread(() -> toast("加入课堂成功，正在跳转中..."));
            }

            @Override
            public void onFail(String why) {
                hostList.remove(0);
                if (hostList.size() <= 0) {
                    runOnUiThread(() -> toast(why));
                } else {
                    tryConnect(hostList, port, classId, teacherId, subjectId, className, teacherName, subjectName, sendTime);
                }
            }
        });
    }

    /**
     * Every download add or status change refreshes the task list on the student home fragment.
     * Events are ignored once the activity is destroyed.
     */
    SimpleDownloadStatusListener downloadListener = new SimpleDownloadStatusListener() {
        @Override
        public void onAdd(@NonNull DownloadTaskTable entity) {
            if (studentHomeFragment == null)
                return;
            if (isDestroyed())
                return;
            studentHomeFragment.notifyDownloadTask();
        }

        @Override
        public void onAnyThings(DownloadEntity entity) {
            super.onAnyThings(entity);
            if (studentHomeFragment == null)
                return;
            if (isDestroyed())
                return;
            studentHomeFragment.notifyDownloadTask();
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        getUserInfo();
        // Restarts the five-minute update timer and also checks once right away on each start.
        // onStop cancels the timer, so no checks run while the screen is not visible.
        handler.removeMessages(checkUpdate);
        handler.sendEmptyMessageDelayed(checkUpdate, 5 * 60 * 1000);
        App.getInstance().autoCheckUpdate(WorkActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(checkUpdate);
    }

    private void refreshToken() {
        // Exchanges the stored refresh token for a new token pair. Both the access token and the
        // refresh token are overwritten, so the next refresh uses the newly issued one.
        HttpApi.authRefreshToken(SPUtils.getString(SpConstant.refreshToken)).subscribeWith(new MyDisposableSubscriber<AuthOauthTokenResult>(getHostActivity(), false) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.getMsg());
            }

            @Override
            public void onSuccess(AuthOauthTokenResult authOauthTokenResult) {
                SPUtils.putString(SpConstant.token, authOauthTokenResult.getAccess_token());
                SPUtils.putString(SpConstant.refreshToken, authOauthTokenResult.getRefresh_token());
            }

            @Override
            public void onFinaly() {
                super.onFinaly();
            }
        });
    }

    /**
     * Holds the single dot view that the indicator row draws for each page.
     */
    private static class VH_INDEX extends RecyclerView.ViewHolder {
        public ColorTextView ctv_item_circle_indicator;

        public VH_INDEX(@NonNull View itemView) {
            super(itemView);
            ctv_item_circle_indicator = itemView.findViewById(R.id.ctv_item_circle_indicator);
        }
    }

    private class IndexAdapter extends RecyclerView.Adapter<VH_INDEX> {
        @NonNull
        @Override
        public VH_INDEX onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_INDEX(LayoutInflater.from(WorkActivity.this).inflate(R.layout.item_circle_indicator, parent, false));
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull VH_INDEX holder, int position) {
            // Colors the dot from fragSelect at the same position: blue for the selected page and
            // grey for all others.
            if (fragSelect.get(holder.getAdapterPosition())) {
                holder.ctv_item_circle_indicator.setCtvBackgroundColor(Color.parseColor("#0084ff"));
            } else {
                holder.ctv_item_circle_indicator.setCtvBackgroundColor(Color.parseColor("#aaaaaa"));
            }
        }

        @Override
        public int getItemCount() {
            // One dot per page, so the dot count always matches the pager.
            return fragList.size();
        }
    }

    private class FragmentAdapter extends FragmentStateAdapter {
        public FragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragList.size();
        }
    }

}
