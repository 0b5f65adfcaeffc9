package edu.jalnevan.student.network;

import edu.jalnevan.master.network.result.ApkLatestVersionResult;
import edu.jalnevan.master.network.result.HistoryShowMediaListResult;
import edu.jalnevan.master.network.result.HistoryShowStudentListResult;
import edu.jalnevan.master.network.result.HistoryShowTeamListResult;
import edu.jalnevan.master.network.result.ResourceListResult;
import edu.jalnevan.master.network.result.ServerOnlineMasterBean;
import edu.jalnevan.student.network.request.ParamsPostOralPractice;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.GetObsTokenResult;
import edu.jalnevan.student.network.result.ResultOralPracticeInfo;
import edu.jalnevan.student.network.result.ResultOralPracticeListItem;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.network.result.auth.AuthOauthTokenResult;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import the.flash.bean.StudentClassRecordItemBean;

/**
 * School-cloud API, relative to RetrofitHolder's base URL. Reads are GETs with query parameters,
 * new things are POSTed as JSON bodies, edits are PUT and removals DELETE. The token calls are an
 * OAuth2 token endpoint (form fields) and return their result bare; every other call is wrapped in
 * BaseResult.
 */
public interface RequestInterface {

    @FormUrlEncoded
    @POST("auth/oauth/token?grant_type=password")
    Flowable<AuthOauthTokenResult> authGetToken(@Field("username") String userName, @Field("password") String password,
                                                @Field("deviceNumber") String deviceNumber);

    @FormUrlEncoded
    @POST("auth/oauth/token")
    Flowable<AuthOauthTokenResult> authRefreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    @GET("student/info")
    Flowable<BaseResult<StudentInfoResult>> getStudentInfo();

    @GET("historyShow/student")
    Flowable<BaseResult<List<HistoryShowStudentListResult>>> getHistoryShowStudent(@Query("lessonId") String lessonId);

    @GET("historyShow/team")
    Flowable<BaseResult<List<HistoryShowTeamListResult>>> getHistoryShowTeam(@Query("lessonId") String lessonId);

    @GET("historyShow/media")
    Flowable<BaseResult<List<HistoryShowMediaListResult>>> getHistoryShowMedia(@Query("lessonId") String lessonId, @Query("showId") String showId);

    @GET("connect/code")
    Flowable<BaseResult<String>> connectCode(@Query("code") String code);

    /**
     * Body: one {classId, classType} map per class of the student.
     */
    @POST("server/listByClass")
    Flowable<BaseResult<List<ServerOnlineMasterBean>>> getServerListByClass(@Body List<Map<String, String>> body);

    @POST("report/saveRecord")
    Flowable<BaseResult> reportSaveRecord(@Body HashMap map);

    @PUT("report/editRecord")
    Flowable<BaseResult> reportEditRecord(@Body HashMap map);

    @DELETE("report/deleteRecord")
    Flowable<BaseResult> reportDeleteRecord(@Query("id") String id);

    @GET("report/getRecordList")
    Flowable<BaseResult<List<StudentClassRecordItemBean>>> reportGetRecordList(@Query("lessonId") String lessonId, @Query("stuUserId") String stuUserId);

    @GET("apk/getLatestVersion")
    Flowable<BaseResult<ApkLatestVersionResult>> apkGetLatestVersion(@Query("apkType") String apkType);

    @GET("resource/getSubject")
    Flowable<BaseResult> resourceGetSubject();

    /**
     * Body: {current, size, order, subject}.
     */
    @POST("resource/getList")
    Flowable<BaseResult<ResourceListResult>> resourceGetList(@Body HashMap map);

    @PUT("file/imageUpdate")
    Flowable<BaseResult> fileImageUpdate(@Query("fileId") String fileId, @Query("angle") int angle);

    @POST("oralPractice/post")
    Flowable<BaseResult<Boolean>> postOralPractice(@Body ParamsPostOralPractice params);

    @GET("oralPractice/detail")
    Flowable<BaseResult<ResultOralPracticeInfo>> getOralPracticeDetail(@Query("questionId") String questionId);

    @GET("oralPractice/list")
    Flowable<BaseResult<List<ResultOralPracticeListItem>>> getOralPracticeList();

    /**
     * Synchronous: the OBS uploaders call execute() on their own worker threads.
     */
    @GET("obs/getToken")
    Call<BaseResult<GetObsTokenResult>> getObsToken();
}
