/*
 * Confirmation dialog shown before starting an answer-picking round. setType fills the type label
 * from the ChooseAnswerDataBean type constants. The close button and Cancel only dismiss. Start
 * calls the onStart hook, which subclasses override and which does not dismiss the dialog by
 * itself.
 */
package edu.jalnevan.student.float_views.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import the.flash.bean.interactive.ChooseAnswerDataBean;

public class FloatTakeoutAnswerDialog extends FloatDialog {

	private FrameLayout flClose;
	private TextView tvType;
	private ColorTextView ctvCancel;
	private ColorTextView ctvStart;

	public FloatTakeoutAnswerDialog(Context context, IActivityStackManager am) {
		super(context, am);
		// Half-transparent black backdrop (alpha 0x80 of 0xFF).
		setBackgroundColor(0x80000000);
		setGravity(Gravity.CENTER);
		setOutClose(true);
		findView();
		initVal();
		initView();
		initListener();
	}

	@Override
	protected int onRequireLayout() {
		return R.layout.dialog_takeout_answer_start;
	}

	/**
	 * Source-retention marker for setType's argument; it is not kept in compiled classes and lists
	 * no allowed values.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}

	// -1: single, -2: group, -3: group single
	public void setType(@Type int type) {
		// A type matching none of the three constants leaves the label with its previous or layout
		// text.
		switch (type) {
			case ChooseAnswerDataBean.TypeTeamMember:
				tvType.setText(R.string.dialog_takeout_answer_type_group_one);
				break;
			case ChooseAnswerDataBean.TypeTeam:
				tvType.setText(R.string.dialog_takeout_answer_type_group);
				break;
			case ChooseAnswerDataBean.TypePersonal:
				tvType.setText(R.string.dialog_takeout_answer_type_one);
				break;
		}
	}

	private void findView() {
		flClose = findViewById(R.id.fl_close);
		tvType = findViewById(R.id.tv_type);
		ctvCancel = findViewById(R.id.ctv_cancel);
		ctvStart = findViewById(R.id.ctv_start);
	}

	private void initVal() {
	}

	private void initView() {
	}

	private void initListener() {
		flClose.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();
			}
		});

		ctvCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();
			}
		});

		ctvStart.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				onStart();
			}
		});
	}

	protected void onCancel() {
	}

	/**
	 * Empty by default; Start only calls this, so a subclass must dismiss the dialog itself if it
	 * should close.
	 */
	protected void onStart() {
	}

}
