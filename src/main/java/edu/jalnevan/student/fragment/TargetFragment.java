/*
 * Shows the current learning goal: a text or marking image, plus a grid of attached files, or a
 * no-data panel when there is no goal. On view creation, initView asks for the goal through
 * SocketApi, and a Handler registered with SocketClient reloads it on reconnect or applies goals
 * pushed over the socket. Both paths write the same views and the shared urlList, then install a
 * fresh MyAdapter that reads urlList by position. The handler is registered in onViewCreated and
 * removed in onDestroyView, so pushes only reach this fragment while its views exist.
 */
package edu.jalnevan.student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;

import java.util.ArrayList;

import org.raphets.roundimageview.RoundImageView;

import the.flash.bean.LearningGoalsBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.other.GetLearningGoalResponse;

/**
 * 查看学习目标
 */
public class TargetFragment extends BaseFragment   {
    /**
     * Toggled together with crl_fragment_target, so that after any load exactly one of the no-data
     * panel and the content panel is visible.
     */
    private LinearLayout ll_fragment_dialog_target_no_data;
    private ColorRelativeLayout crl_fragment_target;
    private TextView tv_fragment_dialog_target_content;
    private RecyclerView rv_fragment_dialog_target_content;
    /**
     * Shared between both loaders, the adapter and the image dialog; each successful load clears
     * and refills it before a new adapter is set.
     */
    private ArrayList<FileInfoBean> urlList = new ArrayList<>();
    /**
     * Kept in a field because onBindViewHolder reads its width and span count to size cells.
     */
    private GridLayoutManager photoGrid;
    private ImageView iv_fragment_target;
    private Handler handler;



    /**
     * The Bundle is empty and no arguments are read back, so every instance starts the same and
     * loads its data over the socket.
     */
    public static TargetFragment newInstance(){
        Bundle args = new Bundle();
        TargetFragment fragment = new TargetFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_target;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before initView runs, since its callbacks write straight into these
        // fields.
        findView();
        initView();

        // Bound to the looper of the thread calling onViewCreated, so handleMessage runs on that
        // thread and may touch views.
        handler= new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // reload the learning goal
                    case SocketClient.STUDENT_RECONNECT:
                        initView();
                        break;
                    // learning goal pushed by the socket
                    case SocketClient.LEARN_GOALS_CHANGE:
                        // Any open image dialog is closed before the list it was opened from is
                        // cleared and refilled.
                        dismissImageDialog();
                        LearningGoalsBean learningGoalsBean= (LearningGoalsBean) msg.obj;
                        // A null bean or empty content shows the no-data panel; unlike initView,
                        // this branch leaves urlList untouched.
                        if(learningGoalsBean == null || TextUtils.isEmpty(learningGoalsBean.getContent())){
                            ll_fragment_dialog_target_no_data.setVisibility(View.VISIBLE);
                            crl_fragment_target.setVisibility(View.GONE);
                        }else {
                            ll_fragment_dialog_target_no_data.setVisibility(View.GONE);
                            crl_fragment_target.setVisibility(View.VISIBLE);
                            urlList.clear();
                            tv_fragment_dialog_target_content.setText(learningGoalsBean.getContent());
                            // A marking file with a non-empty URL replaces the text: the image is
                            // loaded and shown and the text hidden; otherwise the text shows and
                            // the image hides.
                            if(learningGoalsBean.getMarkFile() == null || TextUtils.isEmpty(learningGoalsBean.getMarkFile().getFileUrl())){
                                iv_fragment_target.setVisibility(View.GONE);
                                tv_fragment_dialog_target_content.setVisibility(View.VISIBLE);
                            }else {
                                Glide.with(App.getInstance()).load(learningGoalsBean.getMarkFile().getFileUrl()).into(iv_fragment_target);
                                iv_fragment_target.setVisibility(View.VISIBLE);
                                tv_fragment_dialog_target_content.setVisibility(View.GONE);
                            }
                            // addAll needs getFiles to return a non-null list.
                            urlList.addAll(learningGoalsBean.getFiles());
                            // A new 9-column layout manager and adapter are installed on each
                            // load, so all cells rebind from the refilled urlList without change
                            // notifications.
                            photoGrid = new GridLayoutManager(getContext(), 9);
                            rv_fragment_dialog_target_content.setLayoutManager(photoGrid);
                            rv_fragment_dialog_target_content.setAdapter(new MyAdapter());
                        }
                        break;
                }
            }
        };

        // Paired with unRegHandler in onDestroyView; registering again without unregistering would
        // deliver pushes to a stale handler.
        SocketClient.getInstance().regHandler(handler);

    }

    @Override
    public void onDestroyView() {
        // Unregistered before super tears down the view, so no later push writes into views that
        // are going away.
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }

    private void findView(){
        ll_fragment_dialog_target_no_data = (LinearLayout) findViewById(R.id.ll_fragment_dialog_target_no_data);
        // The layout id begins with "cll" while the field is named crl; both refer to the same
        // ColorRelativeLayout.
        crl_fragment_target = (ColorRelativeLayout) findViewById(R.id.cll_fragment_target);
        tv_fragment_dialog_target_content = (TextView) findViewById(R.id.tv_fragment_dialog_target_content);
        // Lets long goal text scroll inside the TextView itself.
        tv_fragment_dialog_target_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        rv_fragment_dialog_target_content = (RecyclerView) findViewById(R.id.rv_fragment_dialog_target_content);
        iv_fragment_target = (ImageView) findViewById(R.id.iv_fragment_target);
    }

    /**
     * Requests the goal over the socket. It is called once from onViewCreated and again on each
     * reconnect message, and both callbacks close the progress bar first.
     */
    private void initView() {

        SocketApi.getLeaningGoal(new SocketCallBack<GetLearningGoalResponse>() {
            @Override
            public void onSuccess(GetLearningGoalResponse getLearningGoalResponse) {
                closePrograssBar();
                // Cleared before the check, so an empty response also leaves the grid's backing
                // list empty.
                urlList.clear();
                if(getLearningGoalResponse == null
                        || getLearningGoalResponse.getLearningGoalsBean() == null
                        || TextUtils.isEmpty(getLearningGoalResponse.getLearningGoalsBean().getContent())){
                    ll_fragment_dialog_target_no_data.setVisibility(View.VISIBLE);
                    crl_fragment_target.setVisibility(View.GONE);
                }else {
                    ll_fragment_dialog_target_no_data.setVisibility(View.GONE);
                    crl_fragment_target.setVisibility(View.VISIBLE);
                    tv_fragment_dialog_target_content.setText(getLearningGoalResponse.getLearningGoalsBean().getContent());
                    if(getLearningGoalResponse.getLearningGoalsBean().getMarkFile() == null
                            || TextUtils.isEmpty(getLearningGoalResponse.getLearningGoalsBean().getMarkFile().getFileUrl())){
                        iv_fragment_target.setVisibility(View.GONE);
                        tv_fragment_dialog_target_content.setVisibility(View.VISIBLE);
                    }else {
                        Glide.with(App.getInstance()).load(getLearningGoalResponse.getLearningGoalsBean().getMarkFile().getFileUrl()).into(iv_fragment_target);
                        iv_fragment_target.setVisibility(View.VISIBLE);
                        tv_fragment_dialog_target_content.setVisibility(View.GONE);
                    }
                    urlList.addAll(getLearningGoalResponse.getLearningGoalsBean().getFiles());
                    photoGrid = new GridLayoutManager(getContext(), 9);
                    rv_fragment_dialog_target_content.setLayoutManager(photoGrid);
                    rv_fragment_dialog_target_content.setAdapter(new MyAdapter());
                }
            }

            // A failed request shows the message as a toast and falls back to the no-data panel.
            @Override
            public void onFail(String msg) {
                closePrograssBar();
                toast(msg);
                ll_fragment_dialog_target_no_data.setVisibility(View.VISIBLE);
                crl_fragment_target.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reads urlList directly at bind time, so it must only be bound after the list has been
     * refilled.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_dialog_target_main, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A failed load shows the error picture, and each cell is rotated by its file's rotate
            // value.
            Glide.with(App.getInstance()).load(urlList.get(position).getFileUrl())
                    .error(R.mipmap.img_picture_load_error)
                    .into(((ContentHolder) holder).iv_item_fragment_dialog_target_main);
            ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setRotation(urlList.get(position).getRotate());
            ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Opens the image dialog at the tapped position with the whole list, so the
                    // dialog can page through every attached file.
                    showImageDialogWithFileInfo(position, urlList);
                }
            });
            // square cells: cell width minus padding and margins
            ViewGroup.LayoutParams parm = ((ContentHolder) holder).ll_item_fragment_dialog_target_main.getLayoutParams();
            // The cell height is set to make the cell square. For example, grid width 900 with 9
            // spans gives 100; left padding 5 and left margin 4, each counted twice, give 100 - 10
            // - 8 = 82 pixels.
            parm.height = photoGrid.getWidth() / photoGrid.getSpanCount() - ((ContentHolder) holder).ll_item_fragment_dialog_target_main.getPaddingLeft() * 2 - ((ViewGroup.MarginLayoutParams) parm).leftMargin * 2;
        }

        @Override
        public int getItemCount() {
            return urlList.size();
        }

        /**
         * Caches the cell's container, whose height is resized, and the rounded image that shows
         * the file.
         */
        private class ContentHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_item_fragment_dialog_target_main;
            RoundImageView iv_item_fragment_dialog_target_main;

            public ContentHolder(View itemView) {
                super(itemView);
                ll_item_fragment_dialog_target_main = (LinearLayout) itemView.findViewById(R.id.ll_item_fragment_dialog_target_main);
                iv_item_fragment_dialog_target_main = (RoundImageView) itemView.findViewById(R.id.iv_item_fragment_dialog_target_main);

            }
        }
    }

}
