/*
 * Shows which students or groups were picked in the draw named by a uuid. onCreate reads the uuid
 * from the arguments. onViewCreated binds the views, asks the socket API for the draw record and
 * wires the two close controls. A successful reply is posted to fblList's queue, where initView
 * sets the type label, subtitle and empty text, and addViews fills the flexbox with one
 * fixed-width card per chosen entry, two cards per row. Cards take their data from SelectableData
 * lookups, which onCreate loads with an empty list, or from the reply entry itself when a lookup
 * returns null.
 */
package edu.jalnevan.student.fragment.interaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.data_hub.GroupInfo;
import edu.jalnevan.student.data_hub.SelectableData;
import edu.jalnevan.student.data_hub.StudentInfo;
import edu.jalnevan.student.fragment.interaction.takeout.GroupFinishVH;
import edu.jalnevan.student.fragment.interaction.takeout.OneFinishVH;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.interactive.ChooseAnswerResponse;

public class TakeoutAnswerFinishDialog extends BaseInteractionDialog {
    private FrameLayout flClose;
    private TextView tvSubtitle;
    private TextView tvType;
    private FlexboxLayout fblList;
    private ColorTextView ctvCancel;
    /**
     * Key of the draw record, read in onCreate from the "DATA1" argument and sent by loadData.
     */
    private String uuid;
    /**
     * Stays null until loadData gets a reply; initView and addViews read it inside the posted
     * block, so they never run before it is set.
     */
    private ChooseAnswerDataBean currentBean;
    /**
     * Local store consulted before building cards; onCreate starts it with an empty list.
     */
    private SelectableData selectableData;
    private TextView tv_dialog_fragment_takeout_answer_finish_empty;
    private LinearLayout ll_dialog_fragment_takeout_answer_finish_content;

    /**
     * The fragment manager's way to restore the dialog (after rotation or process death).
     */
    public TakeoutAnswerFinishDialog() {
        this(null);
    }

    public TakeoutAnswerFinishDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * The uuid is stored in the arguments rather than a field, so it is still there when the
     * fragment manager rebuilds the dialog through the no-arg constructor, which passes a null
     * activity.
     */
    public static TakeoutAnswerFinishDialog newInstance(String uuid, FragmentActivity fragmentActivity) {

        Bundle args = new Bundle();
        // This key must match the literal that onCreate reads back.
        String DATA1 = "DATA1";
        args.putString(DATA1, uuid);
        TakeoutAnswerFinishDialog fragment = new TakeoutAnswerFinishDialog(fragmentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_takeout_answer_finish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            doNotUseTheme();
        }
        {
            // Creating the dialog with a constructor and no newInstance call leaves the arguments
            // null, and the dialog fails here at once instead of later on a null uuid.
            if (getArguments() != null) {
                uuid = getArguments().getString("DATA1");
            } else {
                throw new AssertionError();
            }
        }
        selectableData = new SelectableData();
        selectableData.loadList(new ArrayList<>());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears the window's default background so only what the layout draws is visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run before loadData, because the reply callback posts to fblList and fills
        // the other bound views.
        findView();
        loadData();
        initListener();
    }

    private void findView() {
        {
            flClose = findViewById(R.id.fl_close);
        }
        {
            tvSubtitle = findViewById(R.id.tv_subtitle);
        }
        {
            tvType = findViewById(R.id.tv_type);
        }
        {
            fblList = findViewById(R.id.fbl_list);
        }
        {
            ctvCancel = findViewById(R.id.ctv_cancel);
        }
        {
            tv_dialog_fragment_takeout_answer_finish_empty = findViewById(R.id.tv_dialog_fragment_takeout_answer_finish_empty);
        }
        {
            ll_dialog_fragment_takeout_answer_finish_content = findViewById(R.id.ll_dialog_fragment_takeout_answer_finish_content);
        }
    }


    private void loadData() {
        // The callbacks post their UI work to fblList so it runs on the main thread, whatever
        // thread delivers the reply.
        SocketApi.getChooseById(uuid, new SocketCallBack<ChooseAnswerResponse.ChooseAnswerGetByIdResponse>() {
            @Override
            public void onSuccess(ChooseAnswerResponse.ChooseAnswerGetByIdResponse response) {
                currentBean = response.getChooseAnswerDataBean();
                // A reply without a bean leaves the dialog as the layout drew it, with no message
                // shown.
                if (currentBean == null) {
                    return;
                }
                // addViews divides fblList's measured width, which is zero before the view's first
                // layout pass, so this work is queued on the view rather than run inline.
                fblList.post(() -> {
                    {
                        initView();
                    }
                    {
                        addViews(currentBean);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                // Uses the application context, so the toast does not depend on this dialog still
                // being attached.
                fblList.post(()-> {
                    Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void initView() {
        // Types that match none of the cases leave the three texts as the layout set them.
        switch (currentBean.getType()) {
            case ChooseAnswerDataBean.TypeTeamMember:
                tvType.setText(R.string.dialog_takeout_answer_type_group_one);
                // The count is the size of the chosen list, so a reply with 3 entries puts 3 into
                // the subtitle.
                tvSubtitle.setText("以下" + currentBean.getChoosed().size() + "位同学被抽中");
                tv_dialog_fragment_takeout_answer_finish_empty.setText("暂无人员被抽中");
                break;
            case ChooseAnswerDataBean.TypePersonal:
                tvType.setText(R.string.dialog_takeout_answer_type_one);
                tvSubtitle.setText("以下" + currentBean.getChoosed().size() + "位同学被抽中");
                tv_dialog_fragment_takeout_answer_finish_empty.setText("暂无人员被抽中");
                break;
            case ChooseAnswerDataBean.TypeTeam:
                tvType.setText(R.string.dialog_takeout_answer_type_group);
                tvSubtitle.setText("以下" + currentBean.getChoosed().size() + "个小组被抽中");
                tv_dialog_fragment_takeout_answer_finish_empty.setText("暂无小组被抽中");
                break;
            case 518:
                loadData();
                break;
        }
    }

    private void initListener() {
        {
            flClose.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Dismissing with state loss allowed does not throw if the activity has
                    // already saved its state.
                    dismissAllowingStateLoss();
                }
            });
        }
        {
            ctvCancel.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Keeps the reply's order and returns one entry per chosen record, duplicates included.
     */
    private List<StudentInfo> loadStudentsInfo(List<StudentListResult> choosed) {
        List<StudentInfo> res = new ArrayList<>();
        for (StudentListResult student : choosed) {
            StudentInfo info = selectableData.getStudentInfoById(student.getId());
            if (info == null) {
                info = new StudentInfo();
                info.setId(student.getId());
                info.setAvatar(student.getStudentHeadImage());
                info.setName(student.getName());
                info.setLeader(student.isLeader());
                info.setMonitor(student.isMonitor());
                // This placeholder is what addViews shows in the group line of a card that has no
                // stored student.
                info.setGroupName("未知");
                // The fallback entry is always marked online.
                info.setOnline(true);
            }
            res.add(info);
        }
        return res;
    }

    /**
     * Same mapping for groups, looked up by the entry's team id. The fallback takes its id and
     * name from the entry's team fields.
     */
    private List<GroupInfo> loadGroupsInfo(List<StudentListResult> choosed) {
        List<GroupInfo> res = new ArrayList<>();
        for (StudentListResult group : choosed) {
            GroupInfo info = selectableData.getGroupInfoById(group.getTeamId());
            if (info == null) {
                info = new GroupInfo();
                info.setId(group.getTeamId());
                info.setName(group.getTeamName());
            }
            res.add(info);
        }
        return res;
    }

    private void addViews(ChooseAnswerDataBean bean) {
        {
            // On an empty list, the empty text replaces the content block and the method returns
            // before touching the existing cards.
            if (bean.getChoosed().size() == 0) {
                tv_dialog_fragment_takeout_answer_finish_empty.setVisibility(View.VISIBLE);
                ll_dialog_fragment_takeout_answer_finish_content.setVisibility(View.GONE);
                return;
            } else {
                tv_dialog_fragment_takeout_answer_finish_empty.setVisibility(View.GONE);
                ll_dialog_fragment_takeout_answer_finish_content.setVisibility(View.VISIBLE);
            }
        }
        {
            // Clearing first means a repeated call replaces the cards instead of adding to them.
            fblList.removeAllViews();
        }
        {
            int maxCols = 2;
            // Each column gets half the measured width. For example, 600 px gives w = 300. A card
            // with 10 px left and right margins is then 280 px wide, so width plus margins is 300
            // and two cards fit per row.
            int w = fblList.getMeasuredWidth() / maxCols;
            {
                // Wrapping pushes every third card onto a new row, since two cards already fill
                // the width.
                fblList.setFlexWrap(FlexWrap.WRAP);
            }
            switch (bean.getType()) {
                // Personal draws and team-member draws share the student card layout.
                case ChooseAnswerDataBean.TypePersonal:
                case ChooseAnswerDataBean.TypeTeamMember:
                    List<StudentInfo> students = loadStudentsInfo(bean.getChoosed());
                    for (StudentInfo student : students) {
                        OneFinishVH vh = new OneFinishVH(fblList);
                        {
                            Glide.with(App.getInstance()).load(student.getAvatar()).into(vh.getIvAvatar());
                        }
                        {
                            vh.getTvName().setText(student.getName());
                        }
                        {
                            vh.getTvGroup().setText(student.getGroupName());
                        }
                        {
                            // Marks the card of the logged-in student. INVISIBLE keeps the
                            // marker's space, so all cards line up.
                            if (student.getId().equals(SocketClient.getInstance().getStudentInfo().getId())) {
                                vh.getTvMe().setVisibility(View.VISIBLE);
                            } else {
                                vh.getTvMe().setVisibility(View.INVISIBLE);
                            }
                        }
                        FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) vh.getItemView().getLayoutParams();
                        params.width = w - params.leftMargin - params.rightMargin;
                        // With grow and shrink at zero, flexbox keeps the computed width instead
                        // of stretching or squeezing cards to fill a row.
                        params.setFlexGrow(0);
                        params.setFlexShrink(0);
                        fblList.addView(vh.getItemView(), params);
                    }
                    break;
                // Group cards show only a name. Each is added first and then given the same width
                // maths, and setLayoutParams asks for a new layout with the new width.
                case ChooseAnswerDataBean.TypeTeam:
                    List<GroupInfo> groups = loadGroupsInfo(bean.getChoosed());
                    for (GroupInfo group : groups) {
                        GroupFinishVH vh = new GroupFinishVH(fblList);
                        vh.getTvName().setText(group.getName());
                        fblList.addView(vh.getItemView());
                        FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) vh.getItemView().getLayoutParams();
                        params.width = w - params.leftMargin - params.rightMargin;
                        params.setFlexGrow(0);
                        params.setFlexShrink(0);
                        vh.getItemView().setLayoutParams(params);
                    }
                    break;
            }
        }
    }
}
