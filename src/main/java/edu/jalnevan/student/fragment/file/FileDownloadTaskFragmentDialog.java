/*
 * Shows the download records held by FileDownloadTaskDataManager as a paged list inside a centered
 * dialog. It keeps rows in step with download progress and lets the user open finished files,
 * clear all records or pick records to delete. onViewCreated builds the manager, binds the views
 * and loads the first page, then registers a Handler through which the manager posts state changes
 * that handMsg applies. fileList is the loaded prefix of the manager's records and feeds
 * MyFileAdapter, while isSelect and deleteList hold the selection mode that a long press starts
 * and the action bar ends. onDestroyView destroys the manager, so each new view works with a fresh
 * one.
 */
package edu.jalnevan.student.fragment.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.manager.download.DownloadUtil;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;

import java.io.File;
import java.util.ArrayList;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.bean.filetrans.FileInfoBean;

public class FileDownloadTaskFragmentDialog extends DialogFragment {
    private ImageView iv_dialog_fragment_file_download_task_close;
    private RecyclerView rv_dialog_fragment_file_download_task;
    private LinearLayout ll_dialog_fragment_file_download_task_no_data;
    private SmartRefreshLayout srl_dialog_fragment_file_download_task;
    private TextView tv_dialog_fragment_file_download_task_clear;
    /**
     * Created anew in onViewCreated and destroyed in onDestroyView; its getReceiveFiles list is
     * the source that every page is copied from.
     */
    private FileDownloadTaskDataManager taskDataManager;
    /**
     * Rows the adapter shows: the first N records of the manager's list, grown ten at a time by
     * loadData. It is final, so the adapter, the handler and every listener always see the same
     * list object.
     */
    private final ArrayList<FileDataBean> fileList = new ArrayList<>();
    private MyFileAdapter fileAdapter;
    private LinearLayout ll_dialog_fragment_file_download_task_action;
    private ColorTextView ctv_dialog_fragment_file_download_task_action_cancel;
    private ColorTextView ctv_dialog_fragment_file_download_task_action_confirm;
    /**
     * True while row selection mode is on. The adapter then swaps the progress and action views
     * for a checkbox, and taps toggle selection instead of opening files.
     */
    private boolean isSelect = false;
    /**
     * Records picked for deletion. They are matched to rows by file id rather than by object
     * identity, so a row that a state message replaced with a new object still shows as selected.
     */
    private ArrayList<FileDataBean> deleteList = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds the fragment through its own transaction committed with commitAllowingStateLoss.
     * Showing it after the host has saved its state therefore does not throw, but the add may be
     * dropped if the host is later restored.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, so its window can take a transparent
        // background here, leaving only the inflated layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_fragment_file_download_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initView ends with loadData(true), which reads the manager, so the
        // manager must exist before findView and initView run.
        taskDataManager = new FileDownloadTaskDataManager();
        findView(view);
        initView(view);
        // Lifecycle callbacks run on the main thread, so Looper.myLooper() is the main looper
        // here, and handMsg may touch views and fileList directly.
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };
        // Registered only after the first page is loaded, so later add messages are checked
        // against that filled page.
        taskDataManager.regHandler(handler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after super.onStart has shown the dialog, so these attributes override the
        // size the window took from the layout. The sizes are fractions of the screen, multiplied
        // before dividing so integer math keeps precision.
        Window win = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        // For a 1920 by 1080 screen, the width is 1920 * 51 / 96 = 1020 px and the height is 1080
        // * 117 / 135 = 936 px.
        params.width = dm.widthPixels * 51 / 96;
        params.height = dm.heightPixels * 117 / 135;
        win.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the creation in onViewCreated, giving one manager per view lifetime.
        taskDataManager.destroy();
    }

    /**
     * Runs on the handler's looper, so list and adapter changes stay on the thread that owns the
     * views. Messages 293 and 294 replace the row whose file id matches; an id that is not in the
     * loaded page is ignored. Message 563 appends a new row and reveals the list when every earlier
     * file is loaded; otherwise load-more brings it, so fileList stays a prefix for paging.
     */
    private void handMsg(Message msg) {
        int what = msg.what;
        if (what == SocketClient.FILE_RECEIVE_STATE_CHANGE || what == SocketClient.FILE_DOWNLOAD_STATE_CHANGE) {
            // The message object replaces the stored row outright, so the row shows whatever
            // status and downloaded size the update carries.
            FileDataBean receiveFile = (FileDataBean) msg.obj;
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).getFileId().equals(receiveFile.getFileId())) {
                    fileList.set(i, receiveFile);
                    // Only that one row rebinds. Change animations are off (set in initView), so
                    // frequent progress updates redraw in place.
                    fileAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else if (what == SocketClient.RESOURCE_DOWNLOAD_ADD) {
            if (taskDataManager.getReceiveFiles().indexOf(msg.obj) != fileList.size()) return;
            fileList.add((FileDataBean) msg.obj);
            ll_dialog_fragment_file_download_task_no_data.setVisibility(View.GONE);
            srl_dialog_fragment_file_download_task.setVisibility(View.VISIBLE);
            // In selection mode the clear button stays hidden; the cancel and confirm actions
            // bring it back when the mode ends.
            if (!isSelect) {
                tv_dialog_fragment_file_download_task_clear.setVisibility(View.VISIBLE);
            }
            fileAdapter.notifyItemInserted(fileList.size() - 1);
        }
    }

    private void findView(View view) {
        iv_dialog_fragment_file_download_task_close = view.findViewById(R.id.iv_dialog_fragment_file_download_task_close);
        rv_dialog_fragment_file_download_task = view.findViewById(R.id.rv_dialog_fragment_file_download_task);
        ll_dialog_fragment_file_download_task_no_data = view.findViewById(R.id.ll_dialog_fragment_file_download_task_no_data);
        srl_dialog_fragment_file_download_task = view.findViewById(R.id.srl_dialog_fragment_file_download_task);
        tv_dialog_fragment_file_download_task_clear = view.findViewById(R.id.tv_dialog_fragment_file_download_task_clear);
        ll_dialog_fragment_file_download_task_action = view.findViewById(R.id.ll_dialog_fragment_file_download_task_action);
        ctv_dialog_fragment_file_download_task_action_cancel = view.findViewById(R.id.ctv_dialog_fragment_file_download_task_action_cancel);
        ctv_dialog_fragment_file_download_task_action_confirm = view.findViewById(R.id.ctv_dialog_fragment_file_download_task_action_confirm);
    }

    /**
     * Copies up to ten more records from the manager into fileList, or restarts at the first ten
     * when isRefresh is true, then syncs load-more and the empty state. With 23 records, a refresh
     * gives 10 rows, then two load-mores give 20 and 23, and at 23 load-more is switched off.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            fileList.clear();
        }
        int count = fileList.size();
        // Bounded both by the manager's size and by count + 10, so a short last page copies only
        // what remains.
        for (int i = count; i < taskDataManager.getReceiveFiles().size() && i < count + 10; i++) {
            fileList.add(taskDataManager.getReceiveFiles().get(i));
        }
        // Load-more stays enabled only while records remain unloaded. The >= also covers a manager
        // list that has shrunk below the loaded page.
        if (fileList.size() >= taskDataManager.getReceiveFiles().size()) {
            srl_dialog_fragment_file_download_task.setEnableLoadMore(false);
        } else {
            srl_dialog_fragment_file_download_task.setEnableLoadMore(true);
        }
        // Both finish calls are made because the same method serves refresh and load-more; each
        // gets a 300 ms delay.
        srl_dialog_fragment_file_download_task.finishRefresh(300);
        srl_dialog_fragment_file_download_task.finishLoadMore(300);
        // The whole list is notified, since a refresh can both remove and add rows.
        fileAdapter.notifyDataSetChanged();
        // An empty list swaps the refresh layout for the no-data view and hides the clear button,
        // as there is nothing to clear.
        if (fileList.size() <= 0) {
            ll_dialog_fragment_file_download_task_no_data.setVisibility(View.VISIBLE);
            srl_dialog_fragment_file_download_task.setVisibility(View.GONE);
            tv_dialog_fragment_file_download_task_clear.setVisibility(View.GONE);
        } else {
            ll_dialog_fragment_file_download_task_no_data.setVisibility(View.GONE);
            srl_dialog_fragment_file_download_task.setVisibility(View.VISIBLE);
            tv_dialog_fragment_file_download_task_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the list, the close and clear controls, refresh and paging, and the two selection-mode
     * action buttons, then loads the first page. Change animations are turned off on the item
     * animator, so notifyItemChanged from progress messages redraws a row without a crossfade.
     */
    private void initView(View view) {
        ((SimpleItemAnimator) rv_dialog_fragment_file_download_task.getItemAnimator()).setSupportsChangeAnimations(false);
        fileAdapter = new MyFileAdapter();
        rv_dialog_fragment_file_download_task.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_dialog_fragment_file_download_task.setAdapter(fileAdapter);
        iv_dialog_fragment_file_download_task_close.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
        // Tapping the no-data view copies every record from the manager at once, not a ten-row
        // page. It then only toggles between the empty view and the list.
        ll_dialog_fragment_file_download_task_no_data.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                fileList.clear();
                fileList.addAll(taskDataManager.getReceiveFiles());
                fileAdapter.notifyDataSetChanged();
                if (fileList.size() <= 0) {
                    ll_dialog_fragment_file_download_task_no_data.setVisibility(View.VISIBLE);
                    srl_dialog_fragment_file_download_task.setVisibility(View.GONE);
                } else {
                    ll_dialog_fragment_file_download_task_no_data.setVisibility(View.GONE);
                    srl_dialog_fragment_file_download_task.setVisibility(View.VISIBLE);
                }
            }
        });
        // Pull-to-refresh restarts at the first page; the load-more listener below appends the
        // next ten.
        srl_dialog_fragment_file_download_task.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        srl_dialog_fragment_file_download_task.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
        // Image loading pauses while the list moves and resumes once it settles, sparing decode
        // work during flings. getContext() is checked first because requireActivity() throws when
        // the fragment is detached.
        rv_dialog_fragment_file_download_task.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getContext() != null && !requireActivity().isDestroyed() && isAdded()) {
                        Glide.with(App.getInstance()).resumeRequests();
                    }
                } else {
                    if (getContext() != null && !requireActivity().isDestroyed() && isAdded()) {
                        Glide.with(App.getInstance()).pauseRequests();
                    }
                }
            }
        });
        // Asks for confirmation in a centered popup hosted by the child fragment manager. On
        // confirm, the download records are cleared, the manager reloads and the page restarts
        // from the top.
        tv_dialog_fragment_file_download_task_clear.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                DialogUtil.showInCenter(getChildFragmentManager(),
                        R.layout.common_popu,
                        (holder, dialog) -> {
                            TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                            ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                            ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);

                            tvCommonPopuContent.setText("是否清空下载记录");
                            tvCancel.setOnClickListener(v1 -> dialog.dismissAllowingStateLoss());
                            tvConfirm.setOnClickListener(v1 -> {
                                DownloadUtil.clearDownloadTask();
                                // loadCurrentFiles is called before loadData, which copies from
                                // getReceiveFiles, so the page is rebuilt from whatever the
                                // manager holds after that call.
                                taskDataManager.loadCurrentFiles();
                                loadData(true);
                                dialog.dismissAllowingStateLoss();
                            });
                        },
                        dialog -> dialog.setContainerCancelable(true));
            }
        });
        // Leaving selection mode keeps deleteList as it is; it is emptied only when a later long
        // press starts a new selection. The full notify redraws every row without checkboxes.
        ctv_dialog_fragment_file_download_task_action_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isSelect = false;
                ll_dialog_fragment_file_download_task_action.setVisibility(View.GONE);
                // The clear button returns only when there are rows to clear.
                if (fileList.size() <= 0) {
                    tv_dialog_fragment_file_download_task_clear.setVisibility(View.GONE);
                } else {
                    tv_dialog_fragment_file_download_task_clear.setVisibility(View.VISIBLE);
                }
                fileAdapter.notifyDataSetChanged();
            }
        });
        ctv_dialog_fragment_file_download_task_action_confirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // With nothing picked, a toast is shown on the top activity and no popup opens.
                if (deleteList.size() <= 0) {
                    Toast.makeText(App.getInstance().getTopActivity(), "没有选中待删除的记录", Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtil.showInCenter(getChildFragmentManager(),
                            R.layout.common_popu,
                            (h, dialog) -> {
                                TextView tvCommonPopuContent = h.getView(R.id.tv_common_popu_content);
                                ColorTextView tvCancel = h.getView(R.id.tv_cancel);
                                ColorTextView tvConfirm = h.getView(R.id.tv_confirm);

                                tvCommonPopuContent.setText("确定删除下载记录");
                                tvCancel.setOnClickListener(v1 -> dialog.dismissAllowingStateLoss());
                                tvConfirm.setOnClickListener(v1 -> {
                                    // The mode is closed before deleting, so the clear-button
                                    // check below sees the old fileList size. loadData then reruns
                                    // its own empty check after the reload.
                                    isSelect = false;
                                    ll_dialog_fragment_file_download_task_action.setVisibility(View.GONE);
                                    if (fileList.size() <= 0) {
                                        tv_dialog_fragment_file_download_task_clear.setVisibility(View.GONE);
                                    } else {
                                        tv_dialog_fragment_file_download_task_clear.setVisibility(View.VISIBLE);
                                    }
                                    // Each picked record is removed by its file name, not its id.
                                    // The manager then reloads before the page restarts, in the
                                    // same order as the clear action.
                                    if (deleteList.size() > 0) {
                                        for (int i = 0; i < deleteList.size(); i++) {
                                            DownloadUtil.removeOneDownloadTask(deleteList.get(i).getFileName());
                                        }
                                        taskDataManager.loadCurrentFiles();
                                        loadData(true);
                                    }
                                    dialog.dismissAllowingStateLoss();
                                });
                            },
                            dialog -> dialog.setContainerCancelable(true));
                }

            }
        });
        loadData(true);
    }

    /**
     * Binds fileList rows, reading each row through getBindingAdapterPosition() rather than the
     * pos argument. Inside the listeners that position is read at click time, so handlers act on
     * the row's current index after inserts.
     */
    private class MyFileAdapter extends RecyclerView.Adapter<MyFileAdapter.VH> {
        class VH extends RecyclerView.ViewHolder {
            ProgressBar pb_item_dialog_fragment_file_download_task;
            TextView tv_item_dialog_fragment_file_download_task_progress;
            ColorTextView ctv_item_dialog_fragment_file_download_task_action;
            ImageView iv_item_dialog_fragment_file_download_task;
            TextView tv_item_dialog_fragment_file_download_task_title;
            TextView tv_item_dialog_fragment_file_download_task_time;
            ColorRelativeLayout rl_item_dialog_fragment_file_download_task_content;
            LinearLayout ll_item_dialog_fragment_file_download_task_select;
            ImageView iv_item_dialog_fragment_file_download_task_select;

            public VH(View itemView) {
                super(itemView);
                pb_item_dialog_fragment_file_download_task = itemView.findViewById(R.id.pb_item_dialog_fragment_file_download_task);
                tv_item_dialog_fragment_file_download_task_progress = itemView.findViewById(R.id.tv_item_dialog_fragment_file_download_task_progress);
                ctv_item_dialog_fragment_file_download_task_action = itemView.findViewById(R.id.ctv_item_dialog_fragment_file_download_task_action);
                iv_item_dialog_fragment_file_download_task = itemView.findViewById(R.id.iv_item_dialog_fragment_file_download_task);
                tv_item_dialog_fragment_file_download_task_title = itemView.findViewById(R.id.tv_item_dialog_fragment_file_download_task_title);
                tv_item_dialog_fragment_file_download_task_time = itemView.findViewById(R.id.tv_item_dialog_fragment_file_download_task_time);
                rl_item_dialog_fragment_file_download_task_content = itemView.findViewById(R.id.rl_item_dialog_fragment_file_download_task_content);
                ll_item_dialog_fragment_file_download_task_select = itemView.findViewById(R.id.ll_item_dialog_fragment_file_download_task_select);
                iv_item_dialog_fragment_file_download_task_select = itemView.findViewById(R.id.iv_item_dialog_fragment_file_download_task_select);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(requireContext()).inflate(R.layout.item_dialog_fragment_file_download_task, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int pos) {
            // The title shows the file name, and the second text view shows the size formatted by
            // castFileSize.
            holder.tv_item_dialog_fragment_file_download_task_title.setText(fileList.get(holder.getBindingAdapterPosition()).getFileName());
            holder.tv_item_dialog_fragment_file_download_task_time.setText(castFileSize(fileList.get(holder.getBindingAdapterPosition()).getFileSize()));
            // Images get a thumbnail loaded by Glide from the local path, with an error
            // placeholder. Other types get an icon chosen by extension, and Glide's request on the
            // view is cleared first so a recycled view that showed an image is not later
            // overwritten by that old load.
            if (FileUtil.isImage(fileList.get(holder.getBindingAdapterPosition()).getFileName())) {
                Glide.with(App.getInstance())
                        .load(fileList.get(holder.getBindingAdapterPosition()).studentFilePath)
                        .error(R.mipmap.img_picture_load_error)
                        .into(holder.iv_item_dialog_fragment_file_download_task);
            } else {
                Glide.with(App.getInstance()).clear(holder.iv_item_dialog_fragment_file_download_task);
                holder.iv_item_dialog_fragment_file_download_task.setImageDrawable(IntentUtil.getFileIcon(
                        getContext(), FileUtil.getFileExtension(fileList.get(holder.getBindingAdapterPosition()).getFileName())));
            }
            // Any status other than downloading or waiting counts as finished: the progress views
            // are hidden and the action view is shown.
            if (fileList.get(holder.getBindingAdapterPosition()).getStudentDownloadStatus() != FileDataBean.STATUS_DOWNLOADING &&
                    fileList.get(holder.getBindingAdapterPosition()).getStudentDownloadStatus() != FileDataBean.STATUS_DOWNLOAD_WAITING) {
                holder.pb_item_dialog_fragment_file_download_task.setVisibility(View.GONE);
                holder.tv_item_dialog_fragment_file_download_task_progress.setVisibility(View.GONE);
                holder.tv_item_dialog_fragment_file_download_task_progress.setText("100%");
                holder.ctv_item_dialog_fragment_file_download_task_action.setVisibility(View.VISIBLE);
            } else {
                // Progress is downloaded bytes over file size, in percent. The product uses long
                // math so large files do not overflow int; for example, 512000 of 2048000 bytes
                // gives 25. A size of zero leaves progress at 0 instead of dividing by zero, and
                // min caps it at 100 when more bytes are reported than the size.
                int progress = 0;
                if (fileList.get(holder.getBindingAdapterPosition()).getFileSize() > 0) {
                    progress = (int) (fileList.get(holder.getBindingAdapterPosition()).studentDownloadSize * 100L / fileList.get(holder.getBindingAdapterPosition()).getFileSize());
                }
                progress = Math.min(100, progress);
                holder.ctv_item_dialog_fragment_file_download_task_action.setVisibility(View.GONE);
                holder.tv_item_dialog_fragment_file_download_task_progress.setVisibility(View.VISIBLE);
                holder.pb_item_dialog_fragment_file_download_task.setVisibility(View.VISIBLE);
                holder.pb_item_dialog_fragment_file_download_task.setProgress(progress);
                holder.tv_item_dialog_fragment_file_download_task_progress.setText(progress + "%");
            }
            // Selection mode overrides the state branch above. Progress and action are hidden, and
            // the checkbox shows unselected unless the row's file id is in deleteList.
            if (isSelect) {
                holder.pb_item_dialog_fragment_file_download_task.setVisibility(View.GONE);
                holder.tv_item_dialog_fragment_file_download_task_progress.setVisibility(View.GONE);
                holder.ctv_item_dialog_fragment_file_download_task_action.setVisibility(View.GONE);
                holder.ll_item_dialog_fragment_file_download_task_select.setVisibility(View.VISIBLE);
                holder.iv_item_dialog_fragment_file_download_task_select.setImageResource(R.mipmap.img_resource_unselect);
                for (int i = 0; i < deleteList.size(); i++) {
                    if (deleteList.get(i).getFileId().equals(fileList.get(holder.getBindingAdapterPosition()).getFileId())) {
                        holder.iv_item_dialog_fragment_file_download_task_select.setImageResource(R.mipmap.img_resource_selected);
                        break;
                    }
                }
            } else {
                holder.ll_item_dialog_fragment_file_download_task_select.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, capturing this holder so the position is looked
            // up when the click happens.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // In selection mode a tap toggles the row in deleteList by file id and redraws
                    // all rows; it never opens the file.
                    if (isSelect) {
                        //编辑模式选择
                        boolean inDelete = false;
                        for (int i = 0; i < deleteList.size(); i++) {
                            if (deleteList.get(i).getFileId().equals(fileList.get(holder.getBindingAdapterPosition()).getFileId())) {
                                inDelete = true;
                                deleteList.remove(i);
                                break;
                            }
                        }
                        if (!inDelete) {
                            deleteList.add(fileList.get(holder.getBindingAdapterPosition()));
                        }
                        fileAdapter.notifyDataSetChanged();
                        return;
                    }
                    // Rows still downloading or waiting only show a toast; finished rows go on to
                    // be opened.
                    if (fileList.get(holder.getBindingAdapterPosition()).getStudentDownloadStatus() != FileDataBean.STATUS_DOWNLOADING
                            && fileList.get(holder.getBindingAdapterPosition()).getStudentDownloadStatus() != FileDataBean.STATUS_DOWNLOAD_WAITING
                    ) {
                        // An empty path returns quietly, while a path whose file is gone shows a
                        // toast asking for a new download.
                        String path = fileList.get(holder.getBindingAdapterPosition()).studentFilePath;
                        //检查本地文件是否存在
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        File localFile = new File(path);
                        if (!localFile.exists()) {
                            Toast.makeText(requireContext(), "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                        } else {
                            // Images open in the app's own image dialog; other files go to an
                            // external app through ACTION_VIEW.
                            if (FileUtil.isImage(path)) {
                                showOnlyOneLocalImage(path);
                            } else {
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(
                                            App.getInstance().getApplicationContext(),
                                            "edu.jalnevan.student.provider",
                                            localFile);
                                } else {
                                    uri = Uri.fromFile(localFile);
                                }
                                Intent intent = new Intent();
                                // NEW_TASK lets the viewer start in its own task, and the read
                                // grant lets it open the content URI.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, FileUtil.getMIMEType(localFile));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // A missing handler app gives one toast; any other launch failure
                                // gives another.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(requireContext(), "没有支持文件打开的应用", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(requireContext(), "本地文件无法正常打开", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(requireContext(), "下载中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // A long press enters selection mode with an empty deleteList, shows the action bar,
            // hides the clear button and adds this row; unlike a tap, it never deselects.
            // Returning true consumes the press, so the click listener does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isSelect) {
                        deleteList.clear();
                        isSelect = true;
                        ll_dialog_fragment_file_download_task_action.setVisibility(View.VISIBLE);
                        tv_dialog_fragment_file_download_task_clear.setVisibility(View.GONE);
                    }
                    boolean inDelete = false;
                    for (int i = 0; i < deleteList.size(); i++) {
                        if (deleteList.get(i).getFileId().equals(fileList.get(holder.getBindingAdapterPosition()).getFileId())) {
                            inDelete = true;
                            break;
                        }
                    }
                    if (!inDelete) {
                        deleteList.add(fileList.get(holder.getBindingAdapterPosition()));
                    }
                    fileAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }

    /**
     * Wraps the path in a one-element list and opens the top activity's image dialog at index 0.
     * Nothing happens when there is no top activity or it is destroyed, and the cast requires that
     * activity to be a BaseActivity. This local fileList shadows the field and has nothing to do
     * with the rows.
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
     * Formats a byte count with whole-number division, so values truncate: 3500000 gives "3M" and
     * 1536 gives "1KB". The limits are strict, so exactly 1048576 gives "1024KB" and exactly 1024
     * gives "1024B".
     */
    private String castFileSize(long fileSize) {
        if (fileSize > 1024 * 1024) {
            return (fileSize / (1024 * 1024)) + "M";
        }
        if (fileSize > 1024) {
            return (fileSize / (1024)) + "KB";
        }
        return fileSize + "B";
    }

}
