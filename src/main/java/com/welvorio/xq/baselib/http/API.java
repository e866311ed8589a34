/*
 * Declares Retrofit endpoints as paths relative to the base URL. The splash call returns a raw
 * Call with the response body for the caller to parse. The statistics and baby-show calls post
 * form fields and return RxJava Observables already converted to their model types.
 */
package com.welvorio.xq.baselib.http;

import com.welvorio.xq.baselib.activity.AppUsageRecordModel;
import com.welvorio.xq.baselib.activity.model.BabyShowModel;
import com.welvorio.xq.baselib.activity.model.OperationalAnalysisInfoModel;
import com.welvorio.xq.baselib.activity.model.OperationalAnalysisModel;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {

    @GET("loadingPage/getAllListByType")
    Call<ResponseBody> getSplashAdvertising(@Query("appType") int appType, @Query("schoolId") int schoolId);

    /**
     * Retrofit requires FormUrlEncoded on any POST that uses Field parameters.
     */
    @FormUrlEncoded
    @POST("statistics/getSchoolStatisticsBySmonthAndEmonthPercent")
    Observable<OperationalAnalysisModel> getSchoolStatisticsBySmonthAndEmonthPercent(@Field("emonth")String emonth, @Field("smonth")String smonth, @Field("sid")String sid, @Field("token")String token);


    /**
     * Unlike the other statistics calls, sid is an int here, and clazzId is sent as an extra
     * field.
     */
    @FormUrlEncoded
    @POST("statistics/clazzStatisticsAppUse")
    Observable<AppUsageRecordModel> getAppUsageRecordModel(@Field("smonth")String smonth, @Field("emonth")String emonth, @Field("sid")int sid, @Field("token")String token, @Field("clazzId")int clazzId);

    @FormUrlEncoded
    @POST("statistics/StatisticsBySmonthAndEmonthPercent")
    Observable<OperationalAnalysisInfoModel> getOperationalAnalysisInfoModel(@Field("smonth")String smonth, @Field("emonth")String emonth, @Field("sid")String sid, @Field("type")int type, @Field("token")String token);

    @FormUrlEncoded
    @POST("baby/getbabyshow")
    Observable<BabyShowModel> getBabyShow(@Field("token")String token, @Field("sid")String sid, @Field("page")String page);
}
