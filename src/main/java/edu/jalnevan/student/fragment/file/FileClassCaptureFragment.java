/*
 * Shows the current lesson's screenshots from FileManager in a nine-column grid, with an
 * empty-state panel and pull-to-refresh. onViewCreated must call findView, then initView, then
 * loadData, because loadData uses the views and adapter that the first two set up. The list
 * reloads when the fragment is shown again and on pull-to-refresh. Tapping a cell opens the image
 * dialog over all screenshot paths, starting at that cell. Glide requests pause during scrolling
 * and resume when it stops.
 */
package edu.jalnevan.student.fragment.file;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class FileClassCaptureFragment extends BaseFragment {


    /**
     * Created in initView, so it is null until onViewCreated has run.
     */
    MyCaptureAdapter adapter;
    private GridLayoutManager childLayoutManager;
    private LinearLayout llFragmentFileReceiveListNoData;
    /**
     * Shared by loadData and the adapter. It is refilled in place so the adapter keeps the same
     * list reference.
     */
    private List<FileTable> captureList = new ArrayList<>();
    private TextView tv_fragment_file_receive_list_empty;
    private RecyclerView rvFragmentFileReceiveList;
    private SmartRefreshLayout srl_fragment_file_receive_list;


    public static FileClassCaptureFragment newInstance() {
        Bundle args = new Bundle();
        FileClassCaptureFragment fragment = new FileClassCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_file_receive_list;
    }

    @Override
    public void onHiddenChanged(boolean isHidden/* true:隐藏 false:可见*/){
        super.onHiddenChanged(isHidden);
        // Reloads every time the fragment becomes visible again through show or hide.
        if(!isHidden){//可见时刷新
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
        loadData();
    }

    private void loadData() {
        // Clear then addAll replaces the contents. An empty result shows the no-data panel and
        // hides the grid.
        captureList.clear();
        captureList.addAll(FileManager.getInstance().getCurrentLessonShotCuts());

        if (captureList.size() <= 0) {
            llFragmentFileReceiveListNoData.setVisibility(View.VISIBLE);
            rvFragmentFileReceiveList.setVisibility(View.GONE);
        } else {
            llFragmentFileReceiveListNoData.setVisibility(View.GONE);
            rvFragmentFileReceiveList.setVisibility(View.VISIBLE);
        }
        // Ends the refresh animation whichever path called loadData.
        srl_fragment_file_receive_list.finishRefresh();

        // Full rebind, because the whole list was replaced.
        adapter.notifyDataSetChanged();
    }

    private void findView() {
        rvFragmentFileReceiveList = findViewById(R.id.rv_fragment_file_receive_list);
        llFragmentFileReceiveListNoData = findViewById(R.id.ll_fragment_file_receive_list_no_data);
        tv_fragment_file_receive_list_empty = findViewById(R.id.tv_fragment_file_receive_list_empty);
        srl_fragment_file_receive_list = findViewById(R.id.srl_fragment_file_receive_list);
    }

    private void initView() {
        // The shared empty-state layout gets this screen's own text once.
        tv_fragment_file_receive_list_empty.setText("暂无截图");

        // Nine spans. The span count is also the divisor in the cell-size calculation during
        // binding.
        childLayoutManager = new GridLayoutManager(getContext(), 9);
        rvFragmentFileReceiveList.setLayoutManager(childLayoutManager);
        adapter = new MyCaptureAdapter();
        rvFragmentFileReceiveList.setAdapter(adapter);
        // 设置滑动监听，优化图片加载资源
        rvFragmentFileReceiveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Glide pauses while dragging or settling and resumes at idle, so images load once
                // scrolling stops. Both branches skip Glide when the host activity is gone or
                // destroyed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getHostActivity() == null || getHostActivity().isDestroyed()) {
                        return;
                    }
                    Glide.with(App.getInstance()).resumeRequests();
                } else {
                    if (getHostActivity() == null || getHostActivity().isDestroyed()) {
                        return;
                    }
                    Glide.with(App.getInstance()).pauseRequests();
                }
            }
        });

        // Only pull-down refresh is enabled; load more is off.
        srl_fragment_file_receive_list.setEnableLoadMore(false);
        srl_fragment_file_receive_list.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
    }

    private class MyCaptureAdapter extends RecyclerView.Adapter<MyCaptureAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            VH vh = new VH(getLayoutInflater().inflate(R.layout.item_activity_local_file_pic, parent, false));
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // The screenshot is loaded from its file path, and an error image is shown if loading
            // fails.
            Glide.with(App.getInstance())
                    .load(captureList.get(position).getPath())
                    .error(R.mipmap.img_picture_load_error)
                    .into(holder.ivItemActivityLocalFilePic);
            holder.tvItemActivityLocalFilePicListSubjectName.setVisibility(View.GONE);

            // position is captured at bind time. The path list is built from captureList when the
            // tap happens, so it reflects the current data.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    ArrayList<String> fileList = new ArrayList<>();
                    for (int i = 0; i < captureList.size(); i++) {
                        fileList.add(captureList.get(i).getPath());
                    }
                    showImageDialog(position, fileList);
                }
            });

            // Makes the cell square: grid width divided by span count, minus twice the left
            // padding and twice the left margin. For example, width 900, padding 5 and margin 4
            // give 100 - 10 - 8 = 82 for the height. The cast needs MarginLayoutParams.
            ViewGroup.LayoutParams parm = holder.item_activity_local_file_pic.getLayoutParams();
            int width = childLayoutManager.getWidth() / childLayoutManager.getSpanCount() - holder.item_activity_local_file_pic.getPaddingLeft() * 2 - ((ViewGroup.MarginLayoutParams) parm).leftMargin * 2;
            parm.height = width;
        }

        @Override
        public int getItemCount() {
            return captureList.size();
        }

        class VH extends RecyclerView.ViewHolder {
            RelativeLayout item_activity_local_file_pic;
            ImageView ivItemActivityLocalFilePic;
            TextView tvItemActivityLocalFilePicListSubjectName;

            public VH(View itemView) {
                super(itemView);
                item_activity_local_file_pic = itemView.findViewById(R.id.item_activity_local_file_pic);
                ivItemActivityLocalFilePic = itemView.findViewById(R.id.iv_item_activity_local_file_pic);
                tvItemActivityLocalFilePicListSubjectName = itemView.findViewById(R.id.tv_item_activity_local_file_pic_list_subject_name);
            }
        }
    }
}
