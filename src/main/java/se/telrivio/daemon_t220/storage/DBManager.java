package se.telrivio.daemon_t220.storage;

import android.content.Context;
import android.database.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DB manager.
 */
public final class DBManager {

    private static Logger LOG = LoggerFactory.getLogger(DBManager.class);

    /** The default preferences. */
    private final static String DEFAULT_PREFERENCE = "SIGNAGE_DEFAULT";

    /**
     * Constructor.
     *
     * @param context - context.
     */
    public DBManager(Context context) {
        theContext = context;
    }

    /**
     * Practically initialize the database. If the external DB file
     * does not exist, it is copied from the assets first.
     */
    public void prepareDatabase() {
        dbHelper = new DatabaseHelper(theContext);
        dbHelper.createDatabase();

        try {
            dbHelper.openDatabase();
        } catch (SQLException e) {
            LOG.warn("DB file can't be opened.");
            throw e;
        }
    }

    /**
     * Close database connection.
     */
    public void closeDatabase() {
        dbHelper.closeDatabase();
    }

    /**
     * Changes the preference, for a dedicated area.
     *
     * @param preference - preference to use
     */
    public void setPreference(String preference) {
        strPreference = preference;
    }

    /**
     * Clears the current preference only.
     */
    public void clear() {
        dbHelper.clear(strPreference);
    }

    /**
     * This apply must be called to return the data back to the default
     * preferences.
     */
    public void apply() {
        strPreference = DEFAULT_PREFERENCE;
    }

    /**
     * Get String from the preferences.
     *
     * @param key          - preference key
     * @param defaultValue - value returned if nothing is stored for the key
     * @return String
     */
    public String getString(String key, String defaultValue) {
        return dbHelper.getRecord(strPreference, key).getString(defaultValue);
    }

    /**
     * Put the string to the preference inside the area.
     *
     * @param key   - dedicated value key
     * @param value - value for this key
     */
    public void putString(String key, String value) {
        DBRecord record = new DBRecord(strPreference, key);
        record.setString(value);
        dbHelper.saveRecord(record);
    }

    /**
     * Get int from the preferences.
     *
     * @param key          - preference key
     * @param defaultValue - default value for return
     * @return int
     */
    public int getInt(String key, int defaultValue) {
        return dbHelper.getRecord(strPreference, key).getInt(defaultValue);
    }

    /**
     * Put integer to the preference.
     *
     * @param key   - dedicated value key
     * @param value - value for this key
     */
    public void putInt(String key, int value) {
        DBRecord record = new DBRecord(strPreference, key);
        record.setInt(value);
        dbHelper.saveRecord(record);
    }

    /**
     * Get Long from the preferences.
     *
     * @param key          - preference key
     * @param defaultValue - default value for return
     * @return Long
     */
    public long getLong(String key, long defaultValue) {
        return dbHelper.getRecord(strPreference, key).getLong(defaultValue);
    }

    /**
     * Put long to the preference.
     *
     * @param key   - dedicated value key
     * @param value - value for this key
     */
    public void putLong(String key, long value) {
        DBRecord record = new DBRecord(strPreference, key);
        record.setLong(value);
        dbHelper.saveRecord(record);
    }

    /**
     * Get Float from the preferences.
     *
     * @param key          - preference key
     * @param defaultValue - default value for return
     * @return Float
     */
    public float getFloat(String key, float defaultValue) {
        return dbHelper.getRecord(strPreference, key).getFloat(defaultValue);
    }

    /**
     * Put float to the preference.
     *
     * @param key   - dedicated value key
     * @param value - value for this key
     */
    public void putFloat(String key, float value) {
        DBRecord record = new DBRecord(strPreference, key);
        record.setFloat(value);
        dbHelper.saveRecord(record);
    }

    /**
     * Get Boolean from the preferences.
     *
     * @param key          - preference key
     * @param defaultValue - default value for return
     * @return Boolean
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return dbHelper.getRecord(strPreference, key).getBoolean(defaultValue);
    }

    /**
     * Put boolean to the preference.
     *
     * @param key   - dedicated value key
     * @param value - value for this key
     */
    public void putBoolean(String key, boolean value) {
        DBRecord record = new DBRecord(strPreference, key);
        record.setBoolean(value);
        dbHelper.saveRecord(record);
    }

    /** The Active context. */
    private Context theContext = null;
    /** The current preference record. */
    private String strPreference = DEFAULT_PREFERENCE;
    /** The database helper. */
    private DatabaseHelper dbHelper;
}
