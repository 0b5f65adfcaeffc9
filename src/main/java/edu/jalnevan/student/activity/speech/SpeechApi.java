/*
 * Wraps the oral-practice backend: it fetches the practice list and a single practice, submits a
 * recorded attempt, and colours evaluated text word by word. Each request method creates a
 * RequestHandle, starts the work, and returns the handle at once. Later it reports through
 * invokeThen or invokeError, and then always through invokeFinish with either the result or a
 * message. Rendering and list conversion share one single-thread executor, so those tasks run one
 * at a time, off the caller's thread. ScoreLevel turns evaluation labels into numeric scores, and
 * the list adapter turns those scores back into levels.
 */
package edu.jalnevan.student.activity.speech;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import edu.jalnevan.student.App;
import edu.jalnevan.student.activity.speech.bean.IseResult;
import edu.jalnevan.student.activity.speech.bean.IseSentence;
import edu.jalnevan.student.activity.speech.bean.IseWord;
import edu.jalnevan.student.activity.speech.bean.ItemSpeechList;
import edu.jalnevan.student.activity.speech.bean.ResultBoolMsg;
import edu.jalnevan.student.activity.speech.bean.ResultSpeechInfo;
import edu.jalnevan.student.activity.speech.bean.ResultSpeechList;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.request.ParamsPostOralPractice;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.ResultOralPracticeInfo;
import edu.jalnevan.student.network.result.ResultOralPracticeListItem;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.NumberUtil;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.util.GsonUtils;

/**
 * @ClassName: SpeechApi
 * @PackageName: edu.jalnevan.student.activity.speech
 * @Describe: 口语评测接口
 */

public class SpeechApi {
    private static final String TAG = "SpeechApi";
    /**
     * One worker thread, so rendering jobs and list conversions queue and run in the order they
     * were submitted.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    public static final int MIN_RECORD_TIME = 2000;
    public static final int MAX_RECORD_TIME = 180000;
    public static final int MAX_SUBMITTING_TIME = 5000;
    /**
     * The list adapter compares the submit count with this value: below it the item offers another
     * attempt, at or above it the item only offers viewing.
     */
    public static final int MAX_SUBMIT_COUNT = 2;

    /**
     * 渲染原文
     */
    public static void renderContent(@NonNull TextView target, @NonNull IseResult result
            , int colorPass, int colorUnPass, int colorUnRead) {
        // Shows the plain text straight away; the coloured version replaces it later, once the
        // executor finishes and posts it.
        target.post(() -> target.setText(result.content));
        renderContent(res -> target.post(() -> target.setText(res)), result
                , colorPass, colorUnPass, colorUnRead);
    }

    /**
     * 渲染原文
     */
    public static void renderContent(@NonNull OnRenderContentListener listener
            , @NonNull IseResult result, int colorPass, int colorUnPass, int colorUnRead) {
        // The listener is called on the executor's worker thread, not on the UI thread, so a
        // listener that touches views must post to them as the TextView overload does.
        executor.execute(() -> {
            SpannableStringBuilder ssb = new SpannableStringBuilder(result.content);
            // A total score of exactly 0 is treated as not read: the whole text takes the unread
            // colour and the per-word data is ignored.
            if (result.total_score == 0f) {
                ssb.setSpan(new ForegroundColorSpan(colorUnRead), 0, result.content.length()
                        , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                listener.onRenderContent(ssb);
                return;
            }
            ForegroundColorSpan span;
            for (IseSentence sentence : result.sentences) {
                for (IseWord word : sentence.words) {
                    // Words whose dp_message equals 16 take the unread colour whatever their
                    // score.
                    if (word.dp_message == 16) {
                        span = new ForegroundColorSpan(colorUnRead);
                    } else if (word.total_score >= 60f) {
                        span = new ForegroundColorSpan(colorPass);
                    } else {
                        span = new ForegroundColorSpan(colorUnPass);
                    }
                    // beg_pos_index and end_pos_index index into content, with the end excluded; a
                    // range outside the text makes setSpan throw IndexOutOfBoundsException.
                    ssb.setSpan(span, word.beg_pos_index, word.end_pos_index
                            , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            listener.onRenderContent(ssb);
        });
    }

    public static RequestHandle<ResultSpeechList> getSpeechList(int page, int size) {
        RequestHandle<ResultSpeechList> handle = new RequestHandle<>();
        HttpApi.getOralPracticeList().subscribeWith(new MyDisposableSubscriber<BaseResult<List<ResultOralPracticeListItem>>>(true) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                MyLogger.e(TAG, "获取练习列表出错: " + baseResult.getMsg());
                // Errors report invokeError first, then invokeFinish with a null result and the
                // same message.
                handle.invokeError(baseResult.getMsg());
                handle.invokeFinish(null, baseResult.getMsg());
            }

            @Override
            public void onSuccess(BaseResult<List<ResultOralPracticeListItem>> listBaseResult) {
                // A reply that succeeds but has no data is reported as an error with the message
                // "data is empty".
                if (listBaseResult.getData() == null) {
                    handle.invokeError("数据为空");
                    handle.invokeFinish(null, "数据为空");
                    return;
                }
                // Item conversion runs on the shared executor, so the handle's success callbacks
                // fire on that worker thread.
                executor.execute(() -> {
                    ResultSpeechList result = new ResultSpeechList();
                    List<ItemSpeechList> list = new ArrayList<>();
                    ItemSpeechList itemSpeechList;
                    for (ResultOralPracticeListItem item : listBaseResult.getData()) {
                        itemSpeechList = new ItemSpeechList();
                        itemSpeechList.setId(item.getId());
                        itemSpeechList.setTitle(item.getTitle());
                        itemSpeechList.setTeacher(item.getOwnerName());
                        itemSpeechList.setPublishTime(item.getPublishTime());
                        // The string switch needs a non-null label. Each known label becomes the
                        // lowest score of its band, for example "Good" becomes 70, so
                        // ScoreLevel.getLevel(70) gives GOOD back in the adapter.
                        switch (item.getTotalEval()) {
                            case "Excellent":
                                itemSpeechList.setScore(ScoreLevel.EXCELLENT.getMin());
                                break;
                            case "Good":
                                itemSpeechList.setScore(ScoreLevel.GOOD.getMin());
                                break;
                            case "Pass":
                                itemSpeechList.setScore(ScoreLevel.PASS.getMin());
                                break;
                            case "Bad":
                                itemSpeechList.setScore(ScoreLevel.BAD.getMin());
                                break;
                            case "Fail":
                                itemSpeechList.setScore(ScoreLevel.FAIL.getMin());
                                break;
                            default:
                                // An unrecognised label gives 0, which getLevel maps to FAIL.
                                itemSpeechList.setScore(0);
                        }
                        itemSpeechList.setSubmitCount(item.getReplyNum());
                        itemSpeechList.setMaxSubmitCount(item.getReplayMax());
                        itemSpeechList.setRetryAble(item.isRepliable());
                        list.add(itemSpeechList);
                    }
                    // Every item the server returned is reported as one page, so page, size, total
                    // page and total size all follow from this single list.
                    result.setPage(1);
                    result.setSize(list.size());
                    result.setTotalPage(1);
                    result.setTotalSize(list.size());
                    result.setList(list);
                    handle.invokeThen(result);
                    handle.invokeFinish(result, null);
                });
            }
        });
        return handle;
    }

    /**
     * Unlike the list call, this mapping runs inline in the subscriber's onSuccess, not on the
     * shared executor.
     */
    public static RequestHandle<ResultSpeechInfo> getSpeechInfo(String id) {
        RequestHandle<ResultSpeechInfo> handle = new RequestHandle<>();
        HttpApi.getOralPracticeInfo(id).subscribeWith(new MyDisposableSubscriber<BaseResult<ResultOralPracticeInfo>>(true) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                MyLogger.e(TAG, "获取练习信息出错: " + baseResult.getMsg());
                handle.invokeError(baseResult.getMsg());
                handle.invokeFinish(null, baseResult.getMsg());
            }

            @Override
            public void onSuccess(BaseResult<ResultOralPracticeInfo> resultOralPracticeInfoBaseResult) {
                if (resultOralPracticeInfoBaseResult.getData() == null) {
                    handle.invokeError("数据为空");
                    handle.invokeFinish(null, "数据为空");
                    return;
                }
                ResultSpeechInfo info = new ResultSpeechInfo();
                ResultOralPracticeInfo data = resultOralPracticeInfoBaseResult.getData();
                info.setId(data.getId());
                // The class and student ids are kept as strings; submitSpeech turns them back into
                // numbers with NumberUtil.parseLong.
                info.setClassId(String.valueOf(data.getClassId()));
                info.setStudentId(String.valueOf(data.getStudentId()));
                info.setTitle(data.getTitle());
                info.setContent(data.getContent());
                info.setRecordFile(data.getTapePath());
                info.setSubmitCount(data.getReplyNum());
                info.setMaxSubmitCount(data.getReplyMax());
                info.setScore(data.getTotalScore());
                info.setRetryAble(data.isRepliable());
                // Rebuilds the stored evaluation from the same JSON form that submitSpeech writes
                // with toJson.
                info.setIseResult(GsonUtils.getGsonInstance().fromJson(data.getContentEvalJson(), IseResult.class));
                handle.invokeThen(info);
                handle.invokeFinish(info, null);
            }
        });
        return handle;
    }

    public static RequestHandle<ResultBoolMsg> submitSpeech(ResultSpeechInfo speechInfo
            , IseResult iseResult, String recordFile, int recordTime) {
        RequestHandle<ResultBoolMsg> handle = new RequestHandle<>();
        // Runs on the upload manager's thread pool, because uploadFile returns its result directly
        // and the network post can only begin after it.
        App.getInstance().fileUploadMan.threadPoolExecutor.execute(() -> {
            File file = new File(recordFile);
            // A missing recording ends the request before any upload or post is attempted.
            if (!file.exists()) {
                handle.invokeError("录音文件不存在");
                handle.invokeFinish(null, "录音文件不存在");
                return;
            }
            //上传文件到服务器
            String obsPath = Constants.ISE + Calendar.getInstance().get(Calendar.YEAR) + "/"
                    + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/"
                    + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // The target folder is Constants.ISE followed by year/month/day. Calendar months count
            // from 0, hence the +1; for example, the fifth of March gives ISE + year + "/3/5",
            // with no zero padding.
            FileInfoBean bean = App.getInstance().fileUploadMan.uploadFile(file, obsPath);
            // A null FileInfoBean is taken as a failed upload, and the scores are then not posted.
            if (bean == null) {
                handle.invokeError("录音文件上传失败");
                handle.invokeFinish(null, "录音文件上传失败");
                return;
            }
            ParamsPostOralPractice params = new ParamsPostOralPractice();
            params.setQuestionId(NumberUtil.parseLong(speechInfo.getId()));
            params.setClassId(NumberUtil.parseLong(speechInfo.getClassId()));
            params.setStudentId(NumberUtil.parseLong(speechInfo.getStudentId()));
            ParamsPostOralPractice.Answer answer = new ParamsPostOralPractice.Answer();
            // The full evaluation is sent as JSON, while each sub-score is rounded to an int with
            // Math.round, so 72.5 becomes 73 and 72.4 becomes 72.
            answer.setContentEvalJson(GsonUtils.getGsonInstance().toJson(iseResult));
            answer.setAccuracyScore(Math.round(iseResult.accuracy_score));
            answer.setFluencyScore(Math.round(iseResult.fluency_score));
            answer.setIntegrityScore(Math.round(iseResult.integrity_score));
            answer.setStandardScore(Math.round(iseResult.standard_score));
            answer.setTotalScore(Math.round(iseResult.total_score));
            answer.setTapePath(bean.getFileUrl());
            // recordTime is passed through unchanged as the tape length.
            answer.setTapeLength(recordTime);
            params.setAnswer(answer);
            HttpApi.postOralPractice(params).subscribeWith(new MyDisposableSubscriber<BaseResult<Boolean>>(true) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    MyLogger.e(TAG, "提交评测结果出错: " + baseResult.getMsg());
                    handle.invokeError(baseResult.getMsg());
                    handle.invokeFinish(null, baseResult.getMsg());
                }

                @Override
                public void onSuccess(BaseResult<Boolean> booleanBaseResult) {
                    // There are three outcomes: missing data and false are both errors, and only
                    // true produces a successful ResultBoolMsg.
                    if (booleanBaseResult.getData() == null) {
                        handle.invokeError("数据为空");
                        handle.invokeFinish(null, "数据为空");
                    } else if (!booleanBaseResult.getData()) {
                        handle.invokeError("提交失败");
                        handle.invokeFinish(null, "提交失败");
                    } else {
                        ResultBoolMsg result = new ResultBoolMsg();
                        result.setSuccess(true);
                        result.setMsg("提交成功");
                        handle.invokeThen(result);
                        handle.invokeFinish(result, null);
                    }
                }
            });
        });
        return handle;
    }

    /**
     * Five bands that together cover 0 to 100 with no gaps, for example 85 is GOOD and 86 is
     * EXCELLENT.
     */
    public enum ScoreLevel {
        EXCELLENT(86, 100),
        GOOD(70, 85),
        PASS(50, 69),
        BAD(30, 49),
        FAIL(0, 29);
        private final int min;
        private final int max;

        ScoreLevel(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Scans the levels in declaration order and returns the first band that contains the
         * score; a score outside 0 to 100, such as -5 or 101, falls through to FAIL.
         */
        public static ScoreLevel getLevel(int score) {
            for (ScoreLevel value : values()) {
                if (score >= value.min && score <= value.max) {
                    return value;
                }
            }
            return FAIL;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * Receives the coloured text, called on the worker thread of SpeechApi's executor.
     */
    public interface OnRenderContentListener {
        void onRenderContent(CharSequence content);
    }
}
