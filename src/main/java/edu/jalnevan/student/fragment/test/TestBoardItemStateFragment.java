/*
 * Builds one screen of a test board: a pager of stem images, a pager with one page per item, and a
 * five-column index grid. onViewCreated copies the items and loads this student's answers into a
 * map keyed by item id, and the binders read and write answers through that map, so pages, grid
 * and subclass share the same beans. answering() decides whether taps may edit; each edit calls
 * refresh on the item's position, then answerChanged. The photo and handwriting buttons set
 * current before calling takePhoto or handWrite, so a later result knows its item.
 */
package edu.jalnevan.student.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.bean.exam.ExamItemBean;
import the.flash.bean.exam.ExamRespondenceBean;
import the.flash.bean.exam.ExamRespondenceItemBean;
import the.flash.bean.filetrans.FileInfoBean;

/**
 * What the started and the ended board pages share: the stem images, one page per item and an
 * index grid with completion marks, drawn from the board (args "DATA1") and this student's
 * answers. While answering, a tap changes the answer and hands it to answerChanged; otherwise
 * the answers are marked against the key the teacher set, as TestMainActivity does.
 */
abstract class TestBoardItemStateFragment extends BaseFragment {
    /**
     * Opaque ARGB colours for paint and the index grid; each light shade is the background paired
     * with its strong shade.
     */
    private static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF232A35, GRAY = 0xFFEEEEEE,
            BLUE = 0xFF0357E2, LIGHT_BLUE = 0xFFF2F3FF, RED = 0xFFDE3F3F, LIGHT_RED = 0xFFFFF0ED,
            GREEN = 0xFF0CB078, LIGHT_GREEN = 0xFFE3F9E9;

    protected ExamBoardBean examBoardBean;
    protected String studentId;
    /**
     * An item's place in this list is both its page and its index cell, so refresh and indexOf use
     * one number for both.
     */
    protected final List<ExamItemBean> items = new ArrayList<>();
    /**
     * This student's answers by item id: the committed ones, else the draft.
     */
    protected final HashMap<String, ExamRespondenceItemBean> answers = new HashMap<>();
    /**
     * The item on screen; a photo or handwriting goes to it.
     */
    protected int current;
    private PageAdapter pageAdapter;
    private IndexAdapter indexAdapter;

    /**
     * DATA1 is the key onViewCreated reads the board back from.
     */
    protected static Bundle args(ExamBoardBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA1, bean);
        return bundle;
    }

    /**
     * True lets taps change answers and hides the teacher's key; false freezes the answers and
     * shows the key where one was set.
     */
    protected abstract boolean answering();

    /**
     * Called after each change, once the views were refreshed; does nothing here.
     */
    protected void answerChanged(ExamRespondenceItemBean answer) {
    }

    /**
     * Hooks for the subjective buttons; current already points at the item when they run.
     */
    protected void takePhoto() {
    }

    protected void handWrite() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_test_board_item_state;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The board, the student id and the answers must be in place before the adapters are set,
        // since binding reads all three.
        examBoardBean = (ExamBoardBean) getArguments().getSerializable(DATA1);
        studentId = SocketClient.getInstance().getStudentInfo().getId();
        items.addAll(examBoardBean.getExamItemBeans());
        // A committed answer wins over a draft; with neither, answers stays empty and answer()
        // fills it lazily. putAll shares the beans, so edits also change the board's own answer
        // objects.
        ExamRespondenceBean mine = examBoardBean.getExamAnswerMap().get(studentId);
        if (mine == null) mine = examBoardBean.getTempMap().get(studentId);
        if (mine != null) answers.putAll(mine.getItemBeanHashMap());

        ViewPager2 pagerImg = findViewById(R.id.pager_img);
        // Hidden when the board has no stem images; the adapter is still set and simply has no
        // pages.
        pagerImg.setVisibility(examBoardBean.getStemFiles().isEmpty() ? View.GONE : View.VISIBLE);
        pagerImg.setAdapter(new StemAdapter());
        ViewPager2 viewpagerAnswer = findViewById(R.id.viewpager_answer);
        pageAdapter = new PageAdapter();
        viewpagerAnswer.setAdapter(pageAdapter);
        RecyclerView recycleChoose = findViewById(R.id.recycle_choose);
        recycleChoose.setLayoutManager(new GridLayoutManager(getHostActivity(), 5));
        indexAdapter = new IndexAdapter(viewpagerAnswer);
        recycleChoose.setAdapter(indexAdapter);
        viewpagerAnswer.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                // The whole grid is redrawn because both the old and the new current cell change
                // colour.
                indexAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The answer to the item, made empty on first use.
     */
    protected ExamRespondenceItemBean answer(ExamItemBean item) {
        // The new bean is stored before it is returned, so later calls for the item, complete()
        // and the tap handlers all see the same object.
        ExamRespondenceItemBean answer = answers.get(item.getExamItemId());
        if (answer == null) {
            answer = new ExamRespondenceItemBean();
            answer.setExamItemId(item.getExamItemId());
            answer.setStudentUserId(studentId);
            answers.put(item.getExamItemId(), answer);
        }
        return answer;
    }

    /**
     * Pages and index cells share positions, so both redraw: the page for its colours, the cell
     * for its completion mark.
     */
    protected void refresh(int position) {
        pageAdapter.notifyItemChanged(position);
        indexAdapter.notifyItemChanged(position);
    }

    /**
     * Linear search by item id; returns -1 when no item has that id.
     */
    protected int indexOf(String examItemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getExamItemId().equals(examItemId)) return i;
        }
        return -1;
    }

    /**
     * An item with no entry in answers counts as not complete.
     */
    private boolean complete(ExamItemBean item) {
        ExamRespondenceItemBean answer = answers.get(item.getExamItemId());
        if (answer == null) return false;
        switch (item.getType()) {
            case ExamItemBean.QUESTION_TYPE_单选:
            case ExamItemBean.QUESTION_TYPE_多选:
                return !answer.getTypeChooseCountAnswer().isEmpty();
            case ExamItemBean.QUESTION_TYPE_判断:
                // Judge counts as complete only for a value above zero.
                return answer.getTypeJudgeAnswer() > 0;
            default:
                return answer.getTypeSubjectiveAnswerFileInfoBean() != null;
        }
    }

    /**
     * Chosen while answering: blue. After the end: green when the key holds it, red when not,
     * blue when there is no key.
     */
    private static void paint(ColorTextView tv, boolean chosen, boolean noKey, boolean inKey) {
        // Unchosen options stay black on white with a gray border even when the key holds them:
        // with key {1, 3} and choice {2}, A and C stay plain and B turns red.
        int text = BLACK, back = WHITE, border = GRAY;
        if (chosen) {
            if (noKey) {
                text = border = BLUE;
                back = LIGHT_BLUE;
            } else if (inKey) {
                text = border = GREEN;
                back = LIGHT_GREEN;
            } else {
                text = border = RED;
                back = LIGHT_RED;
            }
        }
        tv.setTextColor(text);
        tv.setCtvBackgroundColor(back);
        tv.setCllBorderColor(border);
    }

    private void showFile(FileInfoBean file) {
        // A one-file list, so the image dialog opens at index 0 on that file.
        ArrayList<FileInfoBean> list = new ArrayList<>();
        list.add(file);
        showImageDialogWithFileInfo(0, list);
    }

    private void bindSelect(ItemVH holder, ExamItemBean item, int position) {
        // Any type other than single choice is labelled multiple choice here; PageAdapter sends
        // only those two types.
        holder.tvType.setText(item.getType() == ExamItemBean.QUESTION_TYPE_单选 ? "单选题" : "多选题");
        // A new layout manager and option adapter at each bind, since the holder may have shown
        // another item before.
        holder.recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
        holder.recycle.setAdapter(new OptionAdapter(item, position));
        // The key line shows only after the end, and only when the teacher set options for the
        // item.
        boolean showKey = !answering() && !item.getTypeChooseCountAnswer().isEmpty();
        holder.showKey(showKey, showKey ? item.ChooseCountAnswerToString() : null);
    }

    private void bindJudge(ItemVH holder, ExamItemBean item, int position) {
        holder.tvType.setText("判断题");
        ExamRespondenceItemBean answer = answer(item);
        // While answering, the key is forced to none, so paint uses blue and the key line stays
        // hidden.
        int key = answering() ? ExamItemBean.TYPE_JUDGE_ANSWER_无 : item.getTypeJudgeAnswer();
        boolean noKey = key == ExamItemBean.TYPE_JUDGE_ANSWER_无;
        paint(holder.tvRight, answer.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_正确, noKey, key == ExamItemBean.TYPE_JUDGE_ANSWER_正确);
        paint(holder.tvWrong, answer.getTypeJudgeAnswer() == ExamItemBean.TYPE_JUDGE_ANSWER_错误, noKey, key == ExamItemBean.TYPE_JUDGE_ANSWER_错误);
        holder.showKey(!noKey, key == ExamItemBean.TYPE_JUDGE_ANSWER_正确 ? "正确" : "错误");
        // A tap on the chosen side clears it, on the other side chooses it.
        holder.tvRight.setOnClickListener(v -> judge(answer, ExamItemBean.TYPE_JUDGE_ANSWER_正确, position));
        holder.tvWrong.setOnClickListener(v -> judge(answer, ExamItemBean.TYPE_JUDGE_ANSWER_错误, position));
    }

    private void judge(ExamRespondenceItemBean answer, int side, int position) {
        // Taps after the end are ignored; the listeners are set in both modes.
        if (!answering()) return;
        answer.setTypeJudgeAnswer(answer.getTypeJudgeAnswer() == side ? ExamItemBean.TYPE_JUDGE_ANSWER_无 : side);
        refresh(position);
        answerChanged(answer);
    }

    private void bindSubjective(ItemVH holder, ExamItemBean item, int position) {
        holder.tvType.setText("主观题");
        ExamRespondenceItemBean answer = answer(item);
        FileInfoBean mine = answer.getTypeSubjectiveAnswerFileInfoBean();
        // With a file the image shows; without one a placeholder shows, a different one while
        // answering than after the end.
        holder.ivSub.setVisibility(mine != null ? View.VISIBLE : View.GONE);
        holder.ivCommitTip.setVisibility(mine != null ? View.GONE : View.VISIBLE);
        holder.ivCommitTip.setImageResource(answering() ? R.mipmap.ic_exam_sub_holder : R.mipmap.ic_test_answer_uncommit);
        if (mine != null) {
            Glide.with(App.getInstance()).load(mine.getFileUrl()).error(R.mipmap.img_picture_load_error).into(holder.ivSub);
            holder.ivSub.setOnClickListener(v -> showFile(mine));
        }
        // Delete appears only while answering and when there is a file; its listener is set in
        // every case.
        holder.tvDelete.setVisibility(answering() && mine != null ? View.VISIBLE : View.GONE);
        holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Clearing the file makes complete() false for this item, so refresh also drops
                // its index mark.
                answer.setTypeSubjectiveAnswerFileInfoBean(null);
                refresh(position);
                answerChanged(answer);
            }
        });
        holder.tvPhoto.setVisibility(answering() ? View.VISIBLE : View.GONE);
        holder.tvHandWrite.setVisibility(answering() ? View.VISIBLE : View.GONE);
        holder.tvToAnswer.setVisibility(answering() ? View.GONE : View.VISIBLE);
        holder.tvPhoto.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // current is set here because the photo or handwriting arrives later, and the
                // subclass reads current to pick the item it belongs to.
                current = position;
                takePhoto();
            }
        });
        holder.tvHandWrite.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                current = position;
                handWrite();
            }
        });
        // The teacher's key file; without one the button shows a notice and its listener is
        // cleared.
        FileInfoBean key = item.getTypeSubjectiveAnswerFileInfoBean();
        holder.tvToAnswer.setText(key != null ? "查看答案" : "老师暂未设置答案");
        holder.tvToAnswer.setOnClickListener(key != null ? v -> showFile(key) : null);
    }

    private class PageAdapter extends RecyclerView.Adapter<ItemVH> {
        @Override
        public int getItemViewType(int position) {
            // The view type is the item type, so a recycled holder only gets pages that use the
            // same layout.
            return items.get(position).getType();
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Single and multiple choice share a layout and judge has its own; every other type
            // falls to the subjective layout, matching the dispatch in onBindViewHolder.
            int layout = viewType == ExamItemBean.QUESTION_TYPE_单选 || viewType == ExamItemBean.QUESTION_TYPE_多选
                    ? R.layout.adapter_exam_type_select
                    : viewType == ExamItemBean.QUESTION_TYPE_判断 ? R.layout.adapter_exam_type_judge
                    : R.layout.adapter_exam_type_subjective;
            return new ItemVH(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            ExamItemBean item = items.get(position);
            // Item numbers are shown from 1.
            holder.tvTitle.setText("第" + (position + 1) + "题");
            int type = getItemViewType(position);
            if (type == ExamItemBean.QUESTION_TYPE_单选 || type == ExamItemBean.QUESTION_TYPE_多选) {
                bindSelect(holder, item, position);
            } else if (type == ExamItemBean.QUESTION_TYPE_判断) {
                bindJudge(holder, item, position);
            } else {
                bindSubjective(holder, item, position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Options are stored from 1: A is 1.
     */
    private class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ExamItemBean item;
        private final int position;

        OptionAdapter(ExamItemBean item, int position) {
            this.item = item;
            this.position = position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_exam_select_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
            // Boxed on purpose: contains and remove below then match by value, and remove(Integer)
            // picks the Object overload, where remove(int) would drop by index.
            Integer option = index + 1;
            ExamRespondenceItemBean answer = answer(item);
            ColorTextView tvIndex = holder.itemView.findViewById(R.id.tv_index);
            ColorLinearLayout cllOut = holder.itemView.findViewById(R.id.cll_out);
            tvIndex.setText(String.valueOf((char) ('A' + index)));
            // While answering the key is empty, so chosen options paint blue.
            List<Integer> key = answering() ? new ArrayList<>() : item.getTypeChooseCountAnswer();
            boolean chosen = answer.getTypeChooseCountAnswer().contains(option);
            paint(tvIndex, chosen, key.isEmpty(), key.contains(option));
            // The outer border takes the colour paint gave the letter, or gray when the option
            // isn't chosen.
            cllOut.setCllBorderColor(chosen ? tvIndex.getCurrentTextColor() : GRAY);
            holder.itemView.setOnClickListener(v -> {
                if (!answering()) return;
                ArrayList<Integer> chosenList = answer.getTypeChooseCountAnswer();
                // A tap on a chosen option removes it; any other tap adds it, and single choice
                // clears the old choice first: [2] plus a tap on C gives [3], and a second tap on
                // C gives []. Multiple choice keeps tap order: [3] plus A gives [3, 1].
                if (chosenList.contains(option)) {
                    chosenList.remove(option);
                } else {
                    if (item.getType() == ExamItemBean.QUESTION_TYPE_单选) chosenList.clear();
                    chosenList.add(option);
                }
                refresh(position);
                answerChanged(answer);
            });
        }

        @Override
        public int getItemCount() {
            // One cell per option the item declares.
            return item.getTypeChooseCount();
        }
    }

    private class StemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_test_activity_image_pager_mode_, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileInfoBean file = examBoardBean.getStemFiles().get(position);
            ImageView iv = holder.itemView.findViewById(R.id.iv_exam_make_photo);
            Glide.with(App.getInstance()).load(file.getFileUrl()).error(R.mipmap.img_picture_load_error).into(iv);
            // The stored rotation is applied to the view, not to the loaded bitmap.
            iv.setRotation(file.getRotate());
            // The viewer gets a copy of every stem image and opens at the tapped one.
            iv.setOnClickListener(v -> showImageDialogWithFileInfo(position, new ArrayList<>(examBoardBean.getStemFiles())));
        }

        @Override
        public int getItemCount() {
            return examBoardBean.getStemFiles().size();
        }
    }

    private class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ViewPager2 pager;

        IndexAdapter(ViewPager2 pager) {
            this.pager = pager;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_index_exam, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ColorTextView tvIndex = holder.itemView.findViewById(R.id.tv_index);
            tvIndex.setText(String.valueOf(position + 1));
            // The current item is blue with white text; the others are black on light gray.
            tvIndex.setCtvBackgroundColor(position == current ? BLUE : 0xFFF3F3F3);
            tvIndex.setTextColor(position == current ? WHITE : BLACK);
            // INVISIBLE rather than GONE keeps every cell the same size with or without the mark.
            holder.itemView.findViewById(R.id.iv_complete).setVisibility(complete(items.get(position)) ? View.VISIBLE : View.INVISIBLE);
            // Jumps without smooth scrolling; the page callback then moves current and redraws
            // this grid.
            holder.itemView.setOnClickListener(v -> pager.setCurrentItem(position, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One holder for all three page layouts; findViewById leaves a field null where the inflated
     * layout has no such id, so each bind method must use only the views of its own layout.
     */
    private static class ItemVH extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvAnswerTip, tvAnswer, tvDelete;
        final ColorTextView tvType, tvRight, tvWrong, tvPhoto, tvHandWrite, tvToAnswer;
        final RecyclerView recycle;
        final ImageView ivCommitTip, ivSub;

        ItemVH(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_title);
            tvType = v.findViewById(R.id.tv_type);
            tvAnswerTip = v.findViewById(R.id.tv_answer_tip);
            tvAnswer = v.findViewById(R.id.tv_answer);
            recycle = v.findViewById(R.id.recycle);
            tvRight = v.findViewById(R.id.tv_right);
            tvWrong = v.findViewById(R.id.tv_wrong);
            tvDelete = v.findViewById(R.id.tv_delete);
            ivCommitTip = v.findViewById(R.id.iv_commit_tip);
            ivSub = v.findViewById(R.id.iv_sub);
            tvPhoto = v.findViewById(R.id.tv_photo);
            tvHandWrite = v.findViewById(R.id.tv_hand_write);
            tvToAnswer = v.findViewById(R.id.tv_to_answer);
        }

        /**
         * The text is set even when hiding, so a recycled holder drops an earlier item's key.
         */
        void showKey(boolean show, String key) {
            tvAnswerTip.setVisibility(show ? View.VISIBLE : View.GONE);
            tvAnswer.setVisibility(show ? View.VISIBLE : View.GONE);
            tvAnswer.setText(key);
        }
    }
}
