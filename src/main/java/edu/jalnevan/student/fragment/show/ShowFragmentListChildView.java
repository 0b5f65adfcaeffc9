/*
 * Shows one page of a show board as a grid of student tiles, up to 8 columns by 6 rows; each tile
 * has a team-prefixed name, an online marker and, when allowed, that student's submitted image or
 * audio with a like toggle. setData fills the student list, the map of submissions by student id
 * and the numbered team list, then sorts and asks the socket for online student ids. initView runs
 * from the runnable posted by sortIt and again from the online-students callback, so a page can be
 * bound twice. initView either rebinds existing children in place or clears the grid and waits for
 * a global layout to inflate tiles sized from the measured grid. setupItem binds a tile by its
 * position in studentListResults, so the list must be sorted before any tile is bound.
 */
package edu.jalnevan.student.fragment.show;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.TeamListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.CompareUtil;
import edu.jalnevan.student.util.DeviceUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.view_lib.custom_view.ContentRotateAbleImageView;
import edu.jalnevan.view_lib.custom_view.ShadowRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.other.TeacherGetOnlineStudentsResponse;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;

public class ShowFragmentListChildView extends RelativeLayout {

    /**
     * Column and row counts of the grid. A tile is the grid width divided by 8 and the height
     * divided by 6, so an 800 by 600 grid gives 100 by 100 tiles.
     */
    private static final int X_COUNT = 8;
    private static final int Y_COUNT = 6;

    private GridLayout gl_fragment_static_show_list_child;
    private ShowBoardBean showBoardBean;
    private ArrayList<StudentListResult> studentListResults=new ArrayList<>();
    private Map<String,StudentListResult> studentListResultMap=new HashMap<>();
    /**
     * True keeps the name order; false moves students with a submission to the front. The negated
     * value is also passed on to the display activity.
     */
    private boolean sortAsDefault;
    /**
     * Submissions keyed by ShowBoardItemBean.getStudentId(). The map is cleared and refilled on
     * every setData, and a later item with the same student id replaces an earlier one.
     */
    private Map<String,ShowBoardItemBean> showBoardItemBeanMap=new HashMap<>();
    /**
     * Created in setData on the calling thread's looper, so the runnables posted by sortIt run
     * only after setData has returned.
     */
    private Handler handler;
    private StudentInfoResult myself;
    private BaseFragment baseFragment;
    /**
     * Replaced by the socket client's team list in setData, where each team gets a 1-based index
     * used as the name prefix in setupItem.
     */
    private ArrayList<TeamListResult> teamList =new ArrayList<>();
    /**
     * Cleared only when the online-students request succeeds. On failure it keeps the ids from an
     * earlier setData call, or stays empty the first time.
     */
    private ArrayList<String> onlineIds =new ArrayList<>();

    public ShowFragmentListChildView(Context context) {
        this(context,null);
    }

    public ShowFragmentListChildView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShowFragmentListChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_show_list_child,this);
        gl_fragment_static_show_list_child = (GridLayout) findViewById(R.id.gl_fragment_static_show_list_child);
    }

    /**
     * Rebuilds the page state for a new board and starts the asynchronous sort and online-status
     * requests; the tiles are drawn later through initView.
     */
    public void setData(ArrayList<StudentListResult> stuList, boolean sortAsDefault, ShowBoardBean bean, BaseFragment baseFragment) {
        this.baseFragment=baseFragment;
        // Cleared before refilling so that submissions from a previously shown board cannot match
        // students on this one.
        showBoardItemBeanMap.clear();
        studentListResults.clear();
        studentListResults.addAll(stuList);
        this.sortAsDefault=sortAsDefault;
        showBoardBean=bean;
        for (StudentListResult s:studentListResults){
            studentListResultMap.put(String.valueOf(s.getId()),s);
        }
        myself= SocketClient.getInstance().getStudentInfo();
        teamList= SocketClient.getInstance().getAllTeams();
        for (int i=0;i<teamList.size();i++){
            teamList.get(i).setIndex(i+1);
        }

        // Copies each file URL onto the item and takes the last mark file as the mark URL; with
        // three mark entries the one at index 2 is used.
        for (ShowBoardItemBean s: bean.getShowItemList()){
            s.setFileUrl(s.getFileInfoBean().getFileUrl());
            if (s.getMarkFileInfoBean().size()>0){
                s.setMarkFileUrl(s.getMarkFileInfoBean().get(s.getMarkFileInfoBean().size()-1).getFileUrl());
            }
            showBoardItemBeanMap.put(s.getStudentId(),s);
        }
        // Must exist before sortIt, because both sort branches post to it.
        handler=new Handler(Looper.myLooper());
        sortIt();
        // Either outcome redraws the grid: success refreshes the online ids first, while failure
        // renders with whatever onlineIds already holds.
        SocketApi.getOnlineStudents(new SocketCallBack<TeacherGetOnlineStudentsResponse>(){

            @Override
            public void onSuccess(TeacherGetOnlineStudentsResponse teacherGetOnlineStudentsResponse) {
                onlineIds.clear();
                onlineIds.addAll(teacherGetOnlineStudentsResponse.getIds());
                initView();
            }

            @Override
            public void onFail(String msg) {
                initView();
            }
        });

    }

    /**
     * Binds the tiles in the current list order. When the child count equals the student count,
     * the existing children are reused so no views are inflated again.
     */
    private void initView() {
        if (gl_fragment_static_show_list_child.getChildCount()==studentListResults.size()){
            for (int i=0;i<studentListResults.size();i++){
                View adapter_show_list_item_root = gl_fragment_static_show_list_child.getChildAt(i);
                setupItem(adapter_show_list_item_root,i);
            }
        }else {
            // A count mismatch removes every tile; new ones are created only in
            // globalLayoutListener, after the grid has a measured size.
            gl_fragment_static_show_list_child.removeAllViews();

            gl_fragment_static_show_list_child.setRowCount(Y_COUNT);
            gl_fragment_static_show_list_child.setColumnCount(X_COUNT);


            ViewTreeObserver vto = gl_fragment_static_show_list_child.getViewTreeObserver();
            // Removing before adding keeps the listener registered once when initView runs twice
            // before a layout pass happens.
            vto.removeOnGlobalLayoutListener(globalLayoutListener);
            vto.addOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    /**
     * Always sorts by name first. Both branches then post initView rather than calling it
     * directly.
     */
    private void sortIt() {
        Collections.sort(studentListResults, new CompareUtil.SortStudentByName());
        if (sortAsDefault){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            });
        }else {
            // Students with a submitted file come first, ordered by the file's creation time
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // List.sort needs API 24. Older devices use Collections.sort with the same
                    // comparator.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        studentListResults.sort(new Comparator<StudentListResult>() {
                            @Override
                            public int compare(StudentListResult o1, StudentListResult o2) {
                                {
                                    // Both present with file info: the earlier creation time comes
                                    // first. When only one side has a submission or file info,
                                    // that side comes first, and when neither does they tie. For
                                    // example, A created at 200, B created at 100 and C with no
                                    // submission are ordered B, A, C.
                                    ShowBoardItemBean showBoardItemBean1 = showBoardItemBeanMap.get(o1.getId());
                                    ShowBoardItemBean showBoardItemBean2 = showBoardItemBeanMap.get(o2.getId());
                                    if (showBoardItemBean1 != null && showBoardItemBean2 != null) {
                                        if (showBoardItemBean1.getFileInfoBean() != null && showBoardItemBean2.getFileInfoBean() != null) {
                                            return Long.compare(showBoardItemBean1.getFileInfoBean().getCreateTime(), showBoardItemBean2.getFileInfoBean().getCreateTime());
                                        } else if (showBoardItemBean1.getFileInfoBean() == null && showBoardItemBean2.getFileInfoBean() != null) {
                                            return 1;
                                        } else if (showBoardItemBean1.getFileInfoBean() != null && showBoardItemBean2.getFileInfoBean() == null) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    } else if (showBoardItemBean1 == null && showBoardItemBean2 != null) {
                                        return 1;
                                    } else if (showBoardItemBean1 != null && showBoardItemBean2 == null) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            }
                        });
                    } else {
                        Collections.sort(studentListResults, new Comparator<StudentListResult>() {
                            @Override
                            public int compare(StudentListResult o1, StudentListResult o2) {
                                {
                                    ShowBoardItemBean showBoardItemBean1 = showBoardItemBeanMap.get(o1.getId());
                                    ShowBoardItemBean showBoardItemBean2 = showBoardItemBeanMap.get(o2.getId());
                                    if (showBoardItemBean1 != null && showBoardItemBean2 != null) {
                                        if (showBoardItemBean1.getFileInfoBean() != null && showBoardItemBean2.getFileInfoBean() != null) {
                                            return Long.compare(showBoardItemBean1.getFileInfoBean().getCreateTime(), showBoardItemBean2.getFileInfoBean().getCreateTime());
                                        } else if (showBoardItemBean1.getFileInfoBean() == null && showBoardItemBean2.getFileInfoBean() != null) {
                                            return 1;
                                        } else if (showBoardItemBean1.getFileInfoBean() != null && showBoardItemBean2.getFileInfoBean() == null) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    } else if (showBoardItemBean1 == null && showBoardItemBean2 != null) {
                                        return 1;
                                    } else if (showBoardItemBean1 != null && showBoardItemBean2 == null) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            }
                        });
                    }
                    initView();
                }
            });
        }

    }

    /**
     * Runs once after the grid is laid out, so getWidth and getHeight are real sizes; it removes
     * itself first so the next layout pass does not add the tiles again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            long start = SystemClock.uptimeMillis();
            gl_fragment_static_show_list_child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int glHeight= gl_fragment_static_show_list_child.getHeight();
            int glWidth= gl_fragment_static_show_list_child.getWidth();
            for (int i = 0; i< studentListResults.size(); i++){
                // Inflated without a parent because the grid layout params are supplied in addView
                // below.
                View adapter_show_list_item_root = LayoutInflater.from(getContext()).inflate(R.layout.adapter_show_list_item, null, false);
                // Tile index i goes to row i/8 and column i%8; index 10 lands in row 1, column 2.
                GridLayout.Spec rowSpec = GridLayout.spec(i/X_COUNT);
                GridLayout.Spec columnSpec = GridLayout.spec(i%X_COUNT);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                layoutParams.width= gl_fragment_static_show_list_child.getWidth()/X_COUNT;
                layoutParams.height= gl_fragment_static_show_list_child.getHeight()/Y_COUNT;
                setupItem(adapter_show_list_item_root,i);
                gl_fragment_static_show_list_child.addView(adapter_show_list_item_root,layoutParams);
            }
            // Logs the time spent building the tiles, in seconds.
            Log.d("TIME_COUNT", hashCode()+"@ShowFragmentListChildView#onGlobalLayout: "+(SystemClock.uptimeMillis()-start)/1000f);
        }
    };

    /**
     * Binds tile i to studentListResults.get(i). Every view state is set explicitly because
     * rebinding reuses tiles that may show another student.
     */
    private void setupItem(View adapter_show_list_item_root, int i) {
        ImageView iv_adapter_show_list_item_play = adapter_show_list_item_root.findViewById(R.id.iv_adapter_show_list_item_play);
        ShadowRelativeLayout ll_container = adapter_show_list_item_root.findViewById(R.id.ll_container);
        ColorRelativeLayout rl_commit = adapter_show_list_item_root.findViewById(R.id.rl_commit);
        ContentRotateAbleImageView iv = adapter_show_list_item_root.findViewById(R.id.iv);
        TextView tv_name2 = adapter_show_list_item_root.findViewById(R.id.tv_name2);
        LinearLayout ll_uncommit = adapter_show_list_item_root.findViewById(R.id.ll_uncommit);
        ImageView iv_head = adapter_show_list_item_root.findViewById(R.id.iv_head);
        TextView tv_name = adapter_show_list_item_root.findViewById(R.id.tv_name);
        TextView tv_item_fragment_static_show_list_like = adapter_show_list_item_root.findViewById(R.id.tv_item_fragment_static_show_list_like);
        TextView tv_item_fragment_static_show_list_tag = adapter_show_list_item_root.findViewById(R.id.tv_item_fragment_static_show_list_tag);
        ImageView iv_adapter_show_list_item_disconnect = adapter_show_list_item_root.findViewById(R.id.iv_adapter_show_list_item_disconnect);
        final StudentListResult item=studentListResults.get(i);
        final ShowBoardItemBean showBoardItemBean=showBoardItemBeanMap.get(String.valueOf(item.getId()));
        // Resets the tag and like views, which later branches may show again.
        tv_item_fragment_static_show_list_tag.setVisibility(View.GONE);
        tv_item_fragment_static_show_list_like.setVisibility(View.INVISIBLE);
        tv_name.setText(item.getName());
        tv_name2.setText(item.getName());

        // The break leaves only the inner loop, so the outer loop keeps going. If a student
        // belongs to several teams, the last matching team sets the label.
        for (int j = 0; j< teamList.size(); j++){
            for (int k = 0; k< teamList.get(j).getTeamStudentList().size(); k++){
                if (teamList.get(j).getTeamStudentList().get(k).getStudentId().equals(item.getId())){
                    // A non-empty team name other than the literal checked here gives a prefix of
                    // the team's 1-based index. Otherwise the team name itself is the prefix,
                    // which is just a leading space when the name is empty.
                    if (!TextUtils.isEmpty(teamList.get(j).getTeamName())&&!teamList.get(j).getTeamName().equals("未分组")){
                        tv_name.setText(teamList.get(j).getIndex()+"组 "+item.getName());
                        tv_name2.setText(teamList.get(j).getIndex()+"组 "+item.getName());
                    }else {
                        tv_name.setText(teamList.get(j).getTeamName()+" "+item.getName());
                        tv_name2.setText(teamList.get(j).getTeamName()+" "+item.getName());
                    }
                    break;
                }
            }
        }
        // Online tiles get a white background and a connected icon; offline tiles get a grey
        // background with the disconnect marker shown.
        if (onlineIds.contains(item.getId())){
            iv_head.setImageResource(R.mipmap.img_stu_online_connected);
            iv_adapter_show_list_item_disconnect.setVisibility(GONE);
            ll_container.setBackgroundColor(0xFFFFFFFF);
        }else {
            iv_head.setImageResource(R.mipmap.img_stu_online_disconnect);
            iv_adapter_show_list_item_disconnect.setVisibility(VISIBLE);
            ll_container.setBackgroundColor(0xFFEEEEEE);
        }

        // Every tile gets a 1dp border, but only other students' tiles set the border colour, so
        // the current student's tile keeps the colour its shadow params already have.
        int borderPx = DeviceUtil.dip2px(1);
        if (item.getId().equals(myself.getId())){
            ll_container.getShadowParams().boxBorderThickness=borderPx;
        }else {
            ll_container.getShadowParams().boxBorderThickness=borderPx;
            ll_container.getShadowParams().boxBorderColor=0xFFDDDDDD;
        }
        // Requests a redraw because changing the shadow params does not redraw the tile on its
        // own.
        ll_container.postInvalidate();
        // The current student's own submission on this board, or null if there is none.
        ShowBoardItemBean commit = showBoardBean.getCommitItemByStudentId(String.valueOf(SocketClient.getInstance().getStudentInfo().getId()));
        // When the board does not allow viewing before committing and the current student has not
        // committed, no content is shown. Every tile shows the uncommitted layout, and only
        // students with a non-empty URL get the status tag.
        if(!showBoardBean.isViewBeforeCommit()&&commit==null){
            if (showBoardItemBean!=null){
                String url;
                if (!TextUtils.isEmpty(showBoardItemBean.getMarkFileUrl())){
                    url=showBoardItemBean.getMarkFileUrl();
                }else {
                    url=showBoardItemBean.getFileUrl();
                }
                if (!TextUtils.isEmpty(url)){
                    tv_item_fragment_static_show_list_tag.setVisibility(VISIBLE);
                    tv_item_fragment_static_show_list_tag.setText("已提交");
                    rl_commit.setVisibility(View.GONE);
                    ll_uncommit.setVisibility(VISIBLE);
                }else {
                    rl_commit.setVisibility(View.GONE);
                    ll_uncommit.setVisibility(VISIBLE);
                }

            }else {
                rl_commit.setVisibility(View.GONE);
                ll_uncommit.setVisibility(VISIBLE);
            }
        }else {
            // From here content is visible. A tile with a submission hides the disconnect marker
            // even for an offline student.
            if (showBoardItemBean!=null){
                iv_adapter_show_list_item_disconnect.setVisibility(GONE);
                rl_commit.setVisibility(VISIBLE);
                ll_uncommit.setVisibility(View.GONE);
                final String url;
                // A marked-up file takes precedence over the originally submitted file.
                if (!TextUtils.isEmpty(showBoardItemBean.getMarkFileUrl())){
                    url=showBoardItemBean.getMarkFileUrl();
                }else {
                    url=showBoardItemBean.getFileUrl();
                }
                // Images load through Glide with an error placeholder and the submission's stored
                // rotation; tapping opens the full display activity for this board and student.
                if (FileUtil.isImage(url)){
                    iv.setBackgroundColor(Color.TRANSPARENT);
                    Glide.with(App.getInstance()).load(url).error(R.mipmap.img_picture_load_error).into(iv);
                    iv.getContentRotate().setAngle(showBoardItemBean.getFileRotate());
                    iv_adapter_show_list_item_play.setVisibility(GONE);
                    iv.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            getContext().startActivity(new Intent(getContext(), StaticShowDisplayActivity.class).putExtras(StaticShowDisplayActivity.initParam(showBoardItemBeanMap.get(String.valueOf(item.getId())).getBoardId(), studentListResults.get(i).getId(),1, SocketClient.getInstance().getAllStudents(),!sortAsDefault)));
                        }
                    });
                }else {
                    // Non-image files are treated as audio: rotation and image are cleared, a play
                    // icon is shown, and a tap opens the fragment's audio dialog with the URL.
                    iv.getContentRotate().setAngle(0);
                    iv.setBackgroundResource(R.mipmap.bg_audio_play);
                    iv.setImageDrawable(null);
                    iv_adapter_show_list_item_play.setVisibility(VISIBLE);
                    iv.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            baseFragment.showAudioDialog(url);
                        }
                    });
                }
                // The like view starts hidden and shows the like count. Its tag records whether
                // the current student has liked the item, starting as false.
                tv_item_fragment_static_show_list_like.setVisibility(View.INVISIBLE);
                tv_item_fragment_static_show_list_like.setText(showBoardItemBean.countLikes()+"");
                tv_item_fragment_static_show_list_like.setTag(R.id.tv_item_fragment_static_show_list_like,false);
                if (showBoardBean.isLikeAble()){
                    tv_item_fragment_static_show_list_like.setVisibility(View.VISIBLE);

                    tv_item_fragment_static_show_list_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_like,0,0,0);

                    // The first like entry from the current student with isLike set switches to
                    // the liked icon and sets the tag to true.
                    for (ShowBoardItemBean.LikeBean like:showBoardItemBean.getLikeList()){
                        if (!TextUtils.isEmpty(like.getStudentId())&&like.getStudentId().equals(SocketClient.getInstance().getStudentInfo().getId())){
                            if (like.isLike()){
                                tv_item_fragment_static_show_list_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_liked,0,0,0);
                                tv_item_fragment_static_show_list_like.setTag(R.id.tv_item_fragment_static_show_list_like,true);
                                break;
                            }
                        }
                    }

                }
                tv_item_fragment_static_show_list_like.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Disabled until the socket answers so a second toggle cannot be sent
                        // while the first is pending. The requested state is the inverse of the
                        // tag.
                        tv_item_fragment_static_show_list_like.setEnabled(false);
                        final boolean b = !(boolean) v.getTag(R.id.tv_item_fragment_static_show_list_like);
                        SocketApi.likeShow(showBoardBean.getShowId(), showBoardItemBean.getStudentId(), showBoardItemBean.getCommitId(), b, SocketClient.getInstance().getStudentInfo().getId(), new SocketCallBack<ShowBoardResponseSum.StudentShowBoardLikeResponse>() {
                            @Override
                            public void onSuccess(ShowBoardResponseSum.StudentShowBoardLikeResponse studentShowBoardLikeResponse) {
                                try {
                                    tv_item_fragment_static_show_list_like.setEnabled(true);
                                    // Only the tag is updated here; the icon and the count text
                                    // keep their bound values until the tile is bound again.
                                    tv_item_fragment_static_show_list_like.setTag(R.id.tv_item_fragment_static_show_list_like, b);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                // On failure the view is re-enabled and the tag keeps its old
                                // value, so the next tap requests the same state again.
                                tv_item_fragment_static_show_list_like.setEnabled(true);
                            }
                        });

                    }
                });
            }else {
                // With no submission the tile shows the uncommitted layout, and a no-op listener
                // replaces any click handler left from the tile's previous binding.
                iv.getContentRotate().setAngle(0);
                rl_commit.setVisibility(View.GONE);
                ll_uncommit.setVisibility(VISIBLE);
                iv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                    }
                });
            }
        }
    }
}
