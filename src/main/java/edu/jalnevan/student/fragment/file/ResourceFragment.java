/*
 * Shows a two-column, paged list of resources fetched through HttpApi, filtered by a row of
 * subject chips, and lets each item be downloaded, opened from disk, cancelled or previewed in a
 * WebActivity. initView fetches the subject list first, builds the chips with setupSubject, and
 * only then calls loadData, which fills resourceList together with the index-aligned progressList.
 * The Aria callbacks onAdd, running, taskComplete, taskCancel and taskError update progressList by
 * matching a task key to an item URL. The fields current, size and subject hold the paging and
 * filter state that every request sends. MyResourceAdapter reads both lists to choose between a
 * progress display and a download or open action.
 */
package edu.jalnevan.student.fragment.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import edu.jalnevan.master.network.result.ResourceListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WebActivity;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.manager.download.DownloadUtil;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * 资源库
 */
public class ResourceFragment extends BaseFragment {
    private RecyclerView rvFragmentResource;
    private SmartRefreshLayout srl_fragment_resource;
    private LinearLayout ll_fragment_resource_no_data;
    /**
     * resourceList and progressList must stay the same length with matching indexes; loadData
     * appends to both in one loop and clears both on page 1, and the adapter indexes progressList
     * by the same position.
     */
    private ArrayList<ResourceListResult.ResourceDetailResult> resourceList = new ArrayList<>();
    /**
     * Per-item download state: -1 means no active download, 0 to 99 a running percentage, and 101
     * a finished download. The adapter treats only 0 to 99 as in progress, so 100 and 101 both
     * render the download or open label.
     */
    private ArrayList<Integer> progressList = new ArrayList<>();
    private MyResourceAdapter resourceAdapter;
    private LinearLayout ll_fragment_resource_subject;
    private ColorTextView ctv_fragment_resource_subject_all;

    public static ResourceFragment newInstance() {
        Bundle args = new Bundle();
        ResourceFragment fragment = new ResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_resource;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
    }

    /**
     * Subjects in server response order; each SelectBean's id is its index in that response.
     */
    ArrayList<SelectBean> subjectMap = new ArrayList<>();
    /**
     * An empty string means all subjects, and it selects the all chip in setSubSelect; any other
     * value is matched by text against the chip labels.
     */
    String subject = "";
    /**
     * 1-based page number sent with each request; refresh, subject taps and the no-data view reset
     * it to 1, and load-more increments it before calling loadData.
     */
    int current = 1;
    int size = 10;

    private void loadData(String subject) {
        if (current == 1) {
            // For a first-page request, load-more stays off until onSuccess compares the new list
            // size with the server total.
            srl_fragment_resource.setEnableLoadMore(false);
        }
        HashMap map = new HashMap();
        map.put("current", current);
        map.put("size", size);
        map.put("order", 1);
        map.put("subject", subject);
        HttpApi.getResourceList(map)
                .subscribeWith(new MyDisposableSubscriber<BaseResult<ResourceListResult>>(true) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        try {
                            // Rolls the page counter back so the next load-more asks for the
                            // failed page again; for example, a failed page 3 leaves current at 2,
                            // and the next load-more increments it back to 3.
                            if (current > 1) {
                                current--;
                            }
                            closePrograssBar();
                            srl_fragment_resource.finishRefresh();
                            srl_fragment_resource.finishLoadMore();
                            toast(baseResult.getMsg());
                            // progressList has the same size as resourceList, so an empty list
                            // shows the no-data view in place of the refresh layout.
                            if (progressList.size() <= 0) {
                                ll_fragment_resource_no_data.setVisibility(View.VISIBLE);
                                srl_fragment_resource.setVisibility(View.GONE);
                            } else {
                                ll_fragment_resource_no_data.setVisibility(View.GONE);
                                srl_fragment_resource.setVisibility(View.VISIBLE);
                            }
                            setSubSelect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult<ResourceListResult> result) {
                        try {
                            closePrograssBar();
                            srl_fragment_resource.finishRefresh();
                            srl_fragment_resource.finishLoadMore();
                            // Page 1 replaces the list, and later pages append to it.
                            if (current == 1) {
                                resourceList.clear();
                                progressList.clear();
                            }
                            // Every new row starts at -1 even if its URL is already downloading;
                            // the next Aria callback for that key moves it into the progress
                            // range.
                            ArrayList<ResourceListResult.ResourceDetailResult> array = result.getData().getData();
                            for (int i = 0; i < array.size(); i++) {
                                resourceList.add(array.get(i));
                                progressList.add(-1);
                            }
                            // Load-more stays enabled only while fewer items are held than the
                            // server total; with a total of 25 and size 10, page 3 brings the list
                            // to 25, and 25 <= 25 disables it.
                            if (result.getData().getTotal() <= resourceList.size()) {
                                srl_fragment_resource.setEnableLoadMore(false);
                            } else {
                                srl_fragment_resource.setEnableLoadMore(true);
                            }
                            if (progressList.size() <= 0) {
                                ll_fragment_resource_no_data.setVisibility(View.VISIBLE);
                                srl_fragment_resource.setVisibility(View.GONE);
                            } else {
                                ll_fragment_resource_no_data.setVisibility(View.GONE);
                                srl_fragment_resource.setVisibility(View.VISIBLE);
                            }
                            // Recolours the chips after each response so the highlight follows the
                            // subject this request used.
                            setSubSelect();
                            resourceAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinaly() {
                        super.onFinaly();
                    }
                });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Aria registration lasts from onCreate to onDestroy, which spans the whole fragment and
        // not just its view; the callbacks touch the adapter created in initView.
        Aria.download(this).register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Aria.download(this).unRegister();
    }

    private void findView() {
        rvFragmentResource = findViewById(R.id.rv_fragment_resource);
        srl_fragment_resource = findViewById(R.id.srl_fragment_resource);
        ll_fragment_resource_no_data = findViewById(R.id.ll_fragment_resource_no_data);
        ll_fragment_resource_subject = findViewById(R.id.ll_fragment_resource_subject);
        ctv_fragment_resource_subject_all = findViewById(R.id.ctv_fragment_resource_subject_all);
    }

    /**
     * Rebuilds the chip row from subjectMap, removing old chips first so repeated calls do not
     * duplicate them; the all chip is a separate view outside this container. Tapping a chip takes
     * its visible text as the subject and reloads page 1.
     */
    private void setupSubject() {
        ll_fragment_resource_subject.removeAllViews();
        for (int i = 0; i < subjectMap.size(); i++) {
            ColorTextView ctvSub = (ColorTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_resource_subject, null);
            ctvSub.setText(subjectMap.get(i).getName());
            ll_fragment_resource_subject.addView(ctvSub);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this spacing does not scale with screen density.
            lp.setMargins(6, 0, 6, 0);
            ctvSub.setLayoutParams(lp);
            ctvSub.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    subject = ((ColorTextView) v).getText().toString();
                    current = 1;
                    loadData(subject);
                }
            });
        }
    }


    /**
     * Highlights the all chip when subject is empty, otherwise only the chip whose text equals
     * subject; every other chip gets the unselected colours. If subject matches no chip text, no
     * chip is highlighted.
     */
    private void setSubSelect() {
        if (subject.equals("")) {
            ctv_fragment_resource_subject_all.setTextColor(Color.WHITE);
            ctv_fragment_resource_subject_all.setCtvBackgroundColor(Color.parseColor("#0357E2"));
            // The all chip is selected, so every subject chip is drawn unselected.
            for (int i = 0; i < ll_fragment_resource_subject.getChildCount(); i++) {
                ((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).setTextColor(Color.parseColor("#66232A35"));
                ((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).setCtvBackgroundColor(Color.parseColor("#EEEEEE"));
            }
        } else {
            ctv_fragment_resource_subject_all.setTextColor(Color.parseColor("#66232A35"));
            ctv_fragment_resource_subject_all.setCtvBackgroundColor(Color.parseColor("#EEEEEE"));
            for (int i = 0; i < ll_fragment_resource_subject.getChildCount(); i++) {
                if (((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).getText().toString().equals(subject)) {
                    ((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).setTextColor(Color.WHITE);
                    ((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).setCtvBackgroundColor(Color.parseColor("#0357E2"));
                } else {
                    ((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).setTextColor(Color.parseColor("#66232A35"));
                    ((ColorTextView) ll_fragment_resource_subject.getChildAt(i)).setCtvBackgroundColor(Color.parseColor("#EEEEEE"));
                }
            }
        }
    }


    /**
     * Wires the refresh, load-more, no-data and all-chip listeners, then requests the subject
     * list; the first loadData runs only from that request's callbacks. The progress bar started
     * here is closed by loadData's callbacks or by the error branch of onServerFail.
     */
    private void initView() {
        ((SimpleItemAnimator) rvFragmentResource.getItemAnimator()).setSupportsChangeAnimations(false);
        rvFragmentResource.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        resourceAdapter = new MyResourceAdapter();
        rvFragmentResource.setAdapter(resourceAdapter);

        srl_fragment_resource.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                current = 1;
                loadData(subject);
            }
        });
        srl_fragment_resource.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                current++;
                loadData(subject);
            }
        });
        // When no subjects have loaded, the tap reruns all of initView, re-setting every listener
        // and fetching subjects again; otherwise it reloads page 1 of the current subject.
        ll_fragment_resource_no_data.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (subjectMap.size() <= 0) {
                    initView();
                } else {
                    current = 1;
                    loadData(subject);
                }
            }
        });
        ctv_fragment_resource_subject_all.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                subject = "";
                current = 1;
                loadData(subject);
            }
        });

        startProgressBar("");
        HttpApi.getResourceSubject().subscribeWith(new MyDisposableSubscriber<BaseResult>(true) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                try {
                    // With no subjects yet, failure falls back to all subjects and still requests
                    // resources; when subjects already exist, it only closes the progress bar and
                    // shows an error toast.
                    if (subjectMap.size() <= 0) {
                        subject = "";
                        current = 1;
                        setupSubject();
                        loadData(subject);
                    } else {
                        closePrograssBar();
                        Toast.makeText(App.getInstance(), "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    setupSubject();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(BaseResult result) {
                try {
                    subjectMap.clear();
                    // Each entry is read as a map with a "subject" key; a missing key makes
                    // toString throw, the catch below absorbs it, and no resource page is
                    // requested.
                    ArrayList<Map<String, Object>> array = (ArrayList<Map<String, Object>>) result.getData();
                    for (int i = 0; i < array.size(); i++) {
                        String sub = array.get(i).get("subject").toString();
                        subjectMap.add(new SelectBean(i, sub));
                        // Preselects the subject whose name equals the SocketClient's current
                        // subject name; if none matches, subject keeps its previous value.
                        if (SocketClient.getInstance().getSubjectListResult() != null && !TextUtils.isEmpty(SocketClient.getInstance().getSubjectListResult().getSubjectName()) &&
                                sub.equals(SocketClient.getInstance().getSubjectListResult().getSubjectName())) {
                            subject = sub;
                        }
                    }
                    if (TextUtils.isEmpty(subject) && subjectMap.size() > 0) {
                        subject = "";
                    }
                    setupSubject();
                    // The chips exist before loadData's callbacks call setSubSelect, so the
                    // preselected chip can be highlighted.
                    current = 1;
                    loadData(subject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinaly() {
                super.onFinaly();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wraps the path in a one-element FileInfoBean list and shows it at index 0 in the top
     * activity's image dialog. It returns without doing anything when there is no top activity or
     * it is destroyed, and it casts the top activity to BaseActivity.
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
     * On task start, sets every row whose URL equals the task key to 0 so the adapter shows a
     * progress bar before the first percentage arrives; duplicate URLs in the list all track the
     * same download.
     */
    protected void onAdd(DownloadTask task) {
        if (requireActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        for (int i = 0; i < resourceList.size(); i++) {
            if (task != null && task.getKey() != null && task.getKey().equals(resourceList.get(i).getUrl())) {
                progressList.set(i, 0);
                resourceAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Copies the task's percent into every matching row; for example, 42 renders as a bar at 42
     * with the text "42%".
     */
    protected void running(DownloadTask task) {
        if (requireActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        for (int i = 0; i < resourceList.size(); i++) {
            if (task != null && task.getKey() != null && task.getKey().equals(resourceList.get(i).getUrl())) {
                int p = task.getPercent();
                progressList.set(i, p);
                resourceAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * 101 puts the row outside the 0-to-99 progress range, so the bind checks the disk and shows
     * the open label when the file exists.
     */
    void taskComplete(DownloadTask task) {
        if (requireActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        for (int i = 0; i < resourceList.size(); i++) {
            if (task != null && task.getKey() != null && task.getKey().equals(resourceList.get(i).getUrl())) {
                progressList.set(i, 101);
                resourceAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * -1 takes the row back to the idle state, so it shows the action label again.
     */
    void taskCancel(DownloadTask task) {
        if (requireActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        for (int i = 0; i < resourceList.size(); i++) {
            if (task != null && task.getKey() != null && task.getKey().equals(resourceList.get(i).getUrl())) {
                progressList.set(i, -1);
                resourceAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Handled like a cancel: the row returns to -1, and the failure cause is not used.
     */
    void taskError(DownloadTask task) {
        if (requireActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        for (int i = 0; i < resourceList.size(); i++) {
            if (task != null && task.getKey() != null && task.getKey().equals(resourceList.get(i).getUrl())) {
                progressList.set(i, -1);
                resourceAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Binds each resource to a grid cell, reading progressList at the same position to pick the
     * progress or action display, and attaches the action-button and whole-row click handlers.
     */
    private class MyResourceAdapter extends RecyclerView.Adapter<MyResourceAdapter.VH> {


        @NonNull
        @Override
        public MyResourceAdapter.VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyResourceAdapter.VH(LayoutInflater.from(requireContext()).inflate(R.layout.item_fragment_resource, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyResourceAdapter.VH holder, int position) {
            ResourceListResult.ResourceDetailResult item = resourceList.get(holder.getBindingAdapterPosition());
            holder.tv_item_fragment_resource_res_title.setText(resourceList.get(position).getName());
            holder.tv_item_fragment_resource_time.setText(resourceList.get(position).getPublishTime() + "   " + FileUtil.FormetFileSize(resourceList.get(position).getSize()));
            // Cancels any Glide load still pending for this recycled view so a previous row's
            // picture cannot land on this one.
            Glide.with(App.getInstance()).clear(holder.iv_item_fragment_resource_res);
            // Sets the extension icon first; image URLs then have it replaced by the Glide load,
            // which shows the error drawable if the load fails.
            holder.iv_item_fragment_resource_res.setImageDrawable(IntentUtil.getResourceIcon(getContext(), FileUtil.getFileExtension(resourceList.get(position).getUrl())));
            if (FileUtil.isImage(item.getUrl())) {
                Glide.with(App.getInstance())
                        .load(item.getUrl())
                        .error(R.mipmap.img_picture_load_error)
                        .into(holder.iv_item_fragment_resource_res);
            }
            // Rows with sourceType 2 get an invisible, disabled action area; the download click
            // also refuses them with a toast.
            if (item.getSourceType() == 2) {
                holder.ctl_item_fragment_resource_action.setVisibility(View.INVISIBLE);
                holder.ctl_item_fragment_resource_action.setEnabled(false);
            } else {
                holder.ctl_item_fragment_resource_action.setVisibility(View.VISIBLE);
                holder.ctl_item_fragment_resource_action.setEnabled(true);
            }
            // Only 0 to 99 counts as downloading; -1, 100 and 101 fall to the else branch.
            if (progressList.get(position) >= 0 && progressList.get(position) < 100) {
                holder.ctv_item_fragment_resource_res_action.setVisibility(View.GONE);
                holder.pb_item_fragment_resource_res.setVisibility(View.VISIBLE);
                holder.pb_item_fragment_resource_res.setProgress(progressList.get(position));
                holder.tv_item_fragment_resource_progress.setVisibility(View.VISIBLE);
                holder.tv_item_fragment_resource_progress.setText(progressList.get(position) + "%");
                holder.ctl_item_fragment_resource_action.setCrlBorderWidth(1);
            } else {
                if (item.getSourceType() != 2) {
                    holder.ctv_item_fragment_resource_res_action.setVisibility(View.VISIBLE);
                } else {
                    holder.ctv_item_fragment_resource_res_action.setVisibility(View.GONE);
                }
                holder.pb_item_fragment_resource_res.setVisibility(View.GONE);
                holder.tv_item_fragment_resource_progress.setVisibility(View.GONE);
                // The label reads open only when DownloadUtil has a record, the recorded path is
                // non-empty and the file exists on disk; every other case shows the download
                // label.
                if (DownloadUtil.isFileDownload(resourceList.get(position).getUrl())) {
                    String path = DownloadUtil.getFileDownloadPath(resourceList.get(position).getUrl());
                    if (TextUtils.isEmpty(path)) {
                        holder.ctv_item_fragment_resource_res_action.setText("下载");
                    } else {
                        File localFile = new File(path);
                        if (!localFile.exists()) {
                            holder.ctv_item_fragment_resource_res_action.setText("下载");
                        } else {
                            holder.ctv_item_fragment_resource_res_action.setText("打开");
                        }
                    }
                } else {
                    holder.ctv_item_fragment_resource_res_action.setText("下载");
                }
            }
            // The click acts on the label the bind set, so the label text is the state. Download
            // starts through DownloadUtil.jsDownload, and progress then comes back through the
            // Aria callbacks.
            holder.ctv_item_fragment_resource_res_action.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (holder.ctv_item_fragment_resource_res_action.getText().toString().equals("下载")) {
                        if (item.getSourceType() == 2) {
                            toast("本资源不支持下载");
                            return;
                        }
                        DownloadUtil.jsDownload(resourceList.get(position).getUrl(), resourceList.get(position).getName(), requireContext(), true);
                    } else if (holder.ctv_item_fragment_resource_res_action.getText().toString().equals("打开")) {
                        if (DownloadUtil.isFileDownload(resourceList.get(position).getUrl())) {
                            String path = DownloadUtil.getFileDownloadPath(resourceList.get(position).getUrl());
                            // A missing path or file removes the stale record and rebinds the row,
                            // which turns the label back to download.
                            if (TextUtils.isEmpty(path)) {
                                DownloadUtil.removeDownloadRecord(resourceList.get(position).getUrl());
                                resourceAdapter.notifyItemChanged(position);
                                Toast.makeText(requireContext(), "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            File localFile = new File(path);
                            if (!localFile.exists()) {
                                DownloadUtil.removeDownloadRecord(resourceList.get(position).getUrl());
                                resourceAdapter.notifyItemChanged(position);
                                Toast.makeText(requireContext(), "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Images open in the in-app viewer; any other type goes to an external
                            // app through ACTION_VIEW.
                            if (FileUtil.isImage(path)) {
                                showOnlyOneLocalImage(path);
                                return;
                            }
                            Uri uri;
                            // From API 24 a FileProvider content URI is used, and its authority
                            // must match a provider the app declares; older versions pass a file
                            // URI directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), "edu.jalnevan.student.provider", localFile);
                            } else {
                                //7.0以下
                                uri = Uri.fromFile(localFile);
                            }
                            Intent intent = new Intent();
                            // NEW_TASK lets the viewer start as its own task, and the read grant
                            // lets the receiving app open the content URI.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, FileUtil.getMIMEType(localFile));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            try {
                                // Unlike the row click, a launch failure here only shows a toast
                                // and does not fall back to the web preview.
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                toast("没有支持文件打开的应用");
                            } catch (Exception e) {
                                toast("本地文件无法正常打开");
                            }
                        }
                    }
                }
            });
            // While the row is downloading, a tap cancels every Aria entity for its URL, and the
            // resulting cancel callback resets the row to -1. Otherwise it opens the local file if
            // there is one and falls back to the web preview when the path or file is missing or
            // no app can open it.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (progressList.get(position) >= 0 && progressList.get(position) < 100) {
                        List<DownloadEntity> tasks = Aria.download(this).getDownloadEntity(resourceList.get(position).getUrl());
                        for (DownloadEntity downloadTask : tasks) {
                            Aria.download(this).load(downloadTask.getId()).cancel();
                        }
                    } else {
                        if (DownloadUtil.isFileDownload(resourceList.get(position).getUrl())) {
                            String path = DownloadUtil.getFileDownloadPath(resourceList.get(position).getUrl());
                            if (TextUtils.isEmpty(path)) {
                                resourcePreview(resourceList.get(position));
                                return;
                            }
                            File localFile = new File(path);
                            if (!localFile.exists()) {
                                resourcePreview(resourceList.get(position));
                                return;
                            }
                            if (FileUtil.isImage(path)) {
                                showOnlyOneLocalImage(path);
                                return;
                            }
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), "edu.jalnevan.student.provider", localFile);
                            } else {
                                //7.0以下
                                uri = Uri.fromFile(localFile);
                            }
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, FileUtil.getMIMEType(localFile));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Any failure to launch an external viewer falls back to the web
                            // preview.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                resourcePreview(resourceList.get(position));
                            } catch (Exception e) {
                                resourcePreview(resourceList.get(position));
                            }
                        } else {
                            resourcePreview(resourceList.get(position));
                        }
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Driven by resourceList alone, which stays the same length as progressList.
            return resourceList.size();
        }

        /**
         * Looks up each child view once per holder so that binds do not repeat findViewById.
         */
        class VH extends RecyclerView.ViewHolder {
            ColorRelativeLayout ctl_item_fragment_resource_action;
            ImageView iv_item_fragment_resource_res;
            TextView tv_item_fragment_resource_res_title;
            ProgressBar pb_item_fragment_resource_res;
            TextView tv_item_fragment_resource_progress;
            ColorTextView ctv_item_fragment_resource_res_action;
            TextView tv_item_fragment_resource_time;

            public VH(View itemView) {
                super(itemView);
                ctl_item_fragment_resource_action = itemView.findViewById(R.id.ctl_item_fragment_resource_action);
                iv_item_fragment_resource_res = itemView.findViewById(R.id.iv_item_fragment_resource_res);
                tv_item_fragment_resource_res_title = itemView.findViewById(R.id.tv_item_fragment_resource_res_title);
                pb_item_fragment_resource_res = itemView.findViewById(R.id.pb_item_fragment_resource_res);
                tv_item_fragment_resource_progress = itemView.findViewById(R.id.tv_item_fragment_resource_progress);
                ctv_item_fragment_resource_res_action = itemView.findViewById(R.id.ctv_item_fragment_resource_res_action);
                tv_item_fragment_resource_time = itemView.findViewById(R.id.tv_item_fragment_resource_time);
            }
        }
    }

    /**
     * Builds a preview address from the item's URL plus its optional path, coverPath and subtitle,
     * and opens it in WebActivity. Any exception, such as a null URL, is caught and shown as a
     * toast.
     */
    private void resourcePreview(ResourceListResult.ResourceDetailResult item) {
        try {
            String url = "https://app.example/#/filepreview?url=";
            // Turns each % that is not followed by two hex digits into %25 so the value stays
            // valid percent-encoding; "a%zz" becomes "a%25zz" while "a%20b" is unchanged. The
            // whole value is then encoded again by URLEncoder.
            String appendUrl = item.getUrl().replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            url += URLEncoder.encode(appendUrl);
            if (!TextUtils.isEmpty(item.getPath())) {
                url += "&path=" + URLEncoder.encode(item.getPath());
            }
            if (!TextUtils.isEmpty(item.getCoverPath())) {
                url += "&coverPath=" + URLEncoder.encode(item.getCoverPath());
            }
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                url += "&subtitle=" + URLEncoder.encode(item.getSubtitle());
            }
            // Any sourceType other than 2 is sent as 1.
            url += "&sourceType=" + (item.getSourceType() == 2 ? "2" : "1");
            startActivity(new Intent(requireContext(), WebActivity.class).putExtras(WebActivity.initParam(url, "预览", true)));
        } catch (Exception e) {
            e.printStackTrace();
            toast("预览文件异常，请稍后重试");
        }
    }

    /**
     * Holds a subject entry: id is its index in the server response and name is the subject text,
     * and only the name is read in this file.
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
}
