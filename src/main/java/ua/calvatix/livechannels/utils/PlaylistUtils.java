/*
 * Copies an M3U playlist from a file path, a content URI or an HTTP URL into a local cache file,
 * hashes files, turns parsed playlist entries into channel data, and keeps playlist selection
 * state in the "tvchannels" preferences. downloadPlaylist chooses the source by URI scheme. Each
 * source path feeds copyStreamToFile, which writes temp.m3u in the playlists cache directory and
 * moves it onto the destination only when bytes were written. Failures are logged and reported as
 * false or null instead of being thrown. listPlaylistFiles scans storage volumes for .m3u files
 * outside that cache directory.
 */
package ua.calvatix.livechannels.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.HashingSink;
import okio.Okio;
import okio.Source;

import timber.log.Timber;

import ua.calvatix.livechannels.m3u.PlaylistChannel;
import ua.calvatix.livechannels.m3u.Playlist;
import ua.calvatix.livechannels.model.ChannelData;

public class PlaylistUtils {

    public static File getCachedPlaylistFile(Context context) {
        // Lives in the same playlists directory as temp.m3u from copyStreamToFile, so the final
        // rename stays within one directory.
        return new File(FileUtils.getCacheFile(context, "playlists"), "cached.m3u");
    }

    /**
     * Returns the file's MD5 as lowercase hex. Returns null instead of throwing on any failure, so
     * callers must handle null.
     */
    public static String getFileHash(File file) {
        // The file's bytes pass through an MD5 hashing sink into a blackhole, so the content is
        // discarded once hashed.
        try (HashingSink hashingSink = HashingSink.md5(Okio.blackhole())) {
            try (BufferedSink fileSink = Okio.buffer(hashingSink)) {
                try (Source fileSource = Okio.source(file)) {
                    fileSink.writeAll(fileSource);
                    // Closing the buffered sink flushes its remaining bytes into the hashing sink;
                    // reading the hash before that could miss the tail of the file.
                    fileSink.close();
                    return hashingSink.hash().hex();
                }
            }
        }catch (Exception ex){
            Timber.e(ex);
        }
        return null;
    }

    public static List<ChannelData> buildChannelList(Playlist playlist) {
        List<ChannelData> channels = new ArrayList<>();
        if(playlist == null){
            return channels;
        }
        for (PlaylistChannel playlistChannel : playlist.getChannels()) {
            // Entries whose name is null, empty or only whitespace are dropped; the isEmpty check
            // runs first, so trim is never called on null.
            if (!TextUtils.isEmpty(playlistChannel.getChannelName()) && !TextUtils.isEmpty(playlistChannel.getChannelName().trim())) {
                channels.add(new ChannelData(playlistChannel));
            }
        }
        return channels;
    }

    public static void saveLastFileSyncedHash(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // getLastFileSyncedHash reads this key back and returns "0" when nothing has been saved.
        editor.putString("last_file_synced_hash", value);
        editor.apply();
    }

    private static boolean downloadHttpPlaylist(Context context, Uri uri, File dstFile) {
        try {
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            HttpLoggingUtils.addHttpLogging(httpBuilder, HttpLoggingInterceptor.Level.BASIC);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
            requestBuilder.url(uri.toString());
            Request request = requestBuilder.build();

            OkHttpClient httpClient = httpBuilder.build();
            // execute() is synchronous and blocks the calling thread until the response headers
            // arrive.
            Response response = httpClient.newCall(request).execute();
            // try-with-resources closes the body source on every exit, including the early false
            // return for a non-2xx status.
            try (Source inputStream = response.body().source()) {
                // An error status such as 404 or 500 fails the download; its page is no playlist.
                if (!response.isSuccessful()) return false;
                return copyStreamToFile(context, inputStream, dstFile);
            } catch (IOException e) {
                Timber.e(e);
                return false;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return false;
        }
    }

    private static boolean copyStreamToFile(Context context, Source inputStream, File dstFile) {
        long fileSize = 0;
        File tempFile;
        try {
            // The cache directory is created on demand, and a leftover temp.m3u from an earlier
            // copy is deleted first.
            File dir = FileUtils.getCacheFile(context, "playlists");
            if(!dir.exists()) dir.mkdirs();

            tempFile = new File(dir, "temp.m3u");
            if(tempFile.exists()) tempFile.delete();

            try (BufferedSink outputStream = Okio.buffer(Okio.sink(tempFile))) {
                fileSize = outputStream.writeAll(inputStream);
            }
            // Zero bytes counts as failure and leaves dstFile as it was, e.g. an empty response
            // body gives false; otherwise the result is renameTo's own boolean, so a failed rename
            // also gives false.
            if (fileSize > 0) {
                return tempFile.renameTo(dstFile);
            }
            return false;
        }catch (IOException e){
            Timber.e(e, "copy file");
            return false;
        }
    }

    public static long getLastChannelsSync(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        // 0 is returned when no sync time is stored; saveSelectedPlaylistUri also resets it to 0.
        return sharedPreferences.getLong("last_channels_sync", 0);
    }

    public static void saveSelectedPlaylistTitle(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("selected_playlist_title", value);
        editor.apply();
    }

    public static boolean downloadPlaylist(Context context, Uri uri, File dstFile) {
        if (uri == null) {
            return false;
        }
        Timber.d("Downloading playlist: %s", uri.toString());

        try {
            // A bare path or a file URI is read from disk, content URIs go through the
            // ContentResolver, and every other scheme goes to OkHttp; a scheme OkHttp rejects
            // throws inside downloadHttpPlaylist and yields false there.
            if (TextUtils.isEmpty(uri.getScheme()) || "file".equalsIgnoreCase(uri.getScheme())) {
                return downloadFileUriPlaylist(context, uri, dstFile);
            }else if("content".equalsIgnoreCase(uri.getScheme())){
                return downloadContentUriPlaylist(context, uri, dstFile);
            }
            return downloadHttpPlaylist(context, uri, dstFile);

        } catch (Exception ex) {
            Timber.e(ex, "open source file");
            return false;
        }
    }

    public static Single<List<File>> listPlaylistFiles(Context context) {
        String cacheFilePath = FileUtils.getCacheFile(context, "playlists").getPath();
        // Every volume's .m3u search is merged by flatMap; the filter drops nulls and any path
        // containing the cache directory, so cached.m3u and temp.m3u never appear; toList emits
        // one list once all searches complete.
        return StorageUtils.getStorageVolumes(context)
                .flatMap(new Function<StorageUtils.StorageVolume, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(StorageUtils.StorageVolume volumeInfo) throws Exception {
                        return FileUtils.findFilesByExtension(new File(volumeInfo.path), "m3u");
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return file != null && !file.getPath().contains(cacheFilePath);
                    }
                })
                .toList();
    }

    public static void saveSelectedPlaylistUri(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("selected_playlist_uri", value);
        // The last sync time is reset in the same edit, so the newly chosen playlist reads as
        // never synced.
        editor.putLong("last_channels_sync", 0);
        editor.apply();
    }

    private static boolean downloadContentUriPlaylist(Context context, Uri uri, File dstFile) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // This throws SecurityException when the URI was not granted a persistable permission;
            // the catch below turns that into false before anything is copied.
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try (Source inputStream = Okio.source(contentResolver.openInputStream(uri))) {
                return copyStreamToFile(context, inputStream, dstFile);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return false;
        }
    }

    public static String getSelectedPlaylistTitle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getString("selected_playlist_title", null);
    }

    private static boolean downloadFileUriPlaylist(Context context, Uri uri, File dstFile) {
        try {
            // The URI's path is used for both bare paths and file URIs; a missing source returns
            // false without touching dstFile.
            File srcFile = new File(uri.getPath());
            if(!srcFile.exists()){
                return false;
            }
            try (Source inStream = Okio.source(srcFile)) {
                return copyStreamToFile(context, inStream, dstFile);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            return false;
        }
    }

    public static String getSelectedPlaylistUri(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getString("selected_playlist_uri", null);
    }

    public static String getLastFileSyncedHash(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        // The default is "0" rather than null, so before any hash is saved a real 32-character MD5
        // hex string never equals the stored value.
        return sharedPreferences.getString("last_file_synced_hash", "0");
    }
}
