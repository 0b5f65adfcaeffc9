/*
 * Shows a board of submitted work as a grid of team tiles, four columns by three rows, each tile
 * showing the work of that team's leader. setData copies head images and update times from the
 * full student list into the team members, builds a sorted member list per team id in stuMap, and
 * indexes show items by student id. It then calls initView, which either refills the existing
 * tiles in place or rebuilds the grid once layout has run. setupItem fills one tile: a status-only
 * view when the viewer must submit before seeing others' work, otherwise the leader's image or
 * audio with a like counter and click handlers. setData must run before the layout listener fires,
 * because tile building reads groupList and showBoardBean.
 */
package edu.jalnevan.student.fragment.show;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import edu.jalnevan.student.util.CompareUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.custom_view.ContentRotateAbleImageView;
import edu.jalnevan.view_lib.custom_view.ShadowRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;

public class ShowFragmentTeamChildView extends RelativeLayout {
    /**
     * Kept from init; LayoutInflater calls elsewhere use getContext() instead.
     */
    private Context context;
    /**
     * The grid that holds one tile per team. It is looked up once in findView, after the layout
     * has been inflated into this view.
     */
    private GridLayout rv_fragment_static_show_group;
    /**
     * Teams from the last setData call, held by reference. Tile i always shows groupList index i,
     * and setData changes its member items in place.
     */
    private ArrayList<TeamListResult> groupList = new ArrayList<>();
    /**
     * Maps team id to that team's members. It is cleared and rebuilt on every setData call and
     * sorted by update time or by name. setupItem removes the leader's entry when it draws a
     * leader tile.
     */
    private HashMap<String, ArrayList<TeamListResult.TeamListResultItem>> stuMap = new HashMap<>();

    /**
     * The board whose show items and flags (view before commit, like able) drive every tile.
     */
    private ShowBoardBean showBoardBean;
    /**
     * Show items keyed by student id. It is filled in setData and never cleared, so keys from
     * earlier calls stay unless they are overwritten.
     */
    private Map<String, ShowBoardItemBean> map = new HashMap<>();
    /**
     * The full student roster. It is used only to copy head image and update time into the team
     * members by id.
     */
    ArrayList<StudentListResult> allStuList = new ArrayList<>();
    /**
     * Host fragment that opens the audio dialog when a leader's file is not an image.
     */
    private BaseFragment baseFragment;
    /**
     * Chooses the member comparator (update time or name) and is passed on to the display
     * activity.
     */
    private boolean sortByTime = false;

    /**
     * The other two constructors delegate here, so inflation and view lookup happen exactly once
     * per instance.
     */
    public ShowFragmentTeamChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShowFragmentTeamChildView(Context context) {
        this(context, null);
    }

    public ShowFragmentTeamChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates with this view as root and attached, so the grid becomes a descendant that
        // findView can reach.
        LayoutInflater.from(context).inflate(R.layout.fragment_static_show_group, this);

        findView();
    }

    /**
     * Public entry point; no tile renders until this is called. It changes the given team items
     * and show items in place, then triggers the grid build.
     */
    public void setData(ShowBoardBean _showBoardBean, ArrayList<TeamListResult> _groupList,
                        ArrayList<StudentListResult> _stuList, boolean _sortByTime, BaseFragment _baseFragment) {
        groupList = _groupList;
        allStuList = _stuList;
        showBoardBean = _showBoardBean;
        sortByTime = _sortByTime;
        baseFragment = _baseFragment;
        stuMap.clear();

        // Nested scan costs teams × members × all students. When the same id appears twice in
        // allStuList, the later entry's image and time win.
        for (int i = 0; i < groupList.size(); i++) {//遍历组
            for (int j = 0; j < groupList.get(i).getTeamStudentList().size(); j++) {//遍历组内学生
                for (int k = 0; k < allStuList.size(); k++) {//遍历总人数
                    if (groupList.get(i).getTeamStudentList().get(j).getStudentId()
                            .equals(allStuList.get(k).getId())) {//如果分组学生id在总学生中存在
                        groupList.get(i).getTeamStudentList().get(j)
                                .setStudentImg(allStuList.get(k).getStudentHeadImage());
                        groupList.get(i).getTeamStudentList().get(j)
                                .setLastUpdateTime(allStuList.get(k).getUpdateTime());
                    }
                }
                // computeIfAbsent needs API 24. The else branch does the same check-then-put for
                // older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stuMap.computeIfAbsent(groupList.get(i).getTeamId(),
                            teamKey -> new ArrayList<>());//如果不存在这个组则创建
                } else {
                    if (stuMap.get(groupList.get(i).getTeamId()) == null) {
                        stuMap.put(groupList.get(i).getTeamId(), new ArrayList<>());//如果不存在这个组则创建
                    }
                }
                // The list for this team was created just above, so requireNonNull cannot throw
                // here.
                Objects.requireNonNull(stuMap.get(groupList.get(i).getTeamId()))
                        .add(groupList.get(i).getTeamStudentList().get(j));//将这个人放入该组
            }

            // A team with an empty member list never gets an entry, so this null check skips
            // sorting for it.
            if (stuMap.get(groupList.get(i).getTeamId()) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // List.sort needs API 24; Collections.sort gives the same ordering on older
                    // devices.
                    Objects.requireNonNull(stuMap.get(groupList.get(i).getTeamId()))
                            .sort(sortByTime ? new CompareUtil.SortTeamStudentByUpdateTime() :
                                    new CompareUtil.SortTeamStudentByName());
                } else {
                    Collections.sort(Objects.requireNonNull(stuMap.get(groupList.get(i).getTeamId())),
                            sortByTime ? new CompareUtil.SortTeamStudentByUpdateTime() :
                                    new CompareUtil.SortTeamStudentByName());
                }

            }
        }

        for (int i = 0; i < showBoardBean.getShowItemList().size(); i++) {
            // Lifts the file URL out of the nested file info so later code can read it directly.
            showBoardBean.getShowItemList().get(i).setFileUrl(showBoardBean.getShowItemList().get(i).getFileInfoBean().getFileUrl());
            // With several mark files only the last one counts; for example, three mark files take
            // index 2. A later mark URL then overrides the plain file for display.
            if (showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().size() > 0) {
                showBoardBean.getShowItemList().get(i).setMarkFileUrl(showBoardBean.getShowItemList().get(i)
                        .getMarkFileInfoBean().get(showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().size() - 1).getFileUrl());
            }
            // A student with several items keeps only the last one in the map.
            map.put(showBoardBean.getShowItemList().get(i).getStudentId(), showBoardBean.getShowItemList().get(i));
        }
        initView();
    }

    private void findView() {
        rv_fragment_static_show_group = findViewById(R.id.rv_fragment_static_show_group);
    }

    private void initView() {
        // Reuse path: when the grid already has exactly one child per team, each tile is refilled
        // without inflating again. Any other count, including a first call with zero children,
        // takes the rebuild path.
        if (rv_fragment_static_show_group.getChildCount() == groupList.size()) {
            for (int i = 0; i < groupList.size(); i++) {
                View view = rv_fragment_static_show_group.getChildAt(i);
                setupItem(view, i);
            }
        } else {
            rv_fragment_static_show_group.removeAllViews();
            // The three rows and four columns match the divisors used for tile height and width in
            // the layout listener.
            rv_fragment_static_show_group.setRowCount(3);
            rv_fragment_static_show_group.setColumnCount(4);
            // Tiles are sized as fractions of the grid, so they can only be built after a layout
            // pass has measured it.
            ViewTreeObserver vto = rv_fragment_static_show_group.getViewTreeObserver();
            // Removing before adding stops the same listener being registered twice if initView
            // runs again before layout.
            vto.removeOnGlobalLayoutListener(this.globalLayoutListener);
            vto.addOnGlobalLayoutListener(this.globalLayoutListener);
        }
    }

    /**
     * Fills the tile for groupList[position]. It is used on both fresh and reused views, so each
     * branch sets the visibility of every child it depends on.
     */
    private void setupItem(View view, final int position) {

        ShadowRelativeLayout srl_item_fragment_static_show_group_9 = view.findViewById(R.id.srl_item_fragment_static_show_group_9);
        ImageView iv_item_fragment_static_show_group_delegate_uncommit = view.findViewById(R.id.iv_item_fragment_static_show_group_delegate_uncommit);
        TextView tv_item_fragment_static_show_group_9_tag = view.findViewById(R.id.tv_item_fragment_static_show_group_9_tag);
        ImageView iv_item_fragment_static_show_group_9_play = view.findViewById(R.id.iv_item_fragment_static_show_group_9_play);
        ImageView ivItemFragmentStaticShowGroupDelegatePortrait = view.findViewById(R.id.iv_item_fragment_static_show_group_delegate_portrait);
        TextView tvItemFragmentStaticShowGroupDelegatePortrait = view.findViewById(R.id.tv_item_fragment_static_show_group_delegate_portrait);
        ContentRotateAbleImageView ivItemFragmentStaticShowGroupDelegate = view.findViewById(R.id.iv_item_fragment_static_show_group_delegate);
        TextView tvItemFragmentStaticShowGroupDelegate = view.findViewById(R.id.tv_item_fragment_static_show_group_delegate);
        TextView tvItemFragmentStaticShowGroupName = view.findViewById(R.id.tv_item_fragment_static_show_group_name);
        TextView tv_item_fragment_static_show_group_like = view.findViewById(R.id.tv_item_fragment_static_show_group_like);
        LinearLayout layout = view.findViewById(R.id.ll_item_fragment_static_show_group_9);
        // Resets the background and hides the like label. The label is shown again only when likes
        // are allowed and the leader has a file.
        srl_item_fragment_static_show_group_9.setBackgroundColor(Color.WHITE);
        tv_item_fragment_static_show_group_like.setVisibility(View.INVISIBLE);

        // Collects this team's show items by matching member ids against the whole board. It also
        // stamps the member's name and file URLs onto each matched item.
        ArrayList<ShowBoardItemBean> tempShowList = new ArrayList<>();
        for (TeamListResult.TeamListResultItem stuBean : groupList.get(position).getTeamStudentList()) {
            for (ShowBoardItemBean showBean : showBoardBean.getShowItemList()) {
                if (stuBean.getStudentId().equals(showBean.getStudentId())) {
                    showBean.setStudentName(stuBean.getStudentName());
                    showBean.setFileUrl(showBean.getFileInfoBean().getFileUrl());
                    if (showBean.getMarkFileInfoBean().size() > 0) {
                        showBean.setMarkFileUrl(showBean.getMarkFileInfoBean().get(showBean.getMarkFileInfoBean().size() - 1).getFileUrl());
                    }
                    tempShowList.add(showBean);
                }
            }
        }

        // Sorts by update time, so the leader picked below is the first leader item in that order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempShowList.sort(new CompareUtil.SortBoardStudentByUpdateTime());
        } else {
            Collections.sort(tempShowList, new CompareUtil.SortBoardStudentByUpdateTime());
        }
        String filePath = "";
        ShowBoardItemBean leaderStu = null;
        // Takes the first item flagged as leader and stops there. The marked file is used when one
        // exists, otherwise the original file. If no leader item exists, filePath stays empty and
        // leaderStu stays null, and every later branch checks both.
        for (int i = 0; i < tempShowList.size(); i++) {
            if (tempShowList.get(i).isLeader()) {
                if (TextUtils.isEmpty(tempShowList.get(i).getMarkFileUrl())) {
                    filePath = tempShowList.get(i).getFileUrl();
                } else {
                    filePath = tempShowList.get(i).getMarkFileUrl();
                }
                leaderStu = tempShowList.get(i);
                break;
            }
        }
        // Finds the viewing student's own submission, using the id of the student the socket
        // client is logged in as.
        ShowBoardItemBean commit = showBoardBean.getCommitItemByStudentId(String.valueOf(SocketClient
                .getInstance().getStudentInfo().getId()));
        // The board hides others' work until the viewer submits, and this viewer has not. The tile
        // therefore shows only a status, never the content.
        if (!showBoardBean.isViewBeforeCommit() && commit == null) {
            tv_item_fragment_static_show_group_9_tag.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_group_like.setVisibility(View.INVISIBLE);
            iv_item_fragment_static_show_group_9_play.setVisibility(View.GONE);
            tvItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
            tvItemFragmentStaticShowGroupName.setVisibility(View.INVISIBLE);
            iv_item_fragment_static_show_group_delegate_uncommit.setVisibility(View.GONE);
            // The leader has a file: the portrait area is shown with a white "已提交" tag instead of
            // the work itself.
            if (!TextUtils.isEmpty(filePath) && leaderStu != null) {
                ivItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.VISIBLE);
                tvItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.VISIBLE);
                tvItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
                ivItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
                tv_item_fragment_static_show_group_9_tag.setText("已提交");
                tv_item_fragment_static_show_group_9_tag.setBackgroundResource(R.drawable
                        .bg_item_fragment_static_show_tag_bottom_left);
                tv_item_fragment_static_show_group_9_tag.setTextColor(Color.WHITE);

                // A named team other than "未分组" is labelled by its index plus "组"; for example,
                // index 3 gives "3组 " followed by the leader's name. Otherwise the raw team name
                // is used.
                if (!TextUtils.isEmpty(groupList.get(position).getTeamName()) &&
                        !groupList.get(position).getTeamName().equals("未分组")) {
                    tvItemFragmentStaticShowGroupDelegatePortrait.setText(groupList.get(position).getIndex() + "组"
                            + " " + leaderStu.getStudentName());
                } else {
                    tvItemFragmentStaticShowGroupDelegatePortrait.setText(groupList.get(position).getTeamName()
                            + " " + leaderStu.getStudentName());
                }
            } else {
                // No leader submission: the tile shows the uncommitted placeholder and a blue tag
                // with the team label.
                ivItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.INVISIBLE);
                tvItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.INVISIBLE);
                tvItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
                ivItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
                iv_item_fragment_static_show_group_delegate_uncommit.setVisibility(View.VISIBLE);


                if (!TextUtils.isEmpty(groupList.get(position).getTeamName()) &&
                        !groupList.get(position).getTeamName().equals("未分组")) {
                    tv_item_fragment_static_show_group_9_tag.setText(groupList.get(position).getIndex()
                            + "组");
                } else {
                    tv_item_fragment_static_show_group_9_tag.setText(groupList.get(position).getTeamName());
                }

                tv_item_fragment_static_show_group_9_tag.setBackgroundResource(R.drawable
                        .bg_item_fragment_static_show_tag_bottom_left_uncommit);
                tv_item_fragment_static_show_group_9_tag.setTextColor(getResources().getColor(R.color.main_color_blue));
            }
        } else {
            // Content is viewable in this branch, so the status tag is hidden and the leader's
            // work is shown.
            ivItemFragmentStaticShowGroupDelegate.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv_item_fragment_static_show_group_delegate_uncommit.setVisibility(View.GONE);
            tv_item_fragment_static_show_group_9_tag.setVisibility(View.GONE);
            tv_item_fragment_static_show_group_like.setVisibility(View.INVISIBLE);
            // The like state is stored in a tag keyed by the label's own id and starts as false.
            // The leader item goes under a second key. The listener reads both at click time, so a
            // reused tile acts on its latest data rather than on captured values.
            tv_item_fragment_static_show_group_like.setTag(R.id.tv_item_fragment_static_show_group_like, false);
            tv_item_fragment_static_show_group_like.setTag(R.id.iv_item_fragment_static_show_group_delegate_portrait, leaderStu);
            tv_item_fragment_static_show_group_like.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    // Flips the stored state: a stored true sends an unlike, a stored false sends
                    // a like.
                    boolean isLike = !(Boolean) v.getTag(R.id.tv_item_fragment_static_show_group_like);
                    ShowBoardItemBean leader = (ShowBoardItemBean) v.getTag(R.id.iv_item_fragment_static_show_group_delegate_portrait);
                    if (leader == null) {
                        return;
                    }
                    // The label stays disabled until the socket call answers, so each tile has one
                    // request at a time. The tag changes only on success, so a failed call keeps
                    // the old state.
                    tv_item_fragment_static_show_group_like.setEnabled(false);
                    SocketApi.likeShow(showBoardBean.getShowId(), leader.getStudentId(), leader.getCommitId(), isLike,
                            "" + SocketClient.getInstance().getStudentInfo().getId(),
                            new SocketCallBack<ShowBoardResponseSum.StudentShowBoardLikeResponse>() {
                                @Override
                                public void onSuccess(ShowBoardResponseSum.StudentShowBoardLikeResponse studentShowBoardLikeResponse) {
                                    try {
                                        tv_item_fragment_static_show_group_like.setEnabled(true);
                                        tv_item_fragment_static_show_group_like.setTag(R.id.tv_item_fragment_static_show_group_like, isLike);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    tv_item_fragment_static_show_group_like.setEnabled(true);
                                }
                            });

                }
            });

            // The leader has a file to show.
            if (!TextUtils.isEmpty(filePath) && leaderStu != null) {

                // Removes the first member whose id matches the leader. The break right after
                // remove ends the loop before the iterator moves on, which avoids a
                // ConcurrentModificationException.
                for (TeamListResult.TeamListResultItem bean : Objects.requireNonNull(stuMap.get(groupList.get(position).getTeamId()))) {
                    if (bean.getStudentId().equals(leaderStu.getStudentId())) {
                        Objects.requireNonNull(stuMap.get(groupList.get(position).getTeamId())).remove(bean);
                        break;
                    }
                }


                ivItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.INVISIBLE);
                tvItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.INVISIBLE);
                ivItemFragmentStaticShowGroupDelegate.setVisibility(View.VISIBLE);
                tvItemFragmentStaticShowGroupDelegate.setVisibility(View.VISIBLE);

                // Image files load through Glide and are rotated by the leader's stored angle. Any
                // other file type is treated as audio.
                if (FileUtil.isImage(filePath)) {
                    ivItemFragmentStaticShowGroupDelegate.setBackgroundColor(Color.TRANSPARENT);
                    iv_item_fragment_static_show_group_9_play.setVisibility(View.GONE);
                    Glide.with(App.getInstance()).load(filePath).
                            error(R.mipmap.img_picture_load_error).into(ivItemFragmentStaticShowGroupDelegate);
                    ivItemFragmentStaticShowGroupDelegate.getContentRotate()
                            .setAngle(leaderStu.getFileRotate());

                    // The path and leader are stored as tags so a click uses the values from the
                    // most recent setupItem call on this view.
                    ivItemFragmentStaticShowGroupDelegate.setTag(R.id.iv_item_fragment_static_show_group_delegate, filePath);
                    ivItemFragmentStaticShowGroupDelegate.setTag(R.id.iv_item_fragment_static_show_group_delegate_portrait, leaderStu);
                    ivItemFragmentStaticShowGroupDelegate.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            String path = (String) v.getTag(R.id.iv_item_fragment_static_show_group_delegate);
                            ShowBoardItemBean leader = (ShowBoardItemBean) v.getTag(R.id.iv_item_fragment_static_show_group_delegate_portrait);
                            if (leader == null) {
                                return;
                            }
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            // tempShowList is the list captured when this listener was created,
                            // not a fresh one.
                            if (tempShowList.size() > 0 && leader.isLeader() && !TextUtils.isEmpty(path)) {
                                ArrayList<String> tempStuList = new ArrayList<>();
                                // Gathers the member ids of every team whose id equals this tile's
                                // team id.
                                for (int i = 0; i < groupList.size(); i++) {
                                    if (groupList.get(position).getTeamId().equals(groupList.get(i).getTeamId())) {
                                        for (TeamListResult.TeamListResultItem teamStu : groupList.get(i).getTeamStudentList()) {
                                            tempStuList.add(teamStu.getStudentId());
                                        }
                                    }
                                }
                                ArrayList<StudentListResult> teamStuList = new ArrayList<>();
                                // Keeps the socket client's students, in that list's order, whose
                                // ids belong to the team. The result is the roster handed to the
                                // display.
                                for (StudentListResult stu : SocketClient.getInstance().getAllStudents()) {
                                    if (tempStuList.contains(stu.getId())) {
                                        teamStuList.add(stu);
                                    }
                                }
                                // Opens the display activity for the leader's board and student at
                                // position 0, with the team roster and the sort choice.
                                getContext().
                                        startActivity(new Intent(getContext(), StaticShowDisplayActivity.class).
                                                putExtras(StaticShowDisplayActivity.initParam(leader.getBoardId(),
                                                        leader.getStudentId(), 0,
                                                        teamStuList, sortByTime)));
                            }
                        }
                    });
                } else {
                    // For non-images, the angle is reset and the image is cleared so a reused tile
                    // shows no old picture. The audio background and play icon are shown instead.
                    ivItemFragmentStaticShowGroupDelegate.getContentRotate().setAngle(0);
                    ivItemFragmentStaticShowGroupDelegate.setBackgroundResource(R.mipmap.bg_audio_play);
                    ivItemFragmentStaticShowGroupDelegate.setImageDrawable(null);
                    iv_item_fragment_static_show_group_9_play.setVisibility(View.VISIBLE);
                    ivItemFragmentStaticShowGroupDelegate.setTag(R.id.iv_item_fragment_static_show_group_delegate, filePath);
                    ivItemFragmentStaticShowGroupDelegate.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            String path = (String) v.getTag(R.id.iv_item_fragment_static_show_group_delegate);
                            // Audio playback is handed to the fragment supplied in setData.
                            baseFragment.showAudioDialog(path);
                        }
                    });
                }

                // Uses the same team labelling rule as the portrait text in the hidden branch.
                if (!TextUtils.isEmpty(groupList.get(position).getTeamName()) &&
                        !groupList.get(position).getTeamName().equals("未分组")) {
                    tvItemFragmentStaticShowGroupDelegate.setText(groupList.get(position).getIndex() + "组" + " " +
                            leaderStu.getStudentName());
                } else {
                    tvItemFragmentStaticShowGroupDelegate.setText(groupList.get(position).getTeamName() + " " +
                            leaderStu.getStudentName());
                }
                // The count is set even when likes are off, but the label then stays invisible.
                tv_item_fragment_static_show_group_like.setText("" + leaderStu.countLikes());//点赞数
                if (showBoardBean.isLikeAble()) {
                    tv_item_fragment_static_show_group_like.setVisibility(View.VISIBLE);
                    // The icon starts as not liked. It switches to liked, and the tag to true,
                    // only when the viewer's id has a like entry that is marked liked.
                    tv_item_fragment_static_show_group_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_like, 0, 0, 0);
                    for (ShowBoardItemBean.LikeBean like : leaderStu.getLikeList()) {
                        if (!TextUtils.isEmpty(like.getStudentId()) && like.getStudentId().equals("" + SocketClient.getInstance().getStudentInfo().getId())
                                && like.isLike()) {
                            tv_item_fragment_static_show_group_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_liked, 0, 0, 0);
                            tv_item_fragment_static_show_group_like.setTag(R.id.tv_item_fragment_static_show_group_like, true);
                            break;
                        }
                    }
                }
            } else {
                // Viewable board but no leader submission: the angle is reset and the uncommitted
                // placeholder and team tag are shown.
                ivItemFragmentStaticShowGroupDelegate.getContentRotate().setAngle(0);
                ivItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.INVISIBLE);
                tvItemFragmentStaticShowGroupDelegatePortrait.setVisibility(View.INVISIBLE);
                tvItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
                ivItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
                iv_item_fragment_static_show_group_delegate_uncommit.setVisibility(View.VISIBLE);
                tv_item_fragment_static_show_group_9_tag.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(groupList.get(position).getTeamName()) &&
                        !groupList.get(position).getTeamName().equals("未分组")) {
                    tv_item_fragment_static_show_group_9_tag.setText(groupList.get(position).getIndex()
                            + "组");
                } else {
                    tv_item_fragment_static_show_group_9_tag.setText(groupList.get(position).getTeamName());
                }

                tv_item_fragment_static_show_group_9_tag.setBackgroundResource(R.drawable
                        .bg_item_fragment_static_show_tag_bottom_left_uncommit);
                tv_item_fragment_static_show_group_9_tag.setTextColor(getResources().getColor(R.color.main_color_blue));
            }
        }
    }

    /**
     * Builds every tile once the grid has a measured size.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            long start = SystemClock.uptimeMillis();
            // The listener removes itself first so the layouts caused by the addView calls below
            // do not run it again.
            rv_fragment_static_show_group.getViewTreeObserver().removeOnGlobalLayoutListener(this);//移除监听
            int h = rv_fragment_static_show_group.getHeight();
            int w = rv_fragment_static_show_group.getWidth();
            for (int i = 0; i < groupList.size(); i++) {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_static_show_group_9, null, false);

                // Places tiles row by row: i / 4 is the row and i % 4 the column. For example,
                // team 5 goes to row 1, column 1.
                GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
                GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                // Each cell gets a quarter of the grid's width and a third of its height; a
                // 1200×900 grid gives 300×300 tiles.
                params.width = rv_fragment_static_show_group.getWidth() / 4;
                params.height = rv_fragment_static_show_group.getHeight() / 3;
                // The tile is filled before it is added, so it appears with its content already
                // set.
                setupItem(view, i);
                rv_fragment_static_show_group.addView(view, params);
            }
            // Logs the build time in seconds: the uptime difference in milliseconds divided by
            // 1000.
            Log.d("TIME_COUNT", hashCode() + "@ShowFragmentTeamChildView#"
                    + "onGlobalLayout: " + (float) (SystemClock.uptimeMillis() - start) / 1000F);
        }
    };
}
