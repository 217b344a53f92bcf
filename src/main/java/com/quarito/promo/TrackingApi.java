/*
 * Posts clicks and impressions to the promo server on its own RestAdapter, with the endpoint and
 * api version it was built with. Each call gives true when the server accepted the post, and false
 * when it refused it or could not be reached.
 */
package com.quarito.promo;

import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import rx.Observable;
import rx.functions.Func1;

class TrackingApi {
    private final String apiVersion;
    private final Service service;

    interface Service {
        @POST("/{version}/click")
        Observable<HashMap> click(@Path("version") String apiVersion, @Body ClickPostBody body);

        @POST("/{version}/impression")
        Observable<HashMap> impression(@Path("version") String apiVersion, @Body ImpressionPostBody body);
    }

    TrackingApi(String endpoint, String apiVersion) {
        this.apiVersion = apiVersion;
        this.service = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(new PlistConverter())
                .build()
                .create(Service.class);
    }

    Observable<Boolean> click(ClickPostBody body) {
        return accepted(service.click(apiVersion, body));
    }

    Observable<Boolean> impression(ImpressionPostBody body) {
        return accepted(service.impression(apiVersion, body));
    }

    private static Observable<Boolean> accepted(Observable<HashMap> response) {
        return response
                .map(new Func1<HashMap, Boolean>() {
                    @Override
                    public Boolean call(HashMap hashMap) {
                        return Boolean.TRUE.equals(hashMap.get("success"));
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }
}
