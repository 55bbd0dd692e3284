package it.telviza.android.FarmaciaFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Opens the drug database, the file FarmaciaFree2_0.sqlite in "databases FarmaciaFree" on external
 * storage. When the file is missing (first start, or deleted by the size check of the home screen)
 * it is first restored from the asset db/Farmacia.zip. The file is opened as it is: a file that is
 * not a database fails at its first query.
 */
public class SQLiteDBHelper {

	private static String DB_NAME = "FarmaciaFree2_0.sqlite";
	private static String ASSETS_DB_ZIP = "db" + "/" + "Farmacia.zip";
	private String DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "databases FarmaciaFree" + File.separator;

	private final Context context;
	private SQLiteDatabase db;

	public SQLiteDBHelper(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getReadableDatabase() {
		File dbFile = new File(DB_PATH, DB_NAME);
		// A file already present is never overwritten, so a new restore needs the file deleted
		// first.
		if (!dbFile.exists())
			ripristina(dbFile);
		// Each call opens a new read-only handle and replaces db, so close() closes only the
		// latest one.
		db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return db;
	}

	public void close() {
		if (db != null)
			db.close();
	}

	/**
	 * Unpacks the database entry of the packaged zip into the database file.
	 */
	private void ripristina(File dbFile) {
		// The mkdirs result is ignored. If the folder cannot be made, FileOutputStream throws the
		// IOException handled below.
		dbFile.getParentFile().mkdirs();
		try {
			ZipInputStream zip = new ZipInputStream(context.getAssets().open(ASSETS_DB_ZIP));
			try {
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					// Only the entry named exactly like the database file is copied. Every other
					// entry is skipped.
					if (!entry.getName().equals(DB_NAME))
						continue;
					OutputStream out = new FileOutputStream(dbFile);
					try {
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the current entry, so the copy stops there
						// and does not run into the next entry.
						for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
							out.write(buffer, 0, n);
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// a partial copy is not left behind
			e.printStackTrace();
			dbFile.delete();
		}
	}
}
