/*
 * Retrofit declaration of the endpoints: providers as an RxJava Maybe, the channel map as a
 * synchronous JSON POST with an Accept-Language header, and the EPG as a raw streamed body. Base
 * URL and converters come from the Retrofit instance that creates it.
 */
package ua.calvatix.livechannels.api;

import io.reactivex.Maybe;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface InextService {
    @GET("providers/all")
    Maybe<List<ProvidersApi.Provider>> getProviders();

    @Headers("Content-Type: application/json")
    @POST("channels/map")
    Call<Map<String, ChannelsApi.Channel>> getChannelsMap(@Body List<String> channelNames,
                                                          @Header("Accept-Language") String lang);

    @GET("stb/1/iptv/getEPG4.php")
    @Headers({"User-Agent: TvBox", "Accept-Encoding: gzip"})
    @Streaming
    Call<ResponseBody> getEpg();
}
