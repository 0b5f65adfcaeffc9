/*
 * Shows the student's locally stored files as date-headed groups in a nested list, filtered by
 * date, subject and source type, and switched between a collection view and a resources view.
 * Filter state sits in localDate, type and subjectId; each filter control writes those fields and
 * then calls refreshData, which queries FileManager again into listFile and updates the outer
 * MyFileAdapter. Each outer row builds a two-column MyFileChildResAdapter over one group.
 * Selection mode has no flag of its own: the confirm button's visibility marks it, and child rows
 * read that visibility together with deleteList when they bind. findView must run before initView,
 * and initView ends by clicking the collection toggle, which performs the first load.
 */
package edu.jalnevan.student.fragment.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.vallavel.calendardialog.CalendarView;
import com.vallavel.calendardialog.CalendarViewDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.db.FileSubjectTable;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.util.DeviceUtil;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.FileSizeUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * @describe：学生端-本地文件
 */
public class LocalFileFragment extends BaseFragment {

    private LinearLayout llFragmentLocalFileListNoData;
    private SmartRefreshLayout srlFragmentLocalFileList;
    private ColorLinearLayout cllFragmentLocalFileListDate;
    private TextView ctvFragmentLocalFileListDate;
    private ColorLinearLayout cllFragmentLocalFileListSubject;
    private TextView ctvFragmentLocalFileListSubject;
    private ColorTextView ctvFragmentLocalFileListReset;
    private ColorLinearLayout cllFragmentLocalFileListType;
    private TextView ctvFragmentLocalFileListType;
    private RecyclerView rvFragmentLocalFileList;
    private ColorLinearLayout cllFragmentLocalFileListCollection;
    private TextView tvFragmentLocalFileListCollection;
    private ColorLinearLayout cllFragmentLocalFileListRes;
    private TextView tvFragmentLocalFileListRes;
    private ConstraintLayout cl_fragment_local_file_select;
    private ColorTextView ctv_fragment_local_file_list_select;
    private ColorTextView ctv_fragment_local_file_list_cancel;
    private ColorTextView ctv_fragment_local_file_list_confirm;
    /**
     * Created lazily by refreshData and kept across calls, so refreshData can tell a first attach
     * apart from a plain data change by comparing it with the list's current adapter.
     */
    private MyFileAdapter myAdapter;
    /**
     * Overwritten on every outer bind, so it only ever holds the grid manager of the row bound
     * most recently.
     */
    private GridLayoutManager childLayoutManager;
    /**
     * Outer list of groups, each an inner list of files. The outer row header reads the first
     * element of each group, so groups are expected to be non-empty. Inner lists are shared with
     * the child adapters, so removing a file there also changes the group held here.
     */
    List<List<FileTable>> listFile = new ArrayList<>();
    List<FileSubjectTable> subjectList = new ArrayList<>();
    /**
     * Subject choices for the popup. Index 0 is the "全部" entry with id 0, which matches the
     * subjectId value meaning no subject filter.
     */
    ArrayList<SelectBean> subjectMap = new ArrayList<>();
    /**
     * Type choices for the popup. The "全部" entry uses -1, the same value the resources toggle
     * writes into type.
     */
    ArrayList<SelectBean> fileTypeMap = new ArrayList<>();
    /**
     * Empty means no date filter, which switches refreshData to the paged query with load-more on.
     * Otherwise it holds a day in yyyy-MM-dd form set by the calendar popup.
     */
    String localDate = "";
    /**
     * Holds SRC_TYPE_STUDENT_COLLECTION in collection mode. In resources mode it is -1 or a source
     * type chosen from fileTypeMap. The select, confirm and per-item code also test it to choose
     * between unfavouriting and deleting.
     */
    int type = FileTable.SRC_TYPE_STUDENT_COLLECTION;//默认收藏
    /**
     * Zero means every subject. Otherwise it is a subject id taken from subjectMap and narrowed
     * from long to int.
     */
    int subjectId = 0;

    // 删除的数组
    private ArrayList<String> deleteList = new ArrayList<>();

    /**
     * Layout that findView resolves every field against.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_local_file;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView attaches listeners to the fields that findView fills and finishes with a click
        // that loads data, so this order must stay.
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Shown again: reload with the filters kept in the fields. Hidden: leave selection mode
        // through the cancel button's listener, so the bar and checkboxes are back to normal on
        // return.
        if (!hidden) {
            refreshData();
        } else {
            ctv_fragment_local_file_list_cancel.callOnClick();
        }
    }

    /**
     * Caches every view used by the listeners and adapters. Nothing may touch these fields before
     * this runs.
     */
    private void findView() {
        llFragmentLocalFileListNoData = findViewById(R.id.ll_fragment_local_file_list_no_data);
        srlFragmentLocalFileList = findViewById(R.id.srl_fragment_local_file_list);
        cllFragmentLocalFileListDate = findViewById(R.id.cll_fragment_local_file_list_date);
        ctvFragmentLocalFileListDate = findViewById(R.id.ctv_fragment_local_file_list_date);
        cllFragmentLocalFileListSubject = findViewById(R.id.cll_fragment_local_file_list_subject);
        ctvFragmentLocalFileListSubject = findViewById(R.id.ctv_fragment_local_file_list_subject);
        ctvFragmentLocalFileListReset = findViewById(R.id.ctv_fragment_local_file_list_reset);
        cllFragmentLocalFileListType = findViewById(R.id.cll_fragment_local_file_list_type);
        ctvFragmentLocalFileListType = findViewById(R.id.ctv_fragment_local_file_list_type);
        rvFragmentLocalFileList = findViewById(R.id.rv_fragment_local_file_list);
        cllFragmentLocalFileListCollection = findViewById(R.id.cll_fragment_local_file_list_collection);
        tvFragmentLocalFileListCollection = findViewById(R.id.tv_fragment_local_file_list_collection);
        cllFragmentLocalFileListRes = findViewById(R.id.cll_fragment_local_file_list_res);
        tvFragmentLocalFileListRes = findViewById(R.id.tv_fragment_local_file_list_res);
        cl_fragment_local_file_select = findViewById(R.id.cl_fragment_local_file_select);
        ctv_fragment_local_file_list_select = findViewById(R.id.ctv_fragment_local_file_list_select);
        ctv_fragment_local_file_list_cancel = findViewById(R.id.ctv_fragment_local_file_list_cancel);
        ctv_fragment_local_file_list_confirm = findViewById(R.id.ctv_fragment_local_file_list_confirm);
    }

    /**
     * Rebuilds listFile from the current filters. The adapter is created on the first call and
     * attached to each new view, and only notified after that, so this is also how the list first
     * appears.
     */
    private void refreshData() {
        listFile.clear();
        // With no date chosen, the four-argument query with true is used and load-more is allowed.
        // Later pages come from the same query with false, keyed by the last group's date.
        if (TextUtils.isEmpty(localDate)) { //选择全部时间
            listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId, true));
            srlFragmentLocalFileList.setEnableLoadMore(true);
        } else { //按所选日期筛选
            // The three-argument query is made twice: once to test for null and once to add its
            // result. A null result leaves listFile empty.
            if (FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId) != null) {
                listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId));
            }
            srlFragmentLocalFileList.setEnableLoadMore(false);
        }
        // An empty result swaps the list for the no-data view and also turns load-more off,
        // whichever branch ran above.
        if (listFile.size() <= 0) {
            srlFragmentLocalFileList.setEnableLoadMore(false);
            llFragmentLocalFileListNoData.setVisibility(View.VISIBLE);
            srlFragmentLocalFileList.setVisibility(View.GONE);
        } else {
            llFragmentLocalFileListNoData.setVisibility(View.GONE);
            srlFragmentLocalFileList.setVisibility(View.VISIBLE);
        }
        if (myAdapter == null) {
            myAdapter = new MyFileAdapter();
        }
        if (rvFragmentLocalFileList.getAdapter() != myAdapter) {
            // The layout manager is set only together with the adapter, so a newly created view
            // gets both at once. Later calls only notify.
            rvFragmentLocalFileList.setLayoutManager(new LinearLayoutManager(getContext()));
            rvFragmentLocalFileList.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 初始化界面
     */
    private void initView() {

        // Subjects are read once per view creation, so subjects added while the fragment is open
        // do not appear in the popup.
        subjectList = FileManager.getInstance().getAllSubjectName();

        subjectMap.add(new SelectBean(0, "全部"));
        for (FileSubjectTable subject : subjectList) {
            // Entries with a null id are skipped, because SelectBean takes a primitive long and
            // unboxing null would throw.
            if (subject.getId() != null)
                subjectMap.add(new SelectBean(subject.getId(), subject.getSubjectName()));
        }

        fileTypeMap.add(new SelectBean(-1, "全部"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_CROP, "截图"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_CAMERA, "拍照"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_MASTER, "教师推送"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_DOWNLOAD, "下载"));


        // Reset clears the date and subject filters and their labels, then clicks the current
        // toggle again. That click re-queries, leaves selection mode and, in resources mode, also
        // resets the type label and sets type to -1.
        ctvFragmentLocalFileListReset.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ctvFragmentLocalFileListDate.setText("选择日期");
                ctvFragmentLocalFileListSubject.setText("选择学科");
                ctvFragmentLocalFileListType.setText("选择类型");
                localDate = "";
                subjectId = 0;
                if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                    cllFragmentLocalFileListCollection.callOnClick();
                } else {
                    type = -1;
                    cllFragmentLocalFileListRes.callOnClick();
                }
            }
        });

        cllFragmentLocalFileListDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens a calendar popup 280dp wide, 5dp below the date bar.
                CalendarViewDialog.getInstance()
                        .init(getContext(), DeviceUtil.dip2px(280))
                        .showAsDropDown(cllFragmentLocalFileListDate, 0, DeviceUtil.dip2px(5), new CalendarView.OnCalendarClickListener() {
                            @Override
                            public void onDayClick(Calendar daySelectedCalendar) {
                                CalendarViewDialog.getInstance().close();
                                // SimpleDateFormat.format accepts a Number as epoch milliseconds,
                                // so the Long from getTimeInMillis is formatted directly into a
                                // four-digit year, month and day joined by hyphens.
                                localDate = new SimpleDateFormat("yyyy-MM-dd").format(daySelectedCalendar.getTimeInMillis());
                                ctvFragmentLocalFileListDate.setText(localDate);
                                refreshData();
                            }

                            @Override
                            public void onDayNotMarkClick(Calendar daySelectedCalendar) {
                                CalendarViewDialog.getInstance().close();
                                localDate = new SimpleDateFormat("yyyy-MM-dd").format(daySelectedCalendar.getTimeInMillis());
                                ctvFragmentLocalFileListDate.setText(localDate);
                                refreshData();
                            }
                        });
            }
        });


        cllFragmentLocalFileListSubject.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showSelectSubject();
            }
        });

        cllFragmentLocalFileListType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showSelectType();
            }
        });


        // Collection mode highlights the left switch, forces type to the collection value and
        // hides the type filter, because only the resources view filters by type. Selection mode
        // is cancelled before refreshData, so the rebuilt rows bind with checkboxes hidden.
        cllFragmentLocalFileListCollection.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentLocalFileListCollection.setTextColor(Color.parseColor("#FFFFFF"));
                cllFragmentLocalFileListCollection.setBackgroundResource(R.drawable.bg_static_show_switch_left_selected);
                tvFragmentLocalFileListRes.setTextColor(Color.parseColor("#0357E2"));
                cllFragmentLocalFileListRes.setBackgroundResource(R.drawable.bg_static_show_switch_right_unselect);
                type = FileTable.SRC_TYPE_STUDENT_COLLECTION;//收藏夹
                cllFragmentLocalFileListType.setVisibility(View.GONE);
                ctv_fragment_local_file_list_cancel.callOnClick();
                refreshData();
            }
        });

        // Resources mode starts with type -1 (all types) and resets the type label to match. It
        // then leaves selection mode and reloads, in the same order as the collection toggle.
        cllFragmentLocalFileListRes.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentLocalFileListCollection.setTextColor(Color.parseColor("#0357E2"));
                cllFragmentLocalFileListCollection.setBackgroundResource(R.drawable.bg_static_show_switch_left_unselect);
                tvFragmentLocalFileListRes.setTextColor(Color.parseColor("#FFFFFF"));
                cllFragmentLocalFileListRes.setBackgroundResource(R.drawable.bg_static_show_switch_right_selected);
                type = -1;
                cllFragmentLocalFileListType.setVisibility(View.VISIBLE);
                ctvFragmentLocalFileListType.setText("选择类型");
                ctv_fragment_local_file_list_cancel.callOnClick();
                refreshData();
            }
        });

        // Entering selection mode: making the confirm button visible is what the child adapters
        // test, and notifying the outer adapter rebuilds every child grid so checkboxes appear.
        // INVISIBLE on the filter bar keeps its space, so the list does not jump.
        ctv_fragment_local_file_list_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteList.clear();
                cl_fragment_local_file_select.setVisibility(View.INVISIBLE);
                ctvFragmentLocalFileListReset.setVisibility(View.GONE);
                ctv_fragment_local_file_list_select.setVisibility(View.GONE);
                ctv_fragment_local_file_list_cancel.setVisibility(View.VISIBLE);
                ctv_fragment_local_file_list_confirm.setVisibility(View.VISIBLE);
                // Labels depend on the mode. In collection mode confirm unfavourites and cancel
                // reads "退出选择"; otherwise confirm deletes, in red.
                if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                    ctv_fragment_local_file_list_confirm.setText("取消收藏");
                    ctv_fragment_local_file_list_confirm.setTextColor(Color.parseColor("#0357E2"));
                    ctv_fragment_local_file_list_cancel.setText("退出选择");
                } else {
                    ctv_fragment_local_file_list_confirm.setText("删除");
                    ctv_fragment_local_file_list_confirm.setTextColor(Color.parseColor("#DE3F3F"));
                    ctv_fragment_local_file_list_cancel.setText("取消");
                }
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }

            }
        });

        // Leaving selection mode drops any picks and hides confirm, so rebound rows hide their
        // checkboxes. The toggles, the reset button, the delete-confirm flow and onHiddenChanged
        // all reach this through callOnClick.
        ctv_fragment_local_file_list_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteList.clear();
                cl_fragment_local_file_select.setVisibility(View.VISIBLE);
                ctvFragmentLocalFileListReset.setVisibility(View.VISIBLE);
                ctv_fragment_local_file_list_select.setVisibility(View.VISIBLE);
                ctv_fragment_local_file_list_cancel.setVisibility(View.GONE);
                ctv_fragment_local_file_list_confirm.setVisibility(View.GONE);
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }

            }
        });

        ctv_fragment_local_file_list_confirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The same button serves both modes and checks type when clicked. An empty
                // deleteList only shows a toast and opens no dialog.
                if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                    if (deleteList.size() <= 0) {
                        toast("请选择要取消收藏的文件");
                        return;
                    }
                    DialogUtil.showInCenter(getChildFragmentManager(), R.layout.common_popu, (holder, dialog) -> {
                        TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                        ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                        ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);

                        tvCommonPopuContent.setText("确定取消收藏选中文件？");
                        tvCancel.setOnClickListener(v1 -> dialog.dismissAllowingStateLoss());
                        tvConfirm.setOnClickListener(v1 -> {
                            startProgressBar("");
                            //取消收藏操作
                            for (int i = 0; i < deleteList.size(); i++) {
                                // Each picked file id is given the download source type. The file
                                // then no longer matches the collection type that this view is
                                // queried by, so refreshData drops it.
                                FileManager.getInstance().setLocalFileType(deleteList.get(i), FileTable.SRC_TYPE_DOWNLOAD);//收藏文件转成下载
                            }
                            // The list is reloaded before the confirm label is reset to its plain
                            // text without a count. The cancel click then clears deleteList again
                            // and leaves selection mode.
                            refreshData();
                            myAdapter.notifyDataSetChanged();
                            deleteList.clear();
                            ctv_fragment_local_file_list_confirm.setText("取消收藏");
                            ctv_fragment_local_file_list_cancel.callOnClick();
                            toast("已取消收藏");
                            closePrograssBar();
                            dialog.dismissAllowingStateLoss();

                        });
                    }, dialog -> dialog.setContainerCancelable(true));

                } else {//删除
                    if (deleteList.size() <= 0) {
                        toast("请选择要删除的文件");
                        return;
                    }
                    DialogUtil.showInCenter(getChildFragmentManager(), R.layout.common_popu, (holder, dialog) -> {
                        TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                        ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                        ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);

                        tvCommonPopuContent.setText("确定删除选中文件？");
                        tvCancel.setOnClickListener(v1 -> dialog.dismissAllowingStateLoss());
                        tvConfirm.setOnClickListener(v1 -> {
                            startProgressBar("");
                            //删除操作
                            for (int i = 0; i < deleteList.size(); i++) {
                                // Each picked id is removed through FileManager by id. The rebuilt
                                // list then reflects whatever that call left behind.
                                FileManager.getInstance().deleteLocalFile(deleteList.get(i));
                            }
                            refreshData();
                            myAdapter.notifyDataSetChanged();
                            deleteList.clear();
                            ctv_fragment_local_file_list_confirm.setText("删除");
                            ctv_fragment_local_file_list_cancel.callOnClick();
                            closePrograssBar();
                            dialog.dismissAllowingStateLoss();

                        });
                    }, dialog -> dialog.setContainerCancelable(true));
                }

            }
        });

        // Pull-to-refresh rebuilds listFile from the current filters like refreshData does. It
        // does not touch the adapter or layout manager, so it assumes refreshData has already
        // attached them.
        srlFragmentLocalFileList.setOnRefreshListener(refreshLayout -> {
            listFile.clear();
            if (TextUtils.isEmpty(localDate)) { //选择全部时间, 下拉刷新
                if (listFile.size() <= 0)
                    listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId, true));
                else {
                    List<List<FileTable>> tempList = FileManager.getInstance().getFileByLocalDate(listFile.get(0).get(0).getLocalDate(), type, subjectId, false);
                    for (int i = tempList.size() - 1; i >= 0; i--) {
                        listFile.add(0, tempList.get(i));
                    }
                }
                // Load-more is re-enabled here regardless of the result. The empty check below
                // only swaps visibility and does not disable it.
                srlFragmentLocalFileList.setEnableLoadMore(true);//开启上拉
            } else { //按所选日期筛选，关闭上拉
                if (FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId) != null) {
                    listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId));
                }
                srlFragmentLocalFileList.setEnableLoadMore(false);
            }

            if (listFile.size() <= 0) {
                llFragmentLocalFileListNoData.setVisibility(View.VISIBLE);
                srlFragmentLocalFileList.setVisibility(View.GONE);
            } else {
                llFragmentLocalFileListNoData.setVisibility(View.GONE);
                srlFragmentLocalFileList.setVisibility(View.VISIBLE);
            }

            // The adapter is notified as soon as listFile is replaced; stopping the refresh waits
            // 200ms, so the refresh indicator stays visible for at least that long.
            if (myAdapter != null)
                myAdapter.notifyDataSetChanged();
            srlFragmentLocalFileList.postDelayed(() -> {
                srlFragmentLocalFileList.finishRefresh();
            }, 200);
        });

        srlFragmentLocalFileList.setOnLoadMoreListener(refreshLayout -> {
            // With nothing loaded there is no last date to page from, so only the indicator is
            // stopped, after the same 200ms delay.
            if (listFile.size() <= 0) {
                srlFragmentLocalFileList.postDelayed(() -> {
                    srlFragmentLocalFileList.finishLoadMore();
                }, 200);
                return;
            }
            // Appends whatever the paged query returns for the date of the last group's first
            // file. If it returns nothing, listFile is unchanged.
            listFile.addAll(FileManager.getInstance().getFileByLocalDate(listFile.get(listFile.size() - 1).get(0).getLocalDate(), type, subjectId, false));
            if (listFile.size() <= 0) {
                llFragmentLocalFileListNoData.setVisibility(View.VISIBLE);
                srlFragmentLocalFileList.setVisibility(View.GONE);
            } else {
                llFragmentLocalFileListNoData.setVisibility(View.GONE);
                srlFragmentLocalFileList.setVisibility(View.VISIBLE);
            }
            // Here the adapter is notified inside the delayed runnable, so appended rows appear
            // together with the indicator stopping, 200ms later.
            srlFragmentLocalFileList.postDelayed(() -> {
                srlFragmentLocalFileList.finishLoadMore();
                if (myAdapter != null)
                    myAdapter.notifyDataSetChanged();
            }, 200);
        });

        // Glide requests on the application-scoped manager, which the child adapter loads
        // thumbnails through, are paused while the list moves and resumed when it settles idle.
        // The checks skip this once the activity is gone.
        rvFragmentLocalFileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getContext() != null && !getActivity().isDestroyed()) {
                        Glide.with(App.getInstance()).resumeRequests();
                    }
                } else {
                    if (getContext() != null && !getActivity().isDestroyed()) {
                        Glide.with(App.getInstance()).pauseRequests();
                    }
                }
            }
        });

        rvFragmentLocalFileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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

        // Performs the first load. The collection click calls refreshData, which creates and
        // attaches the outer adapter, so the list stays empty until this runs.
        cllFragmentLocalFileListCollection.callOnClick();

    }

    /**
     * Wraps one path in a single FileInfoBean and shows it at index 0 in the top activity's image
     * dialog. It does nothing when there is no live top activity, and the cast requires that
     * activity to be a BaseActivity.
     */
    public void showOnlyOneLocalImage(String path) {

        ArrayList<FileInfoBean> fileList = new ArrayList<>();
        FileInfoBean fileInfoBean = new FileInfoBean();
        fileInfoBean.setFileUrl(path);
        fileList.add(fileInfoBean);
        if (ActivityManager.getInstance().getTopActivity() == null || ActivityManager.getInstance().getTopActivity().isDestroyed()) {
            return;
        }
        ((BaseActivity) ActivityManager.getInstance().getTopActivity()).showImageDialogWithFileInfo(0, fileList);

    }

    /**
     * Kept in a field so the item click in SelectAdapter can dismiss the window currently open. A
     * new window replaces it on each open.
     */
    PopupWindow subjectWindow;

    private void showSelectSubject() {
        View view = getLayoutInflater().inflate(R.layout.pop_local_file_select, null, false);
        // The popup is 150dp wide and wraps its content height. The last argument makes it
        // focusable, so taps outside it and the back key close it.
        subjectWindow = new PopupWindow(view, DeviceUtil.dip2px(150), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        RecyclerView rvPopLocalFileSelect = view.findViewById(R.id.rv_pop_local_file_select);
        rvPopLocalFileSelect.setLayoutManager(new LinearLayoutManager(getContext()));
        SelectAdapter adapter = new SelectAdapter();
        rvPopLocalFileSelect.setAdapter(adapter);
        subjectWindow.setTouchable(true);
        // A transparent background drawable is set so the popup draws nothing of its own around
        // the list while still handling outside touches.
        subjectWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        subjectWindow.showAsDropDown(cllFragmentLocalFileListSubject, 0, 0);
    }

    PopupWindow typeWindow;

    private void showSelectType() {
        View view = getLayoutInflater().inflate(R.layout.pop_local_file_select, null, false);
        typeWindow = new PopupWindow(view, DeviceUtil.dip2px(150), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        RecyclerView rvPopLocalFileSelect = view.findViewById(R.id.rv_pop_local_file_select);
        rvPopLocalFileSelect.setLayoutManager(new LinearLayoutManager(getContext()));
        SelectTypeAdapter adapter = new SelectTypeAdapter();
        rvPopLocalFileSelect.setAdapter(adapter);
        typeWindow.setTouchable(true);
        typeWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        typeWindow.showAsDropDown(cllFragmentLocalFileListType, 0, 0);
    }

    /**
     * Lists the entries of fileTypeMap in order. Tapping one sets type to that entry's id and its
     * label, for example the "全部" entry gives -1.
     */
    private class SelectTypeAdapter extends RecyclerView.Adapter<SelectTypeAdapter.VH> {


        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_pop_local_file_select, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tvItemPopLocalFileSelect.setText(fileTypeMap.get(position).getName());
            // The bind position is stored as a tag under the item view's id and read back on
            // click, so the listener acts on the entry bound to that view.
            holder.tvItemPopLocalFileSelect.setTag(R.id.tv_item_pop_local_file_select, position);
            holder.tvItemPopLocalFileSelect.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    int index = (int) view.getTag(R.id.tv_item_pop_local_file_select);
                    type = (int) fileTypeMap.get(index).getId();
                    ctvFragmentLocalFileListType.setText(fileTypeMap.get(index).getName());
                    // refreshData runs only when the window is still showing, so a tap that
                    // arrives after the window has closed updates type and the label without
                    // reloading.
                    if (typeWindow != null && typeWindow.isShowing()) {
                        typeWindow.dismiss();
                        refreshData();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileTypeMap.size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView tvItemPopLocalFileSelect;

            public VH(@NonNull View itemView) {
                super(itemView);
                tvItemPopLocalFileSelect = itemView.findViewById(R.id.tv_item_pop_local_file_select);
            }
        }

    }

    /**
     * Same flow as SelectTypeAdapter, but over subjectMap, writing subjectId. Choosing the first
     * entry gives 0, which clears the subject filter.
     */
    private class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_pop_local_file_select, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tvItemPopLocalFileSelect.setText(subjectMap.get(position).getName());
            holder.tvItemPopLocalFileSelect.setTag(R.id.tv_item_pop_local_file_select, position);
            holder.tvItemPopLocalFileSelect.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    int index = (int) view.getTag(R.id.tv_item_pop_local_file_select);
                    // The long id is narrowed to int to fit subjectId, which the FileManager
                    // queries take.
                    subjectId = (int) subjectMap.get(index).getId();
                    ctvFragmentLocalFileListSubject.setText(subjectMap.get(index).getName());
                    if (subjectWindow != null && subjectWindow.isShowing()) {
                        subjectWindow.dismiss();
                        refreshData();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return subjectMap.size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView tvItemPopLocalFileSelect;

            public VH(@NonNull View itemView) {
                super(itemView);
                tvItemPopLocalFileSelect = itemView.findViewById(R.id.tv_item_pop_local_file_select);
            }
        }
    }


    /**
     * Two-column grid for one group. It holds the same list object that sits in listFile, so the
     * single-file delete below removes from both at once and can find the group in listFile by
     * identity of contents.
     */
    private class MyFileChildResAdapter extends RecyclerView.Adapter<MyFileChildResAdapter.VH> {

        List<FileTable> fileTableList;

        public MyFileChildResAdapter(List<FileTable> fileTableList) {
            this.fileTableList = fileTableList;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_activity_local_file_res, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {

            // A binding position past the list end, for example after removals not yet laid out,
            // leaves the row unbound.
            if (fileTableList.size() <= holder.getBindingAdapterPosition())
                return;

            FileTable item = fileTableList.get(holder.getBindingAdapterPosition());

            //选择模式下显示选中状态
            if (ctv_fragment_local_file_list_confirm.getVisibility() == View.VISIBLE) {
                holder.iv_item_activity_local_file_res_select.setVisibility(View.VISIBLE);
                if (deleteList.contains(item.getFileId())) {
                    holder.iv_item_activity_local_file_res_select.setImageResource(R.mipmap.img_resource_selected);
                } else {
                    holder.iv_item_activity_local_file_res_select.setImageResource(R.mipmap.img_resource_unselect);
                }
            } else {
                holder.iv_item_activity_local_file_res_select.setVisibility(View.GONE);
            }

            holder.tvItemFragmentLocalFileResTitle.setText(item.getFileName());
            holder.ctv_item_activity_local_file_subject.setText(item.getSubjectName());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Shows the file size text, four spaces and the creation time. createTime is treated
            // as epoch milliseconds.
            holder.tvItemFragmentLocalFileResTime.setText(FileSizeUtil.getAutoFileOrFilesSize(item.getPath()) + "    " + sdf.format(new Date(item.getCreateTime())));

            if (FileUtil.isImage(item.getPath())) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DeviceUtil.dip2px(4)));
                // Images load with 4dp rounded corners and fall back to an error picture.
                Glide.with(App.getInstance()).load(item.getPath()).error(R.mipmap.img_picture_load_error).apply(options).into(holder.ivItemFragmentLocalFileRes);
            } else {
                String extension = FileUtil.getFileExtension(item.getPath());
                // Clearing first cancels any Glide load still pending for this recycled view, so a
                // late image cannot replace the extension icon set next.
                Glide.with(App.getInstance()).clear(holder.ivItemFragmentLocalFileRes);
                holder.ivItemFragmentLocalFileRes.setImageDrawable(IntentUtil.getResourceIcon(getContext(), extension));
            }

            // Toggles this file's id in deleteList and shows the count on confirm. For example, a
            // second pick in collection mode reads "取消收藏(2)".
            holder.iv_item_activity_local_file_res_select.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (deleteList.contains(item.getFileId())) {
                        deleteList.remove(item.getFileId());
                    } else {
                        deleteList.add(item.getFileId());
                    }
                    if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                        ctv_fragment_local_file_list_confirm.setText("取消收藏(" + deleteList.size() + ")");
                    } else {
                        ctv_fragment_local_file_list_confirm.setText("删除(" + deleteList.size() + ")");
                    }
                    // The item is looked up again by value rather than by the captured position,
                    // so the row refreshes at its current index after earlier removals.
                    int index = fileTableList.indexOf(item);
                    notifyItemChanged(index);
                }
            });


            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Rejects taps on a row that has left the adapter or whose position is past
                    // the list end.
                    if(holder.getBindingAdapterPosition() < 0 || holder.getBindingAdapterPosition() >= fileTableList.size()) return;
                    File file = new File(fileTableList.get(holder.getBindingAdapterPosition()).getPath());
                    if (!file.exists()) {
                        Toast.makeText(requireContext(), "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (FileUtil.isImage(file.getAbsolutePath())) {
                        showOnlyOneLocalImage(file.getAbsolutePath());
                    } else {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), "edu.jalnevan.student.provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent();
                        // NEW_TASK lets the viewer start as its own task, and the read grant lets
                        // it open the content Uri.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, FileUtil.getMIMEType(file));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // No installed app for the MIME type gives ActivityNotFoundException with
                        // its own toast. Any other failure gets a general one.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            toast("没有支持文件打开的应用");
                        } catch (Exception e) {
                            toast("文件无法打开");
                        }
                    }
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Outside selection mode, a long press first enters it. That click clears
                    // deleteList and notifies the outer adapter, so the toggle below always starts
                    // from an empty selection and picks this file.
                    if (ctv_fragment_local_file_list_confirm.getVisibility() != View.VISIBLE)
                        ctv_fragment_local_file_list_select.callOnClick();
                    if (deleteList.contains(item.getFileId())) {
                        deleteList.remove(item.getFileId());
                    } else {
                        deleteList.add(item.getFileId());
                    }
                    if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                        ctv_fragment_local_file_list_confirm.setText("取消收藏(" + deleteList.size() + ")");
                    } else {
                        ctv_fragment_local_file_list_confirm.setText("删除(" + deleteList.size() + ")");
                    }
                    int index = fileTableList.indexOf(item);
                    notifyItemChanged(index);
                    // Returning true consumes the long press, so the ordinary click that opens the
                    // file does not fire as well.
                    return true;
                }
            });

            holder.iv_delete.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    DialogUtil.showInCenter(getChildFragmentManager(), R.layout.common_popu, (popupHolder, dialog) -> {
                        TextView tvCommonPopuContent = popupHolder.getView(R.id.tv_common_popu_content);
                        ColorTextView tvCancel = popupHolder.getView(R.id.tv_cancel);
                        ColorTextView tvConfirm = popupHolder.getView(R.id.tv_confirm);

                        tvCommonPopuContent.setText("是否确认删除文件？");
                        tvCancel.setOnClickListener(v1 -> dialog.dismissAllowingStateLoss());
                        tvConfirm.setOnClickListener(v1 -> {
                            // Deletes this one file by id straight away, independent of deleteList
                            // and selection mode.
                            FileManager.getInstance().deleteLocalFile(item.getFileId());
                            int index = fileTableList.indexOf(item);
                            fileTableList.remove(item);
                            // If files remain in the group, only this grid animates the removal.
                            // If the group is now empty, it is removed from listFile and the outer
                            // row is removed. When no groups are left, refreshData shows the
                            // no-data view.
                            if (fileTableList.size() > 0) {
                                notifyItemRemoved(index);
                            } else {
                                int outIndex = listFile.indexOf(fileTableList);
                                listFile.remove(fileTableList);
                                myAdapter.notifyItemRemoved(outIndex);
                                if (listFile.size() <= 0) {
                                    refreshData();
                                }
                            }
                            dialog.dismissAllowingStateLoss();
                        });
                    }, dialog -> dialog.setContainerCancelable(true));

                }
            });
        }


        @Override
        public int getItemCount() {
            return fileTableList.size();
        }

        class VH extends RecyclerView.ViewHolder {

            ColorRelativeLayout rlItemFragmentLocalFileResContent;
            ImageView ivItemFragmentLocalFileRes;
            ColorTextView ctv_item_activity_local_file_subject;
            TextView tvItemFragmentLocalFileResTitle;
            TextView tvItemFragmentLocalFileResTime;
            ImageView iv_delete;
            ImageView iv_item_activity_local_file_res_select;

            public VH(@NonNull View itemView) {
                super(itemView);
                rlItemFragmentLocalFileResContent = itemView.findViewById(R.id.rl_item_activity_local_file_res_content);
                ivItemFragmentLocalFileRes = itemView.findViewById(R.id.iv_item_activity_local_file_res);
                ctv_item_activity_local_file_subject = itemView.findViewById(R.id.ctv_item_activity_local_file_subject);
                tvItemFragmentLocalFileResTitle = itemView.findViewById(R.id.tv_item_activity_local_file_res_title);
                tvItemFragmentLocalFileResTime = itemView.findViewById(R.id.tv_item_activity_local_file_res_time);
                iv_delete = itemView.findViewById(R.id.iv_delete);
                iv_item_activity_local_file_res_select = itemView.findViewById(R.id.iv_item_activity_local_file_res_select);
            }
        }

    }


    /**
     * One row per group in listFile, with the header taken from the first file's local date.
     */
    private class MyFileAdapter extends RecyclerView.Adapter<MyFileAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_activity_local_file_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Positions past the end of listFile, possible between a change and its notify, leave
            // the row unbound.
            if (listFile.size() <= position)
                return;

            holder.tvItemFragmentLocalFileList.setText(listFile.get(position).get(0).getLocalDate());
            // Every bind creates a new grid manager and child adapter. An outer notify therefore
            // rebuilds all visible grids, which is how selection-mode changes reach the child
            // rows.
            childLayoutManager = new GridLayoutManager(getContext(), 2);
            holder.rvItemFragmentLocalFileList.setLayoutManager(childLayoutManager);
            holder.rvItemFragmentLocalFileList.setAdapter(new MyFileChildResAdapter(listFile.get(position)));
        }

        @Override
        public int getItemCount() {
            return listFile.size();
        }

        class VH extends RecyclerView.ViewHolder {

            TextView tvItemFragmentLocalFileList;
            RecyclerView rvItemFragmentLocalFileList;

            public VH(@NonNull View itemView) {
                super(itemView);
                tvItemFragmentLocalFileList = itemView.findViewById(R.id.tv_item_activity_local_file_list);
                rvItemFragmentLocalFileList = itemView.findViewById(R.id.rv_item_activity_local_file_list);
            }
        }
    }

    /**
     * Pair of id and display name for both popups. The id is a long so it can carry subject ids as
     * well as type codes, including -1.
     */
    private static class SelectBean {
        private long id;
        private String name;

        public SelectBean(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        // Collection additions and removals reported by events reload the list with the current
        // filters, so this view follows changes made elsewhere.
        if (event.getTag().equals(EventTag.EventCollectionAdd) || event.getTag().equals(EventTag.EventCollectionRemove)) {
            refreshData();
        }
    }

}
