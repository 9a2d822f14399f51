/*
 * Holds a reply with a list of Events and a state string.
 */
package se.telrivio.cronus.components.argus.dto;

import java.util.List;

import se.telrivio.cronus.model.Events;

public class AssetEventsReply {

    public List<Events> events;
    public String state;
}
