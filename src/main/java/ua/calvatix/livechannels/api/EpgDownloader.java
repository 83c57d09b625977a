/*
 * Downloads the EPG database with a conditional GET and writes the gunzipped bytes to a temporary
 * file in the cache. downloadEpg sets an If-Modified-Since date from the local epg.db when a
 * previous sync is recorded, then streams the body through writeResponseToFile. It returns the
 * temp file on success and null when the reply is not 2xx or writing fails. The two static fields
 * are set at the start of each call and read by the interceptor, so concurrent calls share them.
 */
package ua.calvatix.livechannels.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.GzipSource;
import okio.Okio;

import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

import ua.calvatix.livechannels.model.EpgRepository;
import ua.calvatix.livechannels.utils.FileUtils;
import ua.calvatix.livechannels.utils.HttpLoggingUtils;

public class EpgDownloader {
    private static String lastModifiedHeader;
    private static boolean hasCachedFile;

    public static File downloadEpg(Context context) throws IOException {
        // Cleared first so that a call finding no epg.db sends no If-Modified-Since, even if
        // lastModifiedHeader still holds a value from an earlier call.
        hasCachedFile = false;

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        File epg = context.getDatabasePath("epg.db");
        // Both the file and a recorded sync time above zero are needed; an epg.db with no recorded
        // sync is downloaded unconditionally.
        if (epg.exists() && EpgRepository.getLastEpgSync(context) > 0) {
            // Locale.ENGLISH and GMT give the fixed HTTP date form regardless of the device
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            lastModifiedHeader = dateFormat.format(new Date(epg.lastModified()));
            hasCachedFile = true;
        }

        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                request.header("User-Agent", "TvBox");
                // Setting Accept-Encoding by hand turns off OkHttp's transparent gzip decoding,
                // which is why the body is unwrapped with GzipSource below.
                request.header("Accept-Encoding", "gzip");

                if (hasCachedFile && lastModifiedHeader != null) {
                    request.header("If-Modified-Since", lastModifiedHeader);
                }

                return chain.proceed(request.build());
            }
        });

        HttpLoggingUtils.addHttpLogging(httpClientBuilder, HttpLoggingInterceptor.Level.BASIC);

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://tvapi.example/")
                .client(httpClientBuilder
                        .build())
                .build();

        InextService service = retrofit.create(InextService.class);
        Response<ResponseBody> bodyResponse = service.getEpg().execute();
        // isSuccessful covers only 200–299, so a 304 Not Modified reply to If-Modified-Since takes
        // the else branch and returns null, like an error.
        if (bodyResponse.isSuccessful()) {
            Timber.d("server contacted and has file");

            File cacheDir = FileUtils.getCacheFile(context, "epg");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            File tempFile = new File(cacheDir, "temp_epg.db");

            GzipSource source = new GzipSource(bodyResponse.body().source());
            String type = bodyResponse.raw().header("Content-Type");
            // Content length -1 because the decompressed size is unknown.
            ResponseBody body = new RealResponseBody(type, -1, Okio.buffer(source));
            boolean writtenToDisk = writeResponseToFile(body, tempFile);
            body.close();

            Timber.d("file download was a success? " + writtenToDisk);

            if (writtenToDisk) {
                return tempFile;
            }
        } else {
            Timber.d("server contact failed");
        }

        return null;
    }

    /**
     * Copies the stream in 32 KB chunks; any IOException while reading, writing or closing makes
     * it return false.
     */
    private static boolean writeResponseToFile(ResponseBody body, File tempFile) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[32 * 1024];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(tempFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // A return inside finally replaces the earlier true, so a failed close reports
                    // the whole write as failed.
                    return false;
                }
            }
        }
}
