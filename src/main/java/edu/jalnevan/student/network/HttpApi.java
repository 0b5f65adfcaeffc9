/*
 * Exposes the app's REST endpoints as static methods that each return an RxJava Flowable. Every
 * method asks RetrofitHolder.getGosnInstance() for a RequestInterface implementation and calls the
 * matching endpoint with its arguments unchanged. Every method also adds the same two schedulers:
 * work on the io pool, and results on the Android main thread. Subscribing and disposing are left
 * to the caller. Most results come wrapped in BaseResult, the type MyDisposableSubscriber accepts.
 */
package edu.jalnevan.student.network;

import edu.jalnevan.master.network.result.ApkLatestVersionResult;
import edu.jalnevan.master.network.result.HistoryShowMediaListResult;
import edu.jalnevan.master.network.result.HistoryShowStudentListResult;
import edu.jalnevan.master.network.result.HistoryShowTeamListResult;
import edu.jalnevan.master.network.result.ResourceListResult;
import edu.jalnevan.master.network.result.ServerOnlineMasterBean;
import edu.jalnevan.student.network.request.ParamsPostOralPractice;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.ResultOralPracticeInfo;
import edu.jalnevan.student.network.result.ResultOralPracticeListItem;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.network.result.auth.AuthOauthTokenResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import the.flash.bean.StudentClassRecordItemBean;

public final class HttpApi {

    /**
     * 获取token
     */
    public static Flowable<AuthOauthTokenResult> authGetToken(String userName, String password, String deviceNumber) {
        // A new RequestInterface implementation is made from the shared instance on each call;
        // every method below repeats this step.
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // subscribeOn moves the subscription, and so the request, to the io pool. observeOn hands
        // onNext, onError and onComplete to the main thread, so subscribers may update views.
        return myApiService.authGetToken(userName, password, deviceNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<AuthOauthTokenResult> authRefreshToken(String refreshToken) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The literal "refresh_token" goes first, with the caller's token second. The result has
        // the same AuthOauthTokenResult type that authGetToken returns.
        return myApiService.authRefreshToken("refresh_token", refreshToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取学生信息
     */
    public static Flowable<BaseResult<StudentInfoResult>> getStudentInfo() {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Unlike the two auth calls, this result is wrapped in BaseResult, whose code
        // MyDisposableSubscriber checks against 0 before calling onSuccess.
        return myApiService.getStudentInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取微黑板历史学生列表
     */
    public static Flowable<BaseResult<List<HistoryShowStudentListResult>>> getHistoryShowStudent(String lessonId ) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The student history here and the team history below each take only the lesson id and
        // return a List inside BaseResult.
        return myApiService.getHistoryShowStudent(lessonId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取微黑板历史小组列表
     */
    public static Flowable<BaseResult<List<HistoryShowTeamListResult>>> getHistoryShowTeam(String lessonId ) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        return myApiService.getHistoryShowTeam(lessonId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取微黑板历史素材列表
     */
    public static Flowable<BaseResult<List<HistoryShowMediaListResult>>> getHistoryShowMedia(String lessonId, String showId) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Media history needs the show id as well as the lesson id, and passes them in that order.
        return myApiService.getHistoryShowMedia(lessonId,showId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 学生输入编码连接老师
     */
    public static Flowable<BaseResult<String>> connectCode(String code) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The code the student typed is sent as given, and the result carries a String.
        return myApiService.connectCode(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 按班级获取在线老师服务器列表
     */

    public static Flowable<BaseResult<List<ServerOnlineMasterBean>>> getServerListByClass(List<Map<String, String>> body) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The list of string maps is handed to getServerListByClass unchanged; filling in its
        // entries is left to the caller.
        return myApiService.getServerListByClass(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 听说学习记录保存接口
     */
    public static Flowable<BaseResult> RecordSaveRecord(HashMap map) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Calls reportSaveRecord with the raw HashMap. The result is a raw BaseResult, so it
        // carries no typed payload.
        return myApiService.reportSaveRecord(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 听说学习记录修改接口
     */
    public static Flowable<BaseResult> RecordEditRecord(HashMap map) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Edit goes to reportEditRecord in the same raw-map form as save.
        return myApiService.reportEditRecord(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 听说学习记录删除接口
     */
    public static Flowable<BaseResult> RecordDeleteRecord(String id) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Delete needs only the record id.
        return myApiService.reportDeleteRecord(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches class records for one lesson and one student user id, passing both to
     * reportGetRecordList in that order.
     */
    public static Flowable<BaseResult<List<StudentClassRecordItemBean>>> RecordGetList(String lessonId, String stuUserId) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        return myApiService.reportGetRecordList(lessonId,stuUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * APK最新版本获取
     */
    public static Flowable<BaseResult<ApkLatestVersionResult>> checkUpdate(String apkType) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The apk type string is passed straight to apkGetLatestVersion.
        return myApiService.apkGetLatestVersion(apkType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取公共服务资源科目列表
     */
    public static Flowable<BaseResult> getResourceSubject() {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Takes no arguments, and the raw BaseResult leaves the subject list untyped for the
        // caller.
        return myApiService.resourceGetSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取资源列表
     */
    public static Flowable<BaseResult<ResourceListResult>> getResourceList(HashMap map) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Query values travel in the HashMap, and the result is typed as ResourceListResult.
        return myApiService.resourceGetList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 文件图片更新 旋转角度
     */
    public static Flowable<BaseResult> fileImageUpdate(String fileId, int angle) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The angle is sent as an int with no check or normalising, so 450 goes out as 450.
        return myApiService.fileImageUpdate(fileId, angle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 提交口语练习
     */
    public static Flowable<BaseResult<Boolean>> postOralPractice(ParamsPostOralPractice params) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // The whole ParamsPostOralPractice object is passed as one argument, and the result
        // carries a Boolean.
        return myApiService.postOralPractice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取口语练习详情
     */
    public static Flowable<BaseResult<ResultOralPracticeInfo>> getOralPracticeInfo(String questionId) {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Calls getOralPracticeDetail with the question id.
        return myApiService.getOralPracticeDetail(questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 返回口语练习集合数据
     */
    public static Flowable<BaseResult<List<ResultOralPracticeListItem>>> getOralPracticeList() {
        RequestInterface myApiService = RetrofitHolder.getGosnInstance().create(RequestInterface.class);
        // Takes no filter argument and returns the full list of practice items.
        return myApiService.getOralPracticeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
