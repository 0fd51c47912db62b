/*
 * Builds the Retrofit API used by the storage classes. It uses an OkHttp client with 20-second
 * connect, write and read timeouts, adds the auth interceptor from RetrofitUtils, and converts
 * bodies with Gson.
 */
package com.cytevo.android.avs;

import android.content.Context;

import api2.RetrofitUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class VideoStorageBase {

    private VideoStorageApi api;

    VideoStorageBase(Context applicationContext) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        RetrofitUtils.addAuthInterceptor(builder, applicationContext);

        // The base URL is read from StorageConfig only here, so it must be set before any subclass
        // is constructed, and later changes do not reach existing instances.
        api = new Retrofit.Builder()
                .baseUrl(StorageUrls.getBaseUrl(applicationContext))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VideoStorageApi.class);
    }

    public VideoStorageApi getApi() {
        return api;
    }


}
