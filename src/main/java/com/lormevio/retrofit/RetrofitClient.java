/*
 * Holds one Retrofit instance, built when the class loads, that turns API interfaces into RxJava
 * Observables of calls against BASE_URL and parses JSON bodies with Gson.
 */
package com.lormevio.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /** The app's server: the stand-in in stubs/ on this machine. */
    public static final String BASE_URL = "http://localhost:8090/";

    /**
     * Relative paths such as "orgs" are resolved against the base URL, which Retrofit requires to
     * end with a slash.
     */
    private static final Retrofit INSTANCE = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static Retrofit getInstance() {
        return INSTANCE;
    }
}
