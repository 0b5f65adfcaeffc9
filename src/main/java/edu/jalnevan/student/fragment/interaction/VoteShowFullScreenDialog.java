/*
 * Shows a vote full-screen, with its attached files in a three-column grid beside the options that
 * VoteShowDialog draws. onViewCreated lets the parent build its part first, then sets up the grid
 * and sends a second getVoteById request for the same uuid argument. On success the files are
 * wrapped in FilesAdapter, whose constructor recomputes each file's type from its format. A tap on
 * a cell goes through openFile. Files of type 10 go, together with their type-10 siblings, to the
 * host activity's image dialog; every other file opens on WebActivity's preview page.
 */
package edu.jalnevan.student.fragment.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WebActivity;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.util.IntentUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.interactive.VoteResponse;

/**
 * The vote dialog for a vote with attached files: VoteShowDialog's options and submit on the
 * right, over the whole screen, and the attached files on the left. An image opens in the host's
 * image viewer, any other file in the web preview.
 */
public class VoteShowFullScreenDialog extends VoteShowDialog {
    private RecyclerView rvFiles;

    /**
     * The fragment manager's way to restore the dialog (after rotation or process death).
     */
    public VoteShowFullScreenDialog() {
        // Passes a null activity up to VoteShowDialog; only newInstance supplies one.
        this(null);
    }

    public VoteShowFullScreenDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * The uuid goes under "DATA1", the key loadFiles reads back; arguments are kept by the
     * fragment manager when it recreates the dialog.
     */
    public static VoteShowFullScreenDialog newInstance(String uuid, FragmentActivity fragmentActivity) {
        Bundle args = new Bundle();
        args.putString("DATA1", uuid);
        VoteShowFullScreenDialog fragment = new VoteShowFullScreenDialog(fragmentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_vote_show_full_screen;
    }

    /**
     * Keeps BaseInteractionDialog's full-screen theme, which VoteShowDialog drops.
     */
    @Override
    protected void doNotUseTheme() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvFiles = findViewById(R.id.rv_dialog_fragment_vote_show_files);
        // Three columns of file cells; the adapter is attached only when the files arrive, so the
        // grid stays empty until then.
        rvFiles.setLayoutManager(new GridLayoutManager(rvFiles.getContext(), 3));
        loadFiles();
    }

    private void loadFiles() {
        SocketApi.getVoteById(getArguments().getString("DATA1"), new SocketCallBack<VoteResponse.VoteGetVoteByIdResponse>() {
            @Override
            public void onSuccess(VoteResponse.VoteGetVoteByIdResponse response) {
                // A vote without data or without a file list leaves the grid with no adapter, so
                // nothing is drawn.
                if (response.getVoteDataBean() == null || response.getVoteDataBean().getFileInfoBeans() == null) {
                    return;
                }
                List<FileInfoBean> files = response.getVoteDataBean().getFileInfoBeans();
                // View.post runs the adapter swap on the UI thread, whatever thread the socket
                // callback came on; the adapter receives the response's own list and updates its
                // beans in place.
                rvFiles.post(() -> rvFiles.setAdapter(new FilesAdapter(files)));
            }

            @Override
            public void onFail(String msg) {
                // VoteShowDialog's own request reports the failure.
            }
        });
    }

    /**
     * files is the adapter's full list, so the image dialog gets only the type-10 files in list
     * order, and the start index is the tapped file's place among them: with files [pdf, img1,
     * img2], a tap on img2 gives images [img1, img2] and index 1.
     */
    private void openFile(List<FileInfoBean> files, FileInfoBean file) {
        if (file.getFileType() == 10) {
            ArrayList<FileInfoBean> images = new ArrayList<>();
            for (FileInfoBean bean : files) {
                if (bean.getFileType() == 10) {
                    images.add(bean);
                }
            }
            // Only a BaseActivity host has the image dialog; under any other host a tap on an
            // image does nothing.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showImageDialogWithFileInfo(images.indexOf(file), images);
            }
            return;
        }
        try {
            // The file URL is percent-encoded as UTF-8 so its own ? and & stay inside the url
            // parameter of the preview page; any exception from encoding or from starting the
            // activity ends in a toast instead of a crash.
            String url = "https://app.example/#/filepreview?url=" + URLEncoder.encode(file.getFileUrl(), "UTF-8");
            startActivity(new Intent(requireContext(), WebActivity.class).putExtras(WebActivity.initParam(url, "预览", true)));
        } catch (Exception e) {
            Toast.makeText(App.getInstance(), "预览文件异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private class FilesAdapter extends RecyclerView.Adapter<FileVH> {
        private final List<FileInfoBean> files;

        FilesAdapter(List<FileInfoBean> files) {
            this.files = files;
            // fileType follows the suffix, so images can be told apart below.
            for (FileInfoBean file : files) {
                file.setFileTypeFromFormat();
            }
        }

        @NonNull
        @Override
        public FileVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_show_file, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileVH holder, int position) {
            FileInfoBean file = files.get(position);
            holder.tvName.setText(file.getFileName());
            if (file.getFileType() == 10) {
                Glide.with(holder.ivFile).load(file.getFileUrl()).into(holder.ivFile);
            } else {
                // Clearing Glide cancels a load still bound to this recycled holder, so an earlier
                // image can't land over the icon; a missing format is passed as an empty string.
                Glide.with(holder.ivFile).clear(holder.ivFile);
                holder.ivFile.setImageDrawable(IntentUtil.getFileIconNew(holder.ivFile.getContext(), file.getFormatType() == null ? "" : file.getFormatType()));
            }
            // The listener is replaced at every bind, so it refers to the file now at this
            // position; NoDoubleClickListener filters quick repeated taps.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    openFile(files, file);
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class FileVH extends RecyclerView.ViewHolder {
        private final ImageView ivFile;
        private final TextView tvName;

        FileVH(View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_item_vote_show_file);
            tvName = itemView.findViewById(R.id.tv_item_vote_show_file_name);
        }
    }
}
