/*
 * Builds the one API proxy of the school screens: Retrofit on UrlPath.baseUrl with Gson models and
 * RxJava2 Observables. While nobody has assigned baseUrl, it takes the school server's address
 * through the server setting of APIHttp.
 */
package com.welvorio.xq.baselib.http;

import com.veltera.im.asynchttp.APIHttp;
import com.welvorio.xq.baselib.data.SystemParameterConfiguration;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private static API api;

    public static synchronized API getInstance() {
        if (api == null) {
            if (SystemParameterConfiguration.DEFAULT_STRING.equals(UrlPath.baseUrl)) {
                UrlPath.baseUrl = APIHttp.toServer("http://203.0.113.40:20030/");
            }
            api = new Retrofit.Builder()
                    .baseUrl(UrlPath.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(API.class);
        }
        return api;
    }
}
