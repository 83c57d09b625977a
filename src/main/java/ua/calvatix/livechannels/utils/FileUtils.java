/*
 * Holds static file helpers that share no state. The search walks a directory tree as an
 * Observable on the io scheduler. The name lookup asks the ContentResolver before it parses the
 * Uri text. The copy uses FileChannel transfers, which ReplaceableDatabaseHelper uses to put a
 * database file in place.
 */
package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import timber.log.Timber;

public class FileUtils {

    /**
     * Emits every non-hidden, readable file under root whose name ends with a dot plus extension.
     * A hidden or unreadable root, or a directory whose listFiles returns null, emits nothing.
     */
    static Observable<File> findFilesByExtension(File root, final String extension) {
        return Observable.just(root)
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return !file.isHidden() && file.canRead();
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        // The lambda tests root, which is the single item just emitted. With
                        // extension "m3u", list.m3u matches but list.m3u8 does not.
                        if (root.isFile() && root.getName().endsWith("." + extension)) {
                            return Observable.just(root);
                        } else if (root.isDirectory()) {
                            File[] children = root.listFiles();
                            if (children != null) {
                                // Each child recurses through this method, so every level again
                                // passes the hidden and readable filter.
                                return Observable.fromArray(children).flatMap(new Function<File, Observable<File>>() {
                                    @Override
                                    public Observable<File> apply(File file) throws Exception {
                                        return findFilesByExtension(file, extension);
                                    }
                                });
                            }
                        }

                        return Observable.empty();
                    }
                });
    }

    /**
     * Picks the internal cache only when external storage is removable and not mounted; otherwise
     * it uses the external cache.
     */
    public static File getCacheFile(Context context, String fileName) {
        File cacheDir = Environment.isExternalStorageRemovable()
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? context.getCacheDir() : context.getExternalCacheDir();
        return new File(cacheDir.getPath() + File.separator + fileName);
    }

    /**
     * Uses the DISPLAY_NAME column when the query gives one, else the last path segment; either
     * way, everything from the first dot on is dropped.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;

        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.VideoColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // Only the first row is read.
                if (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // fall back to the last segment of the uri
        }

        if (result == null) {
            // Example: ".../movies/show.s01.mp4?x=1" gives "show.s01.mp4?x=1", then
            // "show.s01.mp4", and after the dot cut, "show".
            String[] parts = uri.toString().split("/");
            result = parts[parts.length - 1];

            int index = result.indexOf("?");
            // Only a positive index cuts, so a ? or # at the very start is kept.
            if (index > 0) {
                result = result.substring(0, index);
            }

            index = result.indexOf("#");
            if (index > 0) {
                result = result.substring(0, index);
            }
        }

        int index = result.indexOf(".");
        // A name that begins with a dot keeps it, since index 0 does not cut.
        if (index > 0) {
            result = result.substring(0, index);
        }

        return result;
    }

    /**
     * Copies source over dest and deletes the source only when delete is true. Returns false if
     * opening or copying throws, or the copy stops short.
     */
    public static boolean moveFile(File source, File dest, boolean delete) {
        FileChannel src = null;
        FileChannel destination = null;
        try {
            // The destination is opened first, so it is created or truncated even if opening the
            // source then fails.
            destination = new FileOutputStream(dest).getChannel();
            src = new FileInputStream(source).getChannel();
            // One transfer may copy only part of a large file, so it is repeated until all is copied.
            long size = src.size(), position = 0, count;
            while (position < size && (count = src.transferTo(position, size - position, destination)) > 0) {
                position += count;
            }
            if (position < size) throw new IOException("moveFile copied " + position + " of " + size);
            src.close();
            // The result of delete is not checked, so the method returns true whether or not the
            // source was removed.
            if (delete)
                source.delete();
        } catch (Exception e) {
            Timber.e(e, "moveFile");
            return false;
        } finally {
            try {
                if (src != null)
                    src.close();
                if (destination != null)
                    destination.close();
            } catch (IOException e) {
                // A failure to close is printed but does not change the returned value.
                e.printStackTrace();
            }
        }
        return true;
    }
}
