/*
 * Shows how much device storage and app cache are in use on a settings screen, and lets the user
 * open a file picker or clear the app cache. loadData reads total and used space from StatFs
 * straight away. It then starts two worker threads that measure cache and data size through
 * FileManager and post the results to the handler, which updates the views on its own looper.
 * Clearing goes from a confirm dialog to a progress dialog, then a worker thread clears the cache,
 * then a MSG_CLEAR_CACHE message marks the dialog finished, and then MSG_LOAD_DATA reloads the
 * figures. onDestroy drops any queued messages.
 */
package edu.jalnevan.student.fragment.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;

public class StudentSettingStorageFragment extends BaseFragment {
    private ImageView iv_fragment_teacher_setting_about_back;
    private ColorTextView ctvFragmentStudentSettingStorageLocalManage;
    private ProgressBar pbFragmentStudentSettingStorage;
    private TextView tvFragmentStudentSettingStorageLocal;
    private TextView tvFragmentStudentSettingStorageLocalPercent;
    private ColorTextView ctvFragmentStudentSettingStorageClear;
    private TextView tvFragmentStudentSettingStorageCache;
    /**
     * The handler picks a branch by the what field, so these four codes must stay distinct.
     */
    private static final int MSG_GET_CACHE_SIZE = 1;
    private static final int MSG_GET_DATA_SIZE = 0;
    private static final int MSG_CLEAR_CACHE = 2;
    private static final int MSG_LOAD_DATA = 3;
    /**
     * Worker threads never touch views, they only post messages here, so every text and progress
     * update runs on the looper this handler was created with.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_CACHE_SIZE) {
                // arg1 holds whole gigabytes rounded down, so a cache under 1 GB shows as 0GB.
                tvFragmentStudentSettingStorageCache.setText(msg.arg1 + "GB");
            } else if (msg.what == MSG_GET_DATA_SIZE) {
                tvFragmentStudentSettingStorageLocal.setText(msg.arg1 + "GB");
                // The percentage uses integer division, for example 12 GB of data on a 64 GB total
                // gives 1200 / 64 = 18.
                pbFragmentStudentSettingStorage.setProgress(msg.arg1 * 100 / msg.arg2);
                tvFragmentStudentSettingStorageLocalPercent.setText("    *占用设备" + (msg.arg1 * 100 / msg.arg2) + "%存储空间");
            } else if (msg.what == MSG_CLEAR_CACHE) {
                // The progress dialog may never have been created or may already be hidden, so the
                // finished layout is only swapped in when it is on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.findViewById(R.id.ll_dialog_progress).setVisibility(View.GONE);
                    progressDialog.findViewById(R.id.ll_dialog_progress_finish).setVisibility(View.VISIBLE);
                }
                // The half-second delay leaves the finished state visible before the figures
                // reload and the dialog closes.
                handler.sendEmptyMessageDelayed(MSG_LOAD_DATA, 500);
            } else if (msg.what == MSG_LOAD_DATA) {
                loadData();
                closePrograssBar();
            }
        }
    };
    /**
     * Total device space in whole gigabytes, set by loadData before its threads start and passed
     * as arg2 for the data percentage.
     */
    long totalSpace;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_setting_storage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 控件关联
        findView();
        // 初始化控件
        initView();
    }

    private void findView() {
        iv_fragment_teacher_setting_about_back = (ImageView) findViewById(R.id.iv_fragment_teacher_setting_about_back);
        ctvFragmentStudentSettingStorageLocalManage = (ColorTextView) findViewById(R.id.ctv_fragment_student_setting_storage_local_manage);
        pbFragmentStudentSettingStorage = (ProgressBar) findViewById(R.id.pb_fragment_student_setting_storage);
        tvFragmentStudentSettingStorageLocal = (TextView) findViewById(R.id.tv_fragment_student_setting_storage_local);
        tvFragmentStudentSettingStorageLocalPercent = (TextView) findViewById(R.id.tv_fragment_student_setting_storage_local_percent);
        ctvFragmentStudentSettingStorageClear = (ColorTextView) findViewById(R.id.ctv_fragment_student_setting_storage_clear);
        tvFragmentStudentSettingStorageCache = (TextView) findViewById(R.id.tv_fragment_student_setting_storage_cache);
    }

    private void initView() {
        iv_fragment_teacher_setting_about_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        ctvFragmentStudentSettingStorageLocalManage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The picker accepts any MIME type, and a missing handler only logs the exception
                // instead of crashing.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("*/*");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        ctvFragmentStudentSettingStorageClear.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The confirm dialog's container is made cancelable, so it can be dismissed
                // without choosing either button.
                DialogUtil.showInCenter(getChildFragmentManager(), R.layout.common_popu, (mHolder, dialog) -> {
                    TextView tvCommonPopuContent = mHolder.getView(R.id.tv_common_popu_content);
                    ColorTextView tvCancel = mHolder.getView(R.id.tv_cancel);
                    ColorTextView tvConfirm = mHolder.getView(R.id.tv_confirm);
                    tvCommonPopuContent.setText("清理缓存可能需要一定时间，请耐心等候~！");
                    tvCancel.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            dialog.dismissAllowingStateLoss();
                        }
                    });
                    tvConfirm.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // The confirm dialog is closed first so that only the progress dialog
                            // stays on screen.
                            dialog.dismissAllowingStateLoss();
                            // The progress dialog is built once and reused on later clears, and
                            // the back key and outside taps cannot close it while clearing runs.
                            if (progressDialog == null) {
                                progressDialog = new Dialog(getHostActivity(), R.style.dialog);
                                ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_progress, null);
                                progressDialog.setContentView(layout_mainLayout);
                                progressDialog.setCancelable(false);// 不可以用“返回键”取消
                                progressDialog.setCanceledOnTouchOutside(false);// 不能取消
                            }
                            // 显示progressbar
                            ((TextView) progressDialog.findViewById(R.id.tv_message)).setText("正在清理缓存");
                            // A repeated confirm only resets the message text when the dialog is
                            // already showing.
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            // Clearing runs off the handler's thread, and the finish message is
                            // posted 200 ms after clearAppCache returns.
                            new Thread(() -> {
                                FileManager.getInstance().clearAppCache();
                                handler.sendEmptyMessageDelayed(MSG_CLEAR_CACHE, 200);
                            }).start();
                        }
                    });
                }, dialog -> dialog.setContainerCancelable(true));
            }
        });
        loadData();//加载数据
    }

    private void loadData() {
        // StatFs on the external storage root gives block counts that, multiplied by block size,
        // become bytes.
        StatFs state = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long blockSize = state.getBlockSizeLong();
        long blockCount = state.getBlockCountLong();
        long availableCount = state.getAvailableBlocksLong();//  可用的block总数
        //转化单位
        totalSpace = blockCount * blockSize / 1024 / 1024 / 1024;
        long usedSpace = ((blockCount - availableCount) * blockSize / 1024 / 1024 / 1024);
        // The secondary progress shows how much of the whole device is used, for example 40 GB of
        // 59 gives 4000 / 59 = 67. The primary progress is set later by the handler to show the
        // app data share.
        pbFragmentStudentSettingStorage.setSecondaryProgress((int) (usedSpace * 100 / totalSpace));

        // The cache and data threads run independently, so their results may reach the handler in
        // either order.
        new Thread(() -> {
            long cache = FileManager.getInstance().getCacheSize();
            Message msg = new Message();
            msg.what = MSG_GET_CACHE_SIZE;
            msg.arg1 = (int) (cache / 1024 / 1024 / 1024);
            handler.sendMessage(msg);
        }).start();
        new Thread(() -> {
            long localData = FileManager.getInstance().getDataSize();
            Message msg = new Message();
            msg.what = MSG_GET_DATA_SIZE;
            msg.arg1 = (int) (localData / 1024 / 1024 / 1024);
            // The total is read here after loadData has already assigned it above, and it becomes
            // the divisor in the MSG_GET_DATA_SIZE branch.
            msg.arg2 = (int) totalSpace;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued code keeps a delayed clear-finish or reload message from running
        // loadData against views after the fragment is destroyed.
        if (handler.hasMessages(MSG_GET_CACHE_SIZE)) {
            handler.removeMessages(MSG_GET_CACHE_SIZE);
        }
        if (handler.hasMessages(MSG_GET_DATA_SIZE)) {
            handler.removeMessages(MSG_GET_DATA_SIZE);
        }
        if (handler.hasMessages(MSG_CLEAR_CACHE)) {
            handler.removeMessages(MSG_CLEAR_CACHE);
        }
        if (handler.hasMessages(MSG_LOAD_DATA)) {
            handler.removeMessages(MSG_LOAD_DATA);
        }
    }
}
