/*
 * Shows the files received over the socket connection as a two-column grid and keeps that grid in
 * step with transfer events. `loadData` copies the receive list held by the `SocketClient`
 * singleton into `fileList`, which is the single list `MyFileAdapter` reads from. A main-thread
 * `Handler` registered in `onViewCreated` feeds `handMsg`, which appends new files or replaces
 * changed ones by file id. Each bound row then offers a download or opens the finished file
 * through an image dialog or an `ACTION_VIEW` intent. The handler must be unregistered in
 * `onDestroyView` so the client stops posting to a dead view.
 */
package edu.jalnevan.student.fragment.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.DateUtils;
import edu.jalnevan.student.util.DeviceUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.bean.filetrans.FileInfoBean;

public class FileReceiveListFragment extends BaseFragment {
    private LinearLayout llFragmentFileReceiveListNoData;
    private RecyclerView rvFragmentFileReceiveList;
    private SmartRefreshLayout srl_fragment_file_receive_list;
    /**
     * Backing list for the adapter; positions in the grid are indexes into this list, so every
     * change here must be followed by the matching notify call.
     */
    private ArrayList<FileDataBean> fileList = new ArrayList<FileDataBean>();
    private Map<String, FileDataBean> fileMap = new HashMap<String, FileDataBean>();
    private MyFileAdapter fileAdapter;
    /**
     * Kept so the next `loadData` call can remove the listener it added before and attach only one
     * replacement.
     */
    private RecyclerView.OnScrollListener loadScrollListener;
    /**
     * Bound to the looper of the thread that runs `onViewCreated`, so `handMsg` and every adapter
     * update it triggers run on that thread.
     */
    private Handler handler;

    public FileReceiveListFragment() {
    }

    /**
     * Attaches an empty arguments `Bundle`; the fragment reads no arguments.
     */
    public static FileReceiveListFragment newInstance() {
        Bundle args = new Bundle();
        FileReceiveListFragment fragment = new FileReceiveListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_file_receive_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
        // Built after `findView` and `initView` so the views and the adapter exist before any
        // socket message can reach `handMsg`.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };
        SocketClient.getInstance().regHandler(handler);

        loadDataFromServer();
    }

    private void loadDataFromServer() {
    }

    @Override
    public void onDestroyView() {
        // Unregistered before `super.onDestroyView()` so no message arrives after the views this
        // fragment updates are released.
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }

    private void findView() {
        llFragmentFileReceiveListNoData = findViewById(R.id.ll_fragment_file_receive_list_no_data);
        rvFragmentFileReceiveList = findViewById(R.id.rv_fragment_file_receive_list);
        srl_fragment_file_receive_list = findViewById(R.id.srl_fragment_file_receive_list);
    }

    /**
     * Loads the list first, then wires the empty-state tap and pull-to-refresh to reload the same
     * way, with load-more turned off since the whole list comes from the client at once.
     */
    private void initView() {
        loadData();
        rvFragmentFileReceiveList.setLayoutManager(new GridLayoutManager(requireContext(), 2));

        llFragmentFileReceiveListNoData.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                loadData();
            }
        });
        rvFragmentFileReceiveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pauses Glide image loading while the grid moves and resumes it once scrolling
                // stops, but only while the host activity is alive.
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    if (getHostActivity() != null && !getHostActivity().isDestroyed()) {
                        Glide.with(App.getInstance()).resumeRequests();
                    }
                } else {
                    if (getHostActivity() != null && !getHostActivity().isDestroyed()) {
                        Glide.with(App.getInstance()).pauseRequests();
                    }
                }
            }
        });
        srl_fragment_file_receive_list.setEnableLoadMore(false);
        srl_fragment_file_receive_list.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });

    }

    private void loadData() {
        // Cleared first so a refresh replaces the rows instead of appending a second copy of every
        // file.
        fileList.clear();
        ArrayList<FileDataBean> tempList = SocketClient.getInstance().getReceiveFiles();
        for (int i = 0; i < tempList.size(); i++) {
            fileList.add(SocketClient.getInstance().getReceiveFiles().get(i));
        }
        // The adapter is created once and attached to each new view; later loads only notify it
        // that the data changed.
        if (fileAdapter == null) {
            fileAdapter = new MyFileAdapter();
        }
        if (rvFragmentFileReceiveList.getAdapter() != fileAdapter) {
            rvFragmentFileReceiveList.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }
        // Ends the pull-to-refresh animation whether the load was started by a swipe, the empty
        // view or `initView`.
        srl_fragment_file_receive_list.finishRefresh();
        // Swaps between the empty-state view and the grid: zero files shows only the empty view,
        // any file shows only the grid.
        if (fileList.size() <= 0) {
            llFragmentFileReceiveListNoData.setVisibility(View.VISIBLE);
            rvFragmentFileReceiveList.setVisibility(View.GONE);
        } else {
            llFragmentFileReceiveListNoData.setVisibility(View.GONE);
            rvFragmentFileReceiveList.setVisibility(View.VISIBLE);
        }
        // Removes the listener added by the previous load before adding a new one, so repeated
        // loads do not stack scroll listeners.
        rvFragmentFileReceiveList.removeOnScrollListener(loadScrollListener);
        loadScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    if (getHostActivity() != null && !getHostActivity().isDestroyed()) {
                        Glide.with(App.getInstance()).resumeRequests();
                    }
                } else {
                    if (getHostActivity() != null && !getHostActivity().isDestroyed()) {
                        Glide.with(App.getInstance()).pauseRequests();
                    }
                }
            }
        };
        rvFragmentFileReceiveList.addOnScrollListener(loadScrollListener);
    }

    /**
     * Receives `SocketClient` messages whose `obj` is a `FileDataBean`; other `what` codes are
     * ignored.
     */
    private void handMsg(Message msg) {
        switch (msg.what) {
            case SocketClient.FILE_NEW_FILE:
                FileDataBean tempBean = (FileDataBean) msg.obj;
                // A file whose id is already listed is dropped, so a repeated new-file event never
                // adds a duplicate row.
                for (int i = 0; i < fileList.size(); i++) {
                    if (fileList.get(i).getFileId().equals(tempBean.getFileId())) {
                        return;
                    }
                }
                fileList.add(tempBean);
                if (fileList.size() <= 0) {
                    llFragmentFileReceiveListNoData.setVisibility(View.VISIBLE);
                    rvFragmentFileReceiveList.setVisibility(View.GONE);
                } else {
                    llFragmentFileReceiveListNoData.setVisibility(View.GONE);
                    rvFragmentFileReceiveList.setVisibility(View.VISIBLE);
                }
                // The file was appended, so it is always the last position, e.g. a list that now
                // holds 3 files inserts at index 2.
                fileAdapter.notifyItemInserted(fileList.size() - 1);
                break;
            case SocketClient.FILE_RECEIVE_STATE_CHANGE:
            case SocketClient.FILE_DOWNLOAD_STATE_CHANGE:
                FileDataBean downloadFile = (FileDataBean) msg.obj;
                // Replaces the listed bean with the incoming one by matching file id and redraws
                // only that row; an id not in the list changes nothing.
                for (int i = 0; i < fileList.size(); i++) {
                    if (fileList.get(i).getFileId().equals(downloadFile.getFileId())) {
                        fileList.set(i, downloadFile);
                        fileAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * Wraps one path in a single-item `FileInfoBean` list and shows it at index 0 in the top
     * activity's image dialog, which must be a `BaseActivity`; nothing is shown when there is no
     * live top activity.
     */
    public void showOnlyOneLocalImage(String path) {
        ArrayList<FileInfoBean> fileList = new ArrayList<>();
        FileInfoBean fileInfoBean = new FileInfoBean();
        fileInfoBean.setFileUrl(path);
        fileList.add(fileInfoBean);
        if (ActivityManager.getInstance().getTopActivity() != null && !ActivityManager.getInstance().getTopActivity().isDestroyed()) {
            ((BaseActivity) ActivityManager.getInstance().getTopActivity()).showImageDialogWithFileInfo(0, fileList);
        }

    }

    /**
     * Picks the largest unit the size exceeds and divides with whole-number division, e.g. 1572864
     * becomes "1M", 2048 becomes "2KB", and exactly 1024 stays "1024B" because the checks are
     * strict.
     */
    private String castFileSize(long fileSize) {
        String size;
        if (fileSize > 1 << 20) {
            size = (fileSize / (1 << 20)) + "M";
        } else if (fileSize > 1 << 10) {
            size = (fileSize / (1 << 10)) + "KB";
        } else {
            size = fileSize + "B";
        }
        return size;
    }


    /**
     * Bytes per second from the elapsed whole seconds, e.g. 10000 bytes after 4000 ms gives 10000
     * / 4 = 2500. Under one second the long division by zero throws and is caught as 1, and a zero
     * result is also raised to 1, so callers can divide by the result.
     */
    private int calculateSpeed(long startTime, long currentSize) {
        int speed = 0;
        long current = System.currentTimeMillis();
        long l = current - startTime;
        try {
            speed = (int) (currentSize / (l / 1000));
        } catch (Exception e) {
            speed = 1;
        } finally {
            if (speed == 0) {
                speed = 1;
            }
        }
        return speed;
    }

    /**
     * Formats the speed from `calculateSpeed` with the same strict thresholds, e.g. 2500 becomes
     * "2kb/s" and 800 stays "800b/s".
     */
    private String getSpeed(long startTime, long currentSize) {
        int speed = calculateSpeed(startTime, currentSize);
        if (speed > 1 << 20) {
            return speed / (1 << 20) + "mb/s";
        } else {
            if (speed > 1 << 10) {
                return speed / (1 << 10) + "kb/s";
            } else {
                return speed + "b/s";
            }
        }
    }

    /**
     * Remaining seconds are the bytes left divided by the current speed, e.g. 100000 total, 20000
     * done at 2500 per second gives 32, shown as "还有32s". 7200 seconds gives "还有2h", and 600 gives
     * "还有10m".
     */
    private String getNeedTime(long startTime, long totalSize, long currentSize) {
        String result = "";
        int speed = calculateSpeed(startTime, currentSize);
        int time = (int) ((totalSize - currentSize) / speed);
        // 时间秒为单位
        if (time > 3600) {
            result = "还有" + time / 3600 + "h";
        } else {
            if (time > 60) {
                result = "还有" + time / 60 + "m";
            } else {
                result = "还有" + time + "s";
            }
        }
        return result;
    }


    /**
     * Reads `fileList` from the enclosing fragment directly, so its item count and positions
     * always match that list.
     */
    private class MyFileAdapter extends RecyclerView.Adapter<MyFileAdapter.VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(requireContext()).inflate(R.layout.adapter_file_revice_list, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Every view whose visibility varies is reset first, because holders are reused and
            // would otherwise keep the state of the row they last showed.
            holder.tvItemFragmentDialogFileTaskTitle.setText(fileList.get(position).getFileName());
            holder.tv_adapter_file_revice_list_error.setVisibility(View.GONE);
            holder.ctv_adapter_file_revice_list_action.setVisibility(View.INVISIBLE);
            Date d = new Date();
            // The creation time is parsed as epoch milliseconds; a non-numeric value makes
            // `Long.parseLong` throw `NumberFormatException`.
            d.setTime(Long.parseLong(fileList.get(position).getMasterCreateTime()));
            holder.tvItemFragmentDialogFileTaskTime.setText(DateUtils.DateToString(d, DateUtils.DATE_TO_STRING_COMPLETE_PATTERN_1) + "    " + castFileSize(fileList.get(position).getFileSize()));
            if (FileUtil.isImage(fileList.get(position).getFileName())) {
                RequestOptions options = RequestOptions.bitmapTransform(
                        new RoundedCorners(DeviceUtil.dip2px(4.0F))
                );
                // Image files show their local file as a thumbnail with 4 dp rounded corners,
                // falling back to `resource_img` when loading fails.
                Glide.with(App.getInstance()).load(fileList.get(position).studentFilePath)
                        .error(R.mipmap.resource_img)
                        .apply(options)
                        .into(holder.ivItemFragmentDialogFileTask);
            } else {
                // Clearing the holder's pending Glide request keeps an image load started for an
                // earlier row from replacing the file-type icon set next.
                Glide.with(App.getInstance()).clear(holder.ivItemFragmentDialogFileTask);
                holder.ivItemFragmentDialogFileTask.setImageDrawable(IntentUtil.getResourceIcon(getContext(), FileUtil.getFileExtension(fileList.get(position).getFileName())));
            }
            // Waiting and downloading rows show a progress bar and a percentage instead of the
            // action button.
            if (fileList.get(position).getStudentDownloadStatus() == FileDataBean.STATUS_DOWNLOADING ||
                    fileList.get(position).getStudentDownloadStatus() == FileDataBean.STATUS_DOWNLOAD_WAITING) {
                int progress = 0;
                if (fileList.get(position).getFileSize() > 0) {
                    // Percentage of bytes received, e.g. 30 of 200 bytes gives 3000 / 200 = 15. A
                    // size of 0 leaves progress at 0, and `Math.min` caps it at 100 if more bytes
                    // than the size were counted.
                    progress = (int) ((fileList.get(position).studentDownloadSize * 100) / fileList.get(position).getFileSize());
                }
                progress = Math.min(100, progress);
                holder.pbItemFragmentDialogFileTask.setVisibility(View.VISIBLE);
                holder.tvItemFragmentDialogFileTaskSpeed.setVisibility(View.VISIBLE);
                holder.ctv_adapter_file_revice_list_action.setVisibility(View.GONE);
                holder.pbItemFragmentDialogFileTask.setProgress(progress);
                // Percentages under 10 get a leading space, e.g. " 5%", so the text keeps the
                // width of a two-digit value.
                holder.tvItemFragmentDialogFileTaskSpeed.setText((progress < 10 ? " " : "") + progress + "%");

            } else {
                holder.pbItemFragmentDialogFileTask.setVisibility(View.INVISIBLE);
                holder.tvItemFragmentDialogFileTaskSpeed.setVisibility(View.INVISIBLE);
                holder.ctv_adapter_file_revice_list_action.setVisibility(View.VISIBLE);
                // The button defaults to 打开, and is switched to 下载 with the error text shown when
                // the status equals `STATUS_DOWNLOAD_FAIL` or is non-negative.
                holder.ctv_adapter_file_revice_list_action.setText("打开");
                if (fileList.get(position).getStudentDownloadStatus() == FileDataBean.STATUS_DOWNLOAD_FAIL ||
                        fileList.get(position).getStudentDownloadStatus() >= 0) {
                    holder.tv_adapter_file_revice_list_error.setVisibility(View.VISIBLE);
                    holder.ctv_adapter_file_revice_list_action.setVisibility(View.VISIBLE);
                    holder.ctv_adapter_file_revice_list_action.setText("下载");
                }
            }

            // The bind position is stored on the button and read back in the click handler to pick
            // the file id to download.
            holder.ctv_adapter_file_revice_list_action.setTag(R.id.iv_item_fragment_dialog_file_task_start_download, position);
            holder.ctv_adapter_file_revice_list_action.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The action is chosen from the button's current text: 下载 asks the client to
                    // download that file id, and anything else is handed to the row's own click
                    // handler.
                    if (holder.ctv_adapter_file_revice_list_action.getText().equals("下载")) {
                        int index = (int) v.getTag(R.id.iv_item_fragment_dialog_file_task_start_download);
                        SocketClient.getInstance().downLoadFile(fileList.get(index).getFileId());
                    } else {
                        holder.itemView.callOnClick();
                    }
                }
            });

            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // A tap opens a file only when its status is `STATUS_DOWNLOAD_SUCCESS`; taps
                    // on rows in any other state do nothing.
                    if (fileList.get(position).getStudentDownloadStatus() == FileDataBean.STATUS_DOWNLOAD_SUCCESS) {
                        //打开文件
                        if (FileUtil.isImage(fileList.get(position).getFileName())) {
                            // Image files open in the image dialog with the single local path at
                            // index 0.
                            ArrayList<String> fList = new ArrayList<>();
                            fList.add(fileList.get(position).studentFilePath);
                            showImageDialog(0, fList);
                        } else {
                            File file = new File(fileList.get(position).studentFilePath);
                            // A file missing from disk shows a toast and stops, so no intent is
                            // sent for a path that cannot be read.
                            if (!file.exists()) {
                                Toast.makeText(requireContext(), "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (FileUtil.isImage(file.getAbsolutePath())) {
                                showOnlyOneLocalImage(file.getAbsolutePath());
                                return;
                            }
                            Uri uri;
                            // 适配Android N 防止出现FileUriExposedException
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // This authority string must match a `FileProvider` declared in
                                // the app manifest, or `getUriForFile` throws.
                                uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), "edu.jalnevan.student.provider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            Intent intent = new Intent();
                            // 在新任务中打开，并授予读取URI的权限
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The read grant lets the app that handles the intent read the content
                            // URI; a URI from `Uri.fromFile` needs no grant.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // 设置intent的Action属性
                            intent.setAction(Intent.ACTION_VIEW);
                            // 获取文件file的MIME类型
                            String type = FileUtil.getMIMEType(file);
                            // 设置intent的data和Type属性。
                            intent.setDataAndType(uri, type);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            try {
                                startActivity(intent);     // 没有能打开该类型文件的应用时会报错
                            } catch (ActivityNotFoundException e) {
                                // No installed app handles this MIME type; any other failure to
                                // start the activity gets a separate toast.
                                toast("没有支持文件打开的应用");
                            } catch (Exception e) {
                                toast("文件无法打开");
                            }
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }

        /**
         * Looks up each row view once when the holder is created, so binding only sets values on
         * these fields.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView tv_adapter_file_revice_list_error;
            ColorTextView ctv_adapter_file_revice_list_action;
            ImageView ivItemFragmentDialogFileTask;
            TextView tvItemFragmentDialogFileTaskTitle;
            ProgressBar pbItemFragmentDialogFileTask;
            TextView tvItemFragmentDialogFileTaskSpeed;
            TextView tvItemFragmentDialogFileTaskTime;

            public VH(View itemView) {
                super(itemView);
                tv_adapter_file_revice_list_error = itemView.findViewById(R.id.tv_adapter_file_revice_list_error);
                ctv_adapter_file_revice_list_action = itemView.findViewById(R.id.ctv_adapter_file_revice_list_action);
                ivItemFragmentDialogFileTask = itemView.findViewById(R.id.iv_item_fragment_dialog_file_task);
                tvItemFragmentDialogFileTaskTitle = itemView.findViewById(R.id.tv_item_fragment_dialog_file_task_title);
                pbItemFragmentDialogFileTask = itemView.findViewById(R.id.pb_item_fragment_dialog_file_task);
                tvItemFragmentDialogFileTaskSpeed = itemView.findViewById(R.id.tv_item_fragment_dialog_file_task_speed);
                tvItemFragmentDialogFileTaskTime = itemView.findViewById(R.id.tv_item_fragment_dialog_file_task_time);

            }
        }
    }
}
