/*
 * Floating menu that offers four ways to start a submission: screenshot, camera, handwriting
 * whiteboard and audio recording. Each choice except recording closes the menu and starts the next
 * step itself. Recording opens a nested FloatAudioRecordDialog on top and closes the menu only
 * when that dialog jumps onward. onDismiss tears down a still-open recording dialog and runs any
 * callback left in dismissCallback.
 */
package edu.jalnevan.student.float_views.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.TakePhotoResultActivity;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.core.Callback;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.float_views.FloatEventUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorFrameLayout;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatDialog;

import java.io.File;

public class FloatSubmitDialog extends FloatDialog {

	private ImageView ivPopShowFragmentCommitTypeClose;
	private ColorFrameLayout cflPopShowFragmentCommitTypeScreenshot;
	private ColorFrameLayout cflPopShowFragmentCommitTypeCamera;
	private ColorFrameLayout cflPopShowFragmentCommitTypeWhiteboard;
	private ColorFrameLayout cflPopShowFragmentCommitTypeRecord;

	public FloatSubmitDialog(Context context, IActivityStackManager am) {
		super(context, am);

		// Translucent black backdrop, alpha 0x4D (about 30%).
		setBackgroundColor(0x4D000000);
		setGravity(Gravity.CENTER);
		findView();
		initVal();
		initView();
		initListener();
	}

	@Override
	protected int onRequireLayout() {
		return R.layout.float_submit_dialog;
	}

	private void findView() {
		ivPopShowFragmentCommitTypeClose = findViewById(R.id.iv_pop_show_fragment_commit_type_close);
		cflPopShowFragmentCommitTypeScreenshot = findViewById(R.id.cfl_pop_show_fragment_commit_type_screenshot);
		cflPopShowFragmentCommitTypeCamera = findViewById(R.id.cfl_pop_show_fragment_commit_type_camera);
		cflPopShowFragmentCommitTypeWhiteboard = findViewById(R.id.cfl_pop_show_fragment_commit_type_whiteboard);
		cflPopShowFragmentCommitTypeRecord = findViewById(R.id.cfl_pop_show_fragment_commit_type_record);
	}

	private void initVal() {
	}

	private void initView() {
	}

	@Override
	protected void onDismiss() {
		super.onDismiss();
		// Closing the menu also closes a recording dialog it opened, so none is left floating on
		// its own.
		if (audioRecordDialog != null && audioRecordDialog.isShowing()) audioRecordDialog.dismiss();

		// The callback is cleared after running, so a later dismiss does not repeat it.
		if (dismissCallback == null) return;
		dismissCallback.onCallback();
		dismissCallback = null;
	}

	private void initListener() {
		ivPopShowFragmentCommitTypeClose.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();
			}
		});

		cflPopShowFragmentCommitTypeScreenshot.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();
				// The screenshot request is stored in dismissCallback instead of being posted
				// directly, which ties it to onDismiss.
				dismissCallback = () -> FloatEventUtil.postClick(FloatEventUtil.FloatWho.SCREENSHOT);
			}
		});

		cflPopShowFragmentCommitTypeCamera.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();

				// The name embeds the current time in hex, e.g. 1000000 ms gives
				// take_photo_f4240.jpg, so successive photos get distinct files.
				final File file = new File(FileManager.getInstance().getCompressDir(),
						"take_photo_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
				TakePhotoActivity.start(mContext, file.getAbsolutePath(), TakePhotoResultActivity.class);
			}
		});

		cflPopShowFragmentCommitTypeWhiteboard.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				dismiss();

				final App app = App.getInstance();
				// The handwriting screen is started only if bringing the app task to the front
				// reports success.
				app.takeToTaskTopAndHome(result -> {
					if (result) {
						new WriteToSubmitActivity.Builder(mContext)
								.setTitle("手写上传")
								.isSubmit(true)
								.start();
					}
				});

			}
		});

		cflPopShowFragmentCommitTypeRecord.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// A second tap while recording is open is ignored, so only one recording dialog
				// exists at a time.
				if (audioRecordDialog != null && audioRecordDialog.isShowing()) return;
				audioRecordDialog = new FloatAudioRecordDialog(mContext, am) {
					@Override
					protected void onJump() {
						FloatSubmitDialog.this.dismiss();
					}

					@Override
					protected void onDismiss() {
						super.onDismiss();
						// Clearing the reference lets a later tap create a fresh recording dialog.
						audioRecordDialog = null;
					}
				};
				audioRecordDialog.show();
			}
		});

	}


	private Callback dismissCallback;
	private FloatAudioRecordDialog audioRecordDialog;
}
