/*
 * Callback subscribers implement; EventsManager passes each fired event name and its container.
 */
package se.telrivio.daemon_t220.events;

@SuppressWarnings("ALL")
public interface EventInterface {

    void processEvent(String fire, EventContainer ec);
}
