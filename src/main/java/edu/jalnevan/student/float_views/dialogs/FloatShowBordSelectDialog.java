/*
 * Lets the student pick a show board and upload either a bitmap or an existing file to it over the
 * socket API. A show overload records the source and whether the upload is personal. The onShowing
 * hook then reads the board list from SocketClient, picks a one- or two-column layout and fills
 * the adapter. Tapping a receiving board runs doSubmit, which writes a temp file and calls
 * SocketApi.commitShow. The result comes back on the UI thread as a toast and, on success, closes
 * the dialog and posts a switchToShow event with the board id.
 */
package edu.jalnevan.student.float_views.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.AppConfig;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.dialog.FloatDialog;
import edu.jalnevan.view_lib.util.Action2;
import edu.jalnevan.view_lib.util.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.show.CommitShowResponse;

public class FloatShowBordSelectDialog extends FloatDialog {

	private TextView tvTitle;
	private ImageView ivClose;
	private RecyclerView rvList;
	private MyAdapter adapter;
	private ColorRelativeLayout crlLoading;
	private TextView tvMessage;

	public FloatShowBordSelectDialog(Context context, IActivityStackManager am) {
		super(context, am);

		findView();
		initVal();
		initView();
		initListener();

	}

	@Override
	protected int onRequireLayout() {
		return R.layout.dialog_whiteboard_show_board_select;
	}

	private void findView() {
		tvTitle = findViewById(R.id.tv_title);
		ivClose = findViewById(R.id.iv_close);
		rvList = findViewById(R.id.rv_list);
		crlLoading = findViewById(R.id.crl_loading);
		tvMessage = findViewById(R.id.tv_message);
	}

	private void initVal() {
		adapter = new MyAdapter() {
			@Override
			protected void onSelected(final ShowBoardBean showBoardBean) {
				setLoading(true, "正在提交...");
				// Posting through tvTitle runs the result block on the UI thread, whatever thread
				// the socket callback uses. onSubmitResult is called before dismiss, for failures
				// and successes alike.
				doSubmit(showBoardBean, (ok, msg) -> tvTitle.post(() -> {
					setLoading(false, null);
					toastMsg(msg);
					onSubmitResult(ok);
					if (ok) {
						dismiss();
						EventBus.getDefault().post(new MyEvent(EventTag.switchToShow, showBoardBean.getShowId()));
					}
				}));
			}
		};
		// The two-column grid is only a default; onShowing replaces the layout manager on each
		// show according to the board count.
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
		rvList.setLayoutManager(layoutManager);
		rvList.setAdapter(adapter);
	}

	private void initView() {
	}

	@Override
	protected void onShowing() {
		setLoading(false, null);
		final List<ShowBoardBean> boardBeans = SocketClient.getInstance().getShowBoardList();
		// With no boards the dialog closes at once and the adapter keeps its old data.
		if (boardBeans.size() == 0) {
			toastMsg(R.string.not_found_boards);
			dismiss();
			return;
		} else if (boardBeans.size() == 1) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
			rvList.setLayoutManager(layoutManager);
			rvList.setAdapter(adapter);
		} else {
			GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
			rvList.setLayoutManager(layoutManager);
			rvList.setAdapter(adapter);
		}
		adapter.setData(boardBeans);
	}

	@Override
	protected void onDismiss() {
		// The bitmap handed to show is recycled here, so callers must not draw it after the dialog
		// closes.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void initListener() {
		ivClose.setOnClickListener(v -> dismiss());
	}

	private boolean isPersonal;
	private Bitmap bitmap;

	/**
	 * Ignored while already showing. isPersonal chooses the title and is sent inverted as the
	 * commit flag; when a bitmap is set, doSubmit uses it in preference to any file.
	 */
	public void show(boolean isPersonal, final Bitmap bitmap) {
		if (isShowing()) return;
		this.isPersonal = isPersonal;
		if (isPersonal) {
			tvTitle.setText(R.string.wb_personal_submit);
		} else {
			tvTitle.setText(R.string.wb_agent_submit);
		}
		this.bitmap = bitmap;
		super.show();
	}

	File file;

	/**
	 * The file is checked only here; a missing file shows a toast and the dialog does not open.
	 */
	public void show(boolean isPersonal, File file) {
		if (isShowing()) return;
		if (!file.exists()) {
			toastMsg("文件不存在");
			return;
		}
		this.isPersonal = isPersonal;
		if (isPersonal) {
			tvTitle.setText(R.string.wb_personal_submit);
		} else {
			tvTitle.setText(R.string.wb_agent_submit);
		}
		this.file = file;
		super.show();
	}

	@Override
	@Deprecated
	public void show() {
	}

	/**
	 * Loading panel and list are mutually exclusive; a null message keeps the panel's previous
	 * text.
	 */
	private void setLoading(boolean loading, @Nullable String msg) {
		if (msg != null) tvMessage.setText(msg);
		if (loading) {
			crlLoading.setVisibility(View.VISIBLE);
			rvList.setVisibility(View.GONE);
		} else {
			crlLoading.setVisibility(View.GONE);
			rvList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A compression failure reports back before any upload. Otherwise the temp file is sent with
	 * the board id, the student id as a string and !isPersonal, and the response's isSuccess
	 * decides the outcome.
	 */
	private void doSubmit(ShowBoardBean showBoardBean, Action2<Boolean, String> finish) {
		// 1、拿到图片
		File imgCompress;
		if (bitmap != null) {
			// A random UUID name keeps repeated submissions from overwriting each other in the
			// temp directory; the bitmap is always written as JPEG within the AppConfig size and
			// quality limits.
			final String name = UUID.randomUUID().toString() + ".jpg";
			imgCompress = new File(FileManager.getInstance().getShowBoradTemp(), name);
			// 2、压缩图片
			final ImageCompressor compressor = new ImageCompressor()
					.setMaxWidth(AppConfig.UPLOAD_IMAGE_MAX_WIDTH).setMaxHeight(AppConfig.UPLOAD_IMAGE_MAX_HEIGHT)
					.setQuality(AppConfig.UPLOAD_IMAGE_QUALITY).setMaxSize(AppConfig.UPLOAD_IMAGE_MAX_SIZE);
			try {
				compressor.compressToFile(bitmap, imgCompress);
			} catch (Exception e) {
				finish.onAction(false, "图片压缩失败");
				return;
			}
		} else {
			// Precondition: show must have supplied a bitmap or a file; reaching here with neither
			// is treated as a programming error.
			if (file == null) throw new AssertionError();
			final String name = UUID.randomUUID().toString() + "." + FileUtil.getFileType(file.getName());
			imgCompress = new File(FileManager.getInstance().getShowBoradTemp(), name);
			FileUtil.copyFileUsingFileStreams(file, imgCompress);
		}

		// 3、提交图片
		SocketApi.commitShow(showBoardBean.getShowId(),
				imgCompress,
				String.valueOf(SocketClient.getInstance().getStudentInfo().getId()),
				!isPersonal,
				new SocketCallBack<CommitShowResponse>() {
					@Override
					public void onSuccess(CommitShowResponse commitShowResponse) {
						// A delivered response with isSuccess false still counts as a failure,
						// reported with its own message, apart from transport errors passed
						// through onFail.
						if (commitShowResponse.isSuccess()) {
							finish.onAction(true, "提交成功");
						} else {
							finish.onAction(false, "展板已停止接收");
						}
					}

					@Override
					public void onFail(String msg) {
						finish.onAction(false, msg);
					}
				});
	}

	/**
	 * Hook for subclasses, called on the UI thread after each answered submission with its
	 * outcome.
	 */
	protected void onSubmitResult(boolean submitOk) {
	}

	/**
	 * Keeps its own copy of the boards and reports the tapped one through onSelected; only boards
	 * that are neither deleted nor stopped can be tapped.
	 */
	private static abstract class MyAdapter extends RecyclerView.Adapter<VH> {

		private final ArrayList<ShowBoardBean> boardBeans = new ArrayList<>();
		private int selectIndex = 0;

		public ShowBoardBean getSelect() {
			return boardBeans.get(selectIndex);
		}

		public void setData(List<ShowBoardBean> data) {
			boardBeans.clear();
			boardBeans.addAll(data);
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_wb_show_board_select, parent, false);
			return new VH(view);
		}

		/**
		 * Captured from the first bound row's default text colour, so rows recycled from a red
		 * state can be restored.
		 */
		private Integer normalColor;
		private Resources resources;

		@Override
		public void onBindViewHolder(@NonNull VH holder, int position) {
			if (resources == null) resources = holder.tv.getContext().getResources();
			final int pos = holder.getBindingAdapterPosition();
			final ShowBoardBean boardBean = boardBeans.get(pos);
			if (normalColor == null) normalColor = holder.tv.getCurrentTextColor();

			// Holders are recycled, so the underline is cleared first and re-added only for
			// deleted boards.
			holder.tv.setPaintFlags(holder.tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			// Deletion is checked before receiving state, so a deleted board reads as deleted even
			// if also stopped; both states drop the click listener so a recycled holder cannot
			// submit to them.
			if (boardBean.isDeleted) {
				holder.tv.setTextColor(Color.RED);
				holder.tv.setText("已删除");
				holder.tv.setPaintFlags(holder.tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				holder.tv.setOnClickListener(null);
			} else if (!boardBean.isReceiving()){
				holder.tv.setTextColor(Color.RED);
				holder.tv.setText("已停止");
				holder.tv.setOnClickListener(null);
			} else {
				holder.tv.setTextColor(normalColor);
				holder.tv.setText(boardBeans.get(pos).getShowName());
				holder.tv.setOnClickListener(new NoDoubleClickListener() {
					@Override
					protected void onNoDoubleClick(View v) {
						select(pos);
					}
				});
			}


		}

		/**
		 * Rebinds all rows, then reports the chosen board; the subclass in initVal starts the
		 * submission from there.
		 */
		private void select(int pos) {
			selectIndex = pos;
			notifyDataSetChanged();
			onSelected(getSelect());
		}

		protected void onSelected(ShowBoardBean showBoardBean) {
		}

		@Override
		public int getItemCount() {
			return boardBeans.size();
		}

	}

	private static class VH extends RecyclerView.ViewHolder {

		private final TextView tv;

		public VH(@NonNull View itemView) {
			super(itemView);
			tv = itemView.findViewById(R.id.select_item);
		}
	}
}
