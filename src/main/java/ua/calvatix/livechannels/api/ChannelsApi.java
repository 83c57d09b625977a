/*
 * Posts a list of channel names to channels/map and returns the decoded map keyed by string, with
 * Moshi turning each JSON entry into a Channel and its categories. fetchChannels builds a fresh
 * OkHttp client and Retrofit instance on every call and runs the request synchronously, so it
 * blocks the caller and cannot run on Android's main thread.
 */
package ua.calvatix.livechannels.api;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import ua.calvatix.livechannels.utils.HttpLoggingUtils;

public class ChannelsApi {
    /**
     * Fetch the channel map for the given list.
     *
     * @param channelNames list sent as the request body
     * @return the channel map, or null if there was no response
     */
    public static Map<String, Channel> fetchChannels(List<String> channelNames) throws IOException {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingUtils.addHttpLogging(httpClientBuilder, HttpLoggingInterceptor.Level.BASIC);
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://v2.tvapi.example/iptv/")
                .client(httpClientBuilder
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();

        InextService service = retrofit.create(InextService.class);
        // The device language code, such as "en", goes in Accept-Language; a non-2xx reply is not
        // thrown but leaves body() null, while network failures surface as IOException.
        Response<Map<String, Channel>> mapResponse = service.getChannelsMap(channelNames, Locale.getDefault().getLanguage()).execute();

        return mapResponse != null ? mapResponse.body() : null;
    }

    public static class Channel implements Serializable {
        public String image;
        public String name;
        public int inext_id;
        public List<Category> categories;
    }

    public static class Category implements Serializable {
        public String name;
        public int id;
    }
}
