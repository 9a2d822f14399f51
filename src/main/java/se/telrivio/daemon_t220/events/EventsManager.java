package se.telrivio.daemon_t220.events;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ALL")
public final class EventsManager {

    private static Logger LOG = LoggerFactory.getLogger(EventsManager.class);

    private static EventsManager s_default = new EventsManager();

    public static EventsManager getDefault() {
        return s_default;
    }

    private HashMap<String, ArrayList<Subscriber>> arrayHashMap = new HashMap<>();

    /**
     * Constructor.
     */
    private EventsManager() {
    }

    /**
     * Register a subscriber for a notification.
     *
     * @param fire - notification
     * @param who  - EventInterface
     * @return true if the subscriber is registered, false for an invalid key
     */
    public boolean registerForEvent(String fire, EventInterface who) {
        if (!validateKey(fire)) {
            return false;
        }
        ArrayList<Subscriber> lstSubscribers = getArrayForKey(fire);
        for (Subscriber s : lstSubscribers) {
            if (s.theInterface == who) {
                // subscriber already exist
                return true;
            }
        }
        lstSubscribers.add(new Subscriber(who));
        return true;
    }

    /**
     * Fire an event.
     *
     * @param fire - notification
     * @param ec   - EventContainer - a box
     */
    public void fire(String fire, EventContainer ec) {
        LOG.debug("EVENT fired: " + fire);
        if (!validateKey(fire)) {
            return;
        }
        ArrayList<Subscriber> lstSubscribers = getArrayForKey(fire);
        for (Subscriber s : lstSubscribers) {
            if (s.theInterface != null) {
                s.theInterface.processEvent(fire, ec);
            }
        }
    }

    /**
     * Validate the string.
     *
     * @param fire - fire
     * @return true if the key is not null and not blank
     */
    private boolean validateKey(String fire) {
        if (fire != null) {
            if (fire.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return subscriber for the key.
     *
     * @param fire - notification
     * @return Array
     */
    private ArrayList<Subscriber> getArrayForKey(String fire) {
        if (arrayHashMap.containsKey(fire)) {
            return arrayHashMap.get(fire);
        }
        ArrayList<Subscriber> lst = new ArrayList<>();
        arrayHashMap.put(fire, lst);
        return lst;
    }

    /**
     * The subscriber class.
     */
    private static class Subscriber {
        EventInterface theInterface;

        Subscriber(EventInterface ei) {
            theInterface = ei;
        }
    }
}
