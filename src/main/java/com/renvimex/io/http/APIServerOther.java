/*
 * Declares the three GET calls for the mini-program version, the splash banners and the app
 * update, each returned as an RxJava Observable parsed from JSON by Gson.
 */
package com.renvimex.io.http;

import com.renvimex.io.api.ApiConstant;
import com.renvimex.io.module.BannerModel;
import com.renvimex.io.module.UniInfoModel;
import com.renvimex.io.module.UpdateModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface APIServerOther {

    static APIServerOther get() {
        // Builds a fresh Retrofit on every call, so it picks up the current base URL; Retrofit
        // rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(ApiConstant.BASE_URL())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(APIServerOther.class);
    }

    @GET
    Observable<UniInfoModel> doGetUniAppUpdate(@Url String url);

    @GET
    Observable<List<BannerModel>> doGetAppBanner(@Url String url);

    @GET
    Observable<UpdateModel> doGetAppUpdate(@Url String url);
}
