/*
 * Swaps the helper's SQLite database file for another file, then reopens it through the helper.
 * replaceDatabase closes the helper and deletes the current database. It then copies the
 * replacement into place without deleting the source and checks that the copy opens and passes an
 * integrity check. Last, it opens the file once through the helper so that onOpen runs. The helper
 * declares version 1 with empty create and upgrade steps, and onOpen rewrites android_metadata to
 * en_US on every open.
 */
package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class ReplaceableDatabaseHelper extends SQLiteOpenHelper {

	private final String databaseName;
	private final Context context;
	private final String databasePath;

	public ReplaceableDatabaseHelper(Context context, String databaseName) throws IOException {
		super(context, databaseName, null, 1);
		this.context = context;
		this.databaseName = databaseName;
		// The same file the helper and requery open.
		this.databasePath = context.getDatabasePath(databaseName).getAbsolutePath();
	}

	public boolean replaceDatabase(File replaceDBFile) {
		try {
			File databaseFile = new File(databasePath);
			// Closing releases the helper's open connection before the file under it is deleted
			// and replaced.
			close();
			if (replaceDBFile.exists()) {
				Timber.d("move file from: " + replaceDBFile.getAbsolutePath());
				if (!databaseFile.getParentFile().exists()) {
					Timber.d("destination filder not exists: " + databaseFile.getParentFile().getAbsolutePath());
					if (!databaseFile.getParentFile().mkdirs()) {
						Timber.d("failed to create dir");
						return false;
					}
				}
				Timber.d("move file to: " + databaseFile.getAbsolutePath());
				// deleteDatabase also removes the old journal and side files, so none of them are
				// left beside the new file.
				context.deleteDatabase(databaseName);
				// Passing false keeps the replacement source file where it was.
				if (!FileUtils.moveFile(replaceDBFile, databaseFile, false)) {
					Timber.d("failed to move file");
					return false;
				}
				Thread.sleep(1000);
				// A file that cannot be opened as a database throws here, and the method returns
				// false; so does one that fails the integrity check.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				boolean intact = db.isDatabaseIntegrityOk();
				db.close();
				if (!intact) return false;
				Thread.sleep(1000);
				// Opening through the helper runs onOpen, which writes android_metadata into the
				// new file.
				getWritableDatabase().close();
				return true;
			} else {
				Timber.d("source file not exists: " + replaceDBFile.getAbsolutePath());
			}
		} catch (Exception e) {
			Timber.e(e, "transfer DB file");
		}
		// Reached when the source is missing or any step throws; if the failure comes after
		// deleteDatabase, the old database is already gone.
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		//recreate the locale metadata with en_US
		db.execSQL("DROP TABLE IF EXISTS 'android_metadata'");
		// The table is dropped and then created again, so it holds exactly one en_US row after
		// each open.
		db.execSQL("CREATE TABLE 'android_metadata' ('locale' TEXT DEFAULT 'en_US')");
		db.execSQL("INSERT INTO 'android_metadata' VALUES ('en_US')");
	}
}
