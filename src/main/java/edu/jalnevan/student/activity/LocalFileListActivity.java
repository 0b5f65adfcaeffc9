/*
 * Shows the files stored on the device as date groups, filtered by day, subject and source type,
 * with a two-part toggle between collected files and other resources. The filter fields localDate,
 * type and subjectId feed FileManager.getFileByLocalDate, and the result fills listFile, a list of
 * per-date groups. MyFileAdapter draws one row per group, and each row nests a two-column grid run
 * by MyFileChildResAdapter. A selection mode, signalled by the confirm button being visible and
 * backed by the file IDs in deleteList, supports batch un-collecting or deleting. Tapping a file
 * opens an image viewer or hands the file to another app. findView must run before initView, and
 * initView's last step loads the first data.
 */
package edu.jalnevan.student.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.vallavel.calendardialog.CalendarView;
import com.vallavel.calendardialog.CalendarViewDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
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
import edu.jalnevan.student.weiget.ZoomImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * The filter state is held in plain fields shared by every listener and adapter below. Each
 * handler changes those fields first and then calls refreshData, so the list always reflects the
 * latest combination of date, subject and type.
 */
public class LocalFileListActivity extends BaseActivity {

    private ImageView iv_activity_local_file_list_back;
    private ConstraintLayout cl_activity_local_file_select;
    private ColorTextView ctv_activity_local_file_list_select;
    private ColorTextView ctv_activity_local_file_list_cancel;
    private ColorTextView ctv_activity_local_file_list_confirm;
    private LinearLayout llFragmentLocalFileListNoData;
    private SmartRefreshLayout srlFragmentLocalFileList;
    private TextView ctvFragmentLocalFileListDate;
    private TextView ctvFragmentLocalFileListSubject;
    private TextView ctvFragmentLocalFileListType;
    private ColorTextView ctvFragmentLocalFileListReset;
    private ColorLinearLayout cllFragmentLocalFileListDate;
    private ColorLinearLayout cllFragmentLocalFileListSubject;
    private ColorLinearLayout cllFragmentLocalFileListType;
    private RecyclerView rvFragmentLocalFileList;
    private TextView tvFragmentLocalFileListCollection;
    private ColorLinearLayout cllFragmentLocalFileListCollection;
    private TextView tvFragmentLocalFileListRes;
    private ColorLinearLayout cllFragmentLocalFileListRes;
    /**
     * Each inner list is one date group. The outer adapter reads the heading date from a group's
     * first element, so a group is expected to be non-empty; binding skips empty groups. Inner
     * lists are handed by reference to child adapters, which may remove items from them directly.
     */
    List<List<FileTable>> listFile = new ArrayList<>();
    /**
     * Replaced in initView with the subject rows from FileManager; it is read only there to build
     * subjectMap.
     */
    List<FileSubjectTable> subjectList = new ArrayList<>();
    /**
     * Entries for the subject popup, in display order. The first entry carries id 0, the same
     * value the reset button writes back to subjectId.
     */
    ArrayList<SelectBean> subjectMap = new ArrayList<>();
    /**
     * A new popup is built on every tap of the subject filter. The item click only dismisses and
     * refreshes while this window is still showing.
     */
    PopupWindow subjectWindow;
    /**
     * Entries for the type popup. The first entry carries id -1, the same value the resource
     * toggle assigns to type before any type is picked.
     */
    ArrayList<SelectBean> fileTypeMap = new ArrayList<>();
    PopupWindow typeWindow;
    /**
     * An empty value means no day is chosen, and the list pages through dates with load-more. A
     * "yyyy-MM-dd" value limits the list to that single day and turns load-more off.
     */
    String localDate = "";
    /**
     * SRC_TYPE_STUDENT_COLLECTION marks the collection tab. Any other value, including -1 and the
     * source types from the type popup, means the resource tab is active. Several handlers branch
     * on exactly this comparison.
     */
    int type = FileTable.SRC_TYPE_STUDENT_COLLECTION;
    int subjectId = 0;
    /**
     * Reassigned on every outer row bind, so it only ever refers to the grid manager of the most
     * recently bound row.
     */
    private GridLayoutManager childLayoutManager;
    /**
     * Kept so that showImageDialog can dismiss a dialog that is still open before it builds a new
     * one.
     */
    private Dialog imageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_list);
        // The view lookups must come first, because initView attaches listeners to these fields
        // and would fail on null views.
        findView();
        initView();
    }

    private void findView() {
        iv_activity_local_file_list_back = findViewById(R.id.iv_activity_local_file_list_back);
        llFragmentLocalFileListNoData = findViewById(R.id.ll_activity_local_file_list_no_data);
        srlFragmentLocalFileList = findViewById(R.id.srl_activity_local_file_list);
        cllFragmentLocalFileListDate = findViewById(R.id.cll_activity_local_file_list_date);
        ctvFragmentLocalFileListDate = findViewById(R.id.ctv_activity_local_file_list_date);
        cllFragmentLocalFileListSubject = findViewById(R.id.cll_activity_local_file_list_subject);
        ctvFragmentLocalFileListSubject = findViewById(R.id.ctv_activity_local_file_list_subject);
        ctvFragmentLocalFileListReset = findViewById(R.id.ctv_activity_local_file_list_reset);
        cllFragmentLocalFileListType = findViewById(R.id.cll_activity_local_file_list_type);
        ctvFragmentLocalFileListType = findViewById(R.id.ctv_activity_local_file_list_type);
        rvFragmentLocalFileList = findViewById(R.id.rv_activity_local_file_list);
        cllFragmentLocalFileListCollection = findViewById(R.id.cll_activity_local_file_list_collection);
        tvFragmentLocalFileListCollection = findViewById(R.id.tv_activity_local_file_list_collection);
        cllFragmentLocalFileListRes = findViewById(R.id.cll_activity_local_file_list_res);
        tvFragmentLocalFileListRes = findViewById(R.id.tv_activity_local_file_list_res);
        cl_activity_local_file_select = findViewById(R.id.cl_activity_local_file_select);
        ctv_activity_local_file_list_select = findViewById(R.id.ctv_activity_local_file_list_select);
        ctv_activity_local_file_list_cancel = findViewById(R.id.ctv_activity_local_file_list_cancel);
        ctv_activity_local_file_list_confirm = findViewById(R.id.ctv_activity_local_file_list_confirm);
    }

    /**
     * Reloads listFile from FileManager for the current filters and switches between the list and
     * the empty placeholder. When no date is set, it uses the four-argument query with true and
     * enables load-more, so the next groups come from the load-more listener. When a date is set,
     * it uses the three-argument query and disables load-more.
     */
    private void refreshData() {
        listFile.clear();
        if (TextUtils.isEmpty(localDate)) {
            listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId, true));
            srlFragmentLocalFileList.setEnableLoadMore(true);
        } else {
            // The three-argument query is checked for null before its result is added, because
            // addAll would throw on a null list. The query is then run a second time to get the
            // list that is added.
            if (FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId) != null) {
                listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId));
            }
            srlFragmentLocalFileList.setEnableLoadMore(false);
        }
        // When there are no groups, the refresh layout is hidden and load-more is disabled as
        // well, whichever query branch ran.
        if (listFile.size() <= 0) {
            srlFragmentLocalFileList.setEnableLoadMore(false);
            llFragmentLocalFileListNoData.setVisibility(View.VISIBLE);
            srlFragmentLocalFileList.setVisibility(View.GONE);
        }else {
            llFragmentLocalFileListNoData.setVisibility(View.GONE);
            srlFragmentLocalFileList.setVisibility(View.VISIBLE);
        }
        // The adapter is created on the first call, which comes from the collection toggle clicked
        // at the end of initView. Later calls only notify, because the adapter reads listFile
        // directly and that list is cleared and refilled in place.
        if (myAdapter == null) {
            myAdapter = new MyFileAdapter();
            rvFragmentLocalFileList.setLayoutManager(new LinearLayoutManager(this));
            rvFragmentLocalFileList.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the entries for the subject and type pickers, then attaches every click, refresh,
     * load-more and scroll listener. It finishes by clicking the collection toggle, which sets
     * type and performs the first refreshData.
     */
    private void initView() {
        //数据库赋值
        subjectList = FileManager.getInstance().getAllSubjectName();
        subjectMap.add(new SelectBean(0, "全部"));
        for (FileSubjectTable subject : subjectList) {
            // Subjects whose id is null are skipped. Passing a null Long to SelectBean's primitive
            // long parameter would unbox it and throw NullPointerException.
            if (subject.getId() != null) {
                subjectMap.add(new SelectBean(subject.getId(), subject.getSubjectName()));
            }
        }
        // The type entries use FileTable source constants as ids, except the first entry, which
        // uses -1. Picking it sets type to -1, the same state the resource toggle starts with.
        fileTypeMap.add(new SelectBean(-1, "全部"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_CROP, "截图"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_CAMERA, "拍照"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_MASTER, "教师推送"));
        fileTypeMap.add(new SelectBean(FileTable.SRC_TYPE_DOWNLOAD, "下载"));
        //事件
        iv_activity_local_file_list_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Clears the date and subject filters and restores the three labels to their default
        // prompt text. It then re-clicks the active tab, so the list is reloaded through that
        // tab's handler rather than by calling refreshData directly.
        ctvFragmentLocalFileListReset.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ctvFragmentLocalFileListDate.setText("选择日期");
                ctvFragmentLocalFileListSubject.setText("选择学科");
                ctvFragmentLocalFileListType.setText("选择类型");
                localDate = "";
                subjectId = 0;
                // For example, if the resource tab is open with SRC_TYPE_CAMERA chosen, the else
                // branch runs. It writes -1 and clicks the resource toggle, which sets -1 again
                // and shows the type filter with its prompt.
                if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                    cllFragmentLocalFileListCollection.callOnClick();
                } else {
                    type = -1;
                    cllFragmentLocalFileListRes.callOnClick();
                }
            }
        });
        // Opens a calendar 280 dp wide, drops it 5 dp below the date filter, and passes a callback
        // for the picked day.
        cllFragmentLocalFileListDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                CalendarViewDialog.getInstance()
                        .init(LocalFileListActivity.this, DeviceUtil.dip2px(280))
                        .showAsDropDown(cllFragmentLocalFileListDate, 0, DeviceUtil.dip2px(5), new CalendarView.OnCalendarClickListener() {
                            @Override
                            public void onDayClick(Calendar daySelectedCalendar) {
                                CalendarViewDialog.getInstance().close();
                                // DateFormat.format(Object) accepts a Number as epoch
                                // milliseconds, so the Calendar's millis are formatted in the
                                // default time zone. For example, a pick of 5 March 2024 produces
                                // "2024-03-05". Setting localDate to a non-empty value puts
                                // refreshData into single-day mode.
                                localDate = new SimpleDateFormat("yyyy-MM-dd").format(daySelectedCalendar.getTimeInMillis());
                                ctvFragmentLocalFileListDate.setText(localDate);
                                refreshData();
                            }

                            // Days without a mark are handled in exactly the same way, so any day
                            // can be picked whether or not it has files.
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
        // Selects the collection tab by swapping the text colors and background drawables of both
        // toggle halves. The type filter is hidden because type is fixed to the collection source.
        // The date and subject filters are kept.
        cllFragmentLocalFileListCollection.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentLocalFileListCollection.setTextColor(Color.parseColor("#FFFFFF"));
                cllFragmentLocalFileListCollection.setBackgroundResource(R.drawable.bg_static_show_switch_left_selected);
                tvFragmentLocalFileListRes.setTextColor(Color.parseColor("#0357E2"));
                cllFragmentLocalFileListRes.setBackgroundResource(R.drawable.bg_static_show_switch_right_unselect);
                type = FileTable.SRC_TYPE_STUDENT_COLLECTION;
                cllFragmentLocalFileListType.setVisibility(View.GONE);
                refreshData();
            }
        });
        // Selects the resource tab. type becomes -1 and the type filter reappears with its prompt,
        // while any date and subject already chosen stay in effect for the reload.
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
                refreshData();
            }
        });
        // Enters selection mode. It hides the filter bar but keeps its space (INVISIBLE rather
        // than GONE), hides reset and select, and shows cancel and confirm with labels that match
        // the tab. The confirm button's visibility is the flag each child adapter reads, so it
        // must be set before the adapter is notified.
        ctv_activity_local_file_list_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteList.clear();
                cl_activity_local_file_select.setVisibility(View.INVISIBLE);
                ctvFragmentLocalFileListReset.setVisibility(View.GONE);
                ctv_activity_local_file_list_select.setVisibility(View.GONE);
                ctv_activity_local_file_list_cancel.setVisibility(View.VISIBLE);
                ctv_activity_local_file_list_confirm.setVisibility(View.VISIBLE);
                if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                    ctv_activity_local_file_list_confirm.setText("取消收藏");
                    ctv_activity_local_file_list_confirm.setTextColor(Color.parseColor("#0357E2"));
                    ctv_activity_local_file_list_cancel.setText("退出选择");
                } else {
                    ctv_activity_local_file_list_confirm.setText("删除");
                    ctv_activity_local_file_list_confirm.setTextColor(Color.parseColor("#DE3F3F"));
                    ctv_activity_local_file_list_cancel.setText("取消");
                }
                // myAdapter stays null until the first refreshData. This also matters for the
                // long-press path, which clicks this button programmatically.
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
        // Leaves selection mode and undoes every visibility change made by the select button. The
        // re-bind then hides the per-item select icons, because the confirm button is no longer
        // visible.
        ctv_activity_local_file_list_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //点击取消，恢复初始状态
                deleteList.clear();
                cl_activity_local_file_select.setVisibility(View.VISIBLE);
                ctvFragmentLocalFileListReset.setVisibility(View.VISIBLE);
                ctv_activity_local_file_list_select.setVisibility(View.VISIBLE);
                ctv_activity_local_file_list_cancel.setVisibility(View.GONE);
                ctv_activity_local_file_list_confirm.setVisibility(View.GONE);
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
        // The action depends on the active tab. On the collection tab, selected files are moved
        // out of the collection by giving them the download source type. On any other tab, the
        // selected files are deleted through FileManager.
        ctv_activity_local_file_list_confirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //删除文件或取消收藏
                if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                    // With nothing selected, a toast is shown and no dialog opens, so the confirm
                    // dialog never runs with an empty selection.
                    if (deleteList.size() <= 0) {
                        toast("请选择要取消收藏的文件");
                        return;
                    }
                    // showInCenter takes the layout, a binder that wires the dialog's views, and a
                    // second lambda that makes the dialog close when the area outside it is
                    // tapped.
                    DialogUtil.showInCenter(getSupportFragmentManager(), R.layout.common_popu, (holder, dialog) -> {
                        TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                        ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                        ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);

                        tvCommonPopuContent.setText("确定取消收藏选中文件？");
                        tvCancel.setOnClickListener(v1 -> {
                            dialog.dismissAllowingStateLoss();
                        });
                        tvConfirm.setOnClickListener(v1 -> {
                            startProgressBar("");
                            //循环取消本地文件的收藏
                            for (int i = 0; i < deleteList.size(); i++) {
                                FileManager.getInstance().setLocalFileType(deleteList.get(i), FileTable.SRC_TYPE_DOWNLOAD);
                            }
                            refreshData();
                            myAdapter.notifyDataSetChanged();
                            deleteList.clear();
                            // Resets the label so that the count suffix added while items were
                            // being toggled does not remain on the button.
                            ctv_activity_local_file_list_confirm.setText("取消收藏");
                            ctv_activity_local_file_list_cancel.callOnClick();
                            toast("已取消收藏");
                            closePrograssBar();
                            dialog.dismissAllowingStateLoss();
                        });
                    }, dialog -> {
                        //点击弹窗其他区域消失
                        dialog.setContainerCancelable(true);
                    });
                } else {
                    //删除
                    if (deleteList.size() <= 0) {
                        toast("请选择要删除的文件");
                        return;
                    }
                    DialogUtil.showInCenter(getSupportFragmentManager(), R.layout.common_popu, (holder, dialog) -> {
                        TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                        ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                        ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);

                        tvCommonPopuContent.setText("确定删除选中文件？");
                        tvCancel.setOnClickListener(v1 -> {
                            dialog.dismissAllowingStateLoss();
                        });
                        tvConfirm.setOnClickListener(v1 -> {
                            startProgressBar("");
                            //循环删除
                            for (int i = 0; i < deleteList.size(); i++) {
                                // Deletes each selected ID through FileManager. The same steps as
                                // the un-collect path follow: reload, reset the label without its
                                // count, and leave selection mode through the cancel button.
                                FileManager.getInstance().deleteLocalFile(deleteList.get(i));
                            }
                            refreshData();
                            deleteList.clear();
                            ctv_activity_local_file_list_confirm.setText("删除");
                            ctv_activity_local_file_list_cancel.callOnClick();
                            closePrograssBar();
                            dialog.dismissAllowingStateLoss();
                        });
                    }, dialog -> {
                        //点击弹窗其他区域消失
                        dialog.setContainerCancelable(true);
                    });
                }
            }
        });
        // Pull-to-refresh rebuilds listFile from the same queries and flags as refreshData and
        // toggles the empty placeholder in the same way. Unlike refreshData, it notifies myAdapter
        // without checking for null first.
        srlFragmentLocalFileList.setOnRefreshListener(refreshLayout -> {
            listFile.clear();
            if (TextUtils.isEmpty(localDate)) {
                if (listFile.size() <= 0) {
                    listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId, true));
                } else {
                    List<List<FileTable>> tempList = FileManager.getInstance().getFileByLocalDate(listFile.get(0).get(0).getLocalDate(), type, subjectId, false);
                    for (int i = tempList.size() - 1; i >= 0; i--) {
                        listFile.add(0, tempList.get(i));
                    }
                }
                srlFragmentLocalFileList.setEnableLoadMore(true);
            } else {
                // In single-day mode, only the three-argument query is used, so refreshing never
                // turns load-more back on while a date is set.
                if (FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId) != null) {
                    listFile.addAll(FileManager.getInstance().getFileByLocalDate(localDate, type, subjectId));
                }
                srlFragmentLocalFileList.setEnableLoadMore(false);
            }
            if (listFile.size() <= 0) {
                llFragmentLocalFileListNoData.setVisibility(View.VISIBLE);
                srlFragmentLocalFileList.setVisibility(View.GONE);
            }else {
                llFragmentLocalFileListNoData.setVisibility(View.GONE);
                srlFragmentLocalFileList.setVisibility(View.VISIBLE);
            }
            // The adapter is notified as soon as listFile is replaced, and the indicator closes
            // 200 ms later.
            myAdapter.notifyDataSetChanged();
            srlFragmentLocalFileList.postDelayed(() -> {
                srlFragmentLocalFileList.finishRefresh();
            }, 200);
        });
        // Appends the next groups, queried with the local date of the first file in the last
        // loaded group and the flag false. For example, if the last group is dated 2024-03-05,
        // that string becomes the query's date argument. With nothing loaded, it only closes the
        // indicator.
        srlFragmentLocalFileList.setOnLoadMoreListener(refreshLayout -> {
            if (listFile.size() <= 0) {
                srlFragmentLocalFileList.postDelayed(() -> {
                    srlFragmentLocalFileList.finishLoadMore();
                }, 200);
                return;
            }
            // Assumes the last group has at least one file. get(0) on an empty group would throw
            // IndexOutOfBoundsException.
            listFile.addAll(FileManager.getInstance().getFileByLocalDate(listFile.get(listFile.size() - 1).get(0).getLocalDate(), type, subjectId, false));
            if (listFile.size() <= 0) {
                llFragmentLocalFileListNoData.setVisibility(View.VISIBLE);
                srlFragmentLocalFileList.setVisibility(View.GONE);
            }else {
                llFragmentLocalFileListNoData.setVisibility(View.GONE);
                srlFragmentLocalFileList.setVisibility(View.VISIBLE);
            }
            // Here the adapter is notified inside the same delayed task that closes the indicator,
            // so the new rows appear together with the end of the loading animation.
            srlFragmentLocalFileList.postDelayed(() -> {
                srlFragmentLocalFileList.finishLoadMore();
                myAdapter.notifyDataSetChanged();
            }, 200);
        });
        // Pauses Glide requests while the list is moving and resumes them when it is idle. The
        // thumbnails are loaded through the application-context Glide, so this is the request
        // manager that the child adapters use.
        rvFragmentLocalFileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (LocalFileListActivity.this != null && !(LocalFileListActivity.this.isDestroyed())) {
                        Glide.with(App.getInstance()).resumeRequests();
                    }
                } else {
                    if (LocalFileListActivity.this != null && !(LocalFileListActivity.this.isDestroyed())) {
                        Glide.with(App.getInstance()).pauseRequests();
                    }
                }
            }
        });
        // Does the same pause and resume, but guards the call through getHostActivity instead of
        // this activity instance.
        rvFragmentLocalFileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getHostActivity() != null && !(getHostActivity().isDestroyed())) {
                        Glide.with(App.getInstance()).resumeRequests();
                    }
                } else {
                    if (getHostActivity() != null && !(getHostActivity().isDestroyed())) {
                        Glide.with(App.getInstance()).pauseRequests();
                    }
                }
            }
        });
        // Performs the first load. The collection handler sets type and calls refreshData, which
        // also creates the adapter.
        cllFragmentLocalFileListCollection.callOnClick();
    }

    /**
     * Wraps the path in a single FileInfoBean and asks the current top activity, cast to
     * BaseActivity, to show it at index 0. If there is no top activity or it has been destroyed,
     * nothing is shown.
     */
    @Override
    public void showOnlyOneLocalImage(String path) {
        ArrayList<FileInfoBean> fileList = new ArrayList<>();
        FileInfoBean fileInfoBean = new FileInfoBean();
        fileInfoBean.setFileUrl(path);
        fileList.add(fileInfoBean);
        if(ActivityManager.getInstance().getTopActivity() != null && !(ActivityManager.getInstance().getTopActivity().isDestroyed())){
            ((BaseActivity) ActivityManager.getInstance().getTopActivity()).showImageDialogWithFileInfo(0, fileList);
        }else {
            return;
        }
    }

    /**
     * A popup entry that pairs an id with its display text. The id is a long, so subject and type
     * ids are narrowed to int when they are copied into subjectId and type.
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

    /**
     * Builds a new subject popup on each call, 150 dp wide and as tall as its list. It is
     * focusable, and with a background drawable set, a touch outside the window dismisses it. The
     * popup hangs directly below the subject filter.
     */
    private void showSelectSubject() {
        View view = getLayoutInflater().inflate(R.layout.pop_local_file_select, null, false);
        subjectWindow = new PopupWindow(view, DeviceUtil.dip2px(150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView rvPopLocalFileSelect = view.findViewById(R.id.rv_pop_local_file_select);
        rvPopLocalFileSelect.setLayoutManager(new LinearLayoutManager(this));
        rvPopLocalFileSelect.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        SelectAdapter adapter = new SelectAdapter();
        rvPopLocalFileSelect.setAdapter(adapter);
        subjectWindow.setTouchable(true);
        subjectWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subjectWindow.showAsDropDown(cllFragmentLocalFileListSubject, 0, 0);
    }

    /**
     * Lists subjectMap in the subject popup. Picking an entry stores its id and name, closes the
     * popup, and reloads the list.
     */
    private class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout params from XML are not
            // applied to the row.
            return new VH(getLayoutInflater().inflate(R.layout.item_pop_local_file_select, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tvItemPopLocalFileSelect.setText(subjectMap.get(position).getName());
            // The position is stored on the view under the view's own id, and the click handler
            // reads it back from there instead of capturing the bound position.
            holder.tvItemPopLocalFileSelect.setTag(R.id.tv_item_pop_local_file_select, position);
            holder.tvItemPopLocalFileSelect.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    int index = (int) v.getTag(R.id.tv_item_pop_local_file_select);
                    //赋值
                    subjectId = (int) subjectMap.get(index).getId();
                    ctvFragmentLocalFileListSubject.setText(subjectMap.get(index).getName());
                    // The list is reloaded only when the popup was still showing. The label and
                    // subjectId have already changed even if it was not.
                    if (null != subjectWindow && subjectWindow.isShowing()) {
                        //dissmiss
                        subjectWindow.dismiss();
                        //刷新数据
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
     * Works like showSelectSubject, but anchors below the type filter and lists fileTypeMap. Its
     * result is written to type instead of subjectId.
     */
    private void showSelectType() {
        View view = getLayoutInflater().inflate(R.layout.pop_local_file_select, null, false);
        typeWindow = new PopupWindow(view, DeviceUtil.dip2px(150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView rvPopLocalFileSelect = view.findViewById(R.id.rv_pop_local_file_select);
        rvPopLocalFileSelect.setLayoutManager(new LinearLayoutManager(this));
        rvPopLocalFileSelect.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        SelectTypeAdapter adapter = new SelectTypeAdapter();
        rvPopLocalFileSelect.setAdapter(adapter);
        typeWindow.setTouchable(true);
        typeWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        typeWindow.showAsDropDown(cllFragmentLocalFileListType, 0, 0);
    }

    private class SelectTypeAdapter extends RecyclerView.Adapter<SelectTypeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_pop_local_file_select, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tvItemPopLocalFileSelect.setText(fileTypeMap.get(position).getName());
            holder.tvItemPopLocalFileSelect.setTag(R.id.tv_item_pop_local_file_select, position);
            holder.tvItemPopLocalFileSelect.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    int index = (int) v.getTag(R.id.tv_item_pop_local_file_select);
                    //赋值
                    type = (int) fileTypeMap.get(index).getId();
                    ctvFragmentLocalFileListType.setText(fileTypeMap.get(index).getName());
                    if (null != typeWindow && typeWindow.isShowing()) {
                        //dissmiss
                        typeWindow.dismiss();
                        //刷新数据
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


    private MyFileAdapter myAdapter;


    /**
     * Outer list with one row per date group. The date shown in a row is the first file's local
     * date, and under it sits a grid of that group's files.
     */
    private class MyFileAdapter extends RecyclerView.Adapter<MyFileAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_activity_local_file_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Guards against a position beyond listFile. This can happen when a bind runs after
            // the list has been cleared but before the adapter has been notified.
            if (listFile.size() <= position || listFile.size() <= 0) {
                return;
            }
            if (listFile.get(position).size() <= 0) {
                return;
            }
            holder.tvItemFragmentLocalFileList.setText(listFile.get(position).get(0).getLocalDate());
            //嵌套子RecyclerView
            //重置childLayoutManager
                childLayoutManager = new GridLayoutManager(LocalFileListActivity.this, 2);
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
     * IDs of the files currently selected, shared by all child adapters and the confirm handler.
     * Toggling relies on String equality in contains and remove, so an ID is never added twice.
     */
    private ArrayList<String> deleteList = new ArrayList<>();

    /**
     * Grid of the files in one date group. It holds the same list object that sits in listFile, so
     * removing an item here also changes listFile. The empty-group case later finds that group by
     * reference.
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
            // Uses the holder's binding position rather than the position argument, and returns
            // early if that position is beyond the end of the group list.
            if (fileTableList.size() <= holder.getBindingAdapterPosition()) {
                return;
            }
            FileTable item = fileTableList.get(holder.getBindingAdapterPosition());
            // Selection mode is read from the confirm button's visibility. The select, cancel and
            // confirm handlers set that visibility and then notify the outer adapter, which
            // rebuilds these rows.
            if (ctv_activity_local_file_list_confirm.getVisibility() == View.VISIBLE) {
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
            // Shows the file size followed by four spaces and the creation time. getCreateTime is
            // treated as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss" in the default
            // time zone.
            holder.tvItemFragmentLocalFileResTime.setText(FileSizeUtil.getAutoFileOrFilesSize(item.getPath()) + "    " + sdf.format(new Date(item.getCreateTime())));
            // Image files get a thumbnail with 4 dp rounded corners and an error drawable. Other
            // files first clear any Glide request on the recycled view, so a late thumbnail cannot
            // replace the extension icon that is set next.
            if (FileUtil.isImage(item.getPath())) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DeviceUtil.dip2px(4)));
                Glide.with(App.getInstance())
                        .load(item.getPath()).error(R.mipmap.img_picture_load_error)
                        .apply(options)
                        .into(holder.ivItemFragmentLocalFileRes);
            } else {
                Glide.with(App.getInstance()).clear(holder.ivItemFragmentLocalFileRes);
                holder.ivItemFragmentLocalFileRes.setImageDrawable(IntentUtil.getResourceIcon(LocalFileListActivity.this, FileUtil.getFileExtension(item.getPath())));
            }
            // Toggles this file in deleteList and puts the count on the confirm label. For
            // example, with two files selected on the resource tab, the delete label is followed
            // by "(2)". Only this cell is then re-bound, to switch its select icon.
            holder.iv_item_activity_local_file_res_select.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (deleteList.contains(item.getFileId())) {
                        deleteList.remove(item.getFileId());
                    } else {
                        deleteList.add(item.getFileId());
                    }
                    if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                        //收藏的文件状态
                        ctv_activity_local_file_list_confirm.setText("取消收藏(" + deleteList.size() + ")");
                    } else {
                        ctv_activity_local_file_list_confirm.setText("删除(" + deleteList.size() + ")");
                    }
                    // The index comes from indexOf on the item captured at bind time, so it still
                    // finds the right cell if positions have changed since binding.
                    int index = fileTableList.indexOf(item);
                    notifyItemChanged(index);
                }
            });
            // Opens the file. A stale holder position or a file missing from disk stops with no
            // action or with a toast. Images go to the in-app viewer, and other types go to
            // whichever app handles their MIME type.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (holder.getBindingAdapterPosition() < 0 || holder.getBindingAdapterPosition() >= fileTableList.size()) {
                        return;
                    }
                    File file = new File(fileTableList.get(holder.getBindingAdapterPosition()).getPath());
                    if (!file.exists()) {
                        //文件不存在，需要重新下载提示
                        Toast.makeText(LocalFileListActivity.this, "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (FileUtil.isImage(file.getAbsolutePath())) {
                        //点击图片查看大图
                        showOnlyOneLocalImage(file.getAbsolutePath());
                    } else {
                        //需要手机安装对应的查看软件
                        Uri uri;
                        // From Android N, a file URI passed to another app throws
                        // FileUriExposedException, so a content URI from FileProvider is used.
                        // That authority must match a provider declared in the manifest, or
                        // getUriForFile throws.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), "edu.jalnevan.student.provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent();
                        // NEW_TASK is added to the flags, and the read-grant flag lets the
                        // receiving app open the content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, FileUtil.getMIMEType(file));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // ActivityNotFoundException means that no installed app accepts this MIME
                        // type. Any other failure while starting the app gets a separate toast.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ane) {
                            toast("没有支持文件打开的应用");
                        } catch (Exception e) {
                            toast("文件无法打开");
                        }
                    }
                }
            });
            // A long press enters selection mode, if needed, by clicking the select button, which
            // also clears deleteList. Then it toggles this file. Example: the first long press in
            // normal mode clears the list, adds this file, and the label count becomes 1.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (ctv_activity_local_file_list_confirm.getVisibility() != View.VISIBLE) {
                        ctv_activity_local_file_list_select.callOnClick();
                    }
                    if (deleteList.contains(item.getFileId())) {
                        deleteList.remove(item.getFileId());
                    } else {
                        deleteList.add(item.getFileId());
                    }
                    if (type == FileTable.SRC_TYPE_STUDENT_COLLECTION) {
                        //收藏的文件状态
                        ctv_activity_local_file_list_confirm.setText("取消收藏(" + deleteList.size() + ")");
                    } else {
                        ctv_activity_local_file_list_confirm.setText("删除(" + deleteList.size() + ")");
                    }
                    int index = fileTableList.indexOf(item);
                    notifyItemChanged(index);
                    // Returning true consumes the long press, so a normal click does not follow
                    // it.
                    return true;
                }
            });
            // Deletes this one file after confirmation, without entering selection mode, and
            // updates the list in place instead of reloading it.
            holder.iv_delete.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    DialogUtil.showInCenter(getSupportFragmentManager(), R.layout.common_popu, (holder, dialog) -> {
                        TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                        ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                        ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);

                        tvCommonPopuContent.setText("是否确认删除文件？");
                        tvCancel.setOnClickListener(v1 -> {
                            dialog.dismissAllowingStateLoss();
                        });
                        tvConfirm.setOnClickListener(v1 -> {
                            // The row is removed locally after the FileManager delete; listFile is
                            // not queried again.
                            FileManager.getInstance().deleteLocalFile(item.getFileId());
                            //刷新本条数据
                            int index = fileTableList.indexOf(item);
                            fileTableList.remove(item);
                            // If the group still has files, only this cell is removed. If it is
                            // now empty, the whole group is dropped from listFile by reference,
                            // and the outer row is removed, so an empty date heading never
                            // remains.
                            if (fileTableList.size() > 0) {
                                notifyItemRemoved(index);
                            } else {
                                int outIndex = listFile.indexOf(fileTableList);
                                listFile.remove(fileTableList);
                                myAdapter.notifyItemRemoved(outIndex);
                                //再次刷新外层
                            }
                            dialog.dismissAllowingStateLoss();
                        });
                    }, dialog -> {
                        //点击弹窗其他区域消失
                        dialog.setContainerCancelable(true);
                    });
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
     * 显示大图
     *
     * @param currentIndex 当前图片下标
     * @param urlList      图片地址列表
     */
    protected void showImageDialog(int currentIndex, final ArrayList<String> urlList) {
        // Only one image dialog is kept: one that is still open is dismissed before its
        // replacement is built.
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        // Uses the dialogFullScreen style, and further down the window is set to match the parent
        // in both directions.
        imageDialog = new Dialog(getHostActivity(), R.style.dialogFullScreen);
        ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(
                R.layout.dialog_show_image, null);
        imageDialog.setContentView(layout_mainLayout);
        final ZoomImageView ziv_dialog_show = imageDialog.findViewById(R.id.ziv_dialog_show);
        final SubsamplingScaleImageView siv_imageView = imageDialog.findViewById(R.id.siv_imageView);
        // Allows zoom from 0.2 times up to 10 times on the subsampling view that actually displays
        // the image.
        siv_imageView.setMaxScale(10f);
        siv_imageView.setMinScale(0.2f);
        TextView tv_dialog_show_close = imageDialog.findViewById(R.id.tv_dialog_show_close);
        ImageView iv_dialog_show_last = imageDialog.findViewById(R.id.iv_dialog_show_last);
        ImageView iv_dialog_show_next = imageDialog.findViewById(R.id.iv_dialog_show_next);
        ImageView iv_dialog_show_left = imageDialog.findViewById(R.id.iv_dialog_show_left);
        ImageView iv_dialog_show_right = imageDialog.findViewById(R.id.iv_dialog_show_right);

        // The index of the current image is stored as a tag on the zoom view. The previous and
        // next handlers read that tag and write back the new index.
        ziv_dialog_show.setTag(R.id.ziv_dialog_show, currentIndex);
        // Paths starting with "http" are fetched to a cache file with Glide's downloadOnly, and
        // the file path is then given to the subsampling view. preload starts the download without
        // a view target. Other strings are treated as local paths and shown directly.
        if (urlList.get(currentIndex).startsWith("http")) {
            siv_imageView.setVisibility(View.VISIBLE);
            ziv_dialog_show.setVisibility(View.GONE);
            Glide.with(App.getInstance()).downloadOnly().load(urlList.get(currentIndex)).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    siv_imageView.setRotation(0);
                    siv_imageView.resetScaleAndCenter();
                    siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                    return false;
                }
            }).preload();
        } else {
            siv_imageView.setVisibility(View.VISIBLE);
            ziv_dialog_show.setVisibility(View.GONE);
            siv_imageView.setRotation(0);
            siv_imageView.resetScaleAndCenter();
            siv_imageView.setImage(ImageSource.uri((urlList.get(currentIndex))));
        }

        // The previous and next arrows appear only when there is more than one image. A
        // single-image list, as from showOnlyOneLocalImage, shows neither.
        if (urlList.size() > 1) {
            iv_dialog_show_last.setVisibility(View.VISIBLE);
            iv_dialog_show_next.setVisibility(View.VISIBLE);
        } else {
            iv_dialog_show_last.setVisibility(View.GONE);
            iv_dialog_show_next.setVisibility(View.GONE);
        }

        // The back button and a touch outside the content both close the dialog.
        imageDialog.setCancelable(true);
        imageDialog.setCanceledOnTouchOutside(true);

        tv_dialog_show_close.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (imageDialog != null && imageDialog.isShowing()) {
                    imageDialog.dismiss();
                }

            }
        });

        // 关闭对话框
        ziv_dialog_show.setOnClickListener(view -> {
            imageDialog.dismiss();

        });
        // A single tap on the visible image also closes the dialog.
        siv_imageView.setOnClickListener(view -> {
            imageDialog.dismiss();
        });

        // Each tap turns both views a further 90 degrees to the left, so whichever view is visible
        // stays in the same orientation. Loading a new image resets the rotation of the
        // subsampling view to 0.
        iv_dialog_show_left.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ziv_dialog_show.setRotation(ziv_dialog_show.getRotation() - 90);
                siv_imageView.setRotation(siv_imageView.getRotation() - 90);
            }
        });

        iv_dialog_show_right.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ziv_dialog_show.setRotation(ziv_dialog_show.getRotation() + 90);
                siv_imageView.setRotation(siv_imageView.getRotation() + 90);
            }
        });


        iv_dialog_show_last.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // Steps back by one and shows a toast at the start of the list. Example: at index
                // 0 the new index is -1, so the toast is shown and the tag stays at 0.
                int index = ((int) ziv_dialog_show.getTag(R.id.ziv_dialog_show)) - 1;
                if (index < 0) {
                    toast("已经是第一张了");
                    return;
                }
                ziv_dialog_show.setTag(R.id.ziv_dialog_show, index);

                // Loads the new image in the same way as the first one, with a download for "http"
                // paths and the path itself otherwise. Rotation and scale are reset in both cases.
                if (urlList.get(index).startsWith("http")) {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    Glide.with(App.getInstance()).downloadOnly().load(urlList.get(index)).listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            siv_imageView.setVisibility(View.VISIBLE);
                            ziv_dialog_show.setVisibility(View.GONE);
                            siv_imageView.setRotation(0);
                            siv_imageView.resetScaleAndCenter();
                            siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                            return false;
                        }
                    }).preload();
                } else {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    siv_imageView.setRotation(0);
                    siv_imageView.resetScaleAndCenter();
                    siv_imageView.setImage(ImageSource.uri((urlList.get(index))));
                }
            }
        });


        iv_dialog_show_next.setOnClickListener(view -> {

            // Steps forward by one and stops at the end. Example: with 3 images and the tag at 2,
            // the index becomes 3, which is greater than 2, so the toast is shown and the tag does
            // not change.
            int index = ((int) ziv_dialog_show.getTag(R.id.ziv_dialog_show)) + 1;
            if (index > urlList.size() - 1) {
                toast("已经是最后一张了");
                return;
            }
            ziv_dialog_show.setTag(R.id.ziv_dialog_show, index);

            if (urlList.get(index).startsWith("http")) {
                siv_imageView.setVisibility(View.VISIBLE);
                ziv_dialog_show.setVisibility(View.GONE);
                Glide.with(App.getInstance()).downloadOnly().load(urlList.get(index)).listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        siv_imageView.setVisibility(View.VISIBLE);
                        ziv_dialog_show.setVisibility(View.GONE);
                        siv_imageView.setRotation(0);
                        siv_imageView.resetScaleAndCenter();
                        siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                        return false;
                    }
                }).preload();
            } else {
                siv_imageView.setVisibility(View.VISIBLE);
                ziv_dialog_show.setVisibility(View.GONE);
                siv_imageView.setRotation(0);
                siv_imageView.resetScaleAndCenter();
                siv_imageView.setImage(ImageSource.uri((urlList.get(index))));
            }
        });

        // The dialog window is centered and stretched to the full screen. getWindow returns a
        // window here because the dialog has already had its content view set.
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);

        // Calls show only when the dialog is not already showing.
        if (!imageDialog.isShowing()) {
            imageDialog.show();
        }
    }
}
