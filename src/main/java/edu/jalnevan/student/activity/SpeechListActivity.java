/*
 * Builds the screen in onCreate by finding views, creating the adapter subclass and wiring clicks,
 * and loads the first page in every onResume. The adapter subclass picks the next screen by
 * comparing submitCount with SpeechApi.MAX_SUBMIT_COUNT and shows or hides the empty label. The
 * tip's one-time dismissal is stored through SPUtils under speechListTipClick.
 */
package edu.jalnevan.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.speech.SpeechApi;
import edu.jalnevan.student.activity.speech.SpeechListAdapter;
import edu.jalnevan.student.activity.speech.bean.ItemSpeechList;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;

/**
 * 口语练习列表, opened from the H5 home (JS jumpToSpeechList). A practice with submissions left
 * opens SpeechDoActivity, one used up opens SpeechViewActivity. The list is fetched again on each
 * return, so counts and scores follow the last submission.
 */
public class SpeechListActivity extends BaseActivity {

    /**
     * loadData always asks for page 1 with this size and never requests another page.
     */
    private static final int PAGE_SIZE = 20;

    private ImageView ivBack;
    private TextView tvTip;
    private TextView tvEmpty;
    private RecyclerView rvList;
    private SpeechListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_list);
        // The order matters: initView and initListener both use the fields findView sets.
        findView();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first load needs no separate call there.
        loadData();
    }

    private void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTip = findViewById(R.id.tv_tip);
        tvEmpty = findViewById(R.id.tv_empty);
        rvList = findViewById(R.id.rv_list);
    }

    private void initView() {
        adapter = new SpeechListAdapter() {
            @Override
            protected void onActionClick(ItemSpeechList item) {
                Intent intent;
                // If the limit were 3, counts 0 to 2 would open the practice screen and a count of
                // 3 would open the review screen.
                if (item.getSubmitCount() < SpeechApi.MAX_SUBMIT_COUNT) {
                    intent = new Intent(SpeechListActivity.this, SpeechDoActivity.class);
                    intent.putExtras(SpeechDoActivity.initBundle(item.getId(), item.getTitle()));
                } else {
                    intent = new Intent(SpeechListActivity.this, SpeechViewActivity.class);
                    intent.putExtras(SpeechViewActivity.initBundle(item.getId(), item.getTitle()));
                }
                startActivity(intent);
            }

            @Override
            protected void onEmptyList(boolean isEmpty) {
                // setList may call this off the main thread.
                tvEmpty.post(() -> tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE));
            }
        };
        // Set before the adapter is attached, so rows use these colors from their first bind.
        adapter.setBtnBgColorDo(getColor(R.color.color_speech_do_btn_primary));
        adapter.setBtnTxtColorDo(getColor(R.color.color_speech_do_txt_primary));
        adapter.setBtnBgColorView(getColor(R.color.color_speech_do_btn_normal));
        adapter.setBtnTxtColorView(getColor(R.color.color_speech_do_txt_normal));
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // The tip shows until the student taps it once.
        tvTip.setText(getString(R.string.format_speech_list_tip, SpeechApi.MAX_SUBMIT_COUNT));
        // The flag defaults to false, so the tip shows until the student has tapped it once.
        tvTip.setVisibility(SPUtils.getBoolean(SpConstant.speechListTipClick, false) ? View.GONE : View.VISIBLE);
    }

    private void initListener() {
        ivBack.setOnClickListener(v -> finish());
        tvTip.setOnClickListener(v -> {
            // Stored before hiding, so onCreate keeps the tip hidden on later visits.
            SPUtils.putBoolean(SpConstant.speechListTipClick, true);
            tvTip.setVisibility(View.GONE);
        });
    }

    private void loadData() {
        // Each success replaces the rows through setList. A failure only shows a toast with the
        // error and leaves the previous rows in place.
        SpeechApi.getSpeechList(1, PAGE_SIZE)
                .then(res -> adapter.setList(res.getList()))
                .error(err -> toast("获取练习列表失败:" + err));
    }
}
