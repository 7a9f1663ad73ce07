package com.fendeno.emilocker.retailer.data.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit over Connection.URL until setBaseUrl names another base. A base Retrofit rejects
 * (no trailing "/") throws from setBaseUrl and the previous client stays.
 */
public class Retrofit_Client {

    private static Retrofit_Client instance;
    private final Api api;

    private Retrofit_Client(String baseUrl) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach the screens on the main thread, as Retrofit does on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static synchronized Retrofit_Client getInstance() {
        if (instance == null) instance = new Retrofit_Client(Connection.URL);
        return instance;
    }

    public static synchronized void setBaseUrl(String baseUrl) {
        instance = new Retrofit_Client(baseUrl);
    }

    public Api getApi() {
        return api;
    }
}
