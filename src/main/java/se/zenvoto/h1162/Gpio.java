package se.zenvoto.h1162;

import android.util.Log;

import java.io.IOException;

/**
 * This class, represent a general I/O pin in the ZenvoTo H1162 Hi.
 */
public class Gpio {

    // define its type:
    public static final int TYPE_I = 1;
    public static final int TYPE_O = 2;
    /**
     * Type values are bit flags: TYPE_IO equals TYPE_I | TYPE_O.
     */
    public static final int TYPE_IO = 3;
    // define its direction:
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    // define its name:
    public static final int EXT_LED = 0;
    public static final int IR = 1;
    public static final int EXT_SPEAKER = 2;
    public static final int INT_SPEAKER = 3;
    // tables
    private static final String[] names = { "EXT_LED", "IR", "EXT_SPEAKER",
            "INT_SPEAKER" };
    /**
     * Sysfs GPIO numbers indexed by the pin constants above. names, map and type must keep the
     * same order and length.
     */
    private static final int[] map = { 340, 341, 334, 335 };
    private static final int[] type = { TYPE_O, TYPE_I, TYPE_O, TYPE_O };
    private static final String base_dir = "/sys/class/gpio/";
    private int id;
    private SysfsFile dir;
    private SysfsFile value;

    public Gpio(int id) throws IOException {

        // The range check uses names.length, so the map and type tables need at least that many
        // entries.
        if (id < 0 || id >= names.length)
            throw new IOException("Illegal GPIO: " + id);

        this.id = id;

        try {
            // The direction file is opened only for bidirectional pins; otherwise dir stays null.
            if (type[id] == TYPE_IO) {
                dir = new SysfsFile(
                        "/sys/class/gpio/gpio" + map[this.id] + "/direction",
                        "rw");
                Log.v("h1162-gpio", names[this.id] + " dir: " + map[this.id]);
            }

            value = new SysfsFile("/sys/class/gpio/gpio" + map[this.id]
                    + "/value", "rw");

            Log.v("h1162-gpio", names[this.id] + " value: " + map[this.id]);
        } catch (IOException e) {
            // An open failure is logged and thrown, so no pin is built without its value file.
            Log.e("h1162-gpio", "Can't open GPIO " + this.id + ": "
                    + e.getMessage());
            throw e;
        }
    }

    /**
     * Get the value of this I/O pin.
     * 
     * @return 0 if pin is low, else 1.
     * @throws IOException
     */
    public int getValue() throws IOException {

        // TYPE_IO has both bits set, so TYPE_I and TYPE_IO pins are read. Output-only pins return
        // 0 without reading.
        if ((type[id] & TYPE_I) != 0)
            return value.getInt();
        else
            return 0;
    }

    /**
     * Set the value of this I/O pin, if pin is an output.
     * 
     * @param v
     *            0 low, else 1 high.
     * @throws IOException
     */
    public void setValue(int v) throws IOException {

        // A write to a non-output pin returns without any effect.
        if ((type[id] & TYPE_O) == 0) {
            // Not an output
            return;
        }

        // Any non-zero value is written as 1.
        if (v == 0) {
            Log.v("h1162-gpio", names[id] + " set to 0");
            value.set(0);
        } else {
            Log.v("h1162-gpio", names[id] + " set to 1");
            value.set(1);
        }
    }

    /**
     * Get direction of this I/O pin.
     * 
     * @return {@link Gpio#TYPE_I}, {@link Gpio#TYPE_O} or
     *         {@link Gpio#TYPE_IO}.
     */
    public int getDirection() {
        return type[id];
    }

    /**
     * Set the direction of this I/O pin, this can only be done in pins who
     * support {@link Gpio#TYPE_IO}.
     * 
     * @param v
     *            {@link Gpio#INPUT} for input or {@link Gpio#OUTPUT}
     *            for output.
     * @throws IOException
     */
    public void setDirection(int v) throws IOException {

        if (type[id] != TYPE_IO) {
            // Not a bidirectional I/O pin
            return;
        }

        // 0 (INPUT) selects input; any other value selects output.
        if (v == 0) {
            Log.v("h1162-gpio", names[id] + " set to input");
            dir.set("in");
        } else {
            Log.v("h1162-gpio", names[id] + " set to output");
            dir.set("out");
        }
    }

    /**
     * Get ID.
     * 
     * @return ID.
     */
    public int getId() {
        return id;
    }

    /**
     * Get name.
     */
    @Override
    public String toString() {
        return names[id];
    }

    /**
     * Close Pin.
     */
    public void close() {

        // The handles are nulled so that a second close does nothing and isClosed() turns true.
        if (value != null) {
            value.close();
            value = null;
        }

        if (dir != null) {
            dir.close();
            dir = null;
        }
    }

    /**
     * Get if Pin is closed.
     * 
     * @return true if closed otherwise false.
     */
    public boolean isClosed() {
        return value == null && dir == null;
    }
}
