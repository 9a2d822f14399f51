package se.telrivio.daemon_t220.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helper for the database initialization.
 * <p>
 * The database is pre-installed from the assets
 * to the external storage.
 */
@SuppressWarnings("ALL")
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static Logger LOG = LoggerFactory.getLogger(DatabaseHelper.class);

    /**
     * The original bundled DB name
     */
    private static final String DATABASE_ASSETS_NAME = "signage.sqlite";
    /**
     * The copied DB name
     */
    private static final String DB_FULL_PATH = "/sdcard/" + DATABASE_ASSETS_NAME;
    /**
     * The matching database version to built in, external DB.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Absolute constructor.
     *
     * @param context - active context
     */
    public DatabaseHelper(Context context) {
        super(context, DB_FULL_PATH, null, DATABASE_VERSION);
        theContext = context;
    }

    /**
     * Copies the database from the assets if it does not exist yet.
     */
    public void createDatabase() {
        boolean dbExist = checkDatabase();
        if (dbExist) {
            // database does exist. DO NOT CREATE ONE
            LOG.debug("DB file exists");
        } else {
            // database does not exist: copy it from the assets
            try {
                copyDatabase();
            } catch (IOException e) {
                LOG.error("DB file error copy: " + e.getMessage());
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time
     * you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {
        boolean checkDB = false;
        try {
            File file = new File(DB_FULL_PATH);
            checkDB = file.exists();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return checkDB;
    }

    /**
     * Copies your database from your local assets-folder to the database path,
     * from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDatabase() throws IOException {
        // Open the target db file as the output stream
        OutputStream myOutput = new FileOutputStream(DB_FULL_PATH);

        // Open the bundled db as the input stream
        InputStream myInput = theContext.getAssets().open(DATABASE_ASSETS_NAME);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myInput.close();
        myOutput.flush();
        myOutput.close();

        LOG.debug("Database file copied.");
    }

    //==============================================================================================

    /**
     * Opens the database.
     * note - That is needed on each launch of the database.
     *
     * @throws SQLException Do not open database
     */
    public void openDatabase() throws SQLException {
        dataBase = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public synchronized void closeDatabase() throws SQLException {
        if (dataBase != null) {
            dataBase.close();
        }
        super.close();
    }

    //==============================================================================================

    @Override
    public void onCreate(SQLiteDatabase db) {
        // not used yet
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            LOG.debug("Database version higher than old.");
        }
    }

    //==============================================================================================

    /**
     * Clean entire preference date from the database.
     *
     * @param preference cleaning preference
     */
    public void clear(String preference) {
        String[] args = new String[]{preference};
        dataBase.delete("tbl_settings", "str_preference = ?", args);
    }

    /**
     * Look up the ID of the record.
     *
     * @param preference preference
     * @param key        key
     * @return the record ID, 0 if not found
     */
    public long getRecordId(String preference, String key) {
        long id = 0;
        String[] args = new String[]{preference, key};
        Cursor cursor = dataBase.rawQuery("SELECT id FROM tbl_settings where str_preference = ? and str_key = ?", args);

        try {
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return id;
    }

    /**
     * Lookup and load the record.
     *
     * @param preference preference
     * @param key        key
     * @return the loaded record, or an empty one if not found
     */
    public DBRecord getRecord(String preference, String key) {
        DBRecord record = new DBRecord();
        String[] args = new String[]{preference, key};
        Cursor cursor = dataBase.rawQuery("SELECT * FROM tbl_settings where str_preference = ? and str_key = ?", args);

        try {
            if (cursor.moveToNext()) {
                record.loadFromRecordset(cursor);
            }
        } finally {
            cursor.close();
        }
        return record;
    }

    /**
     * Insert or update the record.
     *
     * @param record record
     */
    public void saveRecord(DBRecord record) {
        // first get the ID, update the ID once again.
        long id = getRecordId(record.str_preference, record.str_key);
        record.id = id;

        // prepare the content values.
        ContentValues cv = record.getContentValues();

        if (id > 0) {
            String[] args = new String[]{String.valueOf(id)};
            // active record - update
            dataBase.update(DBRecord.TABLE_NAME, cv, "id = ?", args);
        } else {
            // new record - insert
            id = dataBase.insert(DBRecord.TABLE_NAME, null, cv);
            record.id = id;
        }
    }

    //==============================================================================================

    private SQLiteDatabase dataBase;
    private final Context theContext;
}
