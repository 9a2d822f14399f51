/*
 * Holds the typed values that travel with one fired event in a single map keyed by name. Each put
 * stores the boxed value and each get casts it back, while a missing key logs a warning and
 * returns a default instead of failing.
 */
package se.telrivio.daemon_t220.events;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ALL")
public final class EventContainer {

    private static Logger LOG = LoggerFactory.getLogger(EventContainer.class);

    /**
     * One map serves all types, so a later put of any type replaces the earlier value under the
     * same key.
     */
    Map<String, Object> theMap = new HashMap<String, Object>();

    public EventContainer() {
    }

    public void putString(String key, String o) {
        theMap.put(key, o);
    }

    public String getString(String key) {
        if (theMap.containsKey(key)) {
            return (String) theMap.get(key);
        } else {
            LOG.warn("Missing String: " + key);
        }
        return "";
    }

    public void putInt(String key, int o) {
        theMap.put(key, o);
    }

    public int getInt(String key) {
        if (theMap.containsKey(key)) {
            // Reading a key stored with another type, such as a putLong value here, throws
            // ClassCastException.
            return (int) theMap.get(key);
        } else {
            LOG.warn("Missing Integer: " + key);
        }
        return 0;
    }

    public void putLong(String key, long o) {
        theMap.put(key, o);
    }

    public long getLong(String key) {
        if (theMap.containsKey(key)) {
            return (long) theMap.get(key);
        } else {
            LOG.warn("Missing Long: " + key);
        }
        return 0;
    }

    public void putBoolean(String key, boolean o) {
        theMap.put(key, o);
    }

    public boolean getBoolean(String key) {
        if (theMap.containsKey(key)) {
            return (boolean) theMap.get(key);
        } else {
            LOG.warn("Missing Boolean: " + key);
        }
        return false;
    }

}
