/*
 * Adds an OkHttp logging interceptor at the given level to the builder and returns the same
 * builder. Each log line goes to Timber at debug level under the tag OkHttp.
 */
package ua.calvatix.livechannels.utils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class HttpLoggingUtils {
	public static OkHttpClient.Builder addHttpLogging(OkHttpClient.Builder builder, HttpLoggingInterceptor.Level level) {
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				Timber.tag("OkHttp").d(message);
			}
		});
		loggingInterceptor.setLevel(level);
		builder.addInterceptor(loggingInterceptor);
		return builder;
	}
}
