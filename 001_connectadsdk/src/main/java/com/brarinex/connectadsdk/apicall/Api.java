/*
 * Builds Retrofit clients that parse JSON with Gson: getClient uses a caller-supplied base URL,
 * and getInitClient reads the connectad.api.url system property or falls back to a fixed default.
 */
package com.brarinex.connectadsdk.apicall;

import com.brarinex.connectadsdk.interfaces.ApiInterface;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

    /**
     * Every call overwrites this with a freshly built instance, so no call reuses an earlier
     * client.
     */
    private static Retrofit retrofit = null;

    public static ApiInterface getClient(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiInterface.class);
    }

    public static ApiInterface getInitClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("connectad.api.url", "http://203.0.113.10/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
