/*
 * Returns a lazy Maybe that fetches the provider list from providers/all as JSON, building a new
 * OkHttp client and Retrofit instance on each call. Nothing is sent until the Maybe is subscribed,
 * and the request runs on the subscribing thread unless subscribeOn is used. Provider.isValid lets
 * callers drop entries that lack an id, name or playlist link.
 */
package ua.calvatix.livechannels.api;

import android.text.TextUtils;

import io.reactivex.Maybe;

import java.io.Serializable;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import ua.calvatix.livechannels.utils.HttpLoggingUtils;

public class ProvidersApi {
    /**
     * Fetch providers.
     */
    public static Maybe<List<Provider>> fetchProviders() {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingUtils.addHttpLogging(httpClientBuilder, HttpLoggingInterceptor.Level.BASIC);
        final Retrofit retrofit = new Retrofit.Builder()
                .client(httpClientBuilder
                        .build())
                .baseUrl("http://v2.tvapi.example/iptv/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();

        InextService service = retrofit.create(InextService.class);
        return service.getProviders();
    }

    public static class Provider implements Serializable {
        public String m3u_link;
        public String name;
        public int inext_id;

        public boolean isValid() {
            // An entry needs a positive inext_id and a non-empty name and m3u_link; for example,
            // id 0 or an empty link makes it invalid.
            return inext_id > 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(m3u_link);
        }
    }
}
