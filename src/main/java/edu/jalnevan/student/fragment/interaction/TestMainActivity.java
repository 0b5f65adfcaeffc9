/*
 * Shows one exam board to a student and lets them answer it. Stem images appear either as a
 * swipeable pager with a rotate button or as a paged grid. The board's items appear as answer
 * pages of three kinds (choice, true/false, photo or handwriting), alongside an index grid that
 * marks the current and completed items. onCreate binds the views and reads the board id, then
 * asks the server for the board; only when that reply arrives does initData fill examItemBeans and
 * examRespondenceItemBeanMap, create the adapters and register the socket handler. All adapters
 * and click handlers read and edit those two shared collections in place. The commit button sends
 * the whole answer map, and socket messages for start, stop, update, delete, marking and rotation
 * patch the board and redraw.
 */
package edu.jalnevan.student.fragment.interaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.student.weiget.show.HorizontalPageLayoutManager;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.bean.exam.ExamItemBean;
import the.flash.bean.exam.ExamRespondenceBean;
import the.flash.bean.exam.ExamRespondenceItemBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.exam.ExamBoardDeleteBoard;
import the.flash.protocol.command.broad.exam.ExamBoardStartBoard;
import the.flash.protocol.command.broad.exam.ExamBoardStopBoard;
import the.flash.protocol.command.broad.exam.ExamBoardUpdateBoard;
import the.flash.protocol.command.broad.exam.MarkExamAnswerBoard;
import the.flash.protocol.command.broad.other.ImgRotateBoard;
import the.flash.protocol.command.response.exam.ExamCommitResponse;
import the.flash.protocol.command.response.exam.GetExamBoardByIdResponse;

public class TestMainActivity extends BaseActivity {
    /**
     * Request codes that route onActivityResult: the photo code is matched against
     * Activity.RESULT_OK, the handwriting code against WriteToSubmitActivity.RESULT_OK.
     */
    public static final int REQUEST_CODE_HAND_WRITE = 0x61;
    public static final int REQUEST_CODE_TAKE_PHOTO = 18;
    private ImageView ivBack;
    private TextView tvTitle;
    private ColorTextView tvCommit;
    private ColorRelativeLayout rlLeft;
    private RecyclerView recycleMult;
    private RelativeLayout rlModePager;
    private ViewPager2 pagerImg;
    private RecyclerView recycleIndex;
    private ColorRelativeLayout rlSwitch;
    private ImageView ivSwitch;
    private ColorRelativeLayout rlRotate;
    private ImageView ivRotate;
    private ColorLinearLayout rlRight;
    private ViewPager2 viewpagerAnswer;
    private RecyclerView recycleChoose;
    /**
     * Created in initView and bound to the looper of the thread running onCreate, so socket
     * messages reach handMsg on the UI thread; registered with SocketClient once in initData and
     * unregistered in onDestroy.
     */
    private Handler handler;

    /**
     * Colour values used only by setDefault, setBlue, setGreen and setRed to style the true/false
     * buttons; each helper sets text, background and border from a pair of these.
     */
    private int white = 0xffffffff;
    private int blue = Color.parseColor("#0357E2");
    private int black = Color.parseColor("#232A35");
    private int lightBlue = Color.parseColor("#F2F3FF");
    private int gray = Color.parseColor("#EEEEEE");
    private int red = Color.parseColor("#DE3F3F");
    private int lightRed = Color.parseColor("#FFF0ED");
    private int green = Color.parseColor("#0CB078");
    private int lightGreen = Color.parseColor("#E3F9E9");

    /**
     * Built lazily on the first successful commit and reused for later commits.
     */
    private Dialog commitSuccessDialog;
    private MyCompareAdapter myCompareAdapter;
    private ImagePagerModeAdapter imagePagerModeAdapter;
    private PagerIndexAdapter pagerIndexAdapter;

    /**
     * Read from the intent in getParam; used to load the board and to drop socket messages that
     * belong to other boards.
     */
    private String boardId;
    private String boardName;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Path the camera is told to write to; kept in saved state so onActivityResult can still find
     * the photo after the activity is recreated.
     */
    private File file;
    private IndexAdapter indexAdapter;
    /**
     * Snapshot of the student taken in onCreate; its id is stamped on every response object the
     * page creates.
     */
    private StudentInfoResult studentInfoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        studentInfoResult = SocketClient.getInstance().getStudentInfo();
        // findView must come first because initView attaches listeners to those views; getParam
        // must come before initView because the title and the board request use boardName and
        // boardId.
        findView();
        getParam();
        initView();
        // The photo file and the item chosen before a recreation are brought back for the
        // camera's result.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
            current = savedInstanceState.getInt("current");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the photo path survives in the bundle; a null file is stored as
        // null and read back as null.
        outState.putSerializable("file", file);
        outState.putInt("current", current);
    }

    private void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvCommit = findViewById(R.id.tv_commit);
        rlLeft = findViewById(R.id.rl_left);
        recycleMult = findViewById(R.id.recycle_mult);
        rlModePager = findViewById(R.id.rl_mode_pager);
        pagerImg = findViewById(R.id.pager_img);
        recycleIndex = findViewById(R.id.recycle_index);
        rlSwitch = findViewById(R.id.rl_switch);
        ivSwitch = findViewById(R.id.iv_switch);
        rlRotate = findViewById(R.id.rl_rotate);
        ivRotate = findViewById(R.id.iv_rotate);
        rlRight = findViewById(R.id.rl_right);
        viewpagerAnswer = findViewById(R.id.viewpager_answer);
        recycleChoose = findViewById(R.id.recycle_choose);
    }

    /**
     * Null until the board request succeeds; every socket handler that can fire earlier checks it
     * for null before touching it.
     */
    private ExamBoardBean boardBean;
    /**
     * The activity's own item list, refilled from boardBean on every load, stop and update; the
     * answer pager, index grid and current index all address items by position in this list.
     */
    private ArrayList<ExamItemBean> examItemBeans = new ArrayList<>();
    /**
     * This student's answers keyed by exam item id. Bind methods create a missing entry on demand,
     * click handlers mutate the entries in place, and the commit sends the whole map.
     */
    private HashMap<String, ExamRespondenceItemBean> examRespondenceItemBeanMap = new HashMap<>();
    /**
     * Rotation chosen locally per stem file uuid; it is the base for the next local rotate, so a
     * board reload that resets the beans' rotation does not lose the student's own turns.
     */
    private HashMap<String, Integer> selfRoateMap = new HashMap<>();

    private void initView() {
        ivBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        tvTitle.setText(boardName);
        rlSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 (pager) and 1 (grid); changeImageMode then applies the
                // visibility for the new mode.
                imageMode = imageMode == 0 ? 1 : 0;
                changeImageMode();
            }
        });
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                handMsg(msg);
            }
        };

        tvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Commit is ignored until the board has loaded, since the board id comes from
                // boardBean.
                if (boardBean == null) return;
                ExamRespondenceBean examRespondenceBean = new ExamRespondenceBean();
                examRespondenceBean.setBoardId(boardBean.getBoardId());
                examRespondenceBean.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
                // The map includes empty response objects that the bind methods created for items
                // the student never answered.
                examRespondenceBean.setItemBeanHashMap(examRespondenceItemBeanMap);
                SocketApi.examCommitOnce(boardBean.getBoardId(), examRespondenceBean, new SocketCallBack<ExamCommitResponse>() {
                    @Override
                    public void onSuccess(ExamCommitResponse examCommitResponse) {
                        // The dialog is shown only on success; a failure just shows the server's
                        // message and leaves the answers in place for another try.
                        showCommitSuccessDialog();
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
            }
        });
        setupData();
    }

    /**
     * Builds the dialog once and reuses it. The close listener is set on every call, which is
     * harmless because it only dismisses. Showing is skipped when the dialog is already up or the
     * activity is finishing, since showing a dialog on a finishing window is an Android error.
     */
    private void showCommitSuccessDialog() {
        if (commitSuccessDialog == null) {
            commitSuccessDialog = new Dialog(TestMainActivity.this, R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater()
                    .inflate(R.layout.dialog_commit_success, null);
            commitSuccessDialog.setContentView(layout_mainLayout);
            commitSuccessDialog.setCancelable(true);
            commitSuccessDialog.setCanceledOnTouchOutside(true);

        }
        ColorTextView tvClose = commitSuccessDialog.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commitSuccessDialog != null && commitSuccessDialog.isShowing()) {
                    commitSuccessDialog.dismiss();
                }
            }
        });
        if (!commitSuccessDialog.isShowing() && !isFinishing()) {
            commitSuccessDialog.show();
        }
    }

    /**
     * Loads the board for boardId. A null board in the reply or a failed request ends the
     * activity. It runs at start and again on every reconnect, so initData can run many times and
     * is written to reuse the adapters it already made.
     */
    private void setupData() {
        SocketApi.getExamBoardById(boardId, new SocketCallBack<GetExamBoardByIdResponse>() {
            @Override
            public void onSuccess(GetExamBoardByIdResponse getExamBoardByIdResponse) {
                boardBean = getExamBoardByIdResponse.getExamBoardBean();
                if (boardBean == null) {
                    toast("检测被删除了，请退出后重试");
                    finish();
                    return;
                }
                initData();
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
                finish();
            }
        });
    }

    /**
     * Rebuilds the shared lists from boardBean, then sets up the mode switch and creates each
     * adapter only if it does not exist yet. On reloads it refreshes them instead. The order
     * matters: examItemBeans and the answer map must be filled before any adapter binds, because
     * binding reads both.
     */
    private void initData() {
        examItemBeans.clear();
        examItemBeans.addAll(boardBean.getExamItemBeans());

        examRespondenceItemBeanMap.clear();
        // Restores this student's earlier answers from the board's answer map, keyed by student
        // id, so a reload after reconnect shows what the server already holds.
        ExamRespondenceBean examRespondenceBean = boardBean.getExamAnswerMap().get(SocketClient.getInstance().getStudentInfo().getId());
        if (examRespondenceBean != null && examRespondenceBean.getItemBeanHashMap() != null) {
            examRespondenceItemBeanMap.putAll(examRespondenceBean.getItemBeanHashMap());
        }

        // The commit button is visible only while the board is in STATUE_正在答题; the choice,
        // true/false and photo click handlers check its visibility as their "answers may change"
        // flag.
        tvCommit.setVisibility(boardBean.getState() == ExamBoardBean.STATUE_正在答题 ? View.VISIBLE : View.GONE);
        // With a single stem file there is nothing to compare, so the grid switch is hidden and
        // pager mode is forced before changeImageMode applies it.
        if (boardBean.getStemFiles().size() == 1) {
            rlSwitch.setVisibility(View.INVISIBLE);
            imageMode = 0;
        } else {
            rlSwitch.setVisibility(View.VISIBLE);
        }
        changeImageMode();
        // The grid layout is fixed when the adapter is first made: three or more stem files give a
        // 2 by 2 page, exactly two give 2 by 1, fewer give 1 by 1. For example, five files are
        // shown as 2 by 2 pages. A later reload with a different count keeps this first layout.
        if (myCompareAdapter == null) {
            if (boardBean.getStemFiles().size() > 2) {//3个以及3个以上
                recycleMult.setLayoutManager(new HorizontalPageLayoutManager(2, 2));
            } else if (boardBean.getStemFiles().size() == 2) {
                recycleMult.setLayoutManager(new HorizontalPageLayoutManager(2, 1));
            } else {
                recycleMult.setLayoutManager(new HorizontalPageLayoutManager(1, 1));
            }
            myCompareAdapter = new MyCompareAdapter();
            recycleMult.setAdapter(myCompareAdapter);
        }
        if (imagePagerModeAdapter == null) {
            imagePagerModeAdapter = new ImagePagerModeAdapter();
            pagerImg.setAdapter(imagePagerModeAdapter);
            // An offscreen limit of 10 keeps up to ten pages on each side bound, so nearby pages
            // keep their views while the student swipes.
            pagerImg.setOffscreenPageLimit(10);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter();
            viewpagerAnswer.setAdapter(pagerAdapter);
            viewpagerAnswer.setOffscreenPageLimit(10);
        }
        // The page-change callback is registered together with the index adapter, so repeated
        // calls to initData do not stack extra callbacks.
        if (indexAdapter == null) {
            indexAdapter = new IndexAdapter();
            recycleChoose.setAdapter(indexAdapter);
            recycleChoose.setLayoutManager(new GridLayoutManager(getHostActivity(), 5));
            viewpagerAnswer.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    current = position;
                    // All flags are cleared before the new one is set, so exactly one index cell
                    // is highlighted; position is also stored in current, which picks the item an
                    // uploaded photo belongs to.
                    for (ExamItemBean item : examItemBeans) {
                        item.studentSelected = false;
                    }
                    examItemBeans.get(position).studentSelected = true;
                    indexAdapter.notifyDataSetChanged();
                }
            });
        }
        if (pagerIndexAdapter == null) {
            pagerIndexAdapter = new PagerIndexAdapter();
            recycleIndex.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
            recycleIndex.setAdapter(pagerIndexAdapter);
            // Keeps currentPager in step with the stem pager so the rotate button and the index
            // dots act on the page on screen.
            pagerImg.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentPager = position;
                    pagerIndexAdapter.notifyDataSetChanged();
                }
            });

        } else {
            myCompareAdapter.notifyDataSetChanged();
            imagePagerModeAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
            indexAdapter.notifyDataSetChanged();
            pagerIndexAdapter.notifyDataSetChanged();
        }

        // Turns the stem file on the current pager page by one step. For files with a uuid, the
        // previous local value in selfRoateMap wins over the bean's value, and the new value is
        // stored back. For example, a file the student turned to -90 that a reload resets to 0
        // next turns to -180. Files without a uuid just turn from their bean value. The listener
        // is set again on each load.
        rlRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePagerModeAdapter != null) {
                    FileInfoBean infoBean = boardBean.getStemFiles().get(currentPager);
                    if (!TextUtils.isEmpty(infoBean.getUuid())) {
                        if (selfRoateMap.containsKey(infoBean.getUuid())) {
                            infoBean.setRotate(rotateOnce(selfRoateMap.get(infoBean.getUuid())));
                        } else {
                            infoBean.setRotate(rotateOnce(infoBean.getRotate()));
                        }
                        selfRoateMap.put(infoBean.getUuid(), infoBean.getRotate());
                        imagePagerModeAdapter.notifyItemChanged(currentPager);
                    } else {
                        infoBean.setRotate(rotateOnce(infoBean.getRotate()));
                        imagePagerModeAdapter.notifyItemChanged(currentPager);
                    }
                }
            }
        });

        // The registed flag keeps reloads from registering the same handler with SocketClient more
        // than once.
        if (!registed) {
            SocketClient.getInstance().regHandler(handler);
            registed = true;
        }
        // A photo or handwriting result that arrived while the board was still loading was parked
        // in pendingFile by dealWithChoosedFile; it is handled now that examItemBeans is filled.
        if (pendingFile != null) {
            dealWithChoosedFile(pendingFile);
            pendingFile = null;
        }
    }

    /**
     * Subtracts 90 and takes Java's remainder, which keeps the sign of the left side: 0 gives -90,
     * -90 gives -180, -270 gives -360 % 360 = 0, so repeated turns cycle 0, -90, -180, -270. A
     * positive start such as 180 gives 90.
     */
    private static int rotateOnce(int now) {
        return (now - 90) % 360;
    }

    /**
     * 0:pager  1:array
     */
    private int imageMode = 0;

    /**
     * Mode 0 shows the stem pager with its rotate button; mode 1 shows the grid and hides rotate,
     * because rotate acts on currentPager, which only the pager sets. The switch icon shows the
     * mode a tap would move to.
     */
    private void changeImageMode() {
        if (imageMode == 0) {
            ivSwitch.setImageResource(R.mipmap.ic2_test_switch_mulmode);
            recycleMult.setVisibility(View.GONE);
            rlModePager.setVisibility(View.VISIBLE);
            rlRotate.setVisibility(View.VISIBLE);
        } else {
            ivSwitch.setImageResource(R.mipmap.ic2_test_switch_pager);
            recycleMult.setVisibility(View.VISIBLE);
            rlModePager.setVisibility(View.GONE);
            rlRotate.setVisibility(View.GONE);
        }
    }

    /**
     * The extras bundle for starting this activity; its keys must match the ones getParam reads
     * back.
     */
    public static Bundle initParam(String boardId, String boardName) {
        Bundle bundle = new Bundle();
        bundle.putString("boardId", boardId);
        bundle.putString("boardName", boardName);
        return bundle;
    }

    private void getParam() {
        boardId = getIntent().getStringExtra("boardId");
        boardName = getIntent().getStringExtra("boardName");
    }

    /**
     * Dispatches socket messages by their what code and casts msg.obj to the type each code
     * carries. Board-level messages are filtered against boardId here; rotation and marking
     * messages are checked against boardBean inside their own handlers.
     */
    private void handMsg(Message msg) {
        switch (msg.what) {
            case SocketClient.EXAM_BOARD_ANSWER_UPDATE:
                ExamItemBean examItemBean = (ExamItemBean) msg.obj;
                if (examItemBean.getExamBoardId().equals(boardId)) {
                    dealWithAnswerUpate(examItemBean);
                }
                break;
            case SocketClient.EXAM_BOARD_START:
                ExamBoardStartBoard examBoardStartBoard = (ExamBoardStartBoard) msg.obj;
                if (examBoardStartBoard.getExamBoardBean().getBoardId().equals(boardId)) {
                    dealWithStart();
                }
                break;
            case SocketClient.EXAM_BOARD_STOP:
                ExamBoardStopBoard examBoardStopBoard = (ExamBoardStopBoard) msg.obj;
                if (examBoardStopBoard.getExamBoardBean().getBoardId().equals(boardId)) {
                    dealWithStop(examBoardStopBoard.getExamBoardBean());
                }
                break;
            case SocketClient.EXAM_BOARD_UPDATE:
                ExamBoardUpdateBoard examBoardUpdateBoard = (ExamBoardUpdateBoard) msg.obj;
                if (examBoardUpdateBoard.getBoardId().equals(boardId)) {
                    dealWithUpdate(examBoardUpdateBoard);
                }
                break;
            case SocketClient.EXAM_BOARD_DELETE:
                ExamBoardDeleteBoard examBoardDeleteBoard = (ExamBoardDeleteBoard) msg.obj;
                if (examBoardDeleteBoard.getBoardId().equals(boardId)) {
                    // A deleted board cannot be answered, so the page closes after the notice.
                    toast("检测被删除了，请退出后重试");
                    finish();
                }
                break;
            case SocketClient.STUDENT_RECONNECT:
                // reload the board from the server
                setupData();
                break;
            case SocketClient.ROTATE_IMG:
                ImgRotateBoard rotate = (ImgRotateBoard) msg.obj;
                handImageRotate(rotate);
                break;
            case SocketClient.MARK_EXAM_ANSWER:
                MarkExamAnswerBoard markExamAnswerBoard = (MarkExamAnswerBoard) msg.obj;
                dealWithMarkAnswer(markExamAnswerBoard);
                break;
        }
    }

    /**
     * Applies a teacher's mark to this student's response, but only when both the board id and the
     * student id match. The marked file is set on the item inside boardBean's answer map. Then the
     * answer page of the item with that exam item id is redrawn; the loop stops at the first
     * match.
     */
    private void dealWithMarkAnswer(MarkExamAnswerBoard markExamAnswerBoard) {
        if (boardBean == null) return;
        if (boardBean.getBoardId().equals(markExamAnswerBoard.getBoardId())
                &&
                SocketClient.getInstance().getStudentInfo().getId().equals(markExamAnswerBoard.getStudentId())) {
            ExamRespondenceBean respondenceBean = boardBean.getExamAnswerMap().get(markExamAnswerBoard.getStudentId());
            if (respondenceBean != null) {
                ExamRespondenceItemBean itemBean = respondenceBean.getItemBeanHashMap().get(markExamAnswerBoard.getExamItemId());
                if (itemBean != null) {
                    itemBean.setTypeSubjectiveAnswerFileInfoBean(markExamAnswerBoard.getFileInfoBean());
                    for (int i = 0; i < boardBean.getExamItemBeans().size(); i++) {
                        ExamItemBean item = boardBean.getExamItemBeans().get(i);
                        if (item.getExamItemId().equals(markExamAnswerBoard.getExamItemId())) {
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyItemChanged(i);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a rotation broadcast for this board's stem files, which only type 2 messages carry.
     * The matching stem file by uuid takes the sent rotation and both image adapters are
     * refreshed. selfRoateMap is not touched, so a later local rotate of that file still starts
     * from the student's own last value when there is one.
     */
    private void handImageRotate(ImgRotateBoard rotate) {
        if (boardBean == null) return;
        if (rotate.getType() == 2 && rotate.getExamBoardId().equals(boardBean.getBoardId())) {
            for (FileInfoBean item : boardBean.getStemFiles()) {
                if (item.getUuid().equals(rotate.getFileId())) {
                    item.setRotate(rotate.getRotate());
                    if (myCompareAdapter != null) {
                        myCompareAdapter.notifyDataSetChanged();
                    }
                    if (imagePagerModeAdapter != null) {
                        imagePagerModeAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            for (int i = 0; i < boardBean.getStemFiles().size(); i++) {
                FileInfoBean item = boardBean.getStemFiles().get(i);
                if (item.getUuid().equals(rotate.getFileId())) {
                    item.setRotate(rotate.getRotate());
                    if (myCompareAdapter != null) {
                        myCompareAdapter.notifyItemChanged(i);
                    }
                    if (imagePagerModeAdapter != null) {
                        imagePagerModeAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Copies the reference answers of one item (true/false, choice list, subjective file) from the
     * broadcast onto the local item with the same exam item id; if ids repeat, the last match
     * wins. Only that item's answer page is redrawn.
     */
    private void dealWithAnswerUpate(ExamItemBean examItemBean) {
        ExamItemBean target = null;
        for (ExamItemBean item : examItemBeans) {
            if (item.getExamItemId().equals(examItemBean.getExamItemId())) {
                target = item;
            }
        }
        target.setTypeJudgeAnswer(examItemBean.getTypeJudgeAnswer());
        target.setTypeChooseCountAnswer(examItemBean.getTypeChooseCountAnswer());
        target.setTypeSubjectiveAnswerFileInfoBean(examItemBean.getTypeSubjectiveAnswerFileInfoBean());
        int index = examItemBeans.indexOf(target);
        pagerAdapter.notifyItemChanged(index);
    }

    /**
     * Ends answering: the state is set to STATUE_答题结束 and the answer map, respondence list and
     * item list in boardBean are cleared and refilled from the stop message's board. Clearing and
     * refilling keeps boardBean's collections the same objects that the adapters reach through
     * boardBean.
     */
    private void dealWithStop(ExamBoardBean examBoardBean) {
        if (boardBean == null) return;
        boardBean.setState(ExamBoardBean.STATUE_答题结束);
        boardBean.getExamAnswerMap().clear();
        boardBean.getExamRespondenceBeanArrayList().clear();
        boardBean.getExamAnswerMap().putAll(examBoardBean.getExamAnswerMap());
        boardBean.getExamRespondenceBeanArrayList().addAll(examBoardBean.getExamRespondenceBeanArrayList());
        boardBean.getExamItemBeans().clear();
        boardBean.getExamItemBeanMap().clear();
        boardBean.getExamItemBeans().addAll(examBoardBean.getExamItemBeans());
        boardBean.getExamItemBeanMap().putAll(examBoardBean.getExamItemBeanMap());

        // The local lists are rebuilt from the new board so the answer pages show the final
        // answers the server holds for this student.
        examItemBeans.clear();
        examItemBeans.addAll(boardBean.getExamItemBeans());

        examRespondenceItemBeanMap.clear();
        ExamRespondenceBean examRespondenceBean = boardBean.getExamAnswerMap().get(SocketClient.getInstance().getStudentInfo().getId());
        if (examRespondenceBean != null && examRespondenceBean.getItemBeanHashMap() != null) {
            examRespondenceItemBeanMap.putAll(examRespondenceBean.getItemBeanHashMap());
        }
        tvCommit.setVisibility(boardBean.getState() == ExamBoardBean.STATUE_正在答题 ? View.VISIBLE : View.GONE);
        // Hiding the commit button above also disables every answer click handler; redrawing all
        // pages swaps them to their read-only, coloured form.
        pagerAdapter.notifyItemRangeChanged(0, pagerAdapter.getItemCount());
    }


    /**
     * Only the state changes; redrawing every answer page makes the photo, handwriting and option
     * click handlers appear, and they work because the commit button is visible again.
     */
    private void dealWithStart() {
        if (boardBean == null) return;
        boardBean.setState(ExamBoardBean.STATUE_正在答题);
        tvCommit.setVisibility(boardBean.getState() == ExamBoardBean.STATUE_正在答题 ? View.VISIBLE : View.GONE);
        pagerAdapter.notifyItemRangeChanged(0, pagerAdapter.getItemCount());
    }

    /**
     * Replaces the board's answers and items from the update, keeping boardBean's own collection
     * objects. The local answer map is replaced only when the update holds an entry for this
     * student; otherwise answers typed locally but not yet committed stay as they are.
     */
    private void dealWithUpdate(ExamBoardUpdateBoard updateBoard) {
        if (boardBean == null) return;
        boardBean.getExamAnswerMap().clear();
        boardBean.getExamRespondenceBeanArrayList().clear();
        boardBean.getExamAnswerMap().putAll(updateBoard.getBoardBean().getExamAnswerMap());
        boardBean.getExamRespondenceBeanArrayList().addAll(updateBoard.getBoardBean().getExamRespondenceBeanArrayList());
        boardBean.getExamItemBeans().clear();
        boardBean.getExamItemBeanMap().clear();
        boardBean.getExamItemBeans().addAll(updateBoard.getBoardBean().getExamItemBeans());
        boardBean.getExamItemBeanMap().putAll(updateBoard.getBoardBean().getExamItemBeanMap());

        examItemBeans.clear();
        examItemBeans.addAll(boardBean.getExamItemBeans());

        ExamRespondenceBean examRespondenceBean = boardBean.getExamAnswerMap().get(SocketClient.getInstance().getStudentInfo().getId());
        if (examRespondenceBean != null && examRespondenceBean.getItemBeanHashMap() != null) {
            examRespondenceItemBeanMap.clear();
            examRespondenceItemBeanMap.putAll(examRespondenceBean.getItemBeanHashMap());
        }

        if (boardBean.getState() == ExamBoardBean.STATUE_答题结束) {//stop 状态才切换更新
            pagerAdapter.notifyItemRangeChanged(0, pagerAdapter.getItemCount());
        }
    }


    /**
     * Set once the handler is registered with SocketClient; guards against repeat registration
     * when initData runs again.
     */
    private boolean registed = false;

    @Override
    protected void onDestroy() {
        // SocketClient keeps the handler it was given, so it is removed before destruction;
        // otherwise messages would keep arriving at a destroyed activity.
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the path stored in file when it was launched; onCreate restores
            // that field if the activity was recreated in between.
            dealWithChoosedFile(file.getAbsolutePath());
        } else if (requestCode == REQUEST_CODE_HAND_WRITE && resultCode == WriteToSubmitActivity.RESULT_OK) {
            // The progress bar is closed either here when the handwriting file is missing, or by
            // the UI-thread callback that runs after the upload.
            startProgressBar("");
            // The handwriting screen returns the saved image path in the "saveTo" extra; this
            // local shadows the photo field.
            File file = new File(data.getStringExtra("saveTo"));
            if (file.exists()) {
                dealWithChoosedFile(file.getAbsolutePath());
            } else {
                closePrograssBar();
            }
        }
    }

    /**
     * current is the shown answer page index and picks the item a new photo belongs to;
     * currentPager is the shown stem page; pendingFile holds a result that arrived before the
     * board loaded.
     */
    private int current = 0;
    private int currentPager = 0;
    private String pendingFile;

    /**
     * Copies the picked image into the board temp folder under a random UUID name, keeping its
     * extension. It then compresses the copy and uploads it on the upload pool as the subjective
     * answer of the item at current. The response object is looked up or created before the upload
     * starts. The file therefore lands on the item that was current when it was picked, even if
     * the student pages away. The page of that item is refreshed afterwards.
     */
    public void dealWithChoosedFile(String filePath) {
        // After a recreation the board is loaded again; a file that comes before it waits for
        // initData.
        if (examItemBeans.isEmpty()) {
            pendingFile = filePath;
            return;
        }
        File from = new File(filePath);
        String fileName = UUID.randomUUID().toString() + "." + FileUtil.getFileType(from.getName());
        File tempFile = new File(FileManager.getInstance().getShowBoradTemp(), fileName);
        FileUtil.copyFileUsingFileStreams(from, tempFile);
        // compress falls back to the uncompressed copy if compression throws, so an upload is
        // always attempted.
        File toUpload = compress(tempFile);
        // If the student never opened this item's page, no response exists yet, so one is created
        // here with the item id and student id and put into the map before the upload.
        ExamRespondenceItemBean response = examRespondenceItemBeanMap.get(examItemBeans.get(current).getExamItemId());
        if (response == null) {
            response = new ExamRespondenceItemBean();
            response.setExamItemId(examItemBeans.get(current).getExamItemId());
            response.setStudentUserId(studentInfoResult.getId());
            examRespondenceItemBeanMap.put(examItemBeans.get(current).getExamItemId(), response);
        }
        ExamRespondenceItemBean finalResponse = response;
        int pickedIndex = current;
        App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {//更新ui要在ui线程；
            @Override
            public void run() {
                // The upload folder is Constants.EXAM followed by year/month/day; Calendar.MONTH
                // counts from zero, so the third month is written as 3 after adding one.
                FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(toUpload, Constants.EXAM + Calendar.getInstance().get(Calendar.YEAR) +
                        "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                // A null result from the upload leaves the earlier answer in place; the progress
                // bar still closes and the page is still redrawn.
                if (fileInfoBean != null) {
                    finalResponse.setTypeSubjectiveAnswerFileInfoBean(fileInfoBean);
                }
                // The upload runs on the pool thread, so the adapter refresh is posted to the
                // pager's UI thread, where RecyclerView adapters must be notified.
                viewpagerAnswer.post(new Runnable() {
                    @Override
                    public void run() {
                        closePrograssBar();
                        pagerAdapter.notifyItemChanged(pickedIndex);
                        indexAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Compresses to JPEG at quality 75, no larger than 640 by 480, into the compress directory. On
     * IOException the source file is returned unchanged.
     */
    private File compress(File source) {
        File compressedImage = source;
        try {
            compressedImage = new Compressor(getHostActivity())
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(FileManager.getInstance().getCompressDir().getAbsolutePath())
                    .compressToFile(source);
        } catch (IOException e) {
            compressedImage = source;
            e.printStackTrace();
        }
        return compressedImage;
    }

    /**
     * Decides whether the index grid shows the done mark for an item. As a side effect it creates
     * the item's empty response when missing. A choice item is done with at least one option, a
     * true/false item when its value is above zero, and a subjective item when it has a file. Any
     * other type counts as not done.
     */
    private boolean checkComplete(ExamItemBean item) {
        ExamRespondenceItemBean response = examRespondenceItemBeanMap.get(item.getExamItemId());
        if (response == null) {
            response = new ExamRespondenceItemBean();
            response.setExamItemId(item.getExamItemId());
            response.setStudentUserId(studentInfoResult.getId());
            examRespondenceItemBeanMap.put(item.getExamItemId(), response);
        }
        if (item.getType() == ExamItemBean.QUESTION_TYPE_单选 || item.getType() == ExamItemBean.QUESTION_TYPE_多选) {
            if (response.getTypeChooseCountAnswer().size() > 0) {
                return true;
            }
        } else if (item.getType() == ExamItemBean.QUESTION_TYPE_判断) {
            if (response.getTypeJudgeAnswer() > 0) {
                return true;
            }
        } else if (item.getType() == ExamItemBean.QUESTION_TYPE_主观) {
            if (response.getTypeSubjectiveAnswerFileInfoBean() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page per exam item. The view type is the item's own type value, so 单选 and 多选 share the
     * option layout, 判断 gets the true/false layout, and every other type falls through to the
     * photo layout.
     */
    private class ViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ExamItemBean.QUESTION_TYPE_单选 || viewType == ExamItemBean.QUESTION_TYPE_多选) {
                holder = new VH_TYPE_SELECT(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_exam_type_select, parent, false));
            } else if (viewType == ExamItemBean.QUESTION_TYPE_判断) {//判断
                holder = new VH_TYPE_JUDGE(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_exam_type_judge, parent, false));
            } else {//主观
                holder = new VH_TYPE_SUBJECTIVE(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_exam_type_subjective, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The bind methods cast the holder to the class the view type created, so the
            // instanceof checks here must match onCreateViewHolder.
            ExamItemBean item = examItemBeans.get(holder.getAdapterPosition());
            if (holder instanceof VH_TYPE_SELECT) {
                bindTypeSelect(item, holder, this);
            } else if (holder instanceof VH_TYPE_JUDGE) {
                bindTypeJudge(item, holder, this);
            } else if (holder instanceof VH_TYPE_SUBJECTIVE) {
                bindTypeSubjective(item, holder, this);
            }
        }

        @Override
        public int getItemViewType(int position) {
            ExamItemBean item = examItemBeans.get(position);
            return item.getType();
        }

        @Override
        public int getItemCount() {
            return examItemBeans.size();
        }
    }

    /**
     * Lays out a photo-answer page in two passes. The first pass sets visibility by board state:
     * after the end it shows a reference-answer button, and during answering it shows the photo
     * and handwriting buttons. The second pass looks at the student's own file and overrides the
     * image and placeholder visibility set earlier, so the order of the two passes matters.
     */
    private void bindTypeSubjective(ExamItemBean item, RecyclerView.ViewHolder viewHolder, ViewPagerAdapter viewPagerAdapter) {
        VH_TYPE_SUBJECTIVE holder = (VH_TYPE_SUBJECTIVE) viewHolder;
        holder.tvTitle.setText(Dig2Cn(viewHolder.getBindingAdapterPosition()));
        if (boardBean.getState() == ExamBoardBean.STATUE_答题结束) {//can't delete
            holder.tvDelete.setVisibility(View.GONE);
            if (item.getTypeSubjectiveAnswerFileInfoBean() != null) {
                holder.ivSub.setVisibility(View.GONE);
                holder.ivCommitTip.setVisibility(View.VISIBLE);
            } else {
                holder.ivSub.setVisibility(View.VISIBLE);
                holder.ivCommitTip.setVisibility(View.GONE);
            }
            if (item.getTypeSubjectiveAnswerFileInfoBean() != null) {
                // The reference-answer viewer is wired only when the item carries a teacher file;
                // otherwise the button just says that no answer is set.
                holder.tvToAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<FileInfoBean> temp = new ArrayList<>();
                        temp.add(item.getTypeSubjectiveAnswerFileInfoBean());
                        showImageDialogWithFileInfo(0, temp);
                    }
                });
                holder.tvToAnswer.setCtvBackgroundColor(Color.parseColor("#F3F3F3"));
                holder.tvToAnswer.setText("查看答案");
            } else {
                holder.tvToAnswer.setCtvBackgroundColor(0xffffffff);
                holder.tvToAnswer.setText("老师暂未设置答案");
            }
        } else {
            holder.tvDelete.setVisibility(View.VISIBLE);
        }
        if (boardBean.getState() == ExamBoardBean.STATUE_正在答题) {
            holder.tvPhoto.setVisibility(View.VISIBLE);
            holder.tvHandWrite.setVisibility(View.VISIBLE);
            holder.tvToAnswer.setVisibility(View.GONE);
        } else {
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvHandWrite.setVisibility(View.GONE);
            holder.tvToAnswer.setVisibility(View.VISIBLE);
        }
        //判断答案
        ExamRespondenceItemBean respondenceItemBean = examRespondenceItemBeanMap.get(item.getExamItemId());
        if (respondenceItemBean == null) {
            respondenceItemBean = new ExamRespondenceItemBean();
            respondenceItemBean.setExamItemId(item.getExamItemId());
            respondenceItemBean.setStudentUserId(studentInfoResult.getId());
            examRespondenceItemBeanMap.put(item.getExamItemId(), respondenceItemBean);
        }
        // While answering, a missing file or one with an empty URL shows the placeholder and hides
        // delete; a stored file is loaded into the image view with delete shown.
        if (boardBean.getState() == ExamBoardBean.STATUE_正在答题) {
            if (respondenceItemBean.getTypeSubjectiveAnswerFileInfoBean() == null || TextUtils.isEmpty(respondenceItemBean.getTypeSubjectiveAnswerFileInfoBean().getFileUrl())) {
                holder.tvDelete.setVisibility(View.GONE);
                holder.ivSub.setVisibility(View.GONE);
                holder.ivCommitTip.setVisibility(View.VISIBLE);
                holder.ivCommitTip.setImageResource(R.mipmap.ic_exam_sub_holder);
            } else {
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.ivSub.setVisibility(View.VISIBLE);
                holder.ivCommitTip.setVisibility(View.GONE);
                Glide.with(App.getInstance()).load(respondenceItemBean.getTypeSubjectiveAnswerFileInfoBean().getFileUrl())
                        .error(R.mipmap.img_picture_load_error).into(holder.ivSub);
                // Delete clears the file but keeps the response in the map, so checkComplete then
                // reports the item as not done and the index grid drops its mark.
                holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ExamRespondenceItemBean finalRespondenceItemBean = examRespondenceItemBeanMap.get(item.getExamItemId());
                        if (finalRespondenceItemBean == null) return;
                        finalRespondenceItemBean.setTypeSubjectiveAnswerFileInfoBean(null);
                        viewPagerAdapter.notifyItemChanged(holder.getAdapterPosition());
                        indexAdapter.notifyDataSetChanged();
                    }
                });
            }
            holder.tvPhoto.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Checking the commit button's visibility blocks new photos once the board has
                    // stopped, even on a page that has not been redrawn yet.
                    if (tvCommit.getVisibility() != View.VISIBLE) return;
                    // The name carries the current millis in hex so each shot gets a fresh file,
                    // and the path is kept in the field for onActivityResult and for saved state.
                    file = new File(FileManager.getInstance().getCompressDir(), "take_photo_save_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                    TakePhotoActivity.start(getHostActivity(), file.getAbsolutePath(), REQUEST_CODE_TAKE_PHOTO);
                }
            });
            holder.tvHandWrite.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (tvCommit.getVisibility() != View.VISIBLE) return;
                    // The handwriting screen reports back under REQUEST_CODE_HAND_WRITE, and
                    // onActivityResult reads its saved image path.
                    new WriteToSubmitActivity.Builder(getHostActivity()).setCode(REQUEST_CODE_HAND_WRITE).start();
                }
            });
        } else {
            // After answering ends, a missing answer shows the not-committed image; otherwise the
            // student's file is loaded read-only.
            if (respondenceItemBean.getTypeSubjectiveAnswerFileInfoBean() == null || TextUtils.isEmpty(respondenceItemBean.getTypeSubjectiveAnswerFileInfoBean().getFileUrl())) {
                holder.ivSub.setVisibility(View.GONE);
                holder.ivCommitTip.setVisibility(View.VISIBLE);
                holder.ivCommitTip.setImageResource(R.mipmap.ic_test_answer_uncommit);
            } else {
                holder.ivSub.setVisibility(View.VISIBLE);
                holder.ivCommitTip.setVisibility(View.GONE);
                Glide.with(App.getInstance()).load(respondenceItemBean.getTypeSubjectiveAnswerFileInfoBean().getFileUrl())
                        .error(R.mipmap.img_picture_load_error).into(holder.ivSub);
            }
        }

        // The map is read again at click time, so the viewer opens the latest file even if it
        // changed after this page was bound.
        holder.ivSub.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                try {
                    if (examRespondenceItemBeanMap.get(item.getExamItemId()) != null
                            && examRespondenceItemBeanMap.get(item.getExamItemId()).getTypeSubjectiveAnswerFileInfoBean() != null
                            && !TextUtils.isEmpty(examRespondenceItemBeanMap.get(item.getExamItemId()).getTypeSubjectiveAnswerFileInfoBean().getFileUrl())
                    ) {
                        ArrayList<FileInfoBean> urlList = new ArrayList<>();
                        urlList.add(examRespondenceItemBeanMap.get(item.getExamItemId()).getTypeSubjectiveAnswerFileInfoBean());
                        showImageDialogWithFileInfo(0, urlList);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Neutral style: text from black, background from white, border from gray.
     */
    private void setDefault(ColorTextView colorTextView) {
        colorTextView.setTextColor(black);
        colorTextView.setCtvBackgroundColor(white);
        colorTextView.setCllBorderColor(gray);
    }

    /**
     * Chosen style while answering, or a chosen answer when the item has no reference answer.
     */
    private void setBlue(ColorTextView colorTextView) {
        colorTextView.setTextColor(blue);
        colorTextView.setCtvBackgroundColor(lightBlue);
        colorTextView.setCllBorderColor(blue);
    }

    /**
     * A chosen answer that matches the reference answer after the board ends.
     */
    private void setGreen(ColorTextView colorTextView) {
        colorTextView.setTextColor(green);
        colorTextView.setCtvBackgroundColor(lightGreen);
        colorTextView.setCllBorderColor(green);
    }

    /**
     * A chosen answer that differs from the reference answer after the board ends.
     */
    private void setRed(ColorTextView colorTextView) {
        colorTextView.setTextColor(red);
        colorTextView.setCllBorderColor(red);
        colorTextView.setCtvBackgroundColor(lightRed);
    }

    /**
     * Binds a true/false page. After the end, the reference answer text is shown when the item has
     * one. The buttons then take their style from the student's response: during answering only
     * the chosen side is marked, and after the end it is compared with the reference answer.
     */
    private void bindTypeJudge(ExamItemBean item, RecyclerView.ViewHolder viewHolder, ViewPagerAdapter viewPagerAdapter) {
        VH_TYPE_JUDGE holder = (VH_TYPE_JUDGE) viewHolder;
        holder.tvTitle.setText(Dig2Cn(viewHolder.getBindingAdapterPosition()));
        if (boardBean.getState() == ExamBoardBean.STATUE_答题结束) {
            if (item.getTypeJudgeAnswer() != ExamItemBean.TYPE_JUDGE_ANSWER_无) {
                holder.tvAnswer.setText(item.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确 ? "正确" : "错误");
                holder.tvAnswerTip.setVisibility(View.VISIBLE);
                holder.tvAnswer.setVisibility(View.VISIBLE);
            } else {
                holder.tvAnswerTip.setVisibility(View.GONE);
                holder.tvAnswer.setVisibility(View.GONE);
            }
        } else {
            holder.tvAnswerTip.setVisibility(View.GONE);
            holder.tvAnswer.setVisibility(View.GONE);
        }
        ExamRespondenceItemBean respondenceItemBean = examRespondenceItemBeanMap.get(item.getExamItemId());
        if (respondenceItemBean == null) {
            respondenceItemBean = new ExamRespondenceItemBean();
            respondenceItemBean.setExamItemId(item.getExamItemId());
            respondenceItemBean.setStudentUserId(studentInfoResult.getId());
            examRespondenceItemBeanMap.put(item.getExamItemId(), respondenceItemBean);
        }
        if (boardBean.getState() == ExamBoardBean.STATUE_正在答题) {
            if (respondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_无) {
                setDefault(holder.tvRight);
                setDefault(holder.tvWrong);
            } else if (respondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确) {
                setBlue(holder.tvRight);
                setDefault(holder.tvWrong);
            } else {
                setBlue(holder.tvWrong);
                setDefault(holder.tvRight);
            }
            // Tapping 正确 cycles the student's answer: 无 becomes 正确, 正确 becomes 无, 错误 becomes 正确.
            // Tapping the chosen side again clears the answer. The answer page and the matching
            // index cell are both redrawn, since the index cell's done mark depends on the answer.
            holder.tvRight.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (tvCommit.getVisibility() != View.VISIBLE) return;
                    ExamRespondenceItemBean finalRespondenceItemBean = examRespondenceItemBeanMap.get(item.getExamItemId());
                    if (finalRespondenceItemBean == null) return;
                    if (finalRespondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_无) {
                        finalRespondenceItemBean.setTypeJudgeAnswer(ExamItemBean.TYPE_JUDGE_ANSWER_正确);
                    } else if (finalRespondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确) {
                        finalRespondenceItemBean.setTypeJudgeAnswer(ExamItemBean.TYPE_JUDGE_ANSWER_无);
                    } else if (finalRespondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_错误) {
                        finalRespondenceItemBean.setTypeJudgeAnswer(ExamItemBean.TYPE_JUDGE_ANSWER_正确);
                    }
                    viewPagerAdapter.notifyItemChanged(holder.getBindingAdapterPosition());
                    indexAdapter.notifyItemChanged(holder.getBindingAdapterPosition());
                }
            });
            // The mirror of the right button: 无 and 正确 become 错误, and 错误 becomes 无.
            holder.tvWrong.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (tvCommit.getVisibility() != View.VISIBLE) return;
                    ExamRespondenceItemBean finalRespondenceItemBean = examRespondenceItemBeanMap.get(item.getExamItemId());
                    if (finalRespondenceItemBean == null) return;
                    if (finalRespondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_无) {
                        finalRespondenceItemBean.setTypeJudgeAnswer(ExamItemBean.TYPE_JUDGE_ANSWER_错误);
                    } else if (finalRespondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确) {
                        finalRespondenceItemBean.setTypeJudgeAnswer(ExamItemBean.TYPE_JUDGE_ANSWER_错误);
                    } else if (finalRespondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_错误) {
                        finalRespondenceItemBean.setTypeJudgeAnswer(ExamItemBean.TYPE_JUDGE_ANSWER_无);
                    }
                    viewPagerAdapter.notifyItemChanged(holder.getBindingAdapterPosition());
                    indexAdapter.notifyItemChanged(holder.getBindingAdapterPosition());
                }
            });
        } else {
            // After the end, the chosen side is styled against the reference answer: green if it
            // matches, red if it differs, blue if the item has no reference answer. For example,
            // choosing 正确 when the reference is 错误 turns the right button red and leaves wrong
            // neutral.
            if (respondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_无) {
                setDefault(holder.tvRight);
                setDefault(holder.tvWrong);
            } else if (respondenceItemBean.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确) {
                if (item.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确) {
                    setGreen(holder.tvRight);
                    setDefault(holder.tvWrong);
                } else if (item.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_错误) {
                    setRed(holder.tvRight);
                    setDefault(holder.tvWrong);
                } else {
                    setBlue(holder.tvRight);
                    setDefault(holder.tvWrong);
                }
            } else {
                if (item.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确) {
                    setDefault(holder.tvRight);
                    setRed(holder.tvWrong);
                } else if (item.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_错误) {
                    setDefault(holder.tvRight);
                    setGreen(holder.tvWrong);
                } else {
                    setBlue(holder.tvWrong);
                    setDefault(holder.tvRight);
                }
            }
        }
    }


    /**
     * Binds a choice page. A new SelectAdapter is made for the item on each bind, so the option
     * rows always read the current item. After the end, the reference options are shown as letters
     * when there are any.
     */
    private void bindTypeSelect(ExamItemBean item, RecyclerView.ViewHolder viewHolder, ViewPagerAdapter viewPagerAdapter) {
        VH_TYPE_SELECT holder = (VH_TYPE_SELECT) viewHolder;
        holder.tvTitle.setText(Dig2Cn(viewHolder.getBindingAdapterPosition()));
        if (item.getType() == ExamItemBean.QUESTION_TYPE_单选) {
            holder.tvType.setText("单选题");
        } else {
            holder.tvType.setText("多选题");
        }
        holder.tvType.setCtvBackgroundColor(Color.parseColor("#F2F3FF"));
        holder.tvType.setTextColor(Color.parseColor("#0357E2"));

        holder.recycle.setAdapter(new SelectAdapter(item));
        holder.recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        if (boardBean.getState() == ExamBoardBean.STATUE_答题结束) {
            if (item.getTypeChooseCountAnswer() != null && item.getTypeChooseCountAnswer().size() > 0) {
                holder.tvAnswerTip.setVisibility(View.VISIBLE);
                holder.tvAnswer.setVisibility(View.VISIBLE);
                holder.tvAnswer.setText(combin(item));
            } else {
                holder.tvAnswerTip.setVisibility(View.GONE);
                holder.tvAnswer.setVisibility(View.GONE);
            }
        } else {
            holder.tvAnswerTip.setVisibility(View.GONE);
            holder.tvAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the 1-based reference option numbers into letters, each with a leading space: [1, 3]
     * gives " A C".
     */
    private String combin(ExamItemBean itemBean) {
        String result = "";
        for (Integer item : itemBean.getTypeChooseCountAnswer()) {
            result += " " + getSelectFromIndex(item);
        }
        return result;
    }


    /**
     * Takes a 0-based position: 0 → 第一题 up to 9 → 第十题. From the eleventh item on, the number is
     * written in digits; -1 from a holder that is not bound yields Error.
     */
    private static String Dig2Cn(int index) {
        index += 1;
        switch (index) {
            case 1:
                return "第一题";
            case 2:
                return "第二题";
            case 3:
                return "第三题";
            case 4:
                return "第四题";
            case 5:
                return "第五题";
            case 6:
                return "第六题";
            case 7:
                return "第七题";
            case 8:
                return "第八题";
            case 9:
                return "第九题";
            case 10:
                return "第十题";
            default:
                return index > 10 ? "第" + index + "题" : "Error";
        }
    }

    /**
     * One row per option of a choice item, with getTypeChooseCount rows. Row position p stands for
     * option value p + 1 in both the student's answer list and the item's reference list.
     */
    private class SelectAdapter extends RecyclerView.Adapter<VH_SELECT> {
        private ExamItemBean examItemBean;

        public SelectAdapter(ExamItemBean examItemBean) {
            this.examItemBean = examItemBean;
        }

        @NonNull
        @Override
        public VH_SELECT onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_SELECT(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_exam_select_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH_SELECT holder, int position) {
            setSelectFromIndex(holder.getBindingAdapterPosition(), holder.tvIndex);
            ExamRespondenceItemBean respondenceItemBean = examRespondenceItemBeanMap.get(examItemBean.getExamItemId());
            if (respondenceItemBean == null) {
                respondenceItemBean = new ExamRespondenceItemBean();
                respondenceItemBean.setExamItemId(examItemBean.getExamItemId());
                respondenceItemBean.setStudentUserId(studentInfoResult.getId());
                examRespondenceItemBeanMap.put(examItemBean.getExamItemId(), respondenceItemBean);
            }
            // Options are stored 1-based, so row 0 (letter A) is selected when the list contains
            // 1.
            boolean select = respondenceItemBean.getTypeChooseCountAnswer().contains(holder.getBindingAdapterPosition() + 1);
            if (boardBean.getState() == ExamBoardBean.STATUE_正在答题) {
                holder.cllOut.setCllBackgroundColor(select ? Color.parseColor("#F2F3FF") : 0xFFFFFFFF);
                holder.cllOut.setCllBorderColor(select ? Color.parseColor("#0357E2") : Color.parseColor("#EEEEEE"));
                // While answering, a tap toggles the row's option. The map entry is fetched again
                // at tap time so the tap edits the current answer object.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tvCommit.getVisibility() != View.VISIBLE) return;
                        ExamRespondenceItemBean respondenceItemBean = examRespondenceItemBeanMap.get(examItemBean.getExamItemId());
                        if (respondenceItemBean == null) return;
                        boolean finalSelect = respondenceItemBean.getTypeChooseCountAnswer().contains(holder.getBindingAdapterPosition() + 1);
                        if (finalSelect) {
                            // new Integer makes remove() take the List.remove(Object) overload; a
                            // plain int would remove by index instead and take out the wrong
                            // element.
                            respondenceItemBean.getTypeChooseCountAnswer().remove(new Integer(holder.getBindingAdapterPosition() + 1));
                        } else {
                            // For 单选 the list is cleared before adding, so at most one option is
                            // ever kept; 多选 keeps adding.
                            if (examItemBean.getType() == ExamItemBean.QUESTION_TYPE_单选) {
                                respondenceItemBean.getTypeChooseCountAnswer().clear();
                            }
                            respondenceItemBean.getTypeChooseCountAnswer().add(new Integer(holder.getBindingAdapterPosition() + 1));
                        }
                        // Every row is redrawn because a single choice may have just deselected
                        // another row; the index grid is redrawn for the done mark.
                        notifyItemRangeChanged(0, examItemBean.getTypeChooseCount());
                        indexAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // After the end with no reference options, the chosen rows get the answering-style
                // highlight. With reference options, each row is compared against them: chosen and
                // in the reference uses the green and lightGreen values, chosen and not in the
                // reference uses red and lightRed, and anything else is neutral.
                Integer now = (holder.getBindingAdapterPosition() + 1);
                if (examItemBean.getTypeChooseCountAnswer().size() == 0) {
                    if (respondenceItemBean.getTypeChooseCountAnswer().contains(now)) {
                        holder.cllOut.setCllBackgroundColor(Color.parseColor("#F2F3FF"));
                        holder.cllOut.setCllBorderColor(Color.parseColor("#0357E2"));
                    } else {
                        holder.cllOut.setCllBackgroundColor(Color.parseColor("#ffffff"));
                        holder.cllOut.setCllBorderColor(Color.parseColor("#EEEEEE"));
                    }
                } else if (respondenceItemBean.getTypeChooseCountAnswer().contains(now) && examItemBean.getTypeChooseCountAnswer().contains(now)) {
                    holder.cllOut.setCtvBackgroundColor(Color.parseColor("#E3F9E9"));
                    holder.cllOut.setCllBorderColor(Color.parseColor("#0CB078"));
                    holder.tvIndex.setTextColor(Color.parseColor("#0CB078"));
                } else if (respondenceItemBean.getTypeChooseCountAnswer().contains(now) && !examItemBean.getTypeChooseCountAnswer().contains(now)) {
                    holder.cllOut.setCtvBackgroundColor(Color.parseColor("#FFF0ED"));
                    holder.cllOut.setCllBorderColor(Color.parseColor("#DE3F3F"));
                    holder.tvIndex.setTextColor(Color.parseColor("#DE3F3F"));
                } else {
                    holder.cllOut.setCtvBackgroundColor(Color.parseColor("#ffffff"));
                    holder.cllOut.setCllBorderColor(Color.parseColor("#EEEEEE"));
                    holder.tvIndex.setTextColor(Color.parseColor("#232A35"));
                }
                // An empty listener replaces the editing listener a recycled row may still carry,
                // so rows on an ended board cannot change answers.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return examItemBean.getTypeChooseCount();
        }
    }

    /**
     * Maps a 0-based row to its label, 0 to A through 8 to I; any other index leaves the text as
     * it was.
     */
    private void setSelectFromIndex(int index, TextView tvIndex) {
        switch (index) {
            case 0:
                tvIndex.setText("A");
                break;
            case 1:
                tvIndex.setText("B");
                break;
            case 2:
                tvIndex.setText("C");
                break;
            case 3:
                tvIndex.setText("D");
                break;
            case 4:
                tvIndex.setText("E");
                break;
            case 5:
                tvIndex.setText("F");
                break;
            case 6:
                tvIndex.setText("G");
                break;
            case 7:
                tvIndex.setText("H");
                break;
            case 8:
                tvIndex.setText("I");
                break;
        }
    }

    /**
     * Maps a 1-based option value to its letter, 2 to B through 9 to I; 1 and every value outside
     * 2 to 9 give A.
     */
    private String getSelectFromIndex(int index) {
        switch (index) {
            case 2:
                return ("B");
            case 3:
                return ("C");
            case 4:
                return ("D");
            case 5:
                return ("E");
            case 6:
                return ("F");
            case 7:
                return ("G");
            case 8:
                return ("H");
            case 9:
                return ("I");
            default:
                return ("A");
        }
    }

    /**
     * Holds one option row: the outer layout, whose colours show the state, and the letter label.
     */
    private static class VH_SELECT extends RecyclerView.ViewHolder {
        private ColorLinearLayout cllOut;
        private ColorTextView tvIndex;


        public VH_SELECT(@NonNull View itemView) {
            super(itemView);
            cllOut = itemView.findViewById(R.id.cll_out);
            tvIndex = itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Holds the views of a choice page: title, type badge, reference-answer label and text, and
     * the nested list of options.
     */
    private static class VH_TYPE_SELECT extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ColorTextView tvType;
        private TextView tvAnswerTip;
        private TextView tvAnswer;
        private RecyclerView recycle;

        public VH_TYPE_SELECT(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAnswerTip = itemView.findViewById(R.id.tv_answer_tip);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
            recycle = itemView.findViewById(R.id.recycle);
        }
    }

    /**
     * Holds the views of a true/false page, including the two answer buttons that the bind method
     * styles and wires.
     */
    private static class VH_TYPE_JUDGE extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ColorTextView tvType;
        private TextView tvAnswerTip;
        private TextView tvAnswer;
        private ColorTextView tvRight;
        private ColorTextView tvWrong;


        public VH_TYPE_JUDGE(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAnswerTip = itemView.findViewById(R.id.tv_answer_tip);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
            tvRight = itemView.findViewById(R.id.tv_right);
            tvWrong = itemView.findViewById(R.id.tv_wrong);
        }
    }

    /**
     * Holds the views of a photo-answer page: the answer image, its placeholder, delete, the photo
     * and handwriting buttons, and the reference-answer button.
     */
    private static class VH_TYPE_SUBJECTIVE extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ColorTextView tvType;
        private TextView tvDelete;
        private ImageView ivCommitTip;
        private ImageView ivSub;
        private LinearLayout llAction;
        private ColorTextView tvPhoto;
        private ColorTextView tvHandWrite;
        private ColorTextView tvToAnswer;

        public VH_TYPE_SUBJECTIVE(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            ivCommitTip = itemView.findViewById(R.id.iv_commit_tip);
            ivSub = itemView.findViewById(R.id.iv_sub);
            llAction = itemView.findViewById(R.id.ll_action);
            tvPhoto = itemView.findViewById(R.id.tv_photo);
            tvHandWrite = itemView.findViewById(R.id.tv_hand_write);
            tvToAnswer = itemView.findViewById(R.id.tv_to_answer);
        }
    }

    private static class VH_PAGER_INDEX extends RecyclerView.ViewHolder {
        private ColorLinearLayout cl;

        public VH_PAGER_INDEX(@NonNull View itemView) {
            super(itemView);
            cl = itemView.findViewById(R.id.cl);
        }
    }

    /**
     * One dot per stem file; the dot at currentPager is highlighted. A tap jumps the stem pager
     * without animation, and the pager's page callback then stores the position and redraws the
     * dots.
     */
    private class PagerIndexAdapter extends RecyclerView.Adapter<VH_PAGER_INDEX> {
        @NonNull
        @Override
        public VH_PAGER_INDEX onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_PAGER_INDEX(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_test_activity_pager_index, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH_PAGER_INDEX holder, int position) {
            if (holder.getBindingAdapterPosition() == currentPager) {
                holder.cl.setCllBackgroundColor(Color.parseColor("#0084FF"));
            } else {
                holder.cl.setCllBackgroundColor(Color.parseColor("#D8D8D8"));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPager = holder.getBindingAdapterPosition();
                    pagerImg.setCurrentItem(currentPager, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return boardBean.getStemFiles().size();
        }
    }

    /**
     * One numbered cell per exam item, counting from 1. The studentSelected flag set by the answer
     * pager's callback picks the highlight, and checkComplete picks the done mark. A tap jumps the
     * answer pager without animation, which then updates current and the selection.
     */
    private class IndexAdapter extends RecyclerView.Adapter<VH_INDEX> {
        @NonNull
        @Override
        public VH_INDEX onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_INDEX(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_index_exam, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH_INDEX holder, int position) {
            ExamItemBean item = examItemBeans.get(holder.getBindingAdapterPosition());
            // Exactly one item has studentSelected set after any page change, so one cell is drawn
            // highlighted.
            holder.tvIndex.setCtvBackgroundColor(Color.parseColor(item.studentSelected ? "#0357E2" : "#F3F3F3"));
            holder.tvIndex.setTextColor(item.studentSelected ? 0xffffffff : Color.parseColor("#cc232A35"));
            holder.tvIndex.setText(String.valueOf(holder.getBindingAdapterPosition() + 1));
            holder.ivComplete.setVisibility(checkComplete(item) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewpagerAnswer.setCurrentItem(holder.getBindingAdapterPosition(), false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return examItemBeans.size();
        }
    }

    private static class VH_INDEX extends RecyclerView.ViewHolder {
        private ColorTextView tvIndex;
        private ImageView ivComplete;

        public VH_INDEX(@NonNull View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(R.id.tv_index);
            ivComplete = itemView.findViewById(R.id.iv_complete);
        }
    }

    private static class VH_IMAGE_PAGER_MODE extends RecyclerView.ViewHolder {
        private ImageView iv_exam_make_photo;

        public VH_IMAGE_PAGER_MODE(@NonNull View itemView) {
            super(itemView);
            iv_exam_make_photo = itemView.findViewById(R.id.iv_exam_make_photo);
        }
    }

    /**
     * One full page per stem file for pager mode. The image is loaded with Glide, and the file's
     * stored rotation is applied to the view, so rotate clicks and rotation broadcasts show once
     * the item is redrawn.
     */
    private class ImagePagerModeAdapter extends RecyclerView.Adapter<VH_IMAGE_PAGER_MODE> {
        @NonNull
        @Override
        public VH_IMAGE_PAGER_MODE onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_IMAGE_PAGER_MODE(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_test_activity_image_pager_mode_, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH_IMAGE_PAGER_MODE holder, int position) {
            FileInfoBean item = boardBean.getStemFiles().get(holder.getBindingAdapterPosition());
            Glide.with(App.getInstance()).load(item.getFileUrl()).error(R.mipmap.img_picture_load_error).into(holder.iv_exam_make_photo);
            holder.iv_exam_make_photo.setRotation(item.getRotate());
            holder.iv_exam_make_photo.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The viewer opens at this page over the whole stem list; the cast requires
                    // getStemFiles to return an ArrayList.
                    showImageDialogWithFileInfo(holder.getBindingAdapterPosition(), (ArrayList<FileInfoBean>) boardBean.getStemFiles());
                }
            });
        }

        @Override
        public int getItemCount() {
            return boardBean.getStemFiles().size();
        }
    }

    private static class VH_MyCompare extends RecyclerView.ViewHolder {
        ImageView iv_exam_make_photo;
        ColorLinearLayout cll_item_exam_make_photo_orientation;

        public VH_MyCompare(@NonNull View itemView) {
            super(itemView);
            iv_exam_make_photo = itemView.findViewById(R.id.iv_exam_make_photo);
            cll_item_exam_make_photo_orientation = itemView.findViewById(R.id.cll_item_exam_make_photo_orientation);
        }
    }


    /**
     * Grid tiles for comparing the stem files side by side, each loaded with the file's stored
     * rotation.
     */
    private class MyCompareAdapter extends RecyclerView.Adapter<VH_MyCompare> {
        @NonNull
        @Override
        public VH_MyCompare onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH_MyCompare(LayoutInflater.from(getHostActivity()).inflate(R.layout.item_exam_make_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH_MyCompare holder, int position) {
            FileInfoBean infoBean = boardBean.getStemFiles().get(holder.getBindingAdapterPosition());
            if (infoBean != null) {
                holder.cll_item_exam_make_photo_orientation.setVisibility(View.VISIBLE);
                holder.iv_exam_make_photo.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance()).load(infoBean.getFileUrl()).into(holder.iv_exam_make_photo);
                holder.iv_exam_make_photo.setRotation(infoBean.getRotate());
                holder.iv_exam_make_photo.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The viewer opens at the position captured when the tile was bound.
                        showImageDialogWithFileInfo(position, (ArrayList<FileInfoBean>) boardBean.getStemFiles());
                    }
                });
                // The orientation button turns only this view by -90 degrees about its centre and
                // does not store the value in the bean, so a rebind resets the tile to the file's
                // stored rotation.
                holder.cll_item_exam_make_photo_orientation.setOnClickListener(view -> {
                    holder.iv_exam_make_photo.setPivotX(holder.iv_exam_make_photo.getWidth() / 2);
                    holder.iv_exam_make_photo.setPivotY(holder.iv_exam_make_photo.getHeight() / 2);
                    holder.iv_exam_make_photo.setRotation(holder.iv_exam_make_photo.getRotation() - 90f);
                });
            }
        }

        @Override
        public int getItemCount() {
            return boardBean.getStemFiles().size();
        }
    }
}
