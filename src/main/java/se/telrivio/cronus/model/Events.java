package se.telrivio.cronus.model;

/**
 * Model class declaring a specific event entry with its organizer.
 */
public class Events {
    public Organizer organizer;
    public String name;
    public String id;
    /**
     * Boxed Integers, so start and end may be null and fail when unboxed.
     */
    public Integer start;
    public Integer end;

    public static class Organizer {
        public String name;
        public Integer id;
        public String status;
    }
}
