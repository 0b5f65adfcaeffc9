/*
 * Shows the student works of one show board as a vertical list of image thumbnails beside a
 * whiteboard that holds the selected work as its background. Board and team data come from the
 * SocketClient singleton. setupDisplayData filters the board's items into stuDataList: one latest
 * leader work per team in mode 0, otherwise every work per listed student, keeping images only and
 * optionally sorting by creation time. Both the list adapter and setupData read that list, and
 * setupData picks its entry by selectStuId. A Handler registered with SocketClient in onCreate and
 * removed in onDestroy rebuilds the list or reloads the whiteboard when board, rotation or
 * deletion messages arrive. Buttons like a work, collect a whiteboard crop locally, or, when
 * SocketClient reports isMonitor, pass the crop to SocketClient.addFileToCollection.
 */
package edu.jalnevan.student.fragment.show;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.TeamListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.db.FileTable;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.manager.download.DownloadUtil;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.view_lib.custom_view.ContentRotateAbleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.ShowBoardDeleteBoard;
import the.flash.protocol.command.broad.ShowBoardStopReceiveBoard;
import the.flash.protocol.command.broad.TeacherDeleteShowCommitBoard;
import the.flash.protocol.command.broad.other.ImgRotateBoard;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;

/**
 * Expects an Intent carrying the Bundle built by initParam, since getParam reads only those keys
 * and boardId drives every board lookup.
 */
public class StaticShowDisplayActivity extends BaseActivity {
    private TextView tvActivityStaticShowMarkTopTitle;
    private ImageView ivActivityStaticShowMarkTopClose;
    private WhiteBoard wbActivityStaticShowMark;
    private TextView tvActivityStaticShowMarkName;
    private RecyclerView rvActivityStaticShowMark;
    /**
     * Roster passed in the Intent. It supplies display names by id and, outside team mode, the
     * order in which works are listed. getParam replaces it as a whole.
     */
    private ArrayList<StudentListResult>stuList = new ArrayList<>();
    private String boardId;
    private String selectStuId;
    /**
     * When true, stuDataList is sorted by file creation time, oldest first, after every rebuild.
     */
    private boolean sortByTime = false;
    /**
     * 0 selects team mode, which shows one leader work per team. Any other value lists works per
     * student, and getParam defaults it to 1 when the extra is missing.
     */
    private int showMode;
    /**
     * Final and refilled in place with clear and add, so the adapter, which reads this field
     * directly, sees each rebuild without being handed a new list.
     */
    private final ArrayList<ShowBoardItemBean> stuDataList = new ArrayList<ShowBoardItemBean>();
    /**
     * The board whose showId equals boardId, reassigned on each rebuild. The like button reads its
     * showId and its isLikeAble flag.
     */
    ShowBoardBean showBoardBean;
    //消息监听
    private Handler dataHandler;
    /**
     * Toggles local collection of the whiteboard crop. setupData sets its icon from the collected
     * state of the selected work's file.
     */
    private TextView tv_item_activity_static_show_mark_add_collection;
    /**
     * Visible only when SocketClient reports isMonitor. It sends the whiteboard crop through
     * SocketClient.addFileToCollection.
     */
    private TextView tv_item_activity_static_show_mark_add_prime;
    /**
     * Turns the whiteboard background by 90 degrees per tap.
     */
    private TextView tv_item_activity_static_show_mark_orientation;
    /**
     * Recreated by initView and by the reconnect/update branch of the handler. The rotate branch
     * calls notifyItemChanged on it.
     */
    private MyAdapter myAdapter;
    /**
     * Teams from SocketClient with 1-based indexes written by setupDisplayData. They are used to
     * choose team leaders and to prefix labels with the team number.
     */
    private ArrayList<TeamListResult>teamList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_show_mark);
        // The Handler is built on the main thread in onCreate, so each message SocketClient sends
        // to it is handled there and may touch views. Most branches act only when the message
        // concerns this boardId.
        dataHandler = new Handler(msg -> {
            // The whole board was removed, so the screen closes.
            if (msg.what == SocketClient.SHOW_BOARD_DELETE) {
                ShowBoardDeleteBoard showBoardDeleteBoard = (ShowBoardDeleteBoard) msg.obj;
                if (showBoardDeleteBoard.getBoardId().equals(boardId)) {
                    finish();
                }
            } else if (msg.what == SocketClient.SHOW_BOARD_STOP_RECEIVE) {
                ShowBoardStopReceiveBoard stopBean = (ShowBoardStopReceiveBoard) msg.obj;
                if (stopBean.getBoardId().equals(boardId)) {
                    // Only marks the board as no longer receiving. The list and the whiteboard
                    // stay as they are.
                    showBoardBean.setReceiving(false);
                }
            } else if (msg.what == SocketClient.STUDENT_RECONNECT || msg.what == SocketClient.SHOW_BOARD_UPDATE_STATE) {
                final List<ShowBoardBean> boardBeans = SocketClient.getInstance().getShowBoardList();
                for (int index = 0; index < boardBeans.size(); index++) {
                    if (boardId.equals(boardBeans.get(index).getShowId())) {
                        showBoardBean = boardBeans.get(index);
                        stuDataList.clear();
                        if (showMode==0) {
                            List<ShowBoardItemBean> tempList = showBoardBean.getShowItemList();
                            // Same leader selection as in setupDisplayData, using the teamList
                            // loaded there.
                            for (int k = 0; k < teamList.size(); k++) {
                                ShowBoardItemBean tempBean = null;
                                for (int j = 0; j < teamList.get(k).getTeamStudentList().size(); j++) {
                                    for (int i = 0; i < tempList.size(); i++) {
                                        if (tempList.get(i).isLeader() && tempList.get(i).getStudentId().equals(teamList.get(k).getTeamStudentList().get(j).getStudentId())) {
                                            if (tempBean == null) {
                                                tempBean = tempList.get(i);
                                            } else {
                                                // On equal createTime the > test fails, so the item
                                                // found later replaces the kept one.
                                                tempBean = tempBean.getFileInfoBean().getCreateTime() > tempList.get(i).getFileInfoBean().getCreateTime() ? tempBean : tempList.get(i);
                                            }
                                        }
                                    }
                                }
                                if (tempBean != null) {
                                    tempBean.setFileUrl(tempBean.getFileInfoBean().getFileUrl());
                                    if (tempBean.getMarkFileInfoBean().size() > 0)
                                        tempBean.setMarkFileUrl(tempBean.getMarkFileInfoBean().get(tempBean.getMarkFileInfoBean().size() - 1).getFileUrl());
                                    for (int m = 0; m < stuList.size(); m++) {
                                        if (tempBean.getStudentId().equals(stuList.get(m).getId())) {
                                            tempBean.setStudentName(stuList.get(m).getName());
                                        }
                                    }
                                    String url;
                                    if (TextUtils.isEmpty(tempBean.getMarkFileUrl())) {
                                        url = tempBean.getFileUrl();
                                    } else {
                                        url = tempBean.getMarkFileUrl();
                                    }
                                    if (FileUtil.isImage(url))
                                        stuDataList.add(tempBean);
                                }
                            }
                        } else {
                            for (int k = 0; k < stuList.size(); k++) {
                                for (int i = 0; i < showBoardBean.getShowItemList().size(); i++) {
                                    if (showBoardBean.getShowItemList().get(i).getStudentId().equals(stuList.get(k).getId())) {
                                        showBoardBean.getShowItemList().get(i).setFileUrl(showBoardBean.getShowItemList().get(i).getFileInfoBean().getFileUrl());
                                        if (showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().size() > 0)
                                            showBoardBean.getShowItemList().get(i).setMarkFileUrl(showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().get(showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().size() - 1).getFileUrl());
                                        showBoardBean.getShowItemList().get(i).setStudentName(stuList.get(k).getName());
                                        String url;
                                        if (TextUtils.isEmpty(showBoardBean.getShowItemList().get(i).getMarkFileUrl())) {
                                            url = showBoardBean.getShowItemList().get(i).getFileUrl();
                                        } else {
                                            url = showBoardBean.getShowItemList().get(i).getMarkFileUrl();
                                        }
                                        if (FileUtil.isImage(url))
                                            stuDataList.add(showBoardBean.getShowItemList().get(i));
                                    }
                                }
                            }
                        }
                        // Same oldest-first ordering as in setupDisplayData.
                        if (sortByTime){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                stuDataList.sort((a, b) -> {
                                    if (a.getFileInfoBean().getCreateTime() == b.getFileInfoBean().getCreateTime()) {
                                        return 0;
                                    } else if (a.getFileInfoBean().getCreateTime() - b.getFileInfoBean().getCreateTime() > 0) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                });
                            } else {
                                Collections.sort(stuDataList,(a, b) -> {
                                    if (a.getFileInfoBean().getCreateTime() == b.getFileInfoBean().getCreateTime()) {
                                        return 0;
                                    } else if (a.getFileInfoBean().getCreateTime() - b.getFileInfoBean().getCreateTime() > 0) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                });
                            }
                        }
                        // setupData reloads the whiteboard for selectStuId, and the new adapter
                        // makes the list show the rebuilt data. This branch does not call
                        // initView.
                        setupData();
                        myAdapter = new MyAdapter();
                        rvActivityStaticShowMark.setAdapter(myAdapter);
                        // Only the first board with a matching showId is used.
                        break;
                    }
                }
            } else if (msg.what == SocketClient.ROTATE_IMG) {
                // A rotation applies only for type 1 and this board. The first entry with the
                // message's studentId is updated, then its row is redrawn. The whiteboard is
                // reloaded only when that student is the selected one, so it picks up the new
                // angle.
                ImgRotateBoard rotate = (ImgRotateBoard) msg.obj;
                if (rotate.type==1&&rotate.getShowBoardId().equals(boardId)){
                    for (int i = 0; i < this.stuDataList.size(); i++) {
                        if(this.stuDataList.get(i).getStudentId().equals(rotate.studentId)){
                            // The last mark file is rotated if its uuid equals the message's file
                            // id. Otherwise the original file is rotated if its uuid matches. When
                            // neither matches, nothing changes but the row is still redrawn.
                            if(this.stuDataList.get(i).getMarkFileInfoBean().size()>0&&this.stuDataList.get(i).getMarkFileInfoBean().get(this.stuDataList.get(i).getMarkFileInfoBean().size()-1).getUuid().equals(rotate.getFileId())){
                                this.stuDataList.get(i).getMarkFileInfoBean().get(this.stuDataList.get(i).getMarkFileInfoBean().size()-1).setRotate(rotate.getRotate());
                            }else{
                                if (this.stuDataList.get(i).getFileInfoBean().getUuid().equals(rotate.getFileId())) {
                                    this.stuDataList.get(i).getFileInfoBean().setRotate(rotate.rotate);
                                }
                            }
                            this.myAdapter.notifyItemChanged(i);
                            if(rotate.getStudentId().equals(selectStuId)){
                                setupData();
                            }
                            break;
                        }
                    }
                }
            }else if (msg.what == SocketClient.TEACHER_DELETE_SHOW_COMMIT) {
                // A teacher removed a work from this board. When it is the selected student's,
                // selection moves to a neighbour in the current list before the rebuild, so the
                // whiteboard shows another work.
                TeacherDeleteShowCommitBoard deleteBoard = (TeacherDeleteShowCommitBoard) msg.obj;
                if (deleteBoard.getBoardId().equals(boardId)&&deleteBoard.getStudentId().equals(selectStuId)){
                    int lastSutIndex = 0;
                    for (int i = 0; i < stuDataList.size(); i++) {
                        if(stuDataList.get(i).getStudentId().equals(selectStuId)){
                            lastSutIndex = i;
                            break;
                        }
                    }
                    // Picks a neighbour of the deleted entry. With four entries and the selection
                    // at index 1, index 2 is chosen. At the last index 3, the previous index 2 is
                    // chosen. At index 1 of two entries neither test passes and index 0 is chosen.
                    // If the student is not found, lastSutIndex stays 0 and index 1 is chosen when
                    // the list has one.
                    if (lastSutIndex < stuDataList.size() - 1){
                        selectStuId = stuDataList.get(lastSutIndex + 1).getStudentId();
                    } else if (lastSutIndex > 1 && lastSutIndex - 1 < stuDataList.size()){
                        selectStuId = stuDataList.get(lastSutIndex - 1).getStudentId();
                    }else {
                        selectStuId = stuDataList.get(0).getStudentId();
                    }
                }
                // The rebuild runs for every teacher-delete message, whether or not it concerns
                // this board.
                setupDisplayData();
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        });
        // SocketClient may now deliver messages to this screen. onDestroy unregisters the handler
        // again.
        SocketClient.getInstance().regHandler(dataHandler);
        // Order matters: findView must come before setupDisplayData, whose initView call uses the
        // views. getParam must also come first, because boardId, selectStuId and showMode drive
        // the rebuild.
        findView();
        getParam();
        setupDisplayData();
    }

    /**
     * Reloads teams and this board from SocketClient, rebuilds stuDataList for the current
     * showMode and sortByTime, then calls initView to wire the buttons and a fresh adapter. Called
     * on creation and after teacher-delete messages.
     */
    private void setupDisplayData(){
        teamList = SocketClient.getInstance().getAllTeams();
        for (int i = 0; i < teamList.size(); i++) {
            // The index is 1-based and feeds the row labels. The first team gets 1 and is shown as
            // "1组 " followed by the student's name.
            teamList.get(i).setIndex(i + 1);
        }
        final List<ShowBoardBean> boardBeans = SocketClient.getInstance().getShowBoardList();
        for (int index = 0; index < boardBeans.size(); index++) {
            if (boardId.equals(boardBeans.get(index).getShowId())) {
                showBoardBean = boardBeans.get(index);
                // An empty board tells the user there are no works left and asks the screen to
                // close.
                if (showBoardBean.getShowItemList().size() <= 0){
                    toast("当前展示已经没有作品了");
                    finish();
                }
                stuDataList.clear();
                if (showMode==0) {
                    List<ShowBoardItemBean> tempList = showBoardBean.getShowItemList();
                    // Team mode: for each team, every team member is compared with every item.
                    // Among items flagged isLeader that belong to a member, the one with the
                    // greatest createTime is kept. For example, leader items with times 100 and
                    // 250 in one team leave the 250 item. A team without a leader item adds
                    // nothing.
                    for (int k = 0; k < teamList.size(); k++) {
                        ShowBoardItemBean tempBean = null;
                        for (int j = 0; j < teamList.get(k).getTeamStudentList().size(); j++) {
                            for (int i = 0; i < tempList.size(); i++) {
                                if (tempList.get(i).isLeader() && tempList.get(i).getStudentId().equals(teamList.get(k).getTeamStudentList().get(j).getStudentId())) {
                                    if (tempBean == null) {
                                        tempBean = tempList.get(i);
                                    } else {
                                        // On equal createTime the > test fails, so the item found
                                        // later wins.
                                        tempBean = tempBean.getFileInfoBean().getCreateTime() > tempList.get(i).getFileInfoBean().getCreateTime() ? tempBean : tempList.get(i);
                                    }
                                }
                            }
                        }
                        if (tempBean != null) {
                            tempBean.setFileUrl(tempBean.getFileInfoBean().getFileUrl());
                            // markFileUrl is taken from the last mark file, so the newest marked
                            // version is shown. With no mark files the field is left as it was.
                            if (tempBean.getMarkFileInfoBean().size() > 0)
                                tempBean.setMarkFileUrl(tempBean.getMarkFileInfoBean().get(tempBean.getMarkFileInfoBean().size() - 1).getFileUrl());
                            // The name comes from the roster by id. A student missing from stuList
                            // keeps whatever name the item already had.
                            for (int m = 0; m < stuList.size(); m++) {
                                if (tempBean.getStudentId().equals(stuList.get(m).getId())) {
                                    tempBean.setStudentName(stuList.get(m).getName());
                                }
                            }
                            String url;
                            // A non-empty mark url takes precedence over the original file url.
                            // The thumbnail, the whiteboard and the collection button make the
                            // same choice.
                            if (TextUtils.isEmpty(tempBean.getMarkFileUrl())) {
                                url = tempBean.getFileUrl();
                            } else {
                                url = tempBean.getMarkFileUrl();
                            }
                            // Only items whose chosen url passes FileUtil.isImage are listed, so
                            // non-image works never appear on this screen.
                            if (FileUtil.isImage(url))
                                stuDataList.add(tempBean);
                        }
                    }
                }else {
                    // Per-student mode: roster order drives the list. A student with several items
                    // adds all of them in board order, and items from students not in stuList are
                    // left out.
                    for (int k = 0; k < stuList.size(); k++) {
                        for (int i = 0; i < showBoardBean.getShowItemList().size(); i++) {
                            if (showBoardBean.getShowItemList().get(i).getStudentId().equals(stuList.get(k).getId())) {
                                showBoardBean.getShowItemList().get(i).setFileUrl(showBoardBean.getShowItemList().get(i).getFileInfoBean().getFileUrl());
                                if (showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().size() > 0)
                                    showBoardBean.getShowItemList().get(i).setMarkFileUrl(showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().get(showBoardBean.getShowItemList().get(i).getMarkFileInfoBean().size() - 1).getFileUrl());
                                showBoardBean.getShowItemList().get(i).setStudentName(stuList.get(k).getName());
                                String url;
                                if (TextUtils.isEmpty(showBoardBean.getShowItemList().get(i).getMarkFileUrl())) {
                                    url = showBoardBean.getShowItemList().get(i).getFileUrl();
                                } else {
                                    url = showBoardBean.getShowItemList().get(i).getMarkFileUrl();
                                }
                                if (FileUtil.isImage(url))
                                    stuDataList.add(showBoardBean.getShowItemList().get(i));
                            }
                        }
                    }
                }
                // The comparator returns 1 when a is newer, which gives an ascending, oldest-first
                // order. Both sort calls are stable, so entries with equal times keep their built
                // order.
                if (sortByTime){
                    // List.sort is a default method added in API 24. Older devices fall back to
                    // Collections.sort with the same comparator.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stuDataList.sort((a, b) -> {
                            if (a.getFileInfoBean().getCreateTime() == b.getFileInfoBean().getCreateTime()) {
                                return 0;
                            } else if (a.getFileInfoBean().getCreateTime() - b.getFileInfoBean().getCreateTime() > 0) {
                                return 1;
                            } else {
                                return -1;
                            }
                        });
                    } else {
                        Collections.sort(stuDataList,(a, b) -> {
                            if (a.getFileInfoBean().getCreateTime() == b.getFileInfoBean().getCreateTime()) {
                                return 0;
                            } else if (a.getFileInfoBean().getCreateTime() - b.getFileInfoBean().getCreateTime() > 0) {
                                return 1;
                            } else {
                                return -1;
                            }
                        });
                    }
                }
                // Runs on every rebuild, so listeners and the adapter are set up again each time.
                initView();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down, so SocketClient stops sending messages to
        // this screen.
        SocketClient.getInstance().unRegHandler(dataHandler);
        super.onDestroy();
    }

    /**
     * Binds each stuDataList entry to a row: team-prefixed name, rotated thumbnail, selection
     * border and like button. It reads the activity's fields at bind time, so rows reflect the
     * latest rebuild and selection.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(StaticShowDisplayActivity.this).inflate(R.layout.item_activity_static_show_mark, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvItemActivityStaticShowMark.setText(stuDataList.get(position).getStudentName());
            // The label starts as the plain name. Each team that contains the student then
            // overwrites it. An empty team name or the literal 未分组 gives the team name, a space
            // and the student name. Any other team gives its index plus 组, so index 2 gives "2组 "
            // and the name. If several teams match, the last one wins.
            for (TeamListResult team : teamList) {
                for (TeamListResult.TeamListResultItem result : team.getTeamStudentList()) {
                    if (result.getStudentId().equals(stuDataList.get(position).getStudentId())) {
                        if (TextUtils.isEmpty(team.getTeamName()) || team.getTeamName().equals("未分组")){
                            holder.tvItemActivityStaticShowMark.setText(team.getTeamName() + " " + stuDataList.get(position).getStudentName());
                        }else {
                            holder.tvItemActivityStaticShowMark.setText(team.getIndex() + "组 " + stuDataList.get(position).getStudentName());
                        }
                    }
                }
            }
            String filePath;
            if (TextUtils.isEmpty(stuDataList.get(position).getMarkFileUrl())) {
                filePath = stuDataList.get(position).getFileUrl();
            } else {
                filePath = stuDataList.get(position).getMarkFileUrl();
            }
            // Glide's request is tied to the application context rather than this activity. On
            // failure the row shows img_picture_load_error.
            Glide.with(App.getInstance()).load(filePath).error(R.mipmap.img_picture_load_error).into(holder.ivItemActivityStaticShowMark);
             // The thumbnail's content angle comes from the item's getFileRotate. invalidate makes
             // the new angle draw even when the image itself is unchanged.
             holder.ivItemActivityStaticShowMark.getContentRotate().setAngle(stuDataList.get(position).getFileRotate());
             holder.ivItemActivityStaticShowMark.invalidate();
            // Only the selected work gets the #0357E2 border. Colour 0 is fully transparent and
            // clears the border on recycled rows.
            if (stuDataList.get(position).getStudentId().equals(selectStuId)){
                holder.crl_item.setCrlBorderColor(Color.parseColor("#0357E2"));
            }else {
                holder.crl_item.setCrlBorderColor(0);
            }
            // The position is stored on the view, so the click handler reads it from the view that
            // was clicked.
            holder.llItemActivityStaticShowMark.setTag(R.id.ll_item_activity_static_show_mark,position);
            holder.llItemActivityStaticShowMark.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Selecting a row reloads the whiteboard for that student and rebinds all
                    // rows, so the border moves to the new selection.
                    selectStuId = stuDataList.get((Integer) v.getTag(R.id.ll_item_activity_static_show_mark)).getStudentId();
                    setupData();
                    myAdapter.notifyDataSetChanged();
                }
            });

            // Reset to false on every bind because holders are recycled. The loop below sets it to
            // true when the current student has liked this work.
            holder.tv_item_activity_static_show_mark_like.setTag(R.id.tv_item_activity_static_show_mark_like,false);
            holder.tv_item_activity_static_show_mark_like.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The button stays disabled until the server answers the like request.
                    holder.tv_item_activity_static_show_mark_like.setEnabled(false);
                    // The tap toggles the state: when the tag says liked, the request is an
                    // unlike, otherwise a like. The callbacks only re-enable the button; the count
                    // and icon shown here change only on a later bind.
                    boolean isLike = !((boolean) v.getTag(R.id.tv_item_activity_static_show_mark_like));
                    // Sends board id, the work's student and commit ids, the desired state, and
                    // the current student's id as a string.
                    SocketApi.likeShow(showBoardBean.getShowId(), stuDataList.get(position).getStudentId(), stuDataList.get(position).getCommitId(), isLike, "" + SocketClient.getInstance().getStudentInfo().getId(), new SocketCallBack<ShowBoardResponseSum.StudentShowBoardLikeResponse>() {
                        @Override
                        public void onSuccess(ShowBoardResponseSum.StudentShowBoardLikeResponse studentShowBoardLikeResponse) {
                            try {
                                holder.tv_item_activity_static_show_mark_like.setEnabled(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                           try {
                               holder.tv_item_activity_static_show_mark_like.setEnabled(true);
                           }catch (Exception e){
                               e.printStackTrace();
                           }
                           // The failure message from the socket layer is shown to the user.
                           toast(msg);
                        }
                    });
                }
            });
            // The count comes from countLikes. The icon starts as not-liked, and the loop below
            // switches it to liked.
            holder.tv_item_activity_static_show_mark_like.setText("" + stuDataList.get(position).countLikes());
            holder.tv_item_activity_static_show_mark_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_like,0,0,0);
            for (ShowBoardItemBean.LikeBean like : stuDataList.get(position).getLikeList()) {
                // Matches the current student's id as a string and requires isLike to be true, so
                // an entry that records an unlike leaves the icon unliked.
                if (!TextUtils.isEmpty(like.getStudentId()) && like.getStudentId().equals("" + SocketClient.getInstance().getStudentInfo().getId()) && like.isLike()){
                    holder.tv_item_activity_static_show_mark_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_liked,0,0,0);
                    holder.tv_item_activity_static_show_mark_like.setTag(R.id.tv_item_activity_static_show_mark_like,true);
                    break;
                }
            }
            // INVISIBLE rather than GONE keeps the button's space, so rows keep the same layout
            // whether or not the board allows likes.
            if (showBoardBean.isLikeAble()){
                holder.tv_item_activity_static_show_mark_like.setVisibility(View.VISIBLE);
            }else {
                holder.tv_item_activity_static_show_mark_like.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return stuDataList.size();
        }

        /**
         * Looks up the row's views once per holder, so binding does no view searches.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llItemActivityStaticShowMark;
            ColorRelativeLayout crl_item;
            ContentRotateAbleImageView ivItemActivityStaticShowMark;
            TextView tvItemActivityStaticShowMark;
            TextView tv_item_activity_static_show_mark_like;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                llItemActivityStaticShowMark = itemView.findViewById(R.id.ll_item_activity_static_show_mark);
                crl_item = itemView.findViewById(R.id.crl_item);
                ivItemActivityStaticShowMark = itemView.findViewById(R.id.iv_item_activity_static_show_mark);
                tvItemActivityStaticShowMark = itemView.findViewById(R.id.tv_item_activity_static_show_mark);
                tv_item_activity_static_show_mark_like = itemView.findViewById(R.id.tv_item_activity_static_show_mark_like);
            }
        }
    }

    /**
     * Builds the extras that getParam reads back, so the keys must match on both sides. A mode of
     * 0 selects team mode, and selectStuId picks the work first loaded into the whiteboard.
     */
    public static Bundle initParam(String boardId, String selectStuId, int mode, ArrayList<StudentListResult> stuList,boolean sortByTime) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("stuList", stuList);
        b.putString("selectStuId", selectStuId);
        b.putString("boardId", boardId);
        b.putInt("mode", mode);
        b.putBoolean("sortByTime", sortByTime);
        return b;
    }

    private void getParam() {
        boardId = getIntent().getStringExtra("boardId");
        selectStuId = getIntent().getStringExtra("selectStuId");
        stuList = getIntent().getParcelableArrayListExtra("stuList");
        // A missing mode falls back to 1, the per-student listing.
        showMode = getIntent().getIntExtra("mode", 1);
        sortByTime = getIntent().getBooleanExtra("sortByTime",false);
    }


    /**
     * These views are looked up on the activity, so even the item-named buttons belong to
     * activity_static_show_mark rather than to the list rows.
     */
    private void findView() {
        tvActivityStaticShowMarkTopTitle = (TextView) findViewById(R.id.tv_activity_static_show_mark_top_title);
        ivActivityStaticShowMarkTopClose = (ImageView) findViewById(R.id.iv_activity_static_show_mark_top_close);
        wbActivityStaticShowMark = (WhiteBoard) findViewById(R.id.wb_activity_static_show_mark);
        tvActivityStaticShowMarkName = (TextView) findViewById(R.id.tv_activity_static_show_mark_name);
        rvActivityStaticShowMark = (RecyclerView) findViewById(R.id.rv_activity_static_show_mark);
        tv_item_activity_static_show_mark_add_prime = findViewById(R.id.tv_item_activity_static_show_mark_add_prime);
        tv_item_activity_static_show_mark_orientation = findViewById(R.id.tv_item_activity_static_show_mark_orientation);
        tv_item_activity_static_show_mark_add_collection = findViewById(R.id.tv_item_activity_static_show_mark_add_collection);
    }

    /**
     * Called after each rebuild. Each call assigns all click listeners again, creates a fresh
     * adapter, and adds another whiteboard init listener.
     */
    private void initView() {
        // Only monitors see the button that sends the crop through SocketClient.
        if (SocketClient.getInstance().isMonitor()){
            tv_item_activity_static_show_mark_add_prime.setVisibility(View.VISIBLE);
        }else {
            tv_item_activity_static_show_mark_add_prime.setVisibility(View.GONE);
        }
        tv_item_activity_static_show_mark_add_collection.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The progress bar is closed in both branches: directly when un-collecting, and by
                // addCollection after saving.
                startProgressBar("");
                String filePath = "";
                // Finds the selected student's first non-null entry and uses its mark url, or its
                // file url when the mark url is empty. Without a match the path stays empty.
                for (int i = 0; i < stuDataList.size(); i++) {
                    if (stuDataList.get(i)==null){
                        continue;
                    }
                    if (stuDataList.get(i).getStudentId().equals(selectStuId)){
                        filePath = TextUtils.isEmpty(stuDataList.get(i).getMarkFileUrl()) ? stuDataList.get(i).getFileUrl() : stuDataList.get(i).getMarkFileUrl();
                        break;
                    }
                }
                // A collected path is removed at once on the main thread. Otherwise the icon
                // switches immediately, and the crop is saved in the background by addCollection.
                if (DownloadUtil.jsFileCollected(filePath)) {
                    tv_item_activity_static_show_mark_add_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_add_uncollect,0,0,0);
                    DownloadUtil.jsRemoveCollect(filePath);
                    closePrograssBar();
                    toast("取消收藏成功");
                } else {
                    tv_item_activity_static_show_mark_add_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_add_collection,0,0,0);
                    addCollection(filePath);
                }
            }
        });
        tv_item_activity_static_show_mark_add_prime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Crops the current whiteboard view on a worker thread, writes it as JPEG, and
                // hands the file to SocketClient. Its callback closes the progress bar and shows
                // the returned message.
                startProgressBar(R.string.tip_adding);
                ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
                threadPoolExecutor.execute(() -> {
                    Bitmap bitmap = wbActivityStaticShowMark.getCropModule().getCrop();
                    // A hex-encoded millisecond timestamp gives taps made in different
                    // milliseconds distinct file names.
                    File file = new File(FileManager.getInstance().getCompressDir(), "wb_to_quintessence" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                    try {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        SocketClient.getInstance().addFileToCollection(file, (ok, msg) -> {
                            closePrograssBar();
                            toast(msg);
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write shows an error toast and closes the progress bar, so the
                        // screen is not left blocked.
                        toast("加入失败");
                        closePrograssBar();
                    }
                });
                // shutdown after execute still runs the queued task and then lets the single
                // worker thread end, so an executor per tap leaves no thread behind.
                threadPoolExecutor.shutdown();
            }
        });
        tv_item_activity_static_show_mark_orientation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Java's % keeps the sign of the dividend. Starting from 0 the angle steps 0, -90,
                // -180, -270, then -360 % 360 gives 0. A positive angle set by saveToAlbum, such
                // as 90, steps to 0 and then joins that cycle.
                wbActivityStaticShowMark.setBackgroundRotate((wbActivityStaticShowMark.getBackgroundRotate() - 90) % 360);
            }
        });
        ivActivityStaticShowMarkTopClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // The list is vertical, and a new adapter replaces the one from any earlier call.
        rvActivityStaticShowMark.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        rvActivityStaticShowMark.setAdapter(myAdapter);

        // Loads the selected work once the whiteboard reports it has finished initialising.
        wbActivityStaticShowMark.addOnFinishInitListener(StaticShowDisplayActivity.this::setupData);
        wbActivityStaticShowMark.selectTool(WhiteBoard.Tool.PANEL_TRANSFORM);
        wbActivityStaticShowMark.setBackgroundColor(Color.parseColor("#E2E2E2"));
    }

    /**
     * Shows the stuDataList entry whose studentId equals selectStuId. It sets the label the same
     * way the adapter does, starts downloading the chosen file for the whiteboard, updates the
     * collection icon and scrolls the list to that entry. Called on whiteboard init, on row clicks
     * and from the handler.
     */
    private void setupData() {
            for (int i = 0; i < stuDataList.size(); i++) {
                if (stuDataList.get(i)==null){
                  continue;
                }
                // Each entry before the match hides the name and the whiteboard, and the match
                // shows them again. When no entry matches, both stay hidden. An empty list leaves
                // them unchanged.
                if (stuDataList.get(i).getStudentId().equals(selectStuId)) {
                    tvActivityStaticShowMarkName.setVisibility(View.VISIBLE);
                    wbActivityStaticShowMark.setVisibility(View.VISIBLE);
                    tvActivityStaticShowMarkName.setText(stuDataList.get(i).getStudentName());
                    for (TeamListResult team : teamList) {
                        for (TeamListResult.TeamListResultItem result : team.getTeamStudentList()) {
                            if (result.getStudentId().equals(stuDataList.get(i).getStudentId())) {
                                if (TextUtils.isEmpty(team.getTeamName()) || team.getTeamName().equals("未分组")){
                                    tvActivityStaticShowMarkName.setText(team.getTeamName() + " " + stuDataList.get(i).getStudentName());
                                }else {
                                    tvActivityStaticShowMarkName.setText(team.getIndex() + "组 "+ stuDataList.get(i).getStudentName());
                                }
                            }
                        }
                    }
                    String filePath;
                    if (TextUtils.isEmpty(stuDataList.get(i).getMarkFileUrl())) {
                        filePath = stuDataList.get(i).getFileUrl();
                    } else {
                        filePath = stuDataList.get(i).getMarkFileUrl();
                    }
                    final ShowBoardItemBean stuBean = stuDataList.get(i);
                    // An empty path means there is nothing to show, so the name and whiteboard are
                    // hidden instead.
                    if (!TextUtils.isEmpty(filePath)) {
                        // downloadOnly yields the cached File rather than a bitmap, and preload
                        // starts the request without a view target. The whiteboard is filled in
                        // the callback, once the file exists, if this work is still the one
                        // selected.
                        Glide.with(App.getInstance()).downloadOnly().load(filePath).listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                toast("文件下载失败");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                // isFinishing also drops files that arrive while the screen is
                                // closing.
                                if (!isFinishing() && stuBean.getStudentId().equals(selectStuId)) {
                                    saveToAlbum(StaticShowDisplayActivity.this, resource.getAbsolutePath(), stuBean);
                                }
                                // Returning false lets Glide pass the file on to the preload
                                // target as usual.
                                return false;
                            }
                        }).preload();
                        // The icon follows the collected state of this exact path, so switching
                        // works updates it.
                        if (DownloadUtil.jsFileCollected(filePath)) {
                            tv_item_activity_static_show_mark_add_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_add_collection,0,0,0);
                        } else {
                            tv_item_activity_static_show_mark_add_collection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_add_uncollect,0,0,0);
                        }
                    } else {
                        tvActivityStaticShowMarkName.setVisibility(View.INVISIBLE);
                        wbActivityStaticShowMark.setVisibility(View.INVISIBLE);
                    }
                    try {
                        final int finalI = i;
                        try {
                            // Scrolls the list to the selected entry after 500 ms. finalI is a
                            // copy because the lambda can capture only an effectively final value.
                            new Handler().postDelayed(()->{
                                rvActivityStaticShowMark.smoothScrollToPosition(finalI);
                            },500);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }catch(Throwable ignored){
                    }
                    break;
                }else {
                    tvActivityStaticShowMarkName.setVisibility(View.INVISIBLE);
                    wbActivityStaticShowMark.setVisibility(View.INVISIBLE);
                }
            }
    }

    /**
     * Copies the downloaded file into the show-board temp directory under a name with a
     * millisecond timestamp, and asks the media scanner to index it. The copy then becomes the
     * whiteboard background. The rotation comes from the last mark file when one exists, otherwise
     * from the original file, mirroring how markFileUrl is derived.
     */
    private void saveToAlbum(Context context, String srcPath, ShowBoardItemBean stuBean) {
        // Create a file to save the image
        final String dcimPath = FileManager.getInstance().getShowBoradTemp().getPath();
        final File file = new File(dcimPath, "content_" + System.currentTimeMillis() + ".png");

        // Copy the image to the file
        the.flash.util.FileUtil.copy(srcPath, file.getAbsolutePath());

        // Send a broadcast to update the media scanner
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        // Clearing first drops strokes drawn over the previously shown work before its background
        // is replaced.
        wbActivityStaticShowMark.clear();
        wbActivityStaticShowMark.setBackgroundImage(file.getAbsolutePath());
        if (stuBean.getMarkFileInfoBean().size() > 0) {
            wbActivityStaticShowMark.setBackgroundRotate(stuBean.getMarkFileInfoBean().get(stuBean.getMarkFileInfoBean().size() - 1).getRotate());
        }else {
            wbActivityStaticShowMark.setBackgroundRotate(stuBean.getFileInfoBean().getRotate());
        }
    }

    /**
     * Crops the whiteboard on a worker thread, writes it as JPEG into the compress directory, and
     * stores it as a student-collection file under the current subject name. The viewed work's url
     * is passed as the last argument.
     */
    private void addCollection(String url) {
        ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        threadPoolExecutor.execute(() -> {
            // The crop is taken on the worker thread, at the moment the task runs.
            Bitmap bitmap = wbActivityStaticShowMark.getCropModule().getCrop();
            File file = new File(FileManager.getInstance().getCompressDir(), "collection_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // Progress close and the success toast go to the activity ActivityManager reports
                // on top, cast to BaseActivity, not to this one.
                FileManager.getInstance().addOtherTypeFileSync(file, file.getName(), FileTable.SRC_TYPE_STUDENT_COLLECTION, SocketClient.getInstance().getSubjectListResult().getSubjectName(),true,url);
                ((BaseActivity) ActivityManager.getInstance().getTopActivity()).closePrograssBar();
                ((BaseActivity) ActivityManager.getInstance().getTopActivity()).toast("收藏成功");
            } catch (IOException e) {
                e.printStackTrace();
                ((BaseActivity) ActivityManager.getInstance().getTopActivity()).closePrograssBar();
            }
        });
        // As with the other button, shutdown lets the queued task finish and the single thread
        // end.
        threadPoolExecutor.shutdown();
    }

}
