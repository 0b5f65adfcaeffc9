/*
 * Lets a student answer a started board: answering() is true, so the base fragment accepts taps,
 * and every edit reaches the server through answerChanged. A subjective answer arrives as a file
 * path, from the camera through onActivityResult or from handwriting. dealWithChoosedFile copies,
 * compresses and uploads that file on the upload pool. Back on the UI thread it stores the
 * uploaded file as the answer, redraws and sends it. The target item is read from current when the
 * path arrives.
 */
package edu.jalnevan.student.fragment.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import edu.jalnevan.student.App;
import edu.jalnevan.student.activity.WriteToSubmitActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.view_lib.activity.TakePhotoActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.bean.exam.ExamRespondenceItemBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.exam.ExamCommitItemResponse;

/**
 * The page of a started board: the student answers item by item, and each change is sent at once
 * (examCommitItem) as the board's draft; TestFragment's commit button then hands the board in.
 * A subjective answer is a photo (code 18, TakePhotoActivity), a page from the writing pad
 * dialog, or a handwriting from WriteToSubmitActivity (code 97); TestBoardItemFragment forwards
 * both codes here.
 */
public class TestBoardItemStateStartFragment extends TestBoardItemStateFragment {
    private static final int REQUEST_PHOTO = 18;
    private static final int REQUEST_HAND_WRITE = 97;
    private File photoFile;

    public static TestBoardItemStateStartFragment newInstance(ExamBoardBean bean) {
        TestBoardItemStateStartFragment fragment = new TestBoardItemStateStartFragment();
        fragment.setArguments(args(bean));
        return fragment;
    }

    @Override
    protected boolean answering() {
        return true;
    }

    @Override
    protected void answerChanged(ExamRespondenceItemBean answer) {
        // Sent at each change. Success needs no action because the local bean already holds the
        // new state; a failure only shows its message and nothing is retried.
        SocketApi.examCommitItem(examBoardBean.getBoardId(), answer, new SocketCallBack<ExamCommitItemResponse>() {
            @Override
            public void onSuccess(ExamCommitItemResponse response) {
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
            }
        });
    }

    @Override
    protected void takePhoto() {
        // The path is kept in photoFile because the result intent is not read for it; the hex
        // timestamp gives each shot its own name.
        photoFile = new File(FileManager.getInstance().getCompressDir(), "take_photo_save_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
        TakePhotoActivity.start(getHostActivity(), photoFile.getAbsolutePath(), REQUEST_PHOTO);
    }

    @Override
    protected void handWrite() {
        TestBoardItemStateStartWriteDialog dialog = new TestBoardItemStateStartWriteDialog();
        dialog.setArguments(TestBoardItemStateStartWriteDialog.initParam(this));
        dialog.show(getChildFragmentManager(), TestBoardItemStateStartWriteDialog.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo needs the remembered target; handwriting returns its path in the saveTo extra
        // and is checked against WriteToSubmitActivity's own RESULT_OK.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && photoFile != null) {
            dealWithChoosedFile(photoFile.getAbsolutePath());
        } else if (requestCode == REQUEST_HAND_WRITE && resultCode == WriteToSubmitActivity.RESULT_OK && data != null) {
            dealWithChoosedFile(data.getStringExtra("saveTo"));
        }
    }

    /**
     * Copies the image under a new name, compresses it (640x480, JPEG 75), uploads it to OBS and
     * sends it as the answer of the item that was on screen when it was picked.
     */
    public void dealWithChoosedFile(String path) {
        File from = new File(path);
        // A missing file is ignored without a message.
        if (!from.exists()) return;
        // Read before the background work, so a page change during the upload doesn't move the
        // answer to another item.
        int position = current;
        ExamRespondenceItemBean answer = answer(items.get(position));
        // A random name that keeps the original extension; the copy is compressed and uploaded,
        // never the source.
        File temp = new File(FileManager.getInstance().getShowBoradTemp(), UUID.randomUUID() + "." + FileUtil.getFileType(from.getName()));
        FileUtil.copyFileUsingFileStreams(from, temp);
        startProgressBar("");
        App.getInstance().fileUploadMan.threadPoolExecutor.execute(() -> {
            File upload = temp;
            try {
                // If compression throws, the uncompressed copy is uploaded instead.
                upload = new Compressor(App.getInstance()).setMaxWidth(640).setMaxHeight(480).setQuality(75)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(FileManager.getInstance().getCompressDir().getAbsolutePath())
                        .compressToFile(temp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Calendar now = Calendar.getInstance();
            // The folder is EXAM plus year/month/day without padding; Calendar months count from
            // 0, so month index 2 becomes 3.
            FileInfoBean bean = App.getInstance().fileUploadMan.uploadFile(upload, Constants.EXAM + now.get(Calendar.YEAR)
                    + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH));
            // Views and the answer change on the UI thread; the progress bar closes whether or not
            // the upload returned a file.
            getHostActivity().runOnUiThread(() -> {
                closePrograssBar();
                // A null result leaves the previous answer in place.
                if (bean == null) {
                    toast("上传失败");
                    return;
                }
                answer.setTypeSubjectiveAnswerFileInfoBean(bean);
                refresh(position);
                answerChanged(answer);
            });
        });
    }
}
