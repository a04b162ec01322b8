/*
 * Retrofit interface for the three API calls, relative to the base address set in ApiClient: two
 * GETs that pass their id as a query parameter, and a form-encoded POST that reports the device's
 * install details. Each returns an Observable that sends its request only when subscribed.
 */
package cn.syrotec.sjweb.net;

import cn.syrotec.sjweb.entity.Entity;
import cn.syrotec.sjweb.entity.Version;
import cn.syrotec.sjweb.entity.Welcome;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /*闪屏图片*/
    @GET("api/bootPic")
    Observable<Welcome> getBootPic(@Query("appId") String appId);

    /*版本更新*/
    @GET("api/version")
    Observable<Version> getVersion(@Query("clientId") String clientId);

    /*安装统计*/
    @FormUrlEncoded
    @POST("api/downPv")
    Observable<Entity> setDownPv(@Field("mac") String mac, @Field("type") String type, @Field("clientId") String clientId,
                                 @Field("model") String model, @Field("release") String release);
}
