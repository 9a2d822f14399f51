package se.telrivio.daemon_t220.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The DB Abstract record class.
 * <p>
 * Has the proxy from/to db
 */
@SuppressWarnings("ALL")
public final class DBRecord {

    // The stored record has unique ID
    public long id;
    public String str_preference;
    public String str_key;

    public String value_string;
    public int value_integer;
    public long value_long;
    public float value_float;
    public boolean value_boolean;

    // flags telling which values are set
    private boolean b_string;
    private boolean b_integer;
    private boolean b_long;
    private boolean b_float;
    private boolean b_boolean;

    // ==============================================================

    /**
     * Constructor.
     */
    public DBRecord() {
        reset();
    }

    /**
     * Record holder.
     *
     * @param preference - preference name
     * @param key        - key
     */
    public DBRecord(String preference, String key) {
        reset();
        str_preference = preference;
        str_key = key;
    }

    /**
     * Reset the sate.
     */
    public void reset() {
        id = 0;
        str_preference = "";
        str_key = "";
        b_string = false;
        value_string = "";
        b_integer = false;
        value_integer = 0;
        b_long = false;
        value_long = 0;
        b_float = false;
        value_float = 0;
        b_boolean = false;
        value_boolean = false;
    }

    /**
     * Check if current ID exist.
     *
     * @return currently loaded from DB is in DB
     */
    public boolean isExist() {
        return id > 0;
    }

    // STRING

    /**
     * Get String.
     *
     * @param defaultValue - default value
     * @return old or default value
     */
    public String getString(String defaultValue) {
        return b_string ? value_string : defaultValue;
    }

    /**
     * Add/Update String.
     *
     * @param value - value
     */
    public void setString(String value) {
        value_string = value;
        b_string = true;
    }

    // INTEGER

    /**
     * Get Old or the default value.
     *
     * @param defaultValue - default Integer value
     * @return old or default
     */
    public int getInt(int defaultValue) {
        return b_integer ? value_integer : defaultValue;
    }

    /**
     * Add/Update the value.
     *
     * @param value - value
     */
    public void setInt(int value) {
        value_integer = value;
        b_integer = true;
    }

    // LONG

    /**
     * Get Old or the default value.
     *
     * @param defaultValue - default Long value
     * @return old or default
     */
    public long getLong(long defaultValue) {
        return b_long ? value_long : defaultValue;
    }

    /**
     * Add/Update the value.
     *
     * @param value - value
     */
    public void setLong(long value) {
        value_long = value;
        b_long = true;
    }

    // FLOAT

    /**
     * Get Old or the default value.
     *
     * @param defaultValue - default Float value
     * @return old or default
     */
    public float getFloat(float defaultValue) {
        return b_float ? value_float : defaultValue;
    }

    /**
     * Add/Update the value.
     *
     * @param value - value
     */
    public void setFloat(float value) {
        value_float = value;
        b_float = true;
    }

    // BOOLEAN

    /**
     * Get Old or the default value.
     *
     * @param defaultValue - default Boolean value
     * @return old or default
     */
    public boolean getBoolean(boolean defaultValue) {
        return b_boolean ? value_boolean : defaultValue;
    }

    /**
     * Add/Update the value.
     *
     * @param value - value
     */
    public void setBoolean(boolean value) {
        value_boolean = value;
        b_boolean = true;
    }

    // ==============================================================

    /**
     * Load values from the recordset.
     *
     * @param cursor cursor
     */
    public void loadFromRecordset(Cursor cursor) {
        this.reset();
        id = cursor.getLong(COLUMN_ID);
        str_preference = cursor.getString(COLUMN_PREFERENCE);
        str_key = cursor.getString(COLUMN_KEY);
        b_string = cursor.getType(COLUMN_STRING) == Cursor.FIELD_TYPE_STRING;
        if (b_string) {
            value_string = cursor.getString(COLUMN_STRING);
        }
        b_integer = cursor.getType(COLUMN_INTEGER) == Cursor.FIELD_TYPE_INTEGER;
        if (b_integer) {
            value_integer = cursor.getInt(COLUMN_INTEGER);
        }
        b_long = cursor.getType(COLUMN_LONG) == Cursor.FIELD_TYPE_INTEGER;
        if (b_long) {
            value_long = cursor.getLong(COLUMN_LONG);
        }
        b_float = cursor.getType(COLUMN_FLOAT) == Cursor.FIELD_TYPE_FLOAT;
        if (b_float) {
            value_float = cursor.getFloat(COLUMN_FLOAT);
        }
        b_boolean = cursor.getType(COLUMN_BOOLEAN) == Cursor.FIELD_TYPE_INTEGER;
        if (b_boolean) {
            value_boolean = cursor.getInt(COLUMN_BOOLEAN) > 0;
        }
    }

    /**
     * Create content variable.
     *
     * @return ContentValues
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id > 0) {
            values.put("id", id);
        }
        values.put("str_preference", str_preference);
        values.put("str_key", str_key);
        if (b_string) {
            values.put("value_string", value_string);
        } else {
            values.putNull("value_string");
        }
        if (b_integer) {
            values.put("value_integer", value_integer);
        } else {
            values.putNull("value_integer");
        }
        if (b_long) {
            values.put("value_long", value_long);
        } else {
            values.putNull("value_long");
        }
        if (b_float) {
            values.put("value_float", value_float);
        } else {
            values.putNull("value_float");
        }
        if (b_boolean) {
            values.put("value_boolean", value_boolean);
        } else {
            values.putNull("value_boolean");
        }
        return values;
    }

    // ==============================================================

    /**
     * table records constant.
     */
    public static final String TABLE_NAME = "tbl_settings";
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_PREFERENCE = 1;
    private static final int COLUMN_KEY = 2;
    private static final int COLUMN_STRING = 3;
    private static final int COLUMN_INTEGER = 4;
    private static final int COLUMN_LONG = 5;
    private static final int COLUMN_FLOAT = 6;
    private static final int COLUMN_BOOLEAN = 7;
}
