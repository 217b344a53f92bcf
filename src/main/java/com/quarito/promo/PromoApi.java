/*
 * The promo server's content calls, each answered in plist and read by PlistConverter into a map.
 * The api version is the first path segment.
 */
package com.quarito.promo;

import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * Retrofit builds the implementation. Each call makes its request when its Observable is
 * subscribed, and a body the converter can't parse arrives as an error.
 */
interface PromoApi {
    /**
     * Sends no install data. PromoTest expects this call as the very first request of a fresh
     * install, ahead of the screen call.
     */
    @GET("/{version}/hello")
    Observable<HashMap> hello(@Path("version") String apiVersion);

    /**
     * The path version is the api version, and the query version is the content version last
     * stored, 0 before any. Retrofit appends the queries in parameter order, so the URL reads
     * app_id, sub_id, uuid, version, platform, lang, as PromoTest checks.
     */
    @GET("/{version}/screen")
    Observable<HashMap> screen(@Path("version") String apiVersion, @Query("app_id") String appId, @Query("sub_id") String subId,
                               @Query("uuid") String uuid, @Query("version") int version, @Query("platform") String platform,
                               @Query("lang") String languageCode);

    /**
     * Takes the same queries as screen. The answer's "order" entry becomes a ScreenOrder.
     */
    @GET("/{version}/screen_order")
    Observable<HashMap> screenOrder(@Path("version") String apiVersion, @Query("app_id") String appId, @Query("sub_id") String subId,
                                    @Query("uuid") String uuid, @Query("version") int version, @Query("platform") String platform,
                                    @Query("lang") String languageCode);

    /**
     * Takes the same queries as screen. The version sent is the stored button version.
     */
    @GET("/{version}/button")
    Observable<HashMap> button(@Path("version") String apiVersion, @Query("app_id") String appId, @Query("sub_id") String subId,
                               @Query("uuid") String uuid, @Query("version") int version, @Query("platform") String platform,
                               @Query("lang") String languageCode);

    /**
     * The answer's "order" entry becomes a ButtonOrder.
     */
    @GET("/{version}/button_order")
    Observable<HashMap> buttonOrder(@Path("version") String apiVersion, @Query("app_id") String appId, @Query("sub_id") String subId,
                                    @Query("uuid") String uuid, @Query("version") int version, @Query("platform") String platform,
                                    @Query("lang") String languageCode);
}
